/*
 * Robolectric tests that open the quote screens with contracts passed as JSON in an Intent extra,
 * then check that when one list or row is scrolled, the others follow it. touch marks a view as
 * the leader by giving it a DOWN event before it is scrolled. drag and settle run the main looper
 * one task at a time, so the linked lists can lay each other out after each move and the result
 * can be read afterwards.
 */
package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.graphics.ColorUtils;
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
		// Thirty strikes give 60 contracts, one call and one put at each strike.
		TxbjActivity activity = open(TxbjActivity.class, contracts(30));
		ListView calls = (ListView) activity.findViewById(R.id.lv_txbj_call);
		ListView strikes = (ListView) activity.findViewById(R.id.lv_txbj_strike);
		ListView puts = (ListView) activity.findViewById(R.id.lv_txbj_put);
		assertEquals(30, strikes.getAdapter().getCount());
		// Row 1 has strike 25000 + 500 = 25500 and call last 1000 + 10 = 1010, shown with 4
		// decimals.
		assertEquals("2.5500", strikes.getAdapter().getItem(1));
		assertEquals("0.1010", calls.getAdapter().getItem(1));

		// Touching puts first makes it the leader, so its setSelection is what the other lists
		// must copy.
		touch(puts);
		puts.setSelection(12);
		// The followers update through queued tasks, so the looper is run until idle before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(12, puts.getFirstVisiblePosition());
		assertEquals(12, calls.getFirstVisiblePosition());
		assertEquals(12, strikes.getFirstVisiblePosition());

		// a drag that starts on another list: the calls lead from then on, also after the lift
		int[] lifted = drag(calls, 100);
		int rowHeight = calls.getChildAt(0).getHeight();
		// The scroll position in pixels is row × rowHeight - top. For example, with 40-pixel rows
		// and lifted = {10, -20}: 480 - 420 = 60.
		int movedBy = 12 * rowHeight - (lifted[0] * rowHeight - lifted[1]);
		assertTrue(movedBy > 0 && movedBy <= 100);
		// All three lists must match what the calls list showed before the held move and the lift,
		// so neither of those may shift anything.
		for (ListView list : new ListView[]{calls, strikes, puts}) {
			assertEquals(lifted[0], list.getFirstVisiblePosition());
			assertEquals(lifted[1], list.getChildAt(0).getTop());
		}
	}

	@Test
	public void contractRowsFollowTheTouchedOne() {
		// Three strikes give 6 contracts; below, one header plus one scroll view per contract is
		// expected.
		HybjActivity activity = open(HybjActivity.class, contracts(3));
		List<HScrollViewContract> views = activity.scrollViews;
		assertEquals(1 + 6, views.size());
		TextView last = (TextView) ((android.view.ViewGroup) views.get(1).getChildAt(0)).getChildAt(0);
		// A last price of 1000 with 4 decimals reads as 0.1000.
		assertEquals("0.1000", last.getText().toString());
		// a flat figure is white, as on the K-line popup: it stands on a dark background
		View behind = last;
		// Walks up the parents to the first one with a plain color background, which is the colour
		// the text is shown against.
		while (!(behind.getBackground() instanceof ColorDrawable)) {
			behind = (View) behind.getParent();
		}
		int background = ((ColorDrawable) behind.getBackground()).getColor();
		// 4.5:1 is the WCAG AA minimum contrast for normal-size text.
		assertTrue(ColorUtils.calculateContrast(last.getCurrentTextColor(), background) >= 4.5);

		HScrollViewContract header = views.get(0);
		touch(header);
		header.scrollTo(120, 0);
		// The header must be recorded as the touched view once it has scrolled.
		assertSame(header, activity.touchedScrollView);
		for (HScrollViewContract view : views) {
			assertEquals(120, view.getScrollX());
		}

		// Touching a contract row moves the lead away from the header, so the header must now
		// follow the row.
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
			// The strike is in 1/10000 yuan, and the call is priced above the put at each strike.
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
		// prevClose equals last, so every figure is unchanged from the previous close.
		stock.prevClose = last;
		stock.decimals = 4;
		stock.unit = 10000;
		return stock;
	}

	private static <T extends Activity> T open(Class<T> type, List<StockInfo> contracts) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Both screens read their contracts under TxbjActivity's extra key.
		intent.putExtra(TxbjActivity.EXTRA_CONTRACTS, new Gson().toJson(contracts));
		// setup runs the create/start/resume steps, and visible attaches the window so the lists
		// lay out their rows.
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	/** a finger put down on the list, moved down by dy and held still before the lift; where the list stood then */
	private static int[] drag(ListView list, int dy) {
		long now = SystemClock.uptimeMillis();
		// Each move goes 10 pixels further down and 16 ms later, followed by a settle, so the
		// followers can catch up step by step.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 200, 0));
		for (int moved = 10; moved <= dy; moved += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now += 16, MotionEvent.ACTION_MOVE, 20, 200 + moved, 0));
			settle();
		}
		// The position is sampled before the 500 ms pause at the same point, so the lift follows a
		// still finger.
		int[] before = {list.getFirstVisiblePosition(), list.getChildAt(0).getTop()};
		list.dispatchTouchEvent(MotionEvent.obtain(now, now += 500, MotionEvent.ACTION_MOVE, 20, 200 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 16, MotionEvent.ACTION_UP, 20, 200 + dy, 0));
		settle();
		return before;
	}

	/** runs what the main thread has to do now; a layout that keeps asking for another never settles */
	private static void settle() {
		// The loop is capped at 500 tasks: lists that keep asking each other for layouts would
		// otherwise run forever. With the cap, they fail the assertion below.
		for (int task = 0; task < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue("the lists keep laying each other out", shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
		// Calling onTouchEvent directly reaches only this view, not its children, and the event is
		// recycled back into MotionEvent's pool.
		view.onTouchEvent(down);
		down.recycle();
	}
}
