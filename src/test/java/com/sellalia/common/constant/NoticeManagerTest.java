/*
 * Tests of how NoticeManager turns saved LitePal Notice rows and the holding, position and
 * exercise lists into NoticeItem lists of headers and items. Each test takes a fresh singleton
 * from StandIn.freshNoticeManager, saves rows whose named flags are set to 1, and compares the
 * result through texts, which marks each item T, R or I. getReminders groups every saved row by
 * flag, while buildHoldingNotices(true) groups only held contracts and states an expiring
 * holding's moneyness from its strike and the underlying row's previous close.
 */
package com.sellalia.common.constant;

import static org.junit.Assert.assertEquals;

import com.sellalia.StandIn;
import com.sellalia.common.bean.ExerciseInfo;
import com.sellalia.common.bean.HoldingInfo;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.NoticeItem;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 3 and 4: the reminder groups built from the saved rows. */
@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest {
	private NoticeManager manager;
	/**
	 * Read in the yyyyMMdd form, so characters 4 to 6 are the month that the expiry text quotes.
	 */
	private final String today = DateUtils.getCurrentDate();

	@Before
	public void setUp() throws Exception {
		manager = StandIn.freshNoticeManager();
	}

	@Test
	public void remindersGroupRowsUnderHeadersThatHaveItems() {
		// Rows are saved in an order unlike the expected group order (suspension, expiry, new
		// listing), so the groups keep a fixed order; the dateless 300ETF expiry row adds no item.
		save("50ETF购12月2800", "10000100", null, "tp");
		save("50ETF沽12月3100", "10000205", null, "xg");
		save("50ETF", "510050", "20261223", "xq");
		save("300ETF", "510300", null, "xq");

		assertEquals(Arrays.asList(
				"T 停牌提醒:", "R 50ETF购12月2800 今日停牌",
				"T 到期提醒:", "I 50ETF(510050)" + today.substring(4, 6) + "月合约将于20261223到期",
				"T 新挂合约:", "I 50ETF沽12月3100 今日新挂牌"), texts(manager.getReminders()));

		// an expiry group whose rows all lack a date has no header
		DataSupport.deleteAll(Notice.class, "code = ?", "510050");
		// Only the dateless 300ETF row is left in the expiry group, so the whole group goes.
		assertEquals(Arrays.asList("T 停牌提醒:", "R 50ETF购12月2800 今日停牌", "T 新挂合约:", "I 50ETF沽12月3100 今日新挂牌"),
				texts(manager.getReminders()));
	}

	@Test
	public void holdingsRemindPerGroupWithMoneynessFromTheUnderlyingClose() {
		// The first holding is both suspended and expiring, so it shows in two groups; the
		// underlying row supplies the 2.95 close.
		save("50ETF购12月2800", "10000100", "20261223", "tp", "dq");
		save("50ETF沽12月2900", "10000202", "20261220", "cq");
		save("50ETF沽12月2700", "10000203", "20261223", "dq");
		saveUnderlying();
		manager.setHoldingInfos(Arrays.asList(holding("10000100"), holding("10000202"), holding("10000203")));
		// (2.95 - 2.80) / 2.80 = +5.4 %: a call in the money; (2.70 - 2.95) / 2.95 = -8.5 %: a put out of the money
		manager.setPositionInfos(Arrays.asList(position("10000100", 2.80, 0), position("10000203", 2.70, 1)));
		// An exercise date of today puts 10000202 in the exercise group; its cq flag alone also
		// gives it two separate groups.
		ExerciseInfo exercise = new ExerciseInfo();
		exercise.contractCode = "10000202";
		exercise.exerciseDate = today;
		manager.setExerciseInfos(Collections.singletonList(exercise));

		assertEquals(Arrays.asList(
				"T 停牌期权:", "R 您持有的50ETF购12月2800今日停牌",
				"T 除权调整:", "I 您持有的50ETF沽12月2900将于20261220进行除权调整",
				"T 备兑补足提醒:", "I 您持有的50ETF沽12月2900将于20261220除权调整，备兑持仓请注意补足标的证券",
				"T 到期提醒:", "R 您持有的50ETF购12月2800(10000100)将于20261223到期，目前为实值合约*",
				"I 您持有的50ETF沽12月2700(10000203)将于20261223到期，目前为虚值合约*",
				"I *实值合约是以合约标的昨收价计算所得.仅供参考",
				"T 行权提醒:", "I 您持有的50ETF沽12月2900今日为行权日，请注意行权"),
				texts(manager.buildHoldingNotices(true)));

		// without an expiring holding the footnote goes with its group
		manager.setHoldingInfos(Collections.singletonList(holding("10000202")));
		// With no expiring holding and no exercise rows, the expiry group, its footnote and the
		// exercise group all drop out.
		manager.setExerciseInfos(new ArrayList<ExerciseInfo>());
		assertEquals(Arrays.asList(
				"T 除权调整:", "I 您持有的50ETF沽12月2900将于20261220进行除权调整",
				"T 备兑补足提醒:", "I 您持有的50ETF沽12月2900将于20261220除权调整，备兑持仓请注意补足标的证券"),
				texts(manager.buildHoldingNotices(true)));
	}

	@Test
	public void moneynessTextsFollowTheRoundedPercent() {
		// (10.37 - 10) / 10 gives 3.7 once rounded to one decimal; a zero base returns 0 rather
		// than dividing by zero.
		assertEquals(3.7, manager.calcChangePercent(10.37, 10), 0);
		assertEquals(0, manager.calcChangePercent(1, 0), 0);
		save("50ETF购12月3300", "10000105", "20261223", "dq");
		saveUnderlying();
		manager.setHoldingInfos(Collections.singletonList(holding("10000105")));

		// For a call against the 2.95 close, the rounded percents below read as deep in the money,
		// at the money and deep out of the money; get(1) is the item under the expiry header.
		String[] expected = {"深度实值", "平值", "深度虚值"};
		double[] strikes = {2.60, 2.95, 3.30}; // +13.5 %, 0 %, -10.6 %
		for (int i = 0; i < strikes.length; i++) {
			manager.setPositionInfos(Collections.singletonList(position("10000105", strikes[i], 0)));
			assertEquals("R 您持有的50ETF购12月3300(10000105)将于20261223到期，目前为" + expected[i] + "合约*",
					texts(manager.buildHoldingNotices(true)).get(1));
		}
	}

	private static Notice notice(String name, String code, String data, String... flags) {
		// Each flag named in the list sets its column to 1; all others are 0 and unknown names are
		// ignored.
		List<String> set = Arrays.asList(flags);
		Notice notice = new Notice();
		notice.setName(name);
		notice.setCode(code);
		notice.setData(data);
		notice.setTp(set.contains("tp") ? 1 : 0);
		notice.setCq(set.contains("cq") ? 1 : 0);
		notice.setXq(set.contains("xq") ? 1 : 0);
		notice.setXg(set.contains("xg") ? 1 : 0);
		notice.setDq(set.contains("dq") ? 1 : 0);
		return notice;
	}

	private static void save(String name, String code, String data, String... flags) {
		notice(name, code, data, flags).save();
	}

	/** the T-quote menu's row of the underlying, with its previous close */
	private static void saveUnderlying() {
		// Its code matches every position's underlyingCode, so this row's previous close is the
		// price that moneyness is measured against.
		Notice underlying = notice("50ETF", "510050", "20261223", "xq");
		underlying.setYesterday(2.95);
		underlying.save();
	}

	private static HoldingInfo holding(String code) {
		HoldingInfo holding = new HoldingInfo();
		holding.contractCode = code;
		return holding;
	}

	private static PositionInfo position(String code, double strike, int optionType) {
		PositionInfo position = new PositionInfo();
		position.contractCode = code;
		position.underlyingCode = "510050";
		position.strikePrice = strike;
		position.optionType = optionType;
		return position;
	}

	/** "T" a header, "R" an item in the rise colour (a call), "I" another item */
	private static List<String> texts(List<NoticeItem> items) {
		List<String> texts = new ArrayList<String>();
		for (NoticeItem item : items) {
			// The title check comes first, so a header is always marked T whatever its highlight.
			texts.add((item.isTitle ? "T " : item.highlight ? "R " : "I ") + item.text);
		}
		return texts;
	}
}
