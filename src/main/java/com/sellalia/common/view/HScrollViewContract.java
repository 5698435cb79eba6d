/*
 * A horizontal scroll view for the contract page that lets the last-touched row drive
 * HybjActivity's scroll sync. Every constructor casts the context to HybjActivity, so the view can
 * only be created inside that activity.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sellalia.hq.activity.HybjActivity;

/**
 * 合约页面水平scrollview
 */
public class HScrollViewContract extends HorizontalScrollView {

	private HybjActivity activity;

	public HScrollViewContract(Context context, AttributeSet attrs, int def) {
		super(context, attrs, def);
		activity = (HybjActivity) context;
	}

	public HScrollViewContract(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (HybjActivity) context;
	}

	public HScrollViewContract(Context context) {
		super(context);
		activity = (HybjActivity) context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		activity.touchedScrollView = this;
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int xNow, int yNow, int xOld, int yOld) {
		// Only the view the user last touched forwards its scroll to syncScroll; scroll changes on
		// the others, such as those the sync causes, take the normal path.
		if (activity.touchedScrollView == this) {
			activity.syncScroll(xNow, yNow, xOld, yOld);
		} else {
			super.onScrollChanged(xNow, yNow, xOld, yOld);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
