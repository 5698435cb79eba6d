/*
 * Computes axis ranges, labels and two shaded polygons for a bought option leg and hands them to a
 * StockChartView in one build() call. It derives the break-even and the P/L extremes from strike,
 * premium, unit and hands. When |syzMin| + |syzMax| reaches 40 it uses a scaled grid; otherwise it
 * uses fixed five-unit steps. In both grids zyd and yyd lie halfway between breakEven and the x
 * bounds.
 */
package com.sellalia.policy.profit;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.policy.view.StockChartView;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.MathUtils;

import java.math.BigDecimal;

import static com.sellalia.policy.activity.QLPolicyTradeActivity.TYPE_BUY_CALL;
import static com.sellalia.policy.activity.QLPolicyTradeActivity.TYPE_BUY_PUT;

/**
 * Builds payoff-chart data for a single bought option leg. A bought call has break-even above the
 * strike and unlimited profit. Other types have break-even below the strike.
 */
public class SingleStockAltChart {
	private final static String tag = SingleStockAltChart.class.getSimpleName();
	
	private StockChartView view;
	private ChartData2 data;
	
	public SingleStockAltChart(StockChartView view) {
		this.view = view;
		data = new ChartData2();
	}
	
	public void build() {
		StockInfo stock = view.getStock();
		if (stock == null) return;
		int type = view.getType();
		int handNum = view.getHandNum();
		// A handNum of 0 is treated as one hand so the chart still has a non-zero height.
		if(handNum == 0) handNum = 1;
		int dqj = stock.strikePrice;
		byte precision = stock.decimals;
		int price = view.getPrice();
		int pHBD;
		LogUtils.debug(tag, "handNum:" + handNum + " price:" + price );
		if (type == TYPE_BUY_CALL) {
			// 平衡点计算
			pHBD = dqj + price;
			data.breakEven = pHBD;	// 盈亏平衡点
			// 可盈利
			data.maxProfit = "无限";
		} else {
			// 平衡点计算
			pHBD = dqj - price;
			data.breakEven = pHBD;	// 盈亏平衡点
			// 可盈利
			data.maxProfit = MathUtils.format((long)(dqj - price) * stock.unit * handNum,  precision, 2);
		}
		
		// maxLoss is the premium paid, −price × unit × hands, whatever the type.
		data.maxLoss = MathUtils.format((long)(-price) * stock.unit * handNum,  precision, 2);
		
		data.yLabels.clear();
		data.yLabels.add("损益值");
		
		// syzMax is twice the premium and sets the height drawn on the profit side; syzMin is the
		// premium lost. Both are divided by 10^precision.
		int syzMax = MathUtils.divideRound(2L * price * stock.unit * handNum, Math.pow(10,precision));
		int syzMin = MathUtils.divideRound((long)(-price) * stock.unit * handNum, Math.pow(10,precision));
		
		int zyd, yyd;
		if (Math.abs(syzMin) + Math.abs(syzMax) >= 40) {
			data.xMax = data.breakEven + price * 2;
			data.xMin = data.breakEven - price * 2;
			zyd = data.breakEven - price;
			yyd = data.breakEven + price;
			// The profit side gets five steps and the loss side three, and the larger step is
			// used. Example: syzMax 200 and syzMin −100 give steps 40 and 33.3, so yTop is 240,
			// yRange 400, and the labels run 200, 160, … −120, then a blank.
			float pjSyz = MathUtils.divideScaled(syzMax, 5, 1);
			float pjSyz2 = MathUtils.divideScaled(Math.abs(syzMin), 3, 1);
			LogUtils.debug(tag, "spacing1:" + pjSyz + " spacing2:" + pjSyz2);
			// Either branch adds ten entries after the caption, and the last entry is blank.
			if (pjSyz < pjSyz2) {
				data.yTop = new BigDecimal(pjSyz2 * 6).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
				data.yRange = new BigDecimal(pjSyz2 * 10).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
				for(int i = 5;i>-3;i--){
					data.yLabels.add(new BigDecimal(pjSyz2 * i).setScale(0,BigDecimal.ROUND_HALF_UP).toString());
				}
				data.yLabels.add(String.valueOf(syzMin));
				data.yLabels.add("");
			} else {
				data.yTop = new BigDecimal(pjSyz * 6).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
				data.yRange = new BigDecimal(pjSyz * 10).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
				data.yLabels.add(String.valueOf(syzMax));
				for(int i = 4;i>=-3;i--){
					data.yLabels.add(new BigDecimal(pjSyz * i).setScale(0,BigDecimal.ROUND_HALF_UP).toString());
				}
				data.yLabels.add("");
			}
		} else {
			// Small-value grid: steps are fixed at five and yRange at 50. syzMax is overwritten
			// with the top label 5·(8 − formSyz), which is also the x half-width. Example: formSyz
			// 2 gives yTop 35, labels 30 … −10 and xMax at breakEven + 30.
			int formSyz = MathUtils.stepCount(Math.abs(syzMin),5);
			LogUtils.debug(tag, "form:" + formSyz);
			data.yTop = (9 - formSyz) * 5;
			data.yRange = 50;
			data.xMax = data.breakEven + data.yTop - 5;
			data.xMin = data.breakEven - data.yTop + 5;
			syzMax = data.yTop-5;
			zyd = data.breakEven - (data.yTop - 5) / 2;
			yyd = data.breakEven + (data.yTop - 5) / 2;
			for (int i = 8 - formSyz; i >= -formSyz; i--) {
				data.yLabels.add(String.valueOf(5 * i));
			}
			data.yLabels.add("");
		}
		
		// 盈利点和亏损点
		int yl;
		int kd;
		// A bought put profits toward xMin, and every other type toward xMax.
		if (type == TYPE_BUY_PUT) {
			yl = data.xMin;
			kd = data.xMax;
		} else {
			yl = data.xMax;
			kd = data.xMin;
		}
		
		// 下部分阴影区域的点
		int ziap = MathUtils.divideRound((long)(-price) * stock.unit * handNum, Math.pow(10,stock.decimals));
		data.lowerArea.clear();
		data.lowerArea.add(new ChartPoint(data.breakEven, 0));
		data.lowerArea.add(new ChartPoint(yl, 0));
		data.lowerArea.add(new ChartPoint(yl, syzMax));
		data.lowerArea.add(new ChartPoint(data.breakEven, 0));
		
		// 上部分阴影区域的点
		data.upperArea.clear();
		data.upperArea.add(new ChartPoint(kd, 0));
		data.upperArea.add(new ChartPoint(kd, ziap));
		data.upperArea.add(new ChartPoint(dqj, ziap));
		data.upperArea.add(new ChartPoint(data.breakEven, 0));
		data.upperArea.add(new ChartPoint(kd, 0));
		
		data.breakEvenText = MathUtils.format(data.breakEven, precision, precision);
		data.xLabels.clear();
		data.xLabels.add(MathUtils.format(zyd, precision, precision));
		data.xLabels.add(data.breakEvenText);
		data.xLabels.add(MathUtils.format(yyd, precision, precision));
		data.xLabels.add("股价");
		
		view.setChartData(data);
	}

}
