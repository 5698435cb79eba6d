/*
 * Turns the two stock legs chosen in a ProfitBalanceView into a profit-and-loss chart. calculate
 * reads strikes, prices, units and hand count from the view, fills one reused ChartData and hands
 * it back through view.showChart. The steps run in a fixed order: break-even prices ykph and
 * ykph2, the x range around them, the payoff at three prices, y labels sized so that zero lies on
 * a label, closed coloured polygons, and then the x labels and break-even texts. isHasYkph carries
 * the choice of y-axis branch forward to the break-even text step.
 */
package com.sellalia.policy.profit;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.policy.view.ProfitBalanceView;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.MathUtils;

import java.math.BigDecimal;

public class ProfitChartPresenter {

    /**
     * Tag for every debug line written by calculate.
     */
    private final static String TAG = ProfitChartPresenter.class.getSimpleName();
    /**
     * Source of every input and receiver of the finished chart; only the constructor assigns it.
     */
    private ProfitBalanceView view;
    /**
     * Each of the four y-axis branches in calculate writes this before the end of the method reads
     * it, so its value always belongs to the current call.
     */
    private boolean isHasYkph = false;

    /**
     * Created once and reused, so the view receives the same instance on every call.
     */
    private ChartData chartData;

    public ProfitChartPresenter(ProfitBalanceView view) {
        this.view = view;
        this.chartData = new ChartData();
    }

