/*
 * Starts QLMainActivity through Robolectric and checks several things: it stays open, the app has
 * an mHqNet, tab 0 is current with an empty notice list, and switching to tab 1 fills that same
 * list with two notices.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import com.sellalia.StandIn;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.NoticeItem;
import com.ztsinhouse.optionsimulate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QLMainActivityTest {

	@Test
	public void startsOnTabZeroThroughTheRealApp() throws Exception {
		// The notice manager is reset before the activity is built, so notices left by earlier
		// tests cannot change the counts.
		StandIn.freshNoticeManager();
		QLMainActivity activity = Robolectric.buildActivity(QLMainActivity.class).setup().get();

		assertFalse(activity.isFinishing());
		assertNotNull(QlMobileApp.getInstance().mHqNet);
		assertEquals(0, activity.currentTab);
		ListView list = (ListView) activity.findViewById(R.id.lv_notice);
		assertEquals(0, list.getAdapter().getCount());

		activity.switchTab(1);
		// The same ListView is read again after switchTab, so the tab switch must refill its
		// adapter rather than swap the view.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("未登陆期权账号", ((NoticeItem) list.getAdapter().getItem(0)).text);
	}
}
