/*
 * Holds the result of one two-leg strategy chart calculation as public fields that a calculator
 * fills and a ProfitBalanceView setter receives. Each calculator writes only its own subset of
 * fields, so the rest keep their defaults: 0, empty text or empty list. One instance can be reused
 * across calculations by calling reset first, which returns every field to those defaults.
 */
package com.sellalia.policy.profit;

import java.util.ArrayList;
import java.util.List;

/**
 * 两腿策略图的数据。各计算类用各自的一组字段：
 * DualStockChart: breakEven/breakEvenText, xMin/xMax, yTop（顶端）/yRange（跨度）, yLabels/xLabels, upperArea/lowerArea, maxProfit/maxLoss;
 * ProfitLossPolicy, ProfitLossPolicyAlt: ykph(Text)/ykph2(Text2), minX/maxX, yRange（顶端）/yStep（跨度）, axisLabels/headers, points1-3, maxText/minText;
 * ProfitChartPresenter: ykphText/ykphText2, minX/maxX, yStep（顶端）/unit（跨度）, yLabels/xLabels, redPoints/greenPoints/bluePoints, maxText/minText;
 * ProfitBalanceCalculator: breakEven1Text/breakEven2Text, chartMinX/chartMaxX, yTop（顶端）/yRange（跨度）, yLabels/xLabels, profitPoints/lossPoints, maxProfit/maxLoss;
 * ProfitBalancePresenter: profitText1/profitText2, minX/maxX, labelStep（顶端）/stepValue（跨度）, leftLabels/bottomLabels, redGreenPoints/greenRedPoints, maxSyzText/minSyzText.
 */
public class ChartData {
	public int breakEven;
	public String breakEvenText = "";
	public int breakEven1;
	public int breakEven2;
	public String breakEven1Text = "";
	public String breakEven2Text = "";
	public int ykph;
	public int ykph2;
	public String ykphText = "";
	public String ykphText2 = "";
	public int profitPoint1;
	public int profitPoint2;
	public String profitText1 = "";
	public String profitText2 = "";

	public String maxProfit = "";
	public String maxLoss = "";
	public String maxText = "";
	public String minText = "";
	public String maxSyzText = "";
	public String minSyzText = "";

	public int xMin;
	public int xMax;
	public int minX;
	public int maxX;
	public int chartMinX;
	public int chartMaxX;

	public int yMax;
	public int yTop;
	public int yRange;
	public int yStep;
	public int unit;
	public int labelStep;
	public int stepValue;
	public int maxPnl;
	public int minPnl;
	public int syzMax;
	public int syzMin;

	/**
	 * Label and point lists are created once per instance; reset empties them in place rather than
	 * replacing them.
	 */
	public List<String> yLabels = new ArrayList<String>();
	public List<String> xLabels = new ArrayList<String>();
	public List<String> axisLabels = new ArrayList<String>();
	public List<String> headers = new ArrayList<String>();
	public List<String> leftLabels = new ArrayList<String>();
	public List<String> bottomLabels = new ArrayList<String>();

	/**
	 * Each point list holds ChartPoint pairs of scaled price and profit-or-loss value.
	 */
	public List<ChartPoint> upperArea = new ArrayList<ChartPoint>();
	public List<ChartPoint> lowerArea = new ArrayList<ChartPoint>();
	public List<ChartPoint> points1 = new ArrayList<ChartPoint>();
	public List<ChartPoint> points2 = new ArrayList<ChartPoint>();
	public List<ChartPoint> points3 = new ArrayList<ChartPoint>();
	public List<ChartPoint> redPoints = new ArrayList<ChartPoint>();
	public List<ChartPoint> greenPoints = new ArrayList<ChartPoint>();
	public List<ChartPoint> bluePoints = new ArrayList<ChartPoint>();
	public List<ChartPoint> profitPoints = new ArrayList<ChartPoint>();
	public List<ChartPoint> lossPoints = new ArrayList<ChartPoint>();
	public List<ChartPoint> redGreenPoints = new ArrayList<ChartPoint>();
	public List<ChartPoint> greenRedPoints = new ArrayList<ChartPoint>();

	/**
	 * Returns every field to its initial value so a reused instance carries nothing over from a
	 * calculator that filled a different set of fields. Lists are cleared, not replaced, so any
	 * holder of these same list objects, such as a ProfitChartView whose areas received them
	 * through setChart, sees them empty as well.
	 */
	public void reset() {
		breakEven = breakEven1 = breakEven2 = ykph = ykph2 = profitPoint1 = profitPoint2 = 0;
		breakEvenText = breakEven1Text = breakEven2Text = ykphText = ykphText2 = profitText1 = profitText2 = "";
		maxProfit = maxLoss = maxText = minText = maxSyzText = minSyzText = "";
		xMin = xMax = minX = maxX = chartMinX = chartMaxX = 0;
		yMax = yTop = yRange = yStep = unit = labelStep = stepValue = maxPnl = minPnl = syzMax = syzMin = 0;
		// The raw List[] array lets one loop walk all the label lists; its element type is
		// unchecked, so the compiler only warns on the conversion.
		for (List<String> labels : new List[]{yLabels, xLabels, axisLabels, headers, leftLabels, bottomLabels}) {
			labels.clear();
		}
		// Same pattern for all twelve point lists, including those the last calculator did not
		// use.
		for (List<ChartPoint> area : new List[]{upperArea, lowerArea, points1, points2, points3, redPoints,
				greenPoints, bluePoints, profitPoints, lossPoints, redGreenPoints, greenRedPoints}) {
			area.clear();
		}
	}
}