    /**
     * Rebuilds the whole chart from the view's current values on each call, so it can be called
     * again after any input changes.
     */
    public void calculate() {
        StockInfo stockL = view.getLeftStock();
        StockInfo stockR = view.getRightStock();
        // With either leg missing, nothing is reset and showChart is not called, so the chart
        // shown before stays.
        if (stockL == null || stockR == null)
            return;

        // Reset comes before any computation because the point lists below are only ever appended
        // to.
        chartData.reset();

        // The hand count scales only the payoff values v0, v1 and v2, not any x position.
        int num = view.getHandNum();
        int stockBase1 = stockL.strikePrice;
        int stockC1 = view.getLeftPrice();
        short unit1 = stockL.unit;
        int stockBase2 = stockR.strikePrice;
        int stockC2 = view.getRightPrice();
        short unit2 = stockR.unit;
        // The left leg's decimals set the format of every x label and break-even text; each leg's
        // own decimals scale its unit.
        byte decimal = stockL.decimals;

        // y1 and y2 are the per-price weights of each leg in the payoff formulas; unit 100 with 2
        // decimals gives 1.0, and unit 50 gives 0.5.
        float y1 = MathUtils.divideScaled(unit1, Math.pow(10.0, decimal), decimal);
        float y2 = MathUtils.divideScaled(unit2, Math.pow(10.0, stockR.decimals), stockR.decimals);

        LogUtils.debug(TAG, " UNIT1:" + unit1 + " UNIT2:" + unit2);
        LogUtils.debug(TAG, "C1:" + stockC1 + " C2:" + stockC2 + " y1:" + y1 + " y2:" + y2);

        int midX, minX, maxX;
        // ykph is where (P - stockBase1 - stockC1) * y1 + stockC2 * y2 reaches zero between the
        // strikes. ykph2 is where the line above stockBase2 crosses zero. That line only slopes
        // when y1 and y2 differ, so equal scaled units compute ykph alone.
        if (y1 != y2) {
            // 临界点1
            chartData.ykph = Math.round(stockBase1 + stockC1 - stockC2 * y2 / y1);

            // 临界点2
            chartData.ykph2 = Math.round((((stockBase1 + stockC1) * y1) - ((stockBase2 + stockC2) * y2))
                    / (y1 - y2));

            // With stockBase1 1000, stockC1 50, stockC2 20, stockBase2 1100, y1 1.0 and y2 0.5,
            // ykph is 1050 - 10 = 1040 and ykph2 is (1050 - 560) / 0.5 = 980.
            LogUtils.debug(TAG, "ykph:" + chartData.ykph + "  ykph2:" + chartData.ykph2);

            // When ykph2 lies below ykph and ykph is outside the strikes, neither break-even is
            // used, and the range is just the two strikes around their midpoint.
            if (chartData.ykph2 < chartData.ykph
                    && (chartData.ykph < stockBase1 || chartData.ykph > stockBase2)) {
                midX = Math.round(((stockBase1 + stockBase2) / 2));
                minX = stockBase1;
                maxX = stockBase2;
            } else if (chartData.ykph2 < chartData.ykph) {
                midX = chartData.ykph;
                // In the example, ykph 1040 is inside 1000..1100 and becomes midX; the left
                // distance 40 is not greater than the right distance 60, so maxX stays 1100 and
                // minX becomes 2 * 1040 - 1100 = 980.
                if (Math.abs(midX - stockBase1) > Math.abs(midX - stockBase2)) {
                    minX = stockBase1;
                    // The farther strike is mirrored around midX so that midX sits in the
                    // middle. midX 1030 and stockBase1 1000 give maxX 1060.
                    maxX = 2 * midX - minX;

                } else {
                    maxX = stockBase2;
                    minX = 2 * midX - maxX;
                }

            } else if (chartData.ykph >= stockBase1 && chartData.ykph <= stockBase2) {
                // ykph2 is at or above ykph here; with ykph inside the strikes, the range runs
                // from stockBase1 out to ykph2, and midX is their midpoint.
                maxX = chartData.ykph2;
                midX = Math.round((stockBase1 + maxX) / 2);
                minX = stockBase1;

            } else {
                // Remaining case: ykph2 is at or above ykph and ykph is outside the strikes, so
                // ykph2 becomes the centre and stockBase1 is mirrored around it.
                midX = chartData.ykph2;
                minX = stockBase1;
                maxX = 2 * midX - minX;
            }

        } else {
            // With equal weights, y1 and y2 cancel out of the ykph formula: 1000 + 50 - 20 gives
            // 1030.
            chartData.ykph = stockBase1 + stockC1 - stockC2;
            LogUtils.debug(TAG, "ykph:" + chartData.ykph);

            // These bounds are strict, unlike the inclusive test in the other branch, so a ykph
            // equal to a strike takes the midpoint case. For 1030, the left distance 30 is
            // smaller, so maxX is 1100 and minX is 960.
            if (chartData.ykph > stockBase1 && chartData.ykph < stockBase2) {
                midX = chartData.ykph;
                if (Math.abs(midX - stockBase1) > Math.abs(midX - stockBase2)) {
                    minX = stockBase1;
                    maxX = 2 * midX - minX;

                } else {
                    maxX = stockBase2;
                    minX = 2 * midX - maxX;
                }

            } else {
                midX = Math.round((stockBase1 + stockBase2) / 2);
                minX = stockBase1;
                maxX = stockBase2;
            }
        }
        // Each edge is pushed out by its distance from midX. minX 1000, midX 1050 and maxX
        // 1100 give a drawn range of 950 to 1150.
        chartData.maxX = maxX * 2 - midX;
        chartData.minX = minX * 2 - midX;
        LogUtils.debug(TAG, "maxX:" + chartData.maxX);

        // 计算 当价格为 左右极端值时的损益值
        float v0 = ((stockBase2 - stockBase1 - stockC1) * y1 + (stockC2 * y2)) * num;
        // v0 is the value at price stockBase2, and v1 holds for every price at or below
        // stockBase1. v2 is the value at the drawn right edge chartData.maxX. syzMax below comes
        // from v0 and maxSyz from v2.
        float v1 = (stockC2 * y2 - stockC1 * y1) * num;
        // Setting chartData.maxX equal to stockBase2 turns this into v0's formula, so v2 carries
        // the same payoff line out to the drawn right edge.
        float v2 = (chartData.maxX - stockBase1 - stockC1) * y1 + (stockBase2 + stockC2 - chartData.maxX) * y2;
        v2 *= num;

        // The rounded copies choose the branch and place the polygon corners, while the unrounded
        // v0, v1 and v2 feed the two text values.
        chartData.syzMax = Math.round(v0);
        chartData.syzMin = Math.round(v1);
        int maxSyz = Math.round(v2);
        LogUtils.debug(TAG, "SyzMax:" + chartData.syzMax + " syzMin:" + chartData.syzMin
                + " MaxX--Syz:" + maxSyz);

        float max = Math.max(Math.max(v0, v1), v2);
        // maxText reports the largest of the three payoffs but never goes below zero: a largest
        // value of -5 still gives 0.00, and 12.5 gives 12.50.
        if (max <= 0) {
            chartData.maxText = "0.00";
        } else {
            chartData.maxText = new BigDecimal(max).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }
        float min = Math.min(Math.min(v0, v1), v2);
        // minText mirrors this and never goes above zero.
        if (min >= 0) {
            chartData.minText = "0.00";
        } else {
            chartData.minText = new BigDecimal(min).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }

        chartData.yLabels.clear();
        // The first y label is the axis title; the value labels follow from the top of the axis
        // down.
        chartData.yLabels.add("损益值");

        // 计算Y轴的末端值，
        float tempY = 0;
        // Case where everything is profit: the value at stockBase2 is positive, the right edge is
        // at least as high, and the flat value on the left is not a loss. The labels are maxSyz,
        // then eight entries from 7 * tempY down to 0.
        if (maxSyz >= chartData.syzMax && chartData.syzMax > 0 && chartData.syzMin >= 0) {
            isHasYkph = false;
            LogUtils.debug(TAG, "----------全为红-------------");
            chartData.yLabels.add(String.valueOf(maxSyz));
            tempY = (Math.abs(maxSyz) + Math.abs(chartData.syzMin)) / 8;
            for (int i = 7; i >= 0; i--) {
                chartData.yLabels.add(new BigDecimal(i * tempY).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            // The polygon follows the payoff from the left edge to the right edge, drops to zero,
            // returns along the axis and repeats its first point to close the shape.
            chartData.redPoints.add(new ChartPoint(chartData.minX, chartData.syzMin));
            chartData.redPoints.add(new ChartPoint(minX, chartData.syzMin));
            chartData.redPoints.add(new ChartPoint(maxX, chartData.syzMax));
            chartData.redPoints.add(new ChartPoint(chartData.maxX, maxSyz));
            chartData.redPoints.add(new ChartPoint(chartData.maxX, 0));
            chartData.redPoints.add(new ChartPoint(chartData.minX, 0));
            chartData.redPoints.add(new ChartPoint(chartData.minX, chartData.syzMin));

            chartData.yStep = new BigDecimal(9 * tempY).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        } else if (maxSyz >= chartData.syzMax && chartData.syzMax > 0 && chartData.syzMin < 0) {
            // Loss on the left, profit on the right. k is the number of steps below zero, taken
            // from the loss's share of the total and held between 1 and 7 so that each side of
            // zero gets at least one step.
            isHasYkph = true;
            LogUtils.debug(TAG, "----------左绿右红-------------");

            float tempY2;
            tempY = MathUtils.divideScaled(Math.abs(chartData.syzMin) + Math.abs(maxSyz), 8, 1);
            int k = Math.round(Math.abs(chartData.syzMin) / tempY);
            if (k == 8) {
                k = 7;
            } else if (k == 0) {
                k = 1;
            }
            // The larger of the two step sizes is kept so that both extremes fit. With syzMin -200
            // and maxSyz 600: 800 / 8 = 100, k = 2, 600 / 6 = 100 and 200 / 2 = 100, which gives
            // labels from 600 down to -200 and a yStep of 7 * 100 = 700.
            tempY = MathUtils.divideScaled(maxSyz, 8 - k, 1);
            tempY2 = MathUtils.divideScaled(Math.abs(chartData.syzMin), k, 1);
            if (tempY2 >= tempY) {
                tempY = tempY2;
            }

            for (int i = (8 - k); i >= -k; i--) {
                chartData.yLabels.add(new BigDecimal(i * tempY).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            // Green runs from the left edge along the loss floor to stockBase1, up to zero at ykph
            // and back along the axis. Red runs from ykph along the axis to the right edge, up to
            // maxSyz and back through stockBase2. Each list repeats its first point.
            chartData.greenPoints.add(new ChartPoint(chartData.minX, chartData.syzMin));
            chartData.greenPoints.add(new ChartPoint(stockBase1, chartData.syzMin));
            chartData.greenPoints.add(new ChartPoint(chartData.ykph, 0));
            chartData.greenPoints.add(new ChartPoint(chartData.minX, 0));
            chartData.greenPoints.add(new ChartPoint(chartData.minX, chartData.syzMin));

            chartData.redPoints.add(new ChartPoint(chartData.ykph, 0));
            chartData.redPoints.add(new ChartPoint(chartData.maxX, 0));
            chartData.redPoints.add(new ChartPoint(chartData.maxX, maxSyz));
            chartData.redPoints.add(new ChartPoint(stockBase2, chartData.syzMax));
            chartData.redPoints.add(new ChartPoint(chartData.ykph, 0));

            chartData.yStep = new BigDecimal((9 - k) * tempY).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        } else if (chartData.syzMax < 0 && chartData.syzMin < 0 && maxSyz < 0) {
            // Case where everything is a loss: tempY is an eighth of the flat loss, and the labels
            // run from 0 down seven steps, ending with syzMin itself.
            isHasYkph = false;
            LogUtils.debug(TAG, "----------全为绿-------------");
            tempY = Math.abs(chartData.syzMin) / 8;
            for (int i = 0; i >= -7; i--) {
                chartData.yLabels.add(new BigDecimal(i * tempY).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            chartData.yLabels.add(String.valueOf(chartData.syzMin));

            chartData.greenPoints.add(new ChartPoint(chartData.minX, 0));
            chartData.greenPoints.add(new ChartPoint(chartData.minX, chartData.syzMin));
            chartData.greenPoints.add(new ChartPoint(stockBase1, chartData.syzMin));
            chartData.greenPoints.add(new ChartPoint(stockBase2, chartData.syzMax));
            chartData.greenPoints.add(new ChartPoint(chartData.maxX, maxSyz));
            chartData.greenPoints.add(new ChartPoint(chartData.maxX, 0));
            chartData.greenPoints.add(new ChartPoint(chartData.minX, 0));

            chartData.yStep = new BigDecimal(tempY).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        } else {
            // Any other combination comes here. The chart is drawn as a left part up to ykph, a
            // triangle from ykph through stockBase2 to ykph2, and a right part from ykph2 to the
            // right edge.
            isHasYkph = true;
            LogUtils.debug(TAG, "----------分3块-------------");

            float tempY2;
            int k;
            // When the right edge is positive but the value at stockBase2 is negative, the steps
            // are sized on syzMin below zero and maxSyz above it.
            if (maxSyz > 0 && chartData.syzMax < 0) {
                tempY = MathUtils.divideScaled(Math.abs(chartData.syzMin) + Math.abs(maxSyz), 8, 1);
                k = Math.round(Math.abs(chartData.syzMin) / tempY);
                if (k == 8) {
                    k = 7;
                } else if (k == 0) {
                    k = 1;
                }
                tempY2 = MathUtils.divideScaled(Math.abs(maxSyz), 8 - k, 1);
                tempY = MathUtils.divideScaled(Math.abs(chartData.syzMin), k, 1);

            } else {
                // minTemp, the lower of the right-edge value and the flat left value, sets the
                // depth below zero, and syzMax sets the height above it.
                int minTemp = maxSyz < chartData.syzMin ? maxSyz : chartData.syzMin;
                tempY = MathUtils.divideScaled(Math.abs(chartData.syzMax) + Math.abs(minTemp), 8, 1);
                k = Math.round(Math.abs(minTemp) / tempY);
                if (k == 8) {
                    k = 7;
                } else if (k == 0) {
                    k = 1;
                }
                tempY2 = MathUtils.divideScaled(Math.abs(chartData.syzMax), 8 - k, 1);
                tempY = MathUtils.divideScaled(Math.abs(minTemp), k, 1);
            }

            // The larger of the two step sizes wins, as in the two-part case.
            if (tempY >= tempY2) {
                tempY = tempY;
            } else {
                tempY = tempY2;
            }

            for (int i = (8 - k); i >= -(k); i--) {
                chartData.yLabels.add(new BigDecimal(i * tempY).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            chartData.yStep = new BigDecimal((9 - k) * tempY).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            // The left part goes into redPoints when the flat value below stockBase1 is a gain,
            // and into greenPoints otherwise.
            if (chartData.syzMin > 0) {
                chartData.redPoints.add(new ChartPoint(chartData.minX, chartData.syzMin));
                chartData.redPoints.add(new ChartPoint(stockBase1, chartData.syzMin));
                chartData.redPoints.add(new ChartPoint(chartData.ykph, 0));
                chartData.redPoints.add(new ChartPoint(chartData.minX, 0));
                chartData.redPoints.add(new ChartPoint(chartData.minX, chartData.syzMin));

            } else {
                chartData.greenPoints.add(new ChartPoint(chartData.minX, chartData.syzMin));
                chartData.greenPoints.add(new ChartPoint(stockBase1, chartData.syzMin));
                chartData.greenPoints.add(new ChartPoint(chartData.ykph, 0));
                chartData.greenPoints.add(new ChartPoint(chartData.minX, 0));
                chartData.greenPoints.add(new ChartPoint(chartData.minX, chartData.syzMin));
            }
            // When stockBase2 is a loss but the right edge is a gain, the triangle goes into
            // bluePoints and the right part into redPoints; otherwise the two swap.
            if (chartData.syzMax < 0 && maxSyz > 0) {
                chartData.bluePoints.add(new ChartPoint(chartData.ykph, 0));
                chartData.bluePoints.add(new ChartPoint(stockBase2, chartData.syzMax));
                chartData.bluePoints.add(new ChartPoint(chartData.ykph2, 0));
                chartData.bluePoints.add(new ChartPoint(chartData.ykph, 0));

                chartData.redPoints.add(new ChartPoint(chartData.ykph2, 0));
                chartData.redPoints.add(new ChartPoint(chartData.maxX, 0));
                chartData.redPoints.add(new ChartPoint(chartData.maxX, maxSyz));
                chartData.redPoints.add(new ChartPoint(chartData.ykph2, 0));

            } else {
                chartData.redPoints.add(new ChartPoint(chartData.ykph, 0));
                chartData.redPoints.add(new ChartPoint(stockBase2, chartData.syzMax));
                chartData.redPoints.add(new ChartPoint(chartData.ykph2, 0));
                chartData.redPoints.add(new ChartPoint(chartData.ykph, 0));

                chartData.bluePoints.add(new ChartPoint(chartData.ykph2, 0));
                chartData.bluePoints.add(new ChartPoint(chartData.maxX, 0));
                chartData.bluePoints.add(new ChartPoint(chartData.maxX, maxSyz));
                chartData.bluePoints.add(new ChartPoint(chartData.ykph2, 0));
            }
        }

        // unit is ten steps, rounded: a tempY of 100 gives 1000.
        chartData.unit = new BigDecimal(10 * tempY).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        chartData.xLabels.clear();
        // The x labels use minX, midX and maxX from before the edges were pushed out, so they mark
        // the inner range rather than chartData.minX and chartData.maxX. The last entry is the
        // axis title.
        chartData.xLabels.add(MathUtils.format(minX, decimal, decimal));
        chartData.xLabels.add(MathUtils.format(midX, decimal, decimal));
        chartData.xLabels.add(MathUtils.format(maxX, decimal, decimal));
        chartData.xLabels.add("股价");

        // The all-profit and all-loss branches set isHasYkph to false, so those charts get no
        // break-even text from this call.
        if (isHasYkph) {
            LogUtils.debug(TAG, "isHasYkph:" + isHasYkph);
            // The ykph text is set only when ykph lies above stockBase1 and the value at
            // stockBase2 is not a loss. The ykph2 text is set only when ykph2 is inside the drawn range.
            if (chartData.ykph > stockBase1 && chartData.syzMax >= 0)
                chartData.ykphText = MathUtils.format(chartData.ykph, decimal, decimal);
            if (chartData.ykph2 > chartData.minX && chartData.ykph2 < chartData.maxX)
                chartData.ykphText2 = MathUtils.format(chartData.ykph2, decimal, decimal);

            LogUtils.debug(TAG, "YKPHText:" + chartData.ykphText + " YKPHText2:" + chartData.ykphText2);
        }

        view.showChart(chartData);
    }
}
