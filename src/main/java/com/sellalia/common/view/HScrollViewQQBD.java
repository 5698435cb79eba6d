package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 自定义水平ScrollView，实现了查看滚动状态的接口
 *
 */
public class HScrollViewQQBD extends HorizontalScrollView {

	private ScrollStateListener scrollListener;

	/**
	 * Makes onReachStart fire after the first layout that happens while a listener is set, and
	 * only once.
	 */
	private boolean needsInit = true;

	public HScrollViewQQBD(Context context) {
		super(context);
	}

	public HScrollViewQQBD(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HScrollViewQQBD(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		notifyFirstLayout();
	}

	private void notifyFirstLayout() {
		if (scrollListener != null && needsInit) {
			scrollListener.onReachStart();
			needsInit = false;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			if (l == 0) {
				scrollListener.onReachStart();
			}
			// The maximum scroll x, e.g. a child 1200 wide in an 800-wide view gives 400. A child
			// is required at index 0. If the child is narrower than the view, the value is
			// negative and every scroll reports onReachEnd.
			int scrollDistance = getChildAt(0).getWidth() - getWidth();
			if (l >= scrollDistance) {
				scrollListener.onReachEnd();
			}
			// Fires only on the scroll that crosses back from the end.
			if (oldl >= scrollDistance && l < scrollDistance) {
				scrollListener.onLeaveEnd();
			}
			// Reported only strictly between the two edges.
			if (l != 0 && oldl <= scrollDistance && l < scrollDistance) {
				scrollListener.onScrolling();
			}
		}
	}

	public void setScrollStateListener(ScrollStateListener listener) {
		this.scrollListener = listener;
	}

	/**
	 * About scrolling state.
	 */
	public interface ScrollStateListener {

		/**
		 * Callback when ready to scroll from the first child item.
		 */
		void onReachStart();

		/**
		 * Callback when scrolling.
		 */
		void onScrolling();

		/**
		 * Callback when ready to scroll from the last child item.
		 */
		void onReachEnd();

		/**
		 * Callback when leaving the last child item, leaving out of edges.
		 */
		void onLeaveEnd();
	}
}
