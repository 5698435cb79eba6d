/*
 * Reads both option legs, their premiums and the hand count from the view, then builds one shared
 * ChartData and passes it to view.updateChart. It first derives up to two break-even points and
 * uses them, or the strikes, as the x reference points. It then gets the maximum and minimum P&L
 * from formatted per-leg texts. From these it builds the y-axis labels, yRange and yStep, the
 * table headers, and the fill polygons. The long-straddle type takes its own branch for the
 * extremes and the axis; when its minimum is not negative it returns early with a single polygon.
 */
package com.sellalia.policy.profit;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.policy.view.ProfitBalanceView;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.MathUtils;

import java.math.BigDecimal;

import static com.sellalia.policy.activity.QLPolicyTradeActivity.TYPE_LONG_STRADDLE;

/**
 * Builds break-even points, axis ranges, table headers and fill polygons for a two-leg position
 * from the view's current inputs, then hands them to the view. A long straddle reports an
 * unlimited maximum; every other type reports an unlimited minimum.
 */
public class ProfitLossPolicy {

    private static final String TAG = ProfitLossPolicy.class.getSimpleName();

    /**
     * Built once and reused: every calculate call that has both legs calls reset() on it, fills it
     * and hands this same object to view.updateChart.
     */
    private ChartData result;
    private ProfitBalanceView view;

    public ProfitLossPolicy(ProfitBalanceView view) {
        this.view = view;
        result = new ChartData();
    }

