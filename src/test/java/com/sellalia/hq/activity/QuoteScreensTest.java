package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.view.HScrollViewContract;
import com.ztsinhouse.optionsimulate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Jobs 11 and 12: the touched list or row leads and the others follow. */
@RunWith(RobolectricTestRunner.class)
public class QuoteScreensTest {

	@Test
	public void tQuoteListsFollowTheTouchedList() {
		TxbjActivity activity = open(TxbjActivity.class, contracts(30));
		ListView calls = (ListView) activity.findViewById(R.id.lv_txbj_call);
		ListView strikes = (ListView) activity.findViewById(R.id.lv_txbj_strike);
		ListView puts = (ListView) activity.findViewById(R.id.lv_txbj_put);
		assertEquals(30, strikes.getAdapter().getCount());
		assertEquals("2.5500", strikes.getAdapter().getItem(1));
		assertEquals("0.1010", calls.getAdapter().getItem(1));

		touch(puts);
		puts.setSelection(12);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(12, puts.getFirstVisiblePosition());
		assertEquals(12, calls.getFirstVisiblePosition());
		assertEquals(12, strikes.getFirstVisiblePosition());
	}

	@Test
	public void contractRowsFollowTheTouchedOne() {
		HybjActivity activity = open(HybjActivity.class, contracts(3));
		List<HScrollViewContract> views = activity.scrollViews;
		assertEquals(1 + 6, views.size());
		TextView last = (TextView) ((android.view.ViewGroup) views.get(1).getChildAt(0)).getChildAt(0);
		assertEquals("0.1000", last.getText().toString());

		HScrollViewContract header = views.get(0);
		touch(header);
		header.scrollTo(120, 0);
		assertSame(header, activity.touchedScrollView);
		for (HScrollViewContract view : views) {
			assertEquals(120, view.getScrollX());
		}

		HScrollViewContract row = views.get(4);
		touch(row);
		row.scrollTo(40, 0);
		assertEquals(40, header.getScrollX());
		assertEquals(40, views.get(6).getScrollX());
	}

	/** a call and a put for each strike from 2.50 up by 0.05 */
	private static List<StockInfo> contracts(int strikes) {
		List<StockInfo> list = new ArrayList<StockInfo>();
		for (int i = 0; i < strikes; i++) {
			list.add(contract("50ETF购12月" + (2500 + 50 * i), 25000 + 500 * i, 1000 + 10 * i));
			list.add(contract("50ETF沽12月" + (2500 + 50 * i), 25000 + 500 * i, 200 + 10 * i));
		}
		return list;
	}

	private static StockInfo contract(String name, int strike, int last) {
		StockInfo stock = new StockInfo();
		stock.name = name;
		stock.code = name;
		stock.strikePrice = strike;
		stock.lastPrice = last;
		stock.prevClose = last;
		stock.decimals = 4;
		stock.unit = 10000;
		return stock;
	}

	private static <T extends Activity> T open(Class<T> type, List<StockInfo> contracts) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra(TxbjActivity.EXTRA_CONTRACTS, new Gson().toJson(contracts));
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
		view.onTouchEvent(down);
		down.recycle();
	}
}
