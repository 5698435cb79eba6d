/*
 * Builds payoff-chart data for a position whose P/L is flat at syzK up to dqj and rises through
 * the break-even cbj + p, with profit marked as unlimited. build() reads the cbj text and price
 * from the view and the strike from the stock, then fills a reused ChartData2. It hands the data
 * to setChartData only when one of three sign cases holds. Exceptions are logged, and the view is
 * not updated.
 */
package com.sellalia.policy.profit;

import android.text.TextUtils;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.policy.view.CostBasisView;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.MathUtils;

import java.math.BigDecimal;

public class CostBasisShortChart {
	private final static String tag = CostBasisShortChart.class.getSimpleName();
	
	private CostBasisView view;
	private ChartData2 data;
	
	public CostBasisShortChart(CostBasisView view) {
		this.view = view;
		data = new ChartData2();
	}
	
	public void build() {
		// reset runs before the guards, so an early return still leaves this object's data
		// cleared.
		data.reset();
		if (TextUtils.isEmpty(view.getCbj())) return;
		StockInfo stock = view.getStock();
		if (stock == null) return;
		byte precision = stock.decimals;
		try {
			int handNum = view.getHandNum();
			int cbj = MathUtils.toInt(Float.parseFloat(view.getCbj()), stock.decimals);
			int p = view.getPrice();
			int dqj = stock.strikePrice;
			LogUtils.debug(tag, "CBJ:" + cbj + " P:" + p);
			data.breakEven = cbj + p;		// pHBD
			// jg mirrors dqj about breakEven, and xMin and xMax each extend one more span outward.
			// Example: dqj 10000 and breakEven 10500 give jg 11000, xMin 9500 and xMax 11500.
			int jg = data.breakEven * 2 - dqj;
			data.xMin = 2 * dqj - data.breakEven;
			data.xMax = jg * 2 - data.breakEven;
			// syzK is the P/L at dqj, which is also the flat level to its left, and syzMax is the
			// P/L at xMax. Both are divided by 10^decimals through MathUtils.divideRound.
			int syzK = MathUtils.divideRound((long)(dqj - cbj - p) * stock.unit * handNum, Math.pow(10, stock.decimals));
			int syzMax = MathUtils.divideRound((long)(data.xMax - cbj - p) * stock.unit * handNum, Math.pow(10,  stock.decimals));
			data.maxProfit = "无限";
			// maxLoss uses the same product as syzK but is formatted to two decimals instead of
			// rounded to an int.
			data.maxLoss = MathUtils.format((long) handNum * ((dqj - cbj - p) * stock.unit),  stock.decimals, 2);
			LogUtils.debug(tag, "syzK:" + syzK + " syzMax:" + syzMax);
			data.yLabels.add("损益值");
			float pjSyz;
			// Crossing case: form of the eight steps go below zero, kept within 1..7, and pjSyz is
			// the larger step either side needs. The loss polygon stays flat at syzK until dqj,
			// then rises to zero at breakEven.
			if (syzK < 0 && syzMax > 0) {		// 左下绿 右上红
				LogUtils.debug(tag, "----左下绿 右上红---");
				float spacing = MathUtils.divideScaled(Math.abs(syzK) + Math.abs(syzMax), 8, 1);
				LogUtils.debug(tag, "spacing:" + spacing);
				int form = Math.round(Math.abs(syzK) / spacing);
				if (form == 8) form = 7;
				if (form == 0) form = 1;
				float pjSyz1 = MathUtils.divideScaled(syzMax, 8 - form, 1);
				float pjSyz2 = MathUtils.divideScaled(Math.abs(syzK), form, 1);
				pjSyz = pjSyz2 >= pjSyz1 ? pjSyz2 : pjSyz1;
				for(int i=8 - form;i>=-form;i--) {
					data.yLabels.add(new BigDecimal(pjSyz * i).setScale(0,BigDecimal.ROUND_HALF_UP).toString());
				}
				data.yTop = new BigDecimal(pjSyz * (9-form)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				data.lowerArea.add(new ChartPoint(data.xMin, 0));
				data.lowerArea.add(new ChartPoint(data.xMin, syzK));
				data.lowerArea.add(new ChartPoint(dqj, syzK));
				data.lowerArea.add(new ChartPoint(data.breakEven, 0));
				data.lowerArea.add(new ChartPoint(data.xMin, 0));
				data.upperArea.add(new ChartPoint(data.breakEven, 0));
				data.upperArea.add(new ChartPoint(data.xMax, syzMax));
				data.upperArea.add(new ChartPoint(data.xMax, 0));
				data.upperArea.add(new ChartPoint(data.breakEven, 0));
			} else if (syzK < 0 && syzMax <= 0) {
				pjSyz = MathUtils.divideScaled(Math.abs(syzK), 8, 1);
				for(int i=0;i>-8;i--) {
					data.yLabels.add(new BigDecimal(pjSyz * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
				}
				data.yLabels.add(String.valueOf(syzK));
				data.yTop = new BigDecimal(pjSyz).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				data.lowerArea.add(new ChartPoint(data.xMin, 0));
				data.lowerArea.add(new ChartPoint(data.xMin, syzK));
				data.lowerArea.add(new ChartPoint(dqj, syzK));
				data.lowerArea.add(new ChartPoint(data.xMax, syzMax));
				data.lowerArea.add(new ChartPoint(data.xMax, 0));
				data.lowerArea.add(new ChartPoint(data.xMin, 0));
			} else if (syzK >= 0 && syzMax > 0) {
				pjSyz = MathUtils.divideScaled(syzMax, 8, 1);
				data.yLabels.add(String.valueOf(syzMax));
				for(int i=7;i>=0;i--) {
					data.yLabels.add(new BigDecimal(pjSyz * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
				}
				data.yTop = new BigDecimal(pjSyz * 9).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				data.upperArea.add(new ChartPoint(data.xMin, 0));
				data.upperArea.add(new ChartPoint(data.xMin, syzK));
				data.upperArea.add(new ChartPoint(dqj, syzK));
				data.upperArea.add(new ChartPoint(data.xMax, syzMax));
				data.upperArea.add(new ChartPoint(data.xMax, 0));
				data.upperArea.add(new ChartPoint(data.xMin, 0));
			} else {
				LogUtils.debug(tag, "策略图不成立");
				return;
			}
			
			data.yRange = new BigDecimal(pjSyz * 10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			// breakEvenText is set only after a sign case has succeeded, and it is also the middle
			// x label between dqj and jg.
			data.breakEvenText = MathUtils.format(data.breakEven, precision, precision);
			
			data.xLabels.clear();
			data.xLabels.add(MathUtils.format(dqj, precision, precision));

			data.xLabels.add(data.breakEvenText);
			data.xLabels.add(MathUtils.format(jg, precision, precision));
			data.xLabels.add("股价");
			
			view.setChartData(data);
		} catch (Exception e) {
			LogUtils.error(tag, e.toString());
		}
		
		
	}

}
