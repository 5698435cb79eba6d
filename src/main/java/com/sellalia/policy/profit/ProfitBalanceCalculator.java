/*
 * Builds the data for a profit-and-loss chart of a two-leg position from two StockInfo legs read
 * from a ProfitBalanceView, and gives the filled ChartData back to that view. calculate reads
 * strikes, prices, units and the hand count, then finds up to two break-even prices and picks the
 * x range around them. It samples the result at three prices, and the signs of those samples pick
 * one of six layouts for the y-axis labels and the profit and loss polygons. The calculator keeps
 * one ChartData, resets and refills it on each run that has both legs, and passes that same object
 * to showChart every time.
 */
package com.sellalia.policy.profit;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.policy.view.ProfitBalanceView;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.MathUtils;

import java.math.BigDecimal;

public class ProfitBalanceCalculator {
    private static final String TAG = ProfitBalanceCalculator.class.getSimpleName();

    /**
     * Supplies every input and receives the finished chart.
     */
    private ProfitBalanceView view;
    /**
     * Reused across runs rather than rebuilt, so every list in it is cleared or reset before it is
     * refilled.
     */
    private ChartData result;

    /**
     * The chart data is created once here and lives as long as the calculator.
     */
    public ProfitBalanceCalculator(ProfitBalanceView view) {
        this.view = view;
        this.result = new ChartData();
    }

