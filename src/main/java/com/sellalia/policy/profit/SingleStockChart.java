/*
 * Computes axis ranges, labels and two shaded polygons for an option leg whose profit is capped at
 * the premium, then passes them to the StockChartView. Loss grows beyond the break-even pHBD. When
 * |syzMin| + |syzMax| reaches 40 a scaled grid is used; otherwise fixed five-unit steps are used.
 * The reused ChartData2 lists are cleared before each fill.
 */
package com.sellalia.policy.profit;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.policy.view.StockChartView;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.MathUtils;

import java.math.BigDecimal;

import static com.sellalia.policy.activity.QLPolicyTradeActivity.TYPE_SELL_CALL;
import static com.sellalia.policy.activity.QLPolicyTradeActivity.TYPE_SELL_PUT;

/**
 * Builds payoff-chart data for one option leg on a StockChartView. A sold call puts break-even
 * above the strike and marks loss as unlimited. Every other type puts break-even below the strike.
 */
public class SingleStockChart {
	private final static String tag = SingleStockChart.class.getSimpleName();
	
	private StockChartView view;
	private ChartData2 data;
	
	public SingleStockChart(StockChartView view) {
		this.view = view;
		data = new ChartData2();
	}
	
	public void build() {
		StockInfo stock = view.getStock();
		if (stock == null) return;

		int type = view.getType();
		int handNum = view.getHandNum();
		int dqj = stock.strikePrice;
		byte precision = stock.decimals;
		int price = view.getPrice();
		// 平衡点计算
		int pHBD = type == TYPE_SELL_CALL ? dqj + price : dqj - price;
		// 可亏损
		if (type == TYPE_SELL_CALL) {
			data.maxLoss = "无限";
		} else {
			data.maxLoss = MathUtils.format((long)(price - dqj) * stock.unit * handNum,  precision, 2);
		}
		// 可盈利
		data.maxProfit = MathUtils.format((long)price * stock.unit * handNum,  precision, 2);
		data.breakEven = pHBD;	// 盈亏平衡点
		
		data.yLabels.clear();
		data.yLabels.add("损益值");
		
		// 根据最大盈利和最大亏损确定纵轴刻度和左右端点
		int syzMax = (int)Math.round(price / Math.pow(10, precision) * stock.unit * handNum);
		int syzMin = (int)Math.round(price * -2 / Math.pow(10, precision) * stock.unit * handNum);
		int zyd, yyd;
		// The loss side gets five steps and the profit side three, and the larger step is used.
		// Example: syzMax 150 and syzMin −300 give steps 50 and 60, so yTop is 240, yRange 600,
		// and the labels run 180 … −240, then −300 and a blank.
		if (Math.abs(syzMin) + Math.abs(syzMax) >= 40) {
			data.xMax = price * 2 + pHBD;
			data.xMin = pHBD - price * 2;
			zyd = pHBD - price;
			yyd = pHBD + price;
			float pjSyz = MathUtils.divideScaled(syzMax, 3, 1);
			float pjSyz2 = MathUtils.divideScaled(Math.abs(syzMin), 5, 1);
			LogUtils.debug(tag, "spacing1:" + pjSyz + " spacing2:" + pjSyz2);
			if (pjSyz < pjSyz2) {
				data.yTop = new BigDecimal(pjSyz2 * 4).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
				data.yRange = new BigDecimal(pjSyz2 * 10).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
				for(int i = 3;i>-5;i--){
					data.yLabels.add(new BigDecimal(pjSyz2 * i).setScale(0,BigDecimal.ROUND_HALF_UP).toString());
				}
				data.yLabels.add(String.valueOf(syzMin));
				data.yLabels.add("");
			} else {
				data.yTop = new BigDecimal(pjSyz * 4).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
				data.yRange = new BigDecimal(pjSyz * 10).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
				data.yLabels.add(String.valueOf(syzMax));
				for(int i = 2;i>=-5;i--){
					data.yLabels.add(new BigDecimal(pjSyz * i).setScale(0,BigDecimal.ROUND_HALF_UP).toString());
				}
				data.yLabels.add("");
			}
		} else {
			// Fixed grid: the labels run from 5·formSyz down eight steps and yTop sits one step
			// above them. syzMin is reset to one step below the last label, which also fixes the x
			// half-width. Example: formSyz 3 gives labels 15 … −25, yTop 20, syzMin −30 and xMin
			// at pHBD − 30.
			int formSyz = MathUtils.stepCount(Math.abs(syzMin), 5);
			LogUtils.debug(tag, "form:" + formSyz);
			data.yTop = (formSyz + 1) * 5;
			data.yRange = 50;
			syzMin = (formSyz - 9) * 5;
			data.xMin = pHBD + syzMin;
			data.xMax = Math.abs(syzMin) + pHBD;
			zyd = pHBD - Math.abs(syzMin) / 2;
			yyd = Math.abs(syzMin) / 2 + pHBD;
			for (int i = formSyz; i >= formSyz - 8; i--) {
				data.yLabels.add(String.valueOf(5 * i));
			}
			data.yLabels.add("");
		}
		
		// 盈利点和亏损点
		int yl;
		int kd;
		// yl is the profit-side end and kd the loss-side end. A sold put profits toward xMax, and
		// every other type is mirrored.
		if (type == TYPE_SELL_PUT) {
			yl = data.xMax;
			kd = data.xMin;
		} else {
			yl = data.xMin;
			kd = data.xMax;
		}
		
		// 下部分阴影区域的点
		int ziap = MathUtils.divideRound((long) price * stock.unit * handNum, Math.pow(10, stock.decimals));
		data.lowerArea.clear();
		data.lowerArea.add(new ChartPoint(yl, 0));
		data.lowerArea.add(new ChartPoint(yl, ziap));
		data.lowerArea.add(new ChartPoint(dqj, ziap));
		data.lowerArea.add(new ChartPoint(pHBD, 0));
		data.lowerArea.add(new ChartPoint(yl, 0));
		
		// 上部分阴影区域的点
		data.upperArea.clear();
		data.upperArea.add(new ChartPoint(pHBD, 0));
		data.upperArea.add(new ChartPoint(kd, 0));
		data.upperArea.add(new ChartPoint(kd, syzMin));
		data.upperArea.add(new ChartPoint(pHBD, 0));
		
		// zyd and yyd lie halfway between pHBD and xMin or xMax in both grids. The last x label is
		// a caption.
		data.breakEvenText = MathUtils.format(pHBD, precision, precision);
		data.xLabels.clear();
		data.xLabels.add(MathUtils.format(zyd, precision, precision));
		data.xLabels.add(data.breakEvenText);
		data.xLabels.add(MathUtils.format(yyd, precision, precision));
		data.xLabels.add("股价");
		
		view.setChartData(data);
	}

}
