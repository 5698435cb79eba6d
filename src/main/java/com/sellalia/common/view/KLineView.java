/*
 * Scales prices so the highest high reaches the top edge and the lowest low the bottom edge, and
 * gives each bar an equal slice of the width. Down and move events map x to a bar index and report
 * that bar. Up and cancel report the last touched bar with isShow false.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.sellalia.common.bean.KLineData;
import com.ztsinhouse.optionsimulate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * K线图：按宽度等分画出给定的K线（涨红跌绿），手指下的那根K线报告给OnMoveListener，抬起时报告隐藏。
 */
public class KLineView extends View {
	/** K线类型（日K、周K、月K） */
	public int klineType;

	/**
	 * Replaced in setData, which needs a non-null list and triggers a redraw.
	 */
	private final List<KLineData> data = new ArrayList<KLineData>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnMoveListener onMoveListener;
	private KLineData touched;

	public KLineView(Context context) {
		super(context);
	}

	public void setData(List<KLineData> list) {
		data.clear();
		data.addAll(list);
		invalidate();
	}

	public void setOnMoveListener(OnMoveListener listener) {
		onMoveListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data.isEmpty()) {
			return;
		}
		int high = Integer.MIN_VALUE;
		int low = Integer.MAX_VALUE;
		for (KLineData bar : data) {
			high = Math.max(high, bar.high);
			low = Math.min(low, bar.low);
		}
		float barWidth = (float) getWidth() / data.size();
		// Pixels per price unit, e.g. high 1200, low 1000 and height 400 give 2. If all highs and
		// lows are equal it is 0 and every bar sits on the top edge.
		float scale = high == low ? 0 : getHeight() / (float) (high - low);
		for (int i = 0; i < data.size(); i++) {
			KLineData bar = data.get(i);
			paint.setColor(getResources().getColor(bar.close >= bar.open ? R.color.ql_price_up : R.color.ql_price_down));
			float center = barWidth * i + barWidth / 2;
			// y grows downward, so y = (high - price) * scale; with the numbers above, 1100 lands
			// at 200.
			canvas.drawLine(center, (high - bar.high) * scale, center, (high - bar.low) * scale, paint);
			float top = (high - Math.max(bar.open, bar.close)) * scale;
			float bottom = (high - Math.min(bar.open, bar.close)) * scale;
			// The body is inset 1 px on each side, and Math.max keeps it at least 1 px tall when
			// open equals close.
			canvas.drawRect(barWidth * i + 1, top, barWidth * (i + 1) - 1, Math.max(bottom, top + 1), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty() || onMoveListener == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// E.g. width 300, 10 bars and x 95 give index 3. The clamp below handles touches
				// outside the view, and Math.max avoids dividing by a zero width.
				int index = (int) (event.getX() * data.size() / Math.max(getWidth(), 1));
				touched = data.get(Math.max(0, Math.min(data.size() - 1, index)));
				onMoveListener.onMove(true, touched, event.getY(), event.getX(), 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				onMoveListener.onMove(false, touched, event.getY(), event.getX(), 0);
				return true;
			default:
				return true;
		}
	}

	public interface OnMoveListener {
		void onMove(boolean isShow, KLineData quote, float touchY, float touchX, float scrollOffset);
	}
}
