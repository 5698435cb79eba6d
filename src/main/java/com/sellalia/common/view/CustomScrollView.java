/*
 * A ScrollView that takes over a touch sequence only when its own intercept check agrees and the
 * gesture is mainly vertical, leaving sideways gestures to its children.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.sellalia.utils.LogUtils;

public class CustomScrollView extends ScrollView{
	
	private GestureDetector gestureDetector = null;
	
	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(new ScrollGestureListener());
		this.setFadingEdgeLength(0);
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both checks run as separate statements on every event, so the gesture detector sees the
        // whole sequence even when the ScrollView declines.
        boolean yl = super.onInterceptTouchEvent(ev);
        boolean scl = gestureDetector.onTouchEvent(ev);
        LogUtils.info("CustomScrollView","---onInterceptTouchEvent---" + "yl:" + yl + " scl:" + scl);
        if (yl && scl) {
            return true;
        }
        return false;
    }
	
	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Vertical wins only when strictly larger: distanceY 20 with distanceX 5 returns true,
            // and equal distances return false.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                LogUtils.info("CustomScrollView","onScroll："+true);
                //上下滑动
                return true;
            }
            LogUtils.info("CustomScrollView","onScroll："+false);
            return false;
        }
    }
}
