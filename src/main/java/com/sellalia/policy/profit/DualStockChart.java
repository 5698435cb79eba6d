/*
 * Builds payoff-chart data for a two-leg position whose P/L is a straight line through the
 * break-even strike + leftPrice − rightPrice, reaching ±syzMinMax at the chart edges. The type
 * decides which side profits and whether profit or loss is shown as unlimited. The same ChartData
 * is refilled on every build() call, so each list is cleared before it is refilled.
 */
package com.sellalia.policy.profit;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.policy.view.ProfitBalanceView;
import com.sellalia.utils.MathUtils;

import static com.sellalia.policy.activity.QLPolicyTradeActivity.TYPE_SYNTHETIC_LONG;

public class DualStockChart {
	private ProfitBalanceView view;
	private ChartData data;
	
	public DualStockChart(ProfitBalanceView view) {
		this.view = view;
		data = new ChartData();
	}
	
	public void build() {
		StockInfo leftStock = view.getLeftStock();
		StockInfo rightStock = view.getRightStock();
		if (leftStock == null || rightStock == null) return;
		
		int type = view.getType();
		int strike = leftStock.strikePrice;
		int leftPrice = view.getLeftPrice();
		int rightPrice = view.getRightPrice();
		int handNum = view.getHandNum();
		byte precision = leftStock.decimals;
		
		int pHBD = strike + leftPrice - rightPrice;
		data.breakEven = pHBD;	// 盈亏平衡点
		// Example: precision 4, multiplier 10000, one hand, leftPrice - rightPrice = 1000 gives 2000.
		int syzMinMax = Math.abs(MathUtils.divideRound(2L * (leftPrice - rightPrice) * leftStock.unit * handNum, Math.pow(10, leftStock.decimals)));
		// 取最小值要在下面修正syzMinMax之前
		int syzMin = -syzMinMax;
		int jg;		// 这个记录最低点
		int zyd, yyd;		// 这个是显示出来的左右端点
		// Below 40 the height is raised to 40 and the labelled span becomes breakEven ± 20.
		// Otherwise zyd and yyd are the strike and the strike shifted by 2·|leftPrice −
		// rightPrice|. In all three branches breakEven lies midway between zyd and yyd.
		if (syzMinMax < 40) {
			syzMinMax = 40;
			zyd = data.breakEven - syzMinMax / 2;
			yyd = data.breakEven + syzMinMax / 2;
		} else if (leftPrice > rightPrice) {
			jg = strike;
			zyd = jg;
			yyd = jg + (leftPrice - rightPrice) * 2;
		} else {
			jg = strike - (rightPrice - leftPrice) * 2;
			zyd = jg;
			yyd = strike;
		}
		// The x range reuses the P/L height syzMinMax as its half-width around breakEven.
		data.yMax = syzMinMax;
		data.xMax = data.breakEven + syzMinMax;
		data.xMin = data.breakEven - syzMinMax;

		// 可盈利和可亏损
		int rightPriceGap;
		if (type == TYPE_SYNTHETIC_LONG) {
			rightPriceGap = (rightPrice - strike);
		} else {
			rightPriceGap = (strike - rightPrice);
		}
		// The left premium (negated for a synthetic long) plus the right strike gap. It is shown as
		// loss for a synthetic long and as profit otherwise.
		String canYl = MathUtils.sum(MathUtils.format((long) (type == TYPE_SYNTHETIC_LONG ? -leftPrice : leftPrice) * leftStock.unit
				* handNum, leftStock.decimals, leftStock.decimals), MathUtils.format(handNum * ((long) rightPriceGap * rightStock.unit), rightStock.decimals, rightStock.decimals), 2);
		data.maxProfit = type == TYPE_SYNTHETIC_LONG ? "无限" : canYl;
		data.maxLoss = type == TYPE_SYNTHETIC_LONG ? canYl : "无限";
		
		data.yLabels.clear();
		data.yLabels.add("损益值");
		data.yLabels.add(String.valueOf(syzMinMax));
		// There are nine numeric labels: syzMinMax, seven quarter steps from +3/4 to −3/4, and
		// then syzMin. Because syzMin was taken before the clamp, the bottom label can differ from
		// −syzMinMax when the clamp applied. Example: syzMinMax 2000 gives 2000, 1500, …, −1500,
		// −2000.
		for (int i = 3; i >= -3; i--) {
			data.yLabels.add(MathUtils.divideText(Math.abs(syzMinMax) * i, 4));
		}
		data.yLabels.add(String.valueOf(syzMin));
		// yTop is five quarter steps and yRange ten, so the plot reaches one quarter step beyond
		// each extreme label. With 2000 that gives 2500 and 5000.
		data.yTop = MathUtils.divideRound(Math.abs(syzMinMax) * 5, 4);
		data.yRange = MathUtils.divideRound(Math.abs(syzMinMax) * 10, 4);
		
		data.breakEvenText = MathUtils.format(data.breakEven, precision, precision);		// 盈亏平衡点
		data.xLabels.clear();
		data.xLabels.add(MathUtils.format(zyd, precision, precision));
		data.xLabels.add(data.breakEvenText);
		data.xLabels.add(MathUtils.format(yyd, precision, precision));
		data.xLabels.add("股价");
		// A synthetic long loses to the left and profits to the right. Other types are mirrored.
		if (type == TYPE_SYNTHETIC_LONG) {
			// Each polygon repeats its first point at the end.
			data.lowerArea.clear();
			data.lowerArea.add(new ChartPoint(data.xMin, syzMin));
			data.lowerArea.add(new ChartPoint(data.breakEven, 0));
			data.lowerArea.add(new ChartPoint(data.xMin, 0));
			data.lowerArea.add(new ChartPoint(data.xMin, syzMin));
			
			data.upperArea.clear();
			data.upperArea.add(new ChartPoint(data.breakEven, 0));
			data.upperArea.add(new ChartPoint(data.xMax, 0));
			data.upperArea.add(new ChartPoint(data.xMax, syzMinMax));
			data.upperArea.add(new ChartPoint(data.breakEven, 0));
		} else {
			data.lowerArea.clear();
			data.lowerArea.add(new ChartPoint(data.breakEven, 0));
			data.lowerArea.add(new ChartPoint(data.xMax, 0));
			data.lowerArea.add(new ChartPoint(data.xMax, syzMin));
			data.lowerArea.add(new ChartPoint(data.breakEven, 0));
			
			data.upperArea.clear();
			data.upperArea.add(new ChartPoint(data.xMin, syzMinMax));
			data.upperArea.add(new ChartPoint(data.breakEven, 0));
			data.upperArea.add(new ChartPoint(data.xMin, 0));
			data.upperArea.add(new ChartPoint(data.xMin, syzMinMax));
		}
		view.setChartData(data);
	}

}
