/*
 * A horizontal scroll view that moves every other view in its shared list to its own position
 * whenever it scrolls.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.Iterator;
import java.util.List;

/**
 * 联动滚动的水平scrollview
 */
public class HScrollViewZx extends HorizontalScrollView {

	private List<HScrollViewZx> linkedViews;
	
	public HScrollViewZx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int xNow, int yNow, int xOld, int yOld) {
		View curView;
		// With no list set, nothing runs, not even the base handling. The list must include this
		// view for its own base call to happen.
		if (null != linkedViews) {
			Iterator<?> iter = linkedViews.iterator();
			while (iter.hasNext()) {
				curView = (View) iter.next();

				if (this == curView) {
					super.onScrollChanged(xNow, yNow, xOld, yOld);
				} else {
					// A linked view that is already at this position does not report a scroll
					// change, which stops the views from calling each other without end.
					curView.scrollTo(xNow, yNow);
				}
			}
		}
	}

	public void setViews(List<HScrollViewZx> views) {
		this.linkedViews = views;
	}
}