    /**
     * Returns early when either leg is missing, which leaves the previous chart data untouched.
     */
    public void calculate() {
        StockInfo left = view.getLeftStock();
        StockInfo right = view.getRightStock();
        if (left == null || right == null)
            return;

        // Reset only after both legs are known to exist, so a run with a missing leg does not wipe
        // the last chart.
        result.reset();

        int handNum = view.getHandNum();
        int X1 = left.strikePrice;
        int p1 = view.getLeftPrice();
        short unit1 = left.unit;
        int X2 = right.strikePrice;
        int p2 = view.getRightPrice();
        short unit2 = right.unit;
        // Per-unit weights for each leg, built through MathUtils.divideScaled from the leg's unit
        // and its decimals; every price difference below is multiplied by them.
        float y1 = MathUtils.divideScaled(unit1, Math.pow(10, left.decimals), left.decimals);
        float y2 = MathUtils.divideScaled(unit2, Math.pow(10, right.decimals), right.decimals);

        LogUtils.debug(TAG, " UNIT1:" + unit1 + " UNIT2:" + unit2);
        LogUtils.debug(TAG, "C1:" + p1 + " C2:" + p2 + " y1:" + y1 + " y2:" + y2);

        //需要显示的小数点位数
        byte decimal = left.decimals;

        // minX, midX and maxX become the three x-axis labels, and chartMinX and chartMaxX widen
        // them for drawing.
        int midX, maxX, minX;

        // First break-even solves for the price between the strikes where the two legs cancel. It
        // is kept only inside [X2, X1], otherwise 0 marks it absent. Example: X2 = 100, p2 = 8, p1
        // = 3 and y1 = y2 = 1 give 105.
        result.breakEven1 = Math.round(X2 + p2 - p1 * y1 / y2);
        if (result.breakEven1 < X2 || result.breakEven1 > X1) {
            LogUtils.debug(TAG, "盈亏平衡点1不成立--->"+ result.breakEven1);
            result.breakEven1 = 0;
        }

        // Above X1 the result changes by y1 - y2 per price step, so a second crossing is only
        // looked for when the scaled units differ. Below X1 it is discarded with the same 0 marker.
        if (y1 != y2) {
            // Example: X1 = 120, p1 = 3, y1 = 2 and X2 = 100, p2 = 8, y2 = 1 give (246 - 108) / 1
            // = 138, which is above X1 and is kept.
            result.breakEven2 = Math.round(((X1 + p1) * y1 - (X2 + p2) * y2) / (y1 - y2));
            if (result.breakEven2 < X1) {
                LogUtils.debug(TAG, "盈亏平衡点2不成立--->"+result.breakEven2);
                result.breakEven2 = 0;
            }
        }

        LogUtils.debug(TAG, "ykph:" + result.breakEven1 + "  ykph2:" + result.breakEven2);

        //----盈亏值
        if (result.breakEven1 != 0 && result.breakEven2 != 0) {
            // With both break-evens the range runs from X2 to the second one. The halving is
            // integer division before Math.round, so X2 = 100 and maxX = 138 give midX = 119.
            maxX = result.breakEven2;
            minX = X2;
            midX = Math.round((X2 + maxX) / 2);
        } else if (result.breakEven1 != 0) {
            midX = result.breakEven1;
            // Mirror the range around the break-even so that it reaches the strike farther from
            // it. For example, X2 = 100, X1 = 120 and midX = 105 give maxX = 120 and minX = 90.
            if (Math.abs(midX - X1) > Math.abs(midX - X2)) {
                maxX = X1;
                minX = midX * 2 - maxX;
            } else {
                minX = X2;
                maxX = midX * 2 - minX;
            }
        } else if (result.breakEven2 != 0) {
            // With only the second break-even, the range is mirrored around it from X2, so midX =
            // 138 and minX = 100 give maxX = 176.
            midX = result.breakEven2;
            minX = X2;
            maxX = midX * 2 - minX;
            result.chartMinX = minX * 2 - midX;
        } else {
            // With no break-even, the strikes bound the range, so X2 = 100 and X1 = 120 give midX
            // = 110.
            midX = Math.round((X2 + X1) / 2);
            maxX = X1;
            minX = X2;
        }

        // Each side is pushed out by its distance from midX, so the chart is twice the labelled
        // span. For example, midX = 105 and maxX = 120 give chartMaxX = 135, and minX = 90 gives
        // chartMinX = 75.
        result.chartMaxX = maxX * 2 - midX;
        result.chartMinX = minX * 2 - midX;
        LogUtils.debug(TAG, "maxX:" + result.chartMaxX + " minX:" + result.chartMinX);

        // The three sampled results are y below X2 (yBelowX2), at X1 (y) and at chartMaxX (yMaxX).
        // The polygons join them with straight segments, so max profit and max loss are taken only
        // from these three points.
        float y = (X2 - X1 + p2) * y2 - p1 * y1;
        float yBelowX2 = p2 * y2 - p1 * y1;

        // This is linear in chartMaxX with slope y1 - y2, so equal weights make it equal to y. In
        // the example above it is also -15, and the flat-tail check further down relies on that.
        float yMaxX = (result.chartMaxX - X1 - p1) * y1 + (p2 + X2 - result.chartMaxX) * y2;
        float maxXSyzValue = yMaxX * handNum;

        float syzMaxValue = y * handNum;
        float syzMinValue = yBelowX2 * handNum;

        // The rounded values decide the sign layout, the polygon heights and the flat-tail checks.
        // The unrounded floats feed only maxProfit and maxLoss.
        int maxXSyz = Math.round(maxXSyzValue);
        int syzMax = Math.round(syzMaxValue);
        int syzMin = Math.round(syzMinValue);

        LogUtils.debug(TAG, "SyzMax:" + result.syzMax + " syzMin:" + result.syzMin + " MaxX--Syz:" + maxXSyz);

        // new BigDecimal(float) takes the exact binary value before rounding to two places, so 5.0
        // prints as "5.00"; a largest value that is not positive prints "0.00".
        float maxValue = Math.max(Math.max(syzMaxValue, syzMinValue), maxXSyzValue);
        if (maxValue <= 0)
            result.maxProfit = "0.00";
        else
            result.maxProfit = new BigDecimal(maxValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString();

        // The loss keeps its minus sign, so -15 prints as "-15.00".
        float minValue = Math.min(Math.min(syzMaxValue, syzMinValue), maxXSyzValue);
        if (minValue >= 0)
            result.maxLoss = "0.00";
        else
            result.maxLoss = new BigDecimal(minValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString();

        /*
        * X1点和maxX点的SYZ相同时
        * 去掉盈亏平衡点2，重新计算横轴范围
        * */
        if (syzMax == maxXSyz && result.breakEven2 != 0 && result.breakEven1==0) {
            // Example: X1 = 120 and X2 = 100 give midX = 110, chartMaxX = 130 and chartMinX = 90.
            midX = Math.round((X1 + X2) / 2);
            result.chartMaxX = X1 * 2 - midX;
            result.chartMinX = X2 * 2 - midX;
            result.breakEven2 = 0;
            LogUtils.debug(TAG, "不显示盈亏平衡点2");
            maxX = X1;
            minX = X2;
        }

        // This needs a non-zero breakEven1, while the block above needs it to be 0, so at most one
        // of the two runs. It redoes the mirroring and widening around breakEven1 and drops
        // breakEven2.
        if (syzMax == maxXSyz && result.breakEven2 != 0 && result.breakEven1 != 0) {
            midX = result.breakEven1;
            if (Math.abs(midX - X1) > Math.abs(midX - X2)) {
                maxX = X1;
                minX = midX * 2 - maxX;
            } else {
                minX = X2;
                maxX = midX * 2 - minX;
            }

            result.chartMaxX = maxX * 2 - midX;
            result.chartMinX = minX * 2 - midX;
            result.breakEven2 = 0;
            LogUtils.debug(TAG, "不显示盈亏平衡点2");
        }

        // Cleared because result is reused. The title string goes first, then the values from
        // highest to lowest.
        result.yLabels.clear();
        result.yLabels.add("损益值");

        float spacing1 = 0;//第一段(盈利正值)的刻度间隔，下同
        float spacing2 = 0;//第二段(亏损负值)的刻度间隔，下同
        float spacing = 0;//最终使用的刻度间隔

        // Any zero sample fails this test and every later strict-sign test, so it falls through to
        // the final branch.
        if (maxXSyz > 0 && syzMax > 0 && syzMin > 0) {
            //三条线都在坐标轴x轴上方，即全红
            LogUtils.debug(TAG, "---全红---");

            int max = Math.max(Math.max(maxXSyz, syzMax), syzMin);
            result.yLabels.add(String.valueOf(max));
            // max / 8 is integer division before the float assignment, so max = 805 gives spacing
            // 100. The exact 805 tops the labels, and yTop becomes 900.
            spacing = max / 8;
            LogUtils.debug(TAG, "spacing:" + spacing);

            for (int i = 7; i >= 0; i--) {
                //只保留整数
                result.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            result.yTop = new BigDecimal(9 * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            //红色区域
            result.profitPoints.add(new ChartPoint(result.chartMinX, 0));
            result.profitPoints.add(new ChartPoint(result.chartMinX, syzMin));
            result.profitPoints.add(new ChartPoint(X2, syzMin));
            result.profitPoints.add(new ChartPoint(X1, syzMax));
            result.profitPoints.add(new ChartPoint(result.chartMaxX, maxXSyz));
            result.profitPoints.add(new ChartPoint(result.chartMaxX, 0));
            result.profitPoints.add(new ChartPoint(result.chartMinX, 0));
        } else if (maxXSyz < 0 && syzMax < 0 && syzMin < 0) {
            //三条线都在坐标轴x轴下方，即全绿
            LogUtils.debug(TAG, "---全为绿---");
            int min = Math.min(Math.min(maxXSyz, syzMax), syzMin);
            // min / 8 truncates toward zero, so -805 gives spacing 100 and labels 0 down to -700,
            // then -805. yTop is one step above zero.
            spacing = Math.abs(min / 8);
            LogUtils.debug(TAG, "spacing:" + spacing);
            for (int i = 0; i >= -7; i--) {
                result.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            result.yLabels.add(String.valueOf(min));

            result.yTop = new BigDecimal(spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            result.lossPoints.add(new ChartPoint(result.chartMinX, 0));
            result.lossPoints.add(new ChartPoint(result.chartMinX, syzMin));
            result.lossPoints.add(new ChartPoint(X2, syzMin));
            result.lossPoints.add(new ChartPoint(X1, syzMax));
            result.lossPoints.add(new ChartPoint(result.chartMaxX, maxXSyz));
            result.lossPoints.add(new ChartPoint(result.chartMaxX, 0));
            result.lossPoints.add(new ChartPoint(result.chartMinX, 0));
        } else if (syzMin > 0 && syzMax < 0 && maxXSyz < 0) {
            //X1和maxX点的SYZ都<0,左边SYZ>0的情况，即左红右绿
            LogUtils.debug(TAG, "---左红右绿---");
            int min = Math.min(syzMax, maxXSyz);
            // Total height of the mixed-sign range, which the steps below share out. Example:
            // syzMin = 300 and min = -500 give total = 800.
            int total = Math.abs(min) + Math.abs(syzMin);

            spacing = MathUtils.divideScaled(total, 8, 1);
            LogUtils.debug(TAG, "spacing:" + spacing);

            // Steps below zero, in proportion to the loss. It is clamped to 1..7 so each side
            // keeps at least one step. In the example, 500 / 100 gives 5.
            int count = Math.round(Math.abs(min) / spacing);
            if (count == 8) count = 7;
            if (count == 0) count = 1;
            // Per-step size each side would need: 300 / 3 = 100 above and 500 / 5 = 100 below.
            spacing1 = MathUtils.divideScaled(syzMin, 8 - count, 1);
            spacing2 = MathUtils.divideScaled(Math.abs(min), count, 1);

            // The larger step is taken so both extremes fit within the labels.
            spacing = spacing2 >= spacing1 ? spacing2 : spacing1;
            // Nine labels from (8 - count) steps down to -count steps, here 300 down to -500.
            for (int i = 8 - count; i >= -count; i--) {
                result.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            // One step above the top label, here 400.
            result.yTop = new BigDecimal((9 - count) * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            //画红色区域
            result.profitPoints.add(new ChartPoint(result.chartMinX, 0));
            result.profitPoints.add(new ChartPoint(result.chartMinX, syzMin));
            result.profitPoints.add(new ChartPoint(X2, syzMin));
            // midX is the point where the profit area meets the axis and hands over to the loss
            // area.
            result.profitPoints.add(new ChartPoint(midX, 0));
            result.profitPoints.add(new ChartPoint(result.chartMinX, 0));

            //画绿色区域
            result.lossPoints.add(new ChartPoint(midX, 0));
            result.lossPoints.add(new ChartPoint(X1, syzMax));
            result.lossPoints.add(new ChartPoint(result.chartMaxX, maxXSyz));
            result.lossPoints.add(new ChartPoint(result.chartMaxX, 0));
            result.lossPoints.add(new ChartPoint(midX, 0));
        } else if (syzMin > 0 && syzMax < 0 && maxXSyz > 0) {
            //左边SYZ>0,X1点的SYZ<0,maxX处的SYZ>0,即红绿红
            LogUtils.debug(TAG, "---红- 绿 -红---");
            // The positive side is sized by the larger of the two profits, the left side and the
            // far right.
            int total = Math.abs(Math.max(syzMin, maxXSyz)) + Math.abs(syzMax);

            spacing = MathUtils.divideScaled(total, 8, 1);
            LogUtils.debug(TAG, "spacing:" + spacing);
            int count = Math.round(Math.abs(syzMax) / spacing);
            if (count == 8) count = 7;
            if (count == 0) count = 1;
            spacing1 = MathUtils.divideScaled(Math.max(syzMin, maxXSyz), 8 - count, 1);
            spacing2 = MathUtils.divideScaled(Math.abs(syzMax), count, 1);

            spacing = spacing2 >= spacing1 ? spacing2 : spacing1;

            //纵轴刻度值
            for (int i = 8 - count; i >= -count; i--) {
                result.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            result.yTop = new BigDecimal((9 - count) * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            //画红色区域
            result.profitPoints.add(new ChartPoint(result.chartMinX, 0));
            result.profitPoints.add(new ChartPoint(result.chartMinX, syzMin));
            result.profitPoints.add(new ChartPoint(X2, syzMin));
            // Both break-evens are the axis crossings that cut the green dip out of the red area.
            result.profitPoints.add(new ChartPoint(result.breakEven1, 0));
            result.profitPoints.add(new ChartPoint(result.breakEven2, 0));
            result.profitPoints.add(new ChartPoint(result.chartMaxX, maxXSyz));
            result.profitPoints.add(new ChartPoint(result.chartMaxX, 0));
            result.profitPoints.add(new ChartPoint(result.chartMinX, 0));

            //画绿色区域
            result.lossPoints.add(new ChartPoint(result.breakEven1, 0));
            // The green triangle runs from breakEven1 down to the value at X1 and back up at
            // breakEven2.
            result.lossPoints.add(new ChartPoint(X1, syzMax));
            result.lossPoints.add(new ChartPoint(result.breakEven2, 0));
            result.lossPoints.add(new ChartPoint(result.breakEven1, 0));
        } else if (syzMax > 0 && syzMin > 0 && maxXSyz < 0) {
            //X1左边和X1处SYZ>0,但是maxX处的SYZ<0的情况,即 红- 红- 绿
            LogUtils.debug(TAG, "---红--红--绿---");
            // Here the loss at chartMaxX takes the negative steps, and the larger of the two left
            // profits takes the positive ones.
            int maxSyz = Math.max(syzMax, syzMin);
            int total = Math.abs(maxSyz) + Math.abs(maxXSyz);

            spacing = MathUtils.divideScaled(total, 8, 1);
            LogUtils.debug(TAG, "spacing:" + spacing);
            int count = Math.round(Math.abs(maxXSyz) / spacing);
            if (count == 8) count = 7;
            if (count == 0) count = 1;
            spacing1 = MathUtils.divideScaled(maxSyz, 8 - count, 1);
            spacing2 = MathUtils.divideScaled(Math.abs(maxXSyz), count, 1);

            spacing = spacing2 >= spacing1 ? spacing2 : spacing1;
            for (int i = 8 - count; i >= -count; i--) {
                result.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            result.yTop = new BigDecimal((9 - count) * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            //画红色区域
            result.profitPoints.add(new ChartPoint(result.chartMinX, 0));
            result.profitPoints.add(new ChartPoint(result.chartMinX, syzMin));
            result.profitPoints.add(new ChartPoint(X2, syzMin));
            result.profitPoints.add(new ChartPoint(X1, syzMax));
            result.profitPoints.add(new ChartPoint(midX, 0));
            result.profitPoints.add(new ChartPoint(result.chartMinX, 0));

            //画绿色区域
            result.lossPoints.add(new ChartPoint(midX, 0));
            result.lossPoints.add(new ChartPoint(result.chartMaxX, 0));
            result.lossPoints.add(new ChartPoint(result.chartMaxX, maxXSyz));
            result.lossPoints.add(new ChartPoint(midX, 0));
        } else {
            //绿绿红
            LogUtils.debug(TAG, "---绿--绿--红---");
            // Catch-all for every sign combination the tests above do not match, and it draws loss
            // on the left and profit on the right.
            int min = Math.min(syzMax, syzMin);
            int total = Math.abs(min) + Math.abs(maxXSyz);

            spacing = MathUtils.divideScaled(total, 8, 1);
            LogUtils.debug(TAG, "spacing:" + spacing);
            int count = Math.round(Math.abs(min) / spacing);
            if (count == 8) count = 7;
            if (count == 0) count = 1;
            spacing1 = MathUtils.divideScaled(maxXSyz, 8 - count, 1);
            spacing2 = MathUtils.divideScaled(Math.abs(min), count, 1);

            spacing = spacing2 >= spacing1 ? spacing2 : spacing1;
            for (int i = 8 - count; i >= -count; i--) {
                result.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }

            result.yTop = new BigDecimal((9 - count) * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            //画绿色区域
            result.lossPoints.add(new ChartPoint(result.chartMinX, 0));
            result.lossPoints.add(new ChartPoint(result.chartMinX, syzMin));
            result.lossPoints.add(new ChartPoint(X2, syzMin));
            result.lossPoints.add(new ChartPoint(X1, syzMax));
            result.lossPoints.add(new ChartPoint(midX, 0));
            result.lossPoints.add(new ChartPoint(result.chartMinX, 0));

            //画红色区域
            result.profitPoints.add(new ChartPoint(midX, 0));
            result.profitPoints.add(new ChartPoint(result.chartMaxX, 0));
            result.profitPoints.add(new ChartPoint(result.chartMaxX, maxXSyz));
            result.profitPoints.add(new ChartPoint(midX, 0));
        }

        // The spacing chosen by the branch also sets yRange as ten steps, so a spacing of 100
        // gives 1000.
        LogUtils.debug(TAG, " spacing1:" + spacing1 + " spacing2:" + spacing2);
        //不同线段的刻度间距已经确定，取较大的间距
        result.yRange = new BigDecimal(10 * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        result.xLabels.clear();

        // Prices are formatted with the left leg's decimals, and the axis title string goes last.
        result.xLabels.add(MathUtils.format(minX, decimal, decimal));
        result.xLabels.add(MathUtils.format(midX, decimal, decimal));
        result.xLabels.add(MathUtils.format(maxX, decimal, decimal));
        result.xLabels.add("股价");

        // Only break-evens still non-zero after the flat-tail checks get text; otherwise the text
        // keeps whatever the reset left.
        if (result.breakEven1 != 0) {
            result.breakEven1Text = MathUtils.format(result.breakEven1, decimal, decimal);
        }

        if (result.breakEven2 != 0) {
            result.breakEven2Text = MathUtils.format(result.breakEven2, decimal, decimal);
        }

        // The same ChartData instance is handed over on every run.
        view.showChart(result);
    }
}
