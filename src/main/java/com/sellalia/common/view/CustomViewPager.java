/*
 * A ViewPager whose paging can be switched off; while it is off, a left swipe is held back from
 * the pager and, if long enough, reported to OnLoginListener.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sellalia.common.app.QlMobileApp;

public class CustomViewPager extends ViewPager {

	private float downX = 0;
	private float downY;
	private float moveX = 0;
	private boolean canScroll = false;
	private boolean swipedLeft = false;
	private boolean canTouch = false;
	private OnLoginListener loginListener;

	public void setOnLoginListener(OnLoginListener listener) {
		loginListener = listener;
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewPager(Context context) {
        super(context);
    }

	public void setCanScroll(boolean canScroll) { this.canScroll = canScroll; }

    public void setCan(boolean can) { canTouch = can; }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		if (canScroll) {
			result = super.dispatchTouchEvent(ev);
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				QlMobileApp.isMove = false;
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = ev.getX();
				checkMove(downX, downY, ev.getX(), ev.getY());
				// A leftward move with no crosshair popup showing is swallowed, and downX stays
				// fixed; any other move resets downX to the current x, so the distance is measured
				// from the last non-left point.
				if (moveX - downX < 0 && !QlMobileApp.isShow) {
					swipedLeft = true;
					return result;
				} else {
					downX = ev.getX();
				}
				break;

			case MotionEvent.ACTION_UP:
				if (swipedLeft) {
					swipedLeft = false;
					// For example, a swipe from x 300 to x 240 gives -60 and fires onLogin; one
					// ending at 260 gives -40 and does not.
					if (moveX - downX < -50) {
						if (loginListener != null) {
							loginListener.onLogin();
						}
					}
				}
				QlMobileApp.isMove = false;
				break;
			default:
				break;
			}
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

    private void checkMove(float x1, float y1, float x2, float y2) {
		float x = x2 - x1;
		float y = y2 - y1;
		// Sets the global move flag once the finger is more than 10 pixels from downX, downY; the
		// flag is cleared again on down and up.
		if (Math.sqrt(x * x + y * y) > 10) {
			QlMobileApp.isMove = true;
		}
	}

	public interface OnLoginListener {
		void onLogin();
	}
}
