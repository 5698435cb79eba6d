/*
 * Robolectric tests that drive the horizontal scroll views, the vertical scroll view and the pager
 * with hand-built layouts and MotionEvents, then check how each reacts. The helpers wide and
 * layout measure with exact specs, so each view's size and scroll range are fixed by the numbers
 * passed in. The helper event builds a single-pointer event stamped with the current uptime.
 */
package com.sellalia.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.sellalia.common.app.QlMobileApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 15: the scroll controls whose screens are not part of the app. */
@RunWith(RobolectricTestRunner.class)
public class ScrollControlsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void linkedViewsScrollTogether() {
		HScrollViewZx first = wide(new HScrollViewZx(context, null), 1000, 300);
		HScrollViewZx second = wide(new HScrollViewZx(context, null), 1000, 300);
		HScrollViewZx third = wide(new HScrollViewZx(context, null), 1000, 300);
		// The list given to setViews holds first itself as well as the two views that are expected
		// to follow it.
		first.setViews(Arrays.asList(first, second, third));

		// 150 lies inside the maximum scroll of 1000 - 300 = 700, so no clamping can change the
		// expected value.
		first.scrollTo(150, 0);

		assertEquals(150, second.getScrollX());
		assertEquals(150, third.getScrollX());
	}

	@Test
	public void scrollStateIsReportedAtAndBetweenTheEdges() {
		// The listener records each callback in order, so the assertion checks both which
		// callbacks fire and their sequence.
		final List<String> states = new ArrayList<String>();
		HScrollViewQQBD view = new HScrollViewQQBD(context);
		view.setScrollStateListener(new HScrollViewQQBD.ScrollStateListener() {
			@Override
			public void onReachStart() {
				states.add("start");
			}

			@Override
			public void onScrolling() {
				states.add("scrolling");
			}

			@Override
			public void onReachEnd() {
				states.add("end");
			}

			@Override
			public void onLeaveEnd() {
				states.add("leave");
			}
		});
		// a child 1200 wide in 800 gives a maximum scroll of 400
		wide(view, 1200, 800);
		// The moves go 0 → 100 → 400 (the maximum) → 300 → 0, which touches each edge and the
		// space between them.
		view.scrollTo(100, 0);
		view.scrollTo(400, 0);
		view.scrollTo(300, 0);
		view.scrollTo(0, 0);

		assertEquals(Arrays.asList("start", "scrolling", "end", "leave", "scrolling", "start"), states);
	}

	@Test
	public void scrollViewInterceptsVerticalDragsOnly() {
		CustomScrollView view = new CustomScrollView(context, null);
		View child = new View(context);
		child.setMinimumHeight(2000);
		view.addView(child);
		// The 2000-pixel child is taller than the 600-pixel view, so there is room to scroll
		// vertically.
		layout(view, 400, 600);

		// Ten steps of 40 pixels straight down, 400 in all, are expected to be taken over by the
		// view.
		assertTrue(drag(view, 0, 40));
		// Forty pixels sideways per step against 3 downward, 30 vertical in all, is expected to
		// stay with the child.
		assertFalse(drag(view, 40, 3));
	}

	@Test
	public void pagerCallsOnLoginAfterALeftDragOverFiftyPixels() {
		final int[] logins = {0};
		CustomViewPager pager = new CustomViewPager(context);
		pager.setOnLoginListener(new CustomViewPager.OnLoginListener() {
			@Override
			public void onLogin() {
				logins[0]++;
			}
		});
		// The static flag is shared app state, so it is set before the gestures that the login
		// counts are measured against.
		QlMobileApp.isShow = false;

		// The first drag goes 30 pixels left, under the 50-pixel threshold, so no login is
		// expected.
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 100));
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 270, 100));
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 270, 100));
		assertEquals(0, logins[0]);

		pager.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 100));
		// The second drag goes 60 pixels left, and isMove is expected to be set already during the
		// move, before the lift.
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 240, 100));
		assertTrue(QlMobileApp.isMove);
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 240, 100));
		assertEquals(1, logins[0]);
	}

	/** a scroll view holding one child of the given width, laid out at the given width */
	private <T extends HorizontalScrollView> T wide(T view, int childWidth, int width) {
		// The minimum width sets how wide the child measures, and that gives the scroll range once
		// the parent is laid out at width.
		View child = new View(context);
		child.setMinimumWidth(childWidth);
		view.addView(child);
		layout(view, width, 50);
		return view;
	}

	private static void layout(View view, int width, int height) {
		// EXACTLY specs force the given size whatever the content wants, so scroll limits follow
		// only from the child's size.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	/** a drag in 10 steps of (dx, dy); true when the view intercepted it */
	private static boolean drag(CustomScrollView view, int dx, int dy) {
		// The loop stops at the first step that is intercepted, so later moves are never offered
		// to the view.
		boolean intercepted = view.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
		for (int i = 1; i <= 10 && !intercepted; i++) {
			intercepted = view.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100 + dx * i, 100 + dy * i));
		}
		// The lift ends the gesture whether or not it was intercepted.
		view.onInterceptTouchEvent(event(MotionEvent.ACTION_UP, 100 + dx * 10, 100 + dy * 10));
		return intercepted;
	}

	private static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and event time are the same, and the meta state is 0.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}
}
