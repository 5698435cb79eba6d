package com.sellalia.common.service;

import static com.sellalia.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;
import com.sellalia.StandIn;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ContractInfo;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.TMenu;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.utils.DateUtils;
import com.ztsinhouse.optionsimulate.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import standin.StandInServer;

/** Job 2: the service started by QLMainActivity pages through the stand-in's notices and saves them. */
@RunWith(RobolectricTestRunner.class)
public class ImportantNoticeServiceTest {
	private StandInServer server;
	private TimeZone defaultZone;
	private QlMobileApp app;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		app = QlMobileApp.getInstance();
		StandIn.freshNoticeManager();
		// local time 12:xx, inside the service's 9:30 to 24:00 window
		defaultZone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
	}

	@After
	public void tearDown() throws Exception {
		TimeZone.setDefault(defaultZone);
		server.stop();
	}

	@Test
	public void pagesThroughTheNoticesSavesEachOnceAndStops() throws Exception {
		// the T-quote menu comes from its cache; 2 underlyings with an expiry this month
		String month = DateUtils.getCurrentDate().substring(0, 6);
		ContractInfo etf50 = contract("50ETF", "510050", 2.95, Integer.parseInt(month + "23"));
		ContractInfo etf300 = contract("300ETF", "510300", 3.98, 20000101, Integer.parseInt(month + "27"));
		TMenu menu = new TMenu();
		menu.menuItems = Arrays.asList(etf50, etf300);
		app.spUtils.putString("txbj_menu", new Gson().toJson(menu));
		QLMainActivity activity = Robolectric.buildActivity(QLMainActivity.class).setup().get();

		Intent intent = shadowOf(app).getNextStartedService();
		ServiceController<ImportantNoticeService> controller = Robolectric.buildService(ImportantNoticeService.class, intent)
				.create().startCommand(0, 1);
		ImportantNoticeService service = controller.get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());

		// the stand-in holds 15 notices for 510050 and 510300 (pages of 10 and 5) and 1 for another code
		List<Notice> saved = DataSupport.findAll(Notice.class);
		assertEquals(15 + 2, saved.size());
		Set<String> codes = new HashSet<String>();
		for (Notice notice : saved) {
			codes.add(notice.getCode());
		}
		assertEquals(17, codes.size());
		List<Notice> expiring = DataSupport.where("xq = ?", "1").find(Notice.class);
		assertEquals("510300", expiring.get(1).getCode());
		assertEquals(month + "27", expiring.get(1).getData());
		assertEquals(3.98, expiring.get(1).getYesterday(), 0);
		assertEquals(2, app.mTMenu.menuItems.size());

		// a second start keeps the menu, and saves the same rows again in place of the first
		ImportantNoticeService second = Robolectric.buildService(ImportantNoticeService.class, intent)
				.create().startCommand(0, 2).get();
		assertEquals(2, app.mTMenu.menuItems.size());
		waitFor(() -> shadowOf(second).isStoppedBySelf());
		assertEquals(17, DataSupport.count(Notice.class));

		// started again while it lives, it pages from the first notice once more
		DataSupport.deleteAll(Notice.class);
		controller.startCommand(0, 3);
		waitFor(() -> DataSupport.count(Notice.class) == 17);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		activity.switchTab(0);
		// 3 groups of 2 and 1 of 1 under their headers
		assertEquals(11, ((ListView) activity.findViewById(R.id.lv_notice)).getAdapter().getCount());
	}

	private static ContractInfo contract(String name, String code, double close, Integer... dates) {
		ContractInfo contract = new ContractInfo();
		contract.name = name;
		contract.code = code;
		contract.yesterdayClose = close;
		contract.dates = Arrays.asList(dates);
		return contract;
	}
}
