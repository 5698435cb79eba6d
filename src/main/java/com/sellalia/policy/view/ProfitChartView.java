/*
 * Draws a profit-and-loss chart on a custom View. setChart replaces the axis range, labels and
 * point areas and requests a redraw. onDraw maps each point linearly into the plot area, which
 * lies right of a 90 px label column and above a 40 px label row. Each area is filled as a closed
 * path, and the frame, zero line and labels are drawn over it. clear leaves zero ranges, and
 * onDraw treats those as nothing to draw.
 */
package com.sellalia.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.sellalia.policy.profit.ChartPoint;
import com.ztsinhouse.optionsimulate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 策略损益图：横轴为标的价格（xMin到xMax），纵轴从顶端yTop向下跨度ySpan，分10格。
 * yLabels第一项为纵轴名称，其后从顶端向下每格一个刻度；xLabels为1/4、1/2、3/4处的刻度和横轴名称。
 * 各损益区域在零线以上的部分填红色，以下的部分填绿色。
 */
public class ProfitChartView extends View {
	private static final int LEFT = 90;
	private static final int BOTTOM = 40;

	public int xMin;
	public int xMax;
	public int yTop;
	public int ySpan;
	public final List<String> yLabels = new ArrayList<String>();
	public final List<String> xLabels = new ArrayList<String>();
	public final List<List<ChartPoint>> areas = new ArrayList<List<ChartPoint>>();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ProfitChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(22);
	}

	/**
	 * Calls clear first so the new lists replace the earlier ones instead of extending them. areas
	 * keeps the caller's inner point lists by reference, so later changes to those lists show on
	 * the next draw.
	 */
	public void setChart(int xMin, int xMax, int yTop, int ySpan, List<String> yLabels, List<String> xLabels,
						 List<List<ChartPoint>> areas) {
		clear();
		this.xMin = xMin;
		this.xMax = xMax;
		this.yTop = yTop;
		this.ySpan = ySpan;
		this.yLabels.addAll(yLabels);
		this.xLabels.addAll(xLabels);
		this.areas.addAll(areas);
		invalidate();
	}

	/** 不画图 */
	public void clear() {
		xMin = xMax = yTop = ySpan = 0;
		yLabels.clear();
		xLabels.clear();
		areas.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Zero ranges, as left by clear, would make the mappings below divide by zero.
		if (xMax == xMin || ySpan == 0) {
			return;
		}
		float width = getWidth() - LEFT;
		float height = getHeight() - BOTTOM;
		// With yTop 500, ySpan 1000 and height 600, the zero line lies at 300, and a point with y
		// 250 maps to (500 - 250) * 600 / 1000 = 150.
		float zero = yTop * height / ySpan;
		for (List<ChartPoint> area : areas) {
			if (area.isEmpty()) {
				continue;
			}
			Path path = new Path();
			for (ChartPoint point : area) {
				float x = LEFT + (point.x - xMin) * width / (xMax - xMin);
				float y = (yTop - point.y) * height / ySpan;
				if (path.isEmpty()) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			path.close();
			// The same path is drawn twice under clip rectangles that meet at the zero line, which
			// splits its colouring there.
			fill(canvas, path, 0, zero, R.color.ql_price_up);
			fill(canvas, path, zero, height, R.color.ql_price_down);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		// Frame and zero line are drawn after the fills so they stay visible on top.
		canvas.drawRect(LEFT, 0, getWidth() - 1, height, paint);
		canvas.drawLine(LEFT, zero, getWidth(), zero, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		for (int i = 1; i < yLabels.size(); i++) {
			// Label i sits i tenths of the plot height down, 8 px lower for the text baseline.
			canvas.drawText(yLabels.get(i), 2, i * height / 10 + 8, paint);
		}
		if (!yLabels.isEmpty()) {
			canvas.drawText(yLabels.get(0), LEFT + 4, 22, paint);
		}
		for (int i = 0; i < xLabels.size(); i++) {
			// The first three labels sit near the quarter points, shifted 30 px left; any later
			// one, the axis name, is placed 50 px from the right edge.
			float x = i < 3 ? LEFT + width * (i + 1) / 4 - 30 : getWidth() - 50;
			canvas.drawText(xLabels.get(i), x, getHeight() - 10, paint);
		}
	}

	private void fill(Canvas canvas, Path path, float top, float bottom, int colorId) {
		// save and restore keep the clip from affecting the frame and labels drawn later.
		canvas.save();
		canvas.clipRect(LEFT, top, getWidth(), bottom);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(colorId));
		canvas.drawPath(path, paint);
		canvas.restore();
	}
}
