/*
 * A Robolectric test of CapacityKLineView's popup: four bars are laid out at 400 by 300, and
 * touches are dispatched to the inner K-line view at chosen x positions. A down touch shows the
 * popup (child 1), sets QlMobileApp.isShow and fills a list of TrendRow key and value pairs for
 * the bar under the finger; a move refills it and an up hides it. setMarket changes which rows the
 * list holds.
 */
package com.sellalia.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KLineData;
import com.ztsinhouse.optionsimulate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 13: touching a K-line bar shows its values in the popup, lifting hides it. */
@RunWith(RobolectricTestRunner.class)
public class CapacityKLineViewTest {

	@Test
	public void touchedBarShowsInThePopupUntilLifted() {
		Context context = RuntimeEnvironment.getApplication();
		CapacityKLineView view = new CapacityKLineView(context);
		// With these settings the integer fields show as three-decimal prices; for example close
		// 2920 reads 2.920.
		view.setPirceTimes(3, 100);
		List<KLineData> bars = new ArrayList<KLineData>();
		for (int i = 0; i < 4; i++) {
			// Dates 20261214 to 20261217 with closes 2900 to 2930; every bar closes 20 above its
			// preClose.
			bars.add(bar(20261214 + i, 2900 + 10 * i));
		}
		view.getKLineView().setData(bars);
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 300);
		View popup = view.getChildAt(1);

		// the third of four bars spans x 200 to 300
		touch(view.getKLineView(), MotionEvent.ACTION_DOWN, 250);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertTrue(QlMobileApp.isShow);
		ListAdapter rows = ((ListView) ((android.view.ViewGroup) popup).getChildAt(0)).getAdapter();
		// Nine rows in the default market; for bar 3, change = 2920 - 2900 = +0.020 and 20 / 2900
		// = +0.69 %.
		assertEquals(9, rows.getCount());
		assertRow(rows, 0, "日期", "2026-12-16");
		assertRow(rows, 1, "开盘", "2.900");
		assertRow(rows, 4, "收盘", "2.920");
		assertRow(rows, 5, "涨跌", "+0.020");
		assertRow(rows, 6, "幅度", "+0.69%");
		assertRow(rows, 8, "持仓", "1.2万");
		// The close row takes the ql_price_up colour, and this bar closes above its preClose.
		assertEquals(context.getResources().getColor(R.color.ql_price_up), ((CapacityKLineView.TrendRow) rows.getItem(4)).value.color);

		// markets 1 and 2 show turnover in place of change and open interest
		view.setMarket(1);
		// x 50 falls in the first bar (0 to 100), so a move alone switches the popup to 20261214
		// without a new down; amount 350000000 shows as 3.5亿.
		touch(view.getKLineView(), MotionEvent.ACTION_MOVE, 50);
		assertEquals(8, rows.getCount());
		assertRow(rows, 0, "日期", "2026-12-14");
		assertRow(rows, 7, "金额", "3.5亿");

		touch(view.getKLineView(), MotionEvent.ACTION_UP, 50);
		assertEquals(View.GONE, popup.getVisibility());
		assertFalse(QlMobileApp.isShow);
	}

	private static KLineData bar(int date, int close) {
		KLineData bar = new KLineData();
		bar.date = date;
		bar.open = close - 20;
		bar.close = close;
		bar.high = close + 10;
		bar.low = close - 30;
		bar.preClose = close - 20;
		bar.volume = 5000;
		bar.amount = 350000000;
		bar.openInterest = 1234500;
		return bar;
	}

	private static void assertRow(ListAdapter rows, int index, String key, String value) {
		CapacityKLineView.TrendRow row = (CapacityKLineView.TrendRow) rows.getItem(index);
		assertEquals(key, row.key);
		assertEquals(value, row.value.text);
	}

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Every touch is at y 100 with no meta state; the event is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 100, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