    /**
     * Returns before reset() if either leg is missing, which leaves the previous result and the
     * view untouched; the view's legs, prices and hand count must be set first.
     */
    public void calculate() {
        StockInfo left = view.getLeftStock();
        StockInfo right = view.getRightStock();
        if (left == null || right == null) {
            return;
        }
        result.reset();
        int type = view.getType();
        int k = left.strikePrice;
        int k2 = right.strikePrice;
        int c = view.getLeftPrice();
        int p = view.getRightPrice();
        LogUtils.debug(TAG, "认购--->K:"+k+" C:"+c+" P:"+p);
        LogUtils.debug(TAG, "认沽--->K:"+k2+" C:"+c+" P:"+p);
        byte digits1 =  left.decimals;
        byte digits2 =  right.decimals;
        int count = view.getHandNum();
        int maxX = 0;//各种数据计算得出的最大值
        int minX = 0;//各种数据计算得出的最小值
        int ykph = 0;
        int ykph2 = 0;
        // Lower break-even: put strike minus put premium minus the call premium converted to
        // right-leg units via divideRound(c*left.unit, right.unit). Example with equal units,
        // k=k2=1000, c=30, p=20: 1000-20-30=950, which is not above the lower strike, so it is
        // kept.
        ykph = k2 - p - MathUtils.divideRound(c * left.unit, right.unit);
        // A lower break-even above the lower strike cannot hold, so it is zeroed and the x span
        // falls back to the two strikes; later code treats 0 as no point.
        if (ykph > Math.min(k, k2)) {//无效部分
            LogUtils.debug(TAG,"盈亏平衡点1 不成立");
            ykph = 0;
            minX = Math.min(k, k2);
            maxX = Math.max(k, k2);
        }
        // Upper break-even mirrors the lower one: call strike plus call premium plus the put
        // premium converted to left units. Same example: 1000+30+20=1050, not below the upper
        // strike, so kept.
        ykph2 = k + c + MathUtils.divideRound(p * right.unit, left.unit);
        if (ykph2 < Math.max(k, k2)) {//无效部分
            LogUtils.debug(TAG, "盈亏平衡点2不成立");
            minX = Math.min(k, k2);
            maxX = Math.max(k, k2);
            ykph2 = 0;
        }
        // Break-evens define the span only when both survive; otherwise minX/maxX stay at the
        // strikes. A break-even that computes to exactly 0 is treated the same as a discarded one.
        if (ykph == 0 || ykph2 == 0) {
            LogUtils.debug(TAG, "无效");
        } else {
            minX = Math.min(ykph, ykph2);
            maxX = Math.max(ykph, ykph2);
        }
        // Integer division, so an odd sum truncates; in the example midX=(950+1050)/2=1000.
        int midX = (maxX + minX) / 2;
        //盈亏平衡点
        result.ykph = Math.min(ykph, ykph2);
        // With one point zeroed and the other positive, ykph ends up 0 and ykph2 holds the
        // survivor, so only ykphText2 is set below.
        result.ykph2 = Math.max(ykph, ykph2);
        LogUtils.debug(TAG, "ykph:"+result.ykph +" ykph2:"+result.ykph2);
        // Both break-even texts use the right leg's decimals.
        if (result.ykph != 0) {
            result.ykphText = MathUtils.format(result.ykph, digits2, digits2);
        }
        if (result.ykph2 != 0) {
            result.ykphText2 = MathUtils.format(result.ykph2, digits2, digits2);
        }
        // Reflects midX through each end so the chart extends half the span beyond both sides:
        // 1050*2-1000=1100 and 950*2-1000=900 in the example.
        result.maxX = maxX * 2 - midX;
        result.minX = minX * 2 - midX;
        LogUtils.debug(TAG, "maxX:"+result.maxX+" minX:"+result.minX);
        String maxPnlText1, maxPnlText2, minPnlText1, minPnlText2;
        if (type == TYPE_LONG_STRADDLE) {
            // Call value at the padded right edge minus its premium, times unit and hands, while
            // the put loses its premium there. Per unit in the example: 1100-1000-30=70 for the
            // call and -20 for the put.
            maxPnlText1 = MathUtils.format((long) (result.maxX - k -c)*left.unit*count, left.decimals, left.decimals);//认购盈亏
            maxPnlText2 = MathUtils.format((long) -p*right.unit*count, right.decimals, right.decimals);//认沽盈亏
            // With the call strike at or above the put strike, both legs lose their full premium
            // between the strikes.
            if (k >= k2) {
                minPnlText1 = MathUtils.format((long) -c*left.unit*count, left.decimals, left.decimals);//认购盈亏
                minPnlText2 = MathUtils.format((long) -p*right.unit*count, right.decimals, right.decimals);//认沽盈亏
            } else {
                // With the put strike higher, the put is worth k2-k at the call strike, so its leg
                // is (k2-k-p) in right-leg units while the call loses c.
                minPnlText1 =MathUtils.format((long) (k2-k-p)*right.unit*count, right.decimals, right.decimals);//认沽盈亏
                minPnlText2 = MathUtils.format((long) -c*left.unit*count, left.decimals, left.decimals);//认购盈亏
            }
            result.maxText = "无限";
            result.minText = MathUtils.sum(minPnlText1, minPnlText2, 2);
        } else {
            // Other types: the loss at the padded right edge uses the call's (k+c-maxX) plus the
            // put premium; the maximum is both premiums, reduced by k2-k when the put strike is
            // higher.
            minPnlText1 = MathUtils.format((long) (k+c-result.maxX)*left.unit*count, left.decimals, left.decimals);//认购盈亏
            minPnlText2 = MathUtils.format((long) p*right.unit*count, right.decimals, right.decimals);//认沽盈亏
            if (k >= k2) {
                maxPnlText1 = MathUtils.format((long) c*left.unit*count, left.decimals, left.decimals);//认购盈亏
                maxPnlText2 = MathUtils.format((long) p*right.unit*count, right.decimals, right.decimals);//认沽盈亏
            } else {
                maxPnlText1 = MathUtils.format((long) (k-k2+c)*left.unit*count, left.decimals, left.decimals);//认购盈亏
                maxPnlText2 = MathUtils.format((long) p*right.unit*count, right.decimals, right.decimals);//认沽盈亏
            }
            result.maxText = MathUtils.sum(maxPnlText1, maxPnlText2, 2);
            result.minText = "无限";
        }
        // The formatted leg texts are summed back into ints through MathUtils.sumValue; these ints
        // drive the y axis and polygons below.
        int maxPnl = MathUtils.sumValue(maxPnlText1, maxPnlText2);
        int minPnl = MathUtils.sumValue(minPnlText1, minPnlText2);
        LogUtils.debug(TAG , "最大损益值:"+maxPnl +" 最小损益值:"+minPnl);
        //更新表格数据
        result.headers.clear();
        // minX uses the right leg's decimals, midX and maxX the left's; all three are the unpadded
        // reference points, not result.minX/maxX.
        result.headers.add(MathUtils.format(minX, digits2, digits2));
        result.headers.add(MathUtils.format(midX, digits1, digits1));
        result.headers.add(MathUtils.format(maxX, digits1, digits1));
        result.headers.add("股价");

        //数值坐标轴
        result.axisLabels.clear();
        result.axisLabels.add("损益值");
        int yRange = 0;
        int yPart = 0;//坐标轴分为9份
        BigDecimal bigDecimal;
        float base;
        if (type == TYPE_LONG_STRADDLE) {
            // base is maxPnl/8 at one decimal; maxPnl heads the labels, followed by eight labels
            // from 7*base down to 0. Example maxPnl=800: labels 800, 700, …, 0, yRange 900 and
            // yStep 1000.
            if (minPnl >= 0) {//全为正
                result.minText = "0.00";//最小值
                result.axisLabels.add(String.valueOf(maxPnl));
                yRange = maxPnl;
                yPart = 7;
                base = MathUtils.divideScaled(yRange, yPart + 1, 1);
                for (int j=yPart;j>=0;j--) {
                    bigDecimal = new BigDecimal(j * base);
                    result.axisLabels.add(bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                bigDecimal = new BigDecimal((yPart + 2) * base);
                result.yRange = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                bigDecimal = new BigDecimal(base * 10);
                result.yStep = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                //曲线色块
                result.points1.add(new ChartPoint(result.minX, maxPnl));
                // Closed outline from the padded left edge at maxPnl, along zero to the padded
                // right edge, up to maxPnl, then through the unpadded reference points at minPnl
                // back to the start.
                result.points1.add(new ChartPoint(result.minX, 0));
                result.points1.add(new ChartPoint(result.maxX, 0));
                result.points1.add(new ChartPoint(result.maxX, maxPnl));
                result.points1.add(new ChartPoint(maxX, minPnl));
                result.points1.add(new ChartPoint(minX, minPnl));
                result.points1.add(new ChartPoint(result.minX, maxPnl));

                // Early return: points2, points3 and result.maxPnl/minPnl are not assigned on this
                // path.
                view.updateChart(result);
                return;
            } else {//有正有负
                //1.获取yPart
                base = MathUtils.divideScaled(Math.abs(maxPnl)+Math.abs(minPnl), 9 - 1, 1);
                // Spreads the whole range over 8 steps and counts how many fall below zero.
                // Example maxPnl=600, minPnl=-200: base=100, yPart=2.
                yPart = MathUtils.divideRound(Math.abs(minPnl), base);
                //2.获取base
                float maxBase = MathUtils.divideScaled(maxPnl, 9 - 1 - yPart, 1);
                // Skipping yPart 0 avoids dividing |minPnl| by zero; the larger step is kept so
                // both extremes fit. Example: 600/6=100 and 200/2=100, so labels run 600 down to
                // -200 and yRange=(9-2)*100=700.
                if (yPart > 0) {
                    float baseTemp = MathUtils.divideScaled(Math.abs(minPnl), yPart, 1);
                    base = baseTemp >= maxBase ? baseTemp : maxBase;
                }
                for (int j = 9 - 1 - yPart; j >= -yPart; j--) {
                    result.axisLabels.add(new BigDecimal(j * base).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                bigDecimal = new BigDecimal((9 - yPart) * base);
                result.yRange = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
        } else {
            // Losses only: labels run from 0 down to -8*base with base=|minPnl|/8, and yPart 0
            // makes yRange one step.
            if (maxPnl < 0) {//全为负
                base = MathUtils.divideScaled(Math.abs(minPnl), 9 - 1, 1);
                for (int j = 0; j >= -(9 - 1); j--) {
                    result.axisLabels.add(new BigDecimal(j * base).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                yPart = 0;
            } else {//有正有负
                //1.获取yPart
                base = MathUtils.divideScaled(Math.abs(maxPnl)+Math.abs(minPnl), 9 - 1, 1);
                // Mirror of the long-straddle case: here yPart counts the steps above zero.
                yPart = MathUtils.divideRound(Math.abs(maxPnl), base);
                //2.获取base
                base = MathUtils.divideScaled(Math.abs(minPnl), 9 - yPart - 1, 1);
                // Keeps the larger of |minPnl| over the steps below zero and maxPnl over the yPart
                // steps above. Example maxPnl=200, minPnl=-600: base=100, yPart=2, both candidates
                // 100; labels 200 down to -600 and yRange=(2+1)*100=300.
                float baseTemp = MathUtils.divideScaled(Math.abs(maxPnl), yPart, 1);
                if (baseTemp >= base) {
                    base = baseTemp;
                }
                for (int j=yPart;j>=yPart-9+1;j--) {
                    result.axisLabels.add(new BigDecimal(j * base).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
            }
            bigDecimal = new BigDecimal((yPart + 1) * base);
            result.yRange = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        // yStep is ten steps wide on every path that reaches here.
        bigDecimal = new BigDecimal(base * 10);
        result.yStep = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        // 两侧色块的损益值和两个行权价之间的损益值
        int sidePnl = type == TYPE_LONG_STRADDLE ? maxPnl : minPnl;
        int middlePnl = type == TYPE_LONG_STRADDLE ? minPnl : maxPnl;
        result.maxPnl = maxPnl;
        result.minPnl = minPnl;
        //曲线色块
        result.points1.clear();
        // points1 closes the left triangle from the padded edge at sidePnl to the lower break-even
        // on the zero line; points2 repeats this on the right with ykph2.
        result.points1.add(new ChartPoint(result.minX, sidePnl));
        result.points1.add(new ChartPoint(ykph, 0));
        result.points1.add(new ChartPoint(result.minX, 0));
        result.points1.add(new ChartPoint(result.minX, sidePnl));

        result.points2.clear();
        result.points2.add(new ChartPoint(result.maxX, sidePnl));
        result.points2.add(new ChartPoint(ykph2, 0));
        result.points2.add(new ChartPoint(result.maxX, 0));
        result.points2.add(new ChartPoint(result.maxX, sidePnl));

        result.points3.clear();
        // Middle region from ykph along the flat segment between the strikes at middlePnl to ykph2
        // and back; equal strikes collapse the flat part to one apex at midX.
        result.points3.add(new ChartPoint(ykph, 0));
        if (k > k2) {
            result.points3.add(new ChartPoint(k2, middlePnl));
            result.points3.add(new ChartPoint(k, middlePnl));
        } else if (k < k2) {
            result.points3.add(new ChartPoint(k, middlePnl));
            result.points3.add(new ChartPoint(k2, middlePnl));
        } else {
            result.points3.add(new ChartPoint(midX, middlePnl));
        }
        result.points3.add(new ChartPoint(ykph2, 0));
        result.points3.add(new ChartPoint(ykph, 0));

        view.updateChart(result);
    }
}
