/*
 * Builds the data for a two-security break-even chart and hands it to the view. It reads both
 * stocks, their prices and the lot count from the ProfitBalanceView and derives up to two
 * break-even prices. From those it works out the chart's x-range, the profit-or-loss values at a
 * few key prices, the y-axis labels and the filled polygons, all stored in one reused ChartData.
 * computeBalancePoints fills that object in a fixed order and ends with view.showBalance. A
 * break-even point of 0 means "no point" everywhere in the method.
 */
package com.sellalia.policy.profit;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.policy.view.ProfitBalanceView;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.MathUtils;

import java.math.BigDecimal;

public class ProfitBalancePresenter {
    private static final String TAG = ProfitBalancePresenter.class.getSimpleName();
    private ProfitBalanceView view;
    /**
     * A single ChartData instance is reused by every computation and passed to the view each time;
     * it is reset at the start of each successful run.
     */
    private ChartData balance;

    public ProfitBalancePresenter(ProfitBalanceView view) {
        this.view = view;
        balance = new ChartData();
    }

    /**
     * 计算连线点
     */
    public void computeBalancePoints() {
        StockInfo stock1 = view.getLeftStock();
        StockInfo stock2 = view.getRightStock();
        // Both stocks are required; if either is missing the method returns before reset and
        // before showBalance, so the ChartData keeps its previous contents.
        if (stock1 == null || stock2 == null) {
            return;
        }

        balance.reset();

        // The lot count multiplies every profit-or-loss value below; it has no effect on the
        // break-even prices or the x-range.
        int handNum = view.getHandNum();

        /**两只证券的基准价**/
        int z1 = stock1.strikePrice;//证券1的基准价
        int z2 = stock2.strikePrice;

        /**两只证券的价**/
        int p1 = view.getLeftPrice();
        // Prices come from the view, not from the StockInfo objects, so the caller decides which
        // quote is used.
        int p2 = view.getRightPrice();

        /**两只证券的份数**/
        short unit1 = stock1.unit;
        short unit2 = stock2.unit;

        /**
         * 将份数按小数位换算成数值
         */
        float y1 = MathUtils.divideScaled(unit1, Math.pow(10, stock1.decimals), stock1.decimals);
        float y2 = MathUtils.divideScaled(unit2, Math.pow(10, stock2.decimals), stock2.decimals);

        LogUtils.log(TAG, " UNIT1:" + stock1.unit + " UNIT2:" + stock2.unit);
        LogUtils.log(TAG, "P1:" + p1 + " P2:" + p2 + " y1:" + y1 + " y2:" + y2);


        // Only the first stock's decimals are used to format every price label at the end,
        // including those derived from the second stock's strike.
        byte decimal = stock1.decimals;
        //计算盈亏平衡点
        balance.profitPoint1 = Math.round(z2 - p2 + (p1 * y1) / y2);

        // The first break-even is z2 − p2 + p1·y1/y2 and is kept only inside [z1, z2]. Example:
        // z1=100, z2=200, p1=30, p2=50, y1=y2=1 gives 180, which is kept.
        if (balance.profitPoint1 < z1 || balance.profitPoint1 > z2) {//不成立
            LogUtils.log(TAG, "盈亏平衡点1不成立--->" + balance.profitPoint1);
            balance.profitPoint1 = 0;
        }

        // The denominator y1 - y2 is zero when the scaled units match, so the second point is only
        // tried when they differ.
        if (y1 != y2) {
            // The second break-even is kept only between 0 and z2. Example: z1=100, z2=200, p1=30,
            // p2=50, y1=2, y2=1 gives (140 − 150)/1 = −10, which is rejected and set to 0.
            balance.profitPoint2 = Math.round(((z1 - p1) * y1 - (z2 - p2) * y2) / (y1 - y2));
            if (balance.profitPoint2 > z2 || balance.profitPoint2 < 0) {//不成立的时候做标记为无
                LogUtils.log(TAG, "盈亏平衡点2不成立--->" + balance.profitPoint2);
                balance.profitPoint2 = 0;
            }
        }

        LogUtils.log(TAG, "ykph:" + balance.profitPoint1 + "  ykph2:" + balance.profitPoint2);


        /**-------最大最小值-------*/
        int center;
        int minX;
        int maxX;
        // Each branch picks a center and an inner range minX..maxX; later the chart edges mirror
        // the center across both ends, so the inner range fills the middle half of the axis.
        if (balance.profitPoint1 != 0 && balance.profitPoint2 != 0) {//存在两个平衡点时
            minX = balance.profitPoint2;
            center = Math.round((minX + z2) / 2);//中心点横坐标
            balance.minX = 2 * minX - center;
            // If mirroring would push the left edge below zero, the inner range is rebuilt as
            // center/2..1.5·center. The later mirroring then puts the left edge at about 0; for
            // example, center 60 gives 30..90 and a chart from 0 to 120.
            if (balance.minX < 0) {
                balance.minX = 0;
                minX = Math.round(center / 2);
                maxX = Math.round(center / 2 + center);
            } else {
                maxX = z2;
            }
        } else if (balance.profitPoint1 != 0) {//存在一个平衡点
            // With only the first point, the strike farther from it stays as one end and is
            // mirrored across the point to give the other end. Example: z1=100, z2=200, point 180
            // gives 100..260 around 180.
            center = balance.profitPoint1;

            //左侧-右侧+
            if (Math.abs(center - z1) > Math.abs(center - z2)) {
                maxX = 2 * center - z1;
                minX = z1;
            } else {
                minX = 2 * center - z2;
                maxX = z2;
            }
        } else if (balance.profitPoint2 != 0) {
            center = balance.profitPoint2;
            minX = 2 * center - z2;
            balance.minX = 2 * minX - center;
            maxX = z2;
        } else {//没有平衡点
            // With no point, the chart is centered midway between the strikes with the inner range
            // z1..z2.
            center = Math.round((z1 + z2) / 2);//中心点横坐标
            minX = z1;
            maxX = z2;
        }

        // The chart edges are computed here, overriding any balance.minX set above. Example:
        // center 150 with inner range 100..200 gives 50..250.
        balance.maxX = 2 * maxX - center;
        balance.minX = 2 * minX - center;

        LogUtils.log(TAG, "maxX:" + balance.maxX + " minX:" + balance.minX);


        //各位置对应的损益值
        float ll = ((z1 - z2 + p2) * y2 - (p1 * y1)) * handNum;
        // The profit or loss is computed at price z1 (ll), at the left chart edge (zz), at price 0
        // (llL, which is zz with minX 0) and at z2 and beyond (zmX). Only ll, zz and zmX are
        // plotted, but all four feed the max/min texts. Example: z1=100, z2=200, p1=30, p2=50,
        // y1=y2=1, one lot gives ll −80 and zmX 20.
        float zz = ((z1 - balance.minX - p1) * y1 + ((p2 - z2 + balance.minX) * y2)) * handNum;
        float llL = ((z1 - p1) * y1 + ((p2 - z2) * y2)) * handNum;

        float zmX = handNum * (y2 * p2 - y1 * p1);

        // These rounded values pick the sign case below and are the y coordinates of the polygons.
        int lastMinZZ = Math.round(zz);
        int lastMaxLL = Math.round(ll);
        int lastMaxZZ = Math.round(zmX);

        LogUtils.log(TAG, "SyzMax:" + balance.syzMax + " syzMin:" + balance.syzMin + " MaxX--Syz:" + lastMinZZ);


        //----计算最大损益值----
        float maxM = Math.max(Math.max(Math.max(ll, zz), zmX), llL);
        // The maximum text stays 0.00 unless some value is positive, and the minimum text stays
        // 0.00 unless some value is negative; otherwise each is rounded half-up to two decimals.
        if (maxM <= 0) {
            balance.maxSyzText = "0.00";
        } else {
            balance.maxSyzText = new BigDecimal(maxM).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }
        float minM = Math.min(Math.min(Math.min(ll, zz), zmX), llL);
        if (minM >= 0) {
            balance.minSyzText = "0.00";
        } else {
            balance.minSyzText = new BigDecimal(minM).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }


        // When the left-edge value equals the value at z1, the left side is flat, so the second
        // point is hidden. With only point 2, the range falls back to the no-point layout; with
        // both points, the layout is rebuilt around point 1 as in the single-point case.
        if (lastMaxLL == lastMinZZ && balance.profitPoint2 != 0 && balance.profitPoint1 == 0) {//只有一个盈亏平衡点2
            center = Math.round((z1 + z2) / 2);
            //计算最大最小值
            balance.maxX = 2 * z2 - center;
            balance.minX = 2 * z1 - center;
            balance.profitPoint2 = 0;
            LogUtils.log(TAG, "不显示盈亏平衡点2");
            maxX = z2;
            minX = z1;
        }
        if (lastMaxLL == lastMinZZ && balance.profitPoint2 != 0 && balance.profitPoint1 != 0) {//有2个盈亏平衡点
            center = balance.profitPoint1;
            if (Math.abs(center - z1) > Math.abs(center - z2)) {
                maxX = 2 * center - z1;
                minX = z1;
            } else {
                minX = 2 * center - z2;
                maxX = z2;
            }
            balance.maxX = 2 * maxX - center;
            balance.minX = 2 * minX - center;
            balance.profitPoint2 = 0;
            LogUtils.log(TAG, "有2个盈亏平衡点 坐标调整 不显示盈亏平衡点2");
        }

        // The left labels are rebuilt on every run: the axis caption comes first, then the values
        // from top to bottom.
        balance.leftLabels.clear();
        balance.leftLabels.add("损益值");
        float spacing = 0;
        float spacing1 = 0;
        float spacing2 = 0;
        // The case is chosen by the signs of the left-edge, z1 and z2 values. Positive areas go
        // into redGreenPoints and negative areas into greenRedPoints, and each polygon ends on its
        // starting point so it is closed.
        if (lastMinZZ > 0 && lastMaxLL > 0 && lastMaxZZ > 0) {
            LogUtils.log(TAG, "---全红---");
            int max = Math.max(Math.max(lastMinZZ, lastMaxLL), lastMaxZZ);
            balance.leftLabels.add(String.valueOf(max));
            // The spacing is max/8 in integer division, and the labels run from 7·spacing down to
            // 0 under the maximum. Example: max 800 gives spacing 100, labels 800, 700 … 0 and
            // labelStep 900.
            spacing = max / 8;

            LogUtils.log(TAG, "spacing:" + spacing);
            for (int i = 7; i >= 0; i--) {
                balance.leftLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            balance.labelStep = new BigDecimal(9 * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            balance.redGreenPoints.add(new ChartPoint(balance.minX, 0));
            balance.redGreenPoints.add(new ChartPoint(balance.minX, lastMinZZ));
            balance.redGreenPoints.add(new ChartPoint(z1, lastMaxLL));
            balance.redGreenPoints.add(new ChartPoint(z2, lastMaxZZ));
            balance.redGreenPoints.add(new ChartPoint(balance.maxX, lastMaxZZ));
            balance.redGreenPoints.add(new ChartPoint(balance.maxX, 0));
            balance.redGreenPoints.add(new ChartPoint(balance.minX, 0));
        } else if (lastMinZZ < 0 && lastMaxLL < 0 && lastMaxZZ < 0) {
            LogUtils.log(TAG, "---全为绿---");
            int min = Math.min(Math.min(lastMinZZ, lastMaxLL), lastMaxZZ);
            // When every value is negative, the labels run from 0 down to −7·spacing and then the
            // minimum, and labelStep is one spacing.
            spacing = Math.abs(min / 8);
            LogUtils.log(TAG, "spacing:" + spacing);
            for (int i = 0; i >= -7; i--) {
                balance.leftLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            balance.leftLabels.add(String.valueOf(min));
            balance.labelStep = new BigDecimal((spacing)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            balance.greenRedPoints.add(new ChartPoint(balance.minX, 0));
            balance.greenRedPoints.add(new ChartPoint(balance.minX, lastMinZZ));
            balance.greenRedPoints.add(new ChartPoint(z1, lastMaxLL));
            balance.greenRedPoints.add(new ChartPoint(z2, lastMaxZZ));
            balance.greenRedPoints.add(new ChartPoint(balance.maxX, lastMaxZZ));
            balance.greenRedPoints.add(new ChartPoint(balance.maxX, 0));
            balance.greenRedPoints.add(new ChartPoint(balance.minX, 0));
        } else if (lastMaxZZ > 0 && lastMaxLL < 0 && lastMinZZ < 0) {
            LogUtils.log(TAG, "---左下红右上绿---");

            int min = Math.min(lastMaxLL, lastMinZZ);
            // The rough spacing splits the full span into eight steps, and index counts the steps
            // below zero. Index is held to 1..7 so each side keeps a step and neither per-side
            // division is by zero. The larger per-side spacing wins so both extremes fit. Example:
            // top 300, bottom −500 gives rough 100, index 5 and spacing 100.
            float roughSpacing = MathUtils.divideScaled(Math.abs(min) + Math.abs(lastMaxZZ), 8, 1);
            LogUtils.log(TAG, "spacing:" + roughSpacing);

            int index = Math.round(Math.abs(min) / roughSpacing);
            if (index == 8) index = 7;
            if (index == 0) index = 1;

            spacing1 = MathUtils.divideScaled(lastMaxZZ, 8 - index, 1);
            spacing2 = MathUtils.divideScaled(Math.abs(min), index, 1);
            spacing = spacing2 >= spacing1 ? spacing2 : spacing1;
            // This yields nine labels from (8−index)·spacing down to −index·spacing; with the
            // example above they run from 300 to −500, and labelStep is 400.
            for (int i = 8 - index; i >= -index; i--) {
                balance.leftLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            balance.labelStep = new BigDecimal((9 - index) * (spacing)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            // The negative area runs from the left edge to center and the positive area from
            // center to the right edge.
            balance.greenRedPoints.add(new ChartPoint(balance.minX, 0));
            balance.greenRedPoints.add(new ChartPoint(balance.minX, lastMinZZ));
            balance.greenRedPoints.add(new ChartPoint(z1, lastMaxLL));
            balance.greenRedPoints.add(new ChartPoint(center, 0));
            balance.greenRedPoints.add(new ChartPoint(balance.minX, 0));

            balance.redGreenPoints.add(new ChartPoint(center, 0));
            balance.redGreenPoints.add(new ChartPoint(z2, lastMaxZZ));
            balance.redGreenPoints.add(new ChartPoint(balance.maxX, lastMaxZZ));
            balance.redGreenPoints.add(new ChartPoint(balance.maxX, 0));
            balance.redGreenPoints.add(new ChartPoint(center, 0));
        } else if (lastMaxZZ > 0 && lastMaxLL < 0 && lastMinZZ > 0) {
            // The negative dip at z1 is bounded on the axis by point 2 and point 1. The positive
            // polygon runs around it, and the negative polygon fills the region between the two
            // points.
            LogUtils.log(TAG, "---红- 绿 -红---");
            int max = Math.max(lastMaxZZ, lastMinZZ);
            float roughSpacing = MathUtils.divideScaled(Math.abs(max) + Math.abs(lastMaxLL), 8, 1);
            LogUtils.log(TAG, "spacing:" + roughSpacing);

            int index = Math.round(Math.abs(lastMaxLL) / roughSpacing);
            if (index == 8) index = 7;
            if (index == 0) index = 1;

            spacing1 = MathUtils.divideScaled(max, 8 - index, 1);
            spacing2 = MathUtils.divideScaled(Math.abs(lastMaxLL), index, 1);
            spacing = spacing2 >= spacing1 ? spacing2 : spacing1;
            for (int i = 8 - index; i >= -index; i--) {
                balance.leftLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            balance.labelStep = new BigDecimal((9 - index) * (spacing)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            balance.redGreenPoints.add(new ChartPoint(balance.minX, 0));
            balance.redGreenPoints.add(new ChartPoint(balance.minX, lastMinZZ));
            balance.redGreenPoints.add(new ChartPoint(balance.profitPoint2, 0));
            balance.redGreenPoints.add(new ChartPoint(balance.profitPoint1, 0));
            balance.redGreenPoints.add(new ChartPoint(z2, lastMaxZZ));
            balance.redGreenPoints.add(new ChartPoint(balance.maxX, lastMaxZZ));
            balance.redGreenPoints.add(new ChartPoint(balance.maxX, 0));
            balance.redGreenPoints.add(new ChartPoint(balance.minX, 0));

            balance.greenRedPoints.add(new ChartPoint(balance.profitPoint2, 0));
            balance.greenRedPoints.add(new ChartPoint(z1, lastMaxLL));
            balance.greenRedPoints.add(new ChartPoint(balance.profitPoint1, 0));
            balance.greenRedPoints.add(new ChartPoint(balance.profitPoint2, 0));
        } else if (lastMaxLL > 0 && lastMaxZZ > 0 && lastMinZZ < 0) {
            // Only the left edge is negative here, so the negative area spans from the left edge
            // to center and the positive area from center through z1 and z2 to the right edge.
            LogUtils.log(TAG, "---绿--红--红---");
            int max = Math.max(lastMaxLL, lastMaxZZ);
            float roughSpacing = MathUtils.divideScaled(Math.abs(max) + Math.abs(lastMinZZ), 8, 1);
            LogUtils.log(TAG, "spacing:" + roughSpacing);

            int index = Math.round(Math.abs(lastMinZZ) / roughSpacing);
            if (index == 8) index = 7;
            if (index == 0) index = 1;

            spacing1 = MathUtils.divideScaled(Math.abs(lastMinZZ), index, 1);
            spacing2 = MathUtils.divideScaled(Math.abs(max), 8 - index, 1);
            spacing = spacing2 >= spacing1 ? spacing2 : spacing1;
            for (int i = 8 - index; i >= -index; i--) {
                balance.leftLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            balance.labelStep = new BigDecimal((9 - index) * (spacing)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            balance.redGreenPoints.add(new ChartPoint(center, 0));
            balance.redGreenPoints.add(new ChartPoint(z1, lastMaxLL));
            balance.redGreenPoints.add(new ChartPoint(z2, lastMaxZZ));
            balance.redGreenPoints.add(new ChartPoint(balance.maxX, lastMaxZZ));
            balance.redGreenPoints.add(new ChartPoint(balance.maxX, 0));
            balance.redGreenPoints.add(new ChartPoint(center, 0));

            balance.greenRedPoints.add(new ChartPoint(center, 0));
            balance.greenRedPoints.add(new ChartPoint(balance.minX, 0));
            balance.greenRedPoints.add(new ChartPoint(balance.minX, lastMinZZ));
            balance.greenRedPoints.add(new ChartPoint(center, 0));
        } else {
            LogUtils.log(TAG, "---绿--绿--红---");
            int min = Math.min(lastMaxLL, lastMaxZZ);
            float roughSpacing = MathUtils.divideScaled(Math.abs(min) + Math.abs(lastMinZZ), 8, 1);
            LogUtils.log(TAG, "spacing:" + roughSpacing);

            int index = Math.round(Math.abs(min) / roughSpacing);
            if (index == 8) index = 7;
            if (index == 0) index = 1;

            spacing1 = MathUtils.divideScaled(lastMinZZ, 8 - index, 1);
            spacing2 = MathUtils.divideScaled(Math.abs(min), index, 1);
            spacing = spacing2 >= spacing1 ? spacing2 : spacing1;
            for (int i = 8 - index; i >= -index; i--) {
                balance.leftLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            balance.labelStep = new BigDecimal((9 - index) * (spacing)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            balance.greenRedPoints.add(new ChartPoint(balance.maxX, 0));
            balance.greenRedPoints.add(new ChartPoint(balance.maxX, lastMaxZZ));
            balance.greenRedPoints.add(new ChartPoint(z2, lastMaxZZ));
            balance.greenRedPoints.add(new ChartPoint(z1, lastMaxLL));
            balance.greenRedPoints.add(new ChartPoint(center, 0));
            balance.greenRedPoints.add(new ChartPoint(balance.maxX, 0));

            balance.redGreenPoints.add(new ChartPoint(center, 0));
            balance.redGreenPoints.add(new ChartPoint(balance.minX, 0));
            balance.redGreenPoints.add(new ChartPoint(balance.minX, lastMinZZ));
            balance.redGreenPoints.add(new ChartPoint(center, 0));
        }
        LogUtils.log(TAG, " spacing1:" + spacing1 + " spacing2:" + spacing2);

        // stepValue is ten label spacings, rounded half-up.
        balance.stepValue = new BigDecimal(spacing * 10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        balance.bottomLabels.clear();
        // The bottom labels use the inner range and its center, not the mirrored chart edges; the
        // last entry is the axis caption.
        balance.bottomLabels.add(MathUtils.format(minX, decimal,decimal));
        balance.bottomLabels.add(MathUtils.format(center, decimal,decimal));
        balance.bottomLabels.add(MathUtils.format(maxX,decimal,decimal));
        balance.bottomLabels.add("股价");

        // A text is set only for a point that survived validation, so a point of 0 leaves its text
        // as it was.
        if (balance.profitPoint1 != 0) {
            balance.profitText1 = MathUtils.format(balance.profitPoint1, decimal,decimal);
        }
        if (balance.profitPoint2 != 0) {
            balance.profitText2 = MathUtils.format(balance.profitPoint2, decimal,decimal);
        }

        view.showBalance(balance);
    }
}
