/*
 * Result holder for single-leg and cost-basis strategy charts, handed to StockChartView or
 * CostBasisView through setChartData.
 */
package com.sellalia.policy.profit;

import java.util.ArrayList;
import java.util.List;

/**
 * 单腿和成本价策略图的数据。yTop为纵轴顶端值，yRange为纵轴跨度（10格）。
 */
public class ChartData2 {
	public int breakEven; // 盈亏平衡点
	public String breakEvenText = "";
	public String maxProfit = "";
	public String maxLoss = "";
	public int xMin;
	public int xMax;
	public int yTop;
	public int yRange;
	public List<String> yLabels = new ArrayList<String>(); // 第一项为纵轴名称
	public List<String> xLabels = new ArrayList<String>(); // 左、中、右刻度和横轴名称
	public List<ChartPoint> lowerArea = new ArrayList<ChartPoint>();
	public List<ChartPoint> upperArea = new ArrayList<ChartPoint>();

	/**
	 * Clears the lists in place, so any holder of the same list objects sees them emptied.
	 */
	public void reset() {
		breakEven = 0;
		breakEvenText = "";
		maxProfit = "";
		maxLoss = "";
		xMin = 0;
		xMax = 0;
		yTop = 0;
		yRange = 0;
		yLabels.clear();
		xLabels.clear();
		lowerArea.clear();
		upperArea.clear();
	}
}
