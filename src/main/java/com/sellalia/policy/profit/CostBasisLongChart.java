/*
 * Builds payoff-chart data for a position whose profit or loss climbs with price up to dqj and
 * stays flat from dqj to xMax. It uses the typed cbj text, the view's price c, and the stock's
 * strike, unit and hand count. build() reads these from the view and fills the ChartData2 that
 * this object reuses on every call. It passes that data to setChartData only when one of three
 * sign cases holds. Any exception, such as an unparsable cbj, is logged, and the view's chart data
 * is left unchanged.
 */
package com.sellalia.policy.profit;

import android.text.TextUtils;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.policy.view.CostBasisView;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.MathUtils;

import java.math.BigDecimal;

public class CostBasisLongChart {
	private final static String tag = CostBasisLongChart.class.getSimpleName();
	
	private CostBasisView view;
	private ChartData2 data;
	
	public CostBasisLongChart(CostBasisView view) {
		this.view = view;
		data = new ChartData2();
	}
	
	public void build() {
		if (TextUtils.isEmpty(view.getCbj())) return;
		StockInfo stock = view.getStock();
		if (stock == null) return;
		data.reset();
		byte precision = stock.decimals;
		try {
			int handNum = view.getHandNum();
			// cbj goes through MathUtils.toInt at the stock's decimals and is then combined
			// directly with the integer price and strike, so all three must share one scale.
			int cbj = MathUtils.toInt(Float.parseFloat(view.getCbj()), stock.decimals);
			int c = view.getPrice();
			int dqj = stock.strikePrice;
			LogUtils.debug(tag, "CBJ:" + cbj + " C:" + c);
			data.breakEven = cbj - c;		// pHBD
			LogUtils.debug(tag, "YKPH:" + data.breakEven);
			int zyd, yyd, jg;
			// When breakEven is left of dqj, the labelled span runs from breakEven to dqj, and jg
			// mirrors dqj about breakEven. Otherwise no break-even text is set, and a fixed
			// 2000-unit span right of dqj is used. Example: breakEven 9000 and dqj 10000 give jg
			// 8000, xMin 7000 and xMax 11000.
			if (data.breakEven < dqj) {
				data.breakEvenText = MathUtils.format(data.breakEven, precision, precision);
				zyd = data.breakEven;
				yyd = dqj;
				jg = zyd * 2 - yyd;
			} else {
				LogUtils.debug(tag, "盈亏平衡点不存在");
				zyd = dqj;
				yyd = dqj + 2000;
				jg = zyd * 2 - yyd;
			}
			// Each x bound lies one further span (yyd − zyd) beyond jg on the left and beyond yyd
			// on the right.
			data.xMin = jg * 2 - zyd;
			data.xMax = yyd * 2 - zyd;
			
			// P/L is sampled at dqj (syzA), at xMin (syzK) and with c − cbj alone (syzYj). The
			// cast to long comes before multiplying by unit and handNum, so that product is
			// computed in long.
			float syzA = MathUtils.toFloat((long)(dqj + c - cbj) * stock.unit * handNum, stock.decimals, stock.decimals);
			float syzK = MathUtils.toFloat((long)(data.xMin + c - cbj) * stock.unit * handNum, stock.decimals, stock.decimals);
			float syzYj = MathUtils.toFloat((long)(c - cbj) * stock.unit * handNum, stock.decimals, stock.decimals);
			int syzK1 = Math.round(syzA);
			int syzMin = Math.round(syzK);
			// Maximum profit and loss are the extremes of the three samples. They are clamped so
			// profit never shows below zero and loss never above it, then rounded half-up to two
			// places.
			float bigWin = Math.max(Math.max(syzA, syzK), syzYj);
			if (bigWin <= 0) {
				data.maxProfit = "0.00";
			} else {
				data.maxProfit = new BigDecimal(bigWin).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			}
			float bigLoss = Math.min(Math.min(syzA, syzK), syzYj);
			if (bigLoss >= 0) {
				data.maxLoss = "0.00";
			} else {
				data.maxLoss = new BigDecimal(bigLoss).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			}
			LogUtils.debug(tag, "syzK:" + syzK1 + " syzMin:" + syzMin + " bigLoss:" + data.maxLoss);
			data.yLabels.add("损益值");
			float pjSyz;
			// In the zero-crossing case, form is how many of the eight grid steps go below zero,
			// kept within 1..7; the rest go above. pjSyz is the larger step either side needs.
			// Example: syzK1 300 and syzMin −100 give spacing 50, form 2, pjSyz 50, labels 300
			// down to −100, yTop 350 and yRange 500.
			if (syzMin < 0 && syzK1 > 0) {		// 左下绿 右上红
				LogUtils.debug(tag, "----左下绿 右上红---");
				float spacing = MathUtils.divideScaled(Math.abs(syzK1) + Math.abs(syzMin), 8, 1);
				LogUtils.debug(tag, "spacing:" + spacing);
				int form = Math.round(Math.abs(syzMin) / spacing);
				if (form == 8) form = 7;
				if (form == 0) form = 1;
				float pjSyz1 = MathUtils.divideScaled(syzK1, 8 - form, 1);
				float pjSyz2 = MathUtils.divideScaled(Math.abs(syzMin), form, 1);
				pjSyz = pjSyz2 >= pjSyz1 ? pjSyz2 : pjSyz1;
				for(int i=8 - form;i>=-form;i--) {
					data.yLabels.add(new BigDecimal(pjSyz * i).setScale(0,BigDecimal.ROUND_HALF_UP).toString());
				}
				data.yTop = new BigDecimal(pjSyz * (9-form)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				data.lowerArea.add(new ChartPoint(data.xMin, 0));
				data.lowerArea.add(new ChartPoint(data.xMin, syzMin));
				data.lowerArea.add(new ChartPoint(data.breakEven, 0));
				data.lowerArea.add(new ChartPoint(data.xMin, 0));
				data.upperArea.add(new ChartPoint(data.breakEven, 0));
				data.upperArea.add(new ChartPoint(dqj, syzK1));
				data.upperArea.add(new ChartPoint(data.xMax, syzK1));
				data.upperArea.add(new ChartPoint(data.xMax, 0));
				data.upperArea.add(new ChartPoint(data.breakEven, 0));
			} else if (syzK1 <= 0 && syzMin < 0) {
				LogUtils.debug(tag, "----全绿---");
				pjSyz = MathUtils.divideScaled(Math.abs(syzMin), 8, 1);
				for(int i=0;i>-8;i--) {
					data.yLabels.add(new BigDecimal(pjSyz * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
				}
				data.yLabels.add(String.valueOf(syzMin));
				data.yTop = new BigDecimal(pjSyz).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				data.lowerArea.add(new ChartPoint(data.xMin, 0));
				data.lowerArea.add(new ChartPoint(data.xMin, syzMin));
				data.lowerArea.add(new ChartPoint(dqj, syzK1));
				data.lowerArea.add(new ChartPoint(data.xMax, syzK1));
				data.lowerArea.add(new ChartPoint(data.xMax, 0));
				data.lowerArea.add(new ChartPoint(data.xMin, 0));
			} else if (syzK1 > 0 && syzMin >= 0) {
				pjSyz = MathUtils.divideScaled(syzK1, 8, 1);
				data.yLabels.add(String.valueOf(syzK1));
				for(int i=7;i>=0;i--) {
					data.yLabels.add(new BigDecimal(pjSyz * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
				}
				data.yTop = new BigDecimal(pjSyz * 9).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				data.upperArea.add(new ChartPoint(data.xMin, 0));
				data.upperArea.add(new ChartPoint(data.xMin, syzMin));
				data.upperArea.add(new ChartPoint(dqj, syzK1));
				data.upperArea.add(new ChartPoint(data.xMax, syzK1));
				data.upperArea.add(new ChartPoint(data.xMax, 0));
				data.upperArea.add(new ChartPoint(data.xMin, 0));
			} else {
				LogUtils.debug(tag, "策略图不成立");
				return;
			}
			
			// yRange spans ten steps of pjSyz in each of the three cases.
			data.yRange = new BigDecimal(pjSyz * 10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			
			data.xLabels.clear();
			data.xLabels.add(MathUtils.format(jg, precision, precision));
			data.xLabels.add(MathUtils.format(zyd, precision, precision));
			data.xLabels.add(MathUtils.format(yyd, precision, precision));
			data.xLabels.add("股价");
			view.setChartData(data);
		} catch (Exception e) {
			LogUtils.error(tag, e.toString());
		}
		
		
	}

}
