/*
 * Fills the same ChartData/view pair for a two-leg position by a different route. It turns each
 * leg's unit into a float multiplier scaled by its decimals. Differing multipliers give two
 * break-evens and equal ones give one; minX/midX/maxX are then placed from where these fall
 * against the strikes. Four P&L samples set the extreme texts, and the signs of three of them pick
 * one of four layouts. Each layout sets the axis labels, yRange and polygons and records in
 * hasYkph whether break-even texts apply. Headers and those texts follow, then view.updateChart.
 */
package com.sellalia.policy.profit;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.policy.view.ProfitBalanceView;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.MathUtils;

import java.math.BigDecimal;

public class ProfitLossPolicyAlt {

    private static final String TAG = ProfitLossPolicyAlt.class.getSimpleName();

    private ChartData result;
    private ProfitBalanceView view;
    /**
     * Assigned in every layout branch of calculate before it is read at the end, so it only
     * carries the current call's choice to the break-even text step.
     */
    private boolean hasYkph = false;

    public ProfitLossPolicyAlt(ProfitBalanceView view) {
        this.view = view;
        result = new ChartData();
    }

    /**
     * reset() runs before the leg check, so a missing leg clears the result without calling
     * updateChart.
     */
    public void calculate() {
        result.reset();
        StockInfo left = view.getLeftStock();
        StockInfo right = view.getRightStock();
        if (left == null || right == null) {
            return;
        }
        int count = view.getHandNum();//开仓数量
        int k = left.strikePrice;//认购行权价
        int c = view.getLeftPrice();//认购期权价格
        short unit1 = left.unit;//认购期权乘数
        int k2 = right.strikePrice;//认沽行权价
        int p = view.getRightPrice();//认沽期权价格
        short unit2 = right.unit;//认沽期权乘数
        //按小数位数换算乘数
        float y1 = MathUtils.divideScaled(unit1, Math.pow(10, left.decimals), left.decimals);
        float y2 = MathUtils.divideScaled(unit2, Math.pow(10, right.decimals), right.decimals);

        LogUtils.debug(TAG, " UNIT1:"+unit1 +" UNIT2:"+unit2);
        LogUtils.debug(TAG, "P1:"+c +" P2:"+p +" y1:"+y1 +" y2:"+y2);

        int maxX = 0;//各种数据计算得出的最大值
        int minX = 0;//各种数据计算得出的最小值
        int midX;
        byte digits1 =  left.decimals;

        // Unequal scaled units give two break-evens. Equal ones give one, and ykph2 keeps its reset
        // value.
        if (y1 != y2) {//异分母
            //盈亏平衡点
            result.ykph = Math.round(k - c + (p * y2) / y1);
            // ykph = k - c + p*y2/y1; ykph2 is ((k-c)*y1 - (k2-p)*y2)/(y1-y2). Example y1=1, y2=2,
            // k=1000, k2=900, c=50, p=30: ykph=950+60=1010, ykph2=(950-1740)/(-1)=790.
            result.ykph2 = Math.round(((k - c)*y1 - (k2 - p) * y2) / (y1 - y2));
            LogUtils.debug(TAG, "ykph:"+result.ykph +"  ykph2:"+result.ykph2);
            // Each branch puts midX at a break-even or the strike midpoint and fixes the ends
            // around it; maxX is k in all but the second choice under ykph2 > k. In the example no
            // test matches, so the last branch gives midX=790, minX=580, maxX=1000.
            if (result.ykph2 < result.ykph && result.ykph < k2) {//中间部分
                midX = result.ykph2;
                minX = midX*2 - k;
                maxX = k;
            } else if (result.ykph2 < result.ykph && result.ykph < k && result.ykph > k2) {//左边部分
                minX = result.ykph2;
                // (minX + k)/2 is integer division, so Math.round receives an already truncated
                // value.
                midX = Math.round((minX + k) / 2);
                maxX = k;
            } else if (result.ykph2 > k && result.ykph > k) {//右边部分
                midX = Math.round((k2+k) / 2);
                minX = k2;
                maxX = k;
            } else if (result.ykph2 > k){
                midX = result.ykph;
                // Keeps whichever strike lies farther from ykph and reflects it through ykph, so
                // the span is symmetric about midX and reaches both strikes.
                if (Math.abs(midX-k) > Math.abs(midX-k2)) {
                    minX = result.ykph*2-k;
                    maxX = k;
                } else {
                    maxX = result.ykph*2-k2;
                    minX = k2;
                }
            } else {
                midX = result.ykph2;
                minX = result.ykph2*2-k;
                maxX = k;
            }
        } else {//同分母
            // One break-even k - c + p; below k2 the span is the two strikes around their
            // midpoint, otherwise the same reflection through ykph as above.
            result.ykph = k - c + p;
            LogUtils.debug(TAG, "ykph:"+result.ykph );
            if (result.ykph < k2) {
                midX = Math.round((k + k2) / 2);
                minX = k2;
                maxX = k;
            } else {
                midX = result.ykph;
                if (Math.abs(midX-k) > Math.abs(midX-k2)) {
                    minX = result.ykph*2-k;
                    maxX = k;
                } else {
                    maxX = result.ykph*2-k2;
                    minX = k2;
                }
            }
        }
        // Same padding as before: reflects midX through each end. Example: 1000*2-790=1210 and
        // 580*2-790=370.
        result.maxX = maxX*2 - midX;
        result.minX = minX*2 - midX;
        LogUtils.debug(TAG, "maxX:"+result.maxX +" minX:"+result.minX);
        // SyzX1 to SyzX3 are count*((k-S-c)*y1 - (k2-S-p)*y2) at S=k2, S=result.minX and S=0;
        // SyzX4 is the premium difference alone.
        float SyzX1 = count*((k - k2 - c)*y1 + p*y2);
        float SyzX2 = count*((k - result.minX - c)*y1 - (k2 - result.minX - p)*y2);
        float SyzX3 = count*((k - c)*y1 - (k2 - p)*y2);
        float SyzX4 = count * (p * y2 - c * y1);
        // maxPnl is the k2 sample and minPnl the premium difference; with the padded-left sample
        // syzMax they choose the layout below.
        result.maxPnl = Math.round(SyzX1);
        result.minPnl = Math.round(SyzX4);

        //结果报告
        int syzMax;
        syzMax = Math.round(SyzX2);
        LogUtils.debug(TAG, "SyzMax:"+result.maxPnl +" syzMin:"+result.minPnl +" minX--Syz:"+syzMax);
        // The texts take the extremes of all four samples, clamped so the max is never below 0.00
        // and the min never above it, at two places rounded half up.
        float maxNum = Math.max(Math.max(Math.max(SyzX1, SyzX2), SyzX4), SyzX3);//最大值
        if (maxNum <= 0) {
            result.maxText = "0.00";
        } else {
            result.maxText = new BigDecimal(maxNum).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }
        float minNum = Math.min(Math.min(Math.min(SyzX1, SyzX2), SyzX4), SyzX3);
        if (minNum >= 0) {
            result.minText = "0.00";
        } else {
            result.minText = new BigDecimal(minNum).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }

        //数值坐标轴
        result.axisLabels.clear();
        result.axisLabels.add("损益值");
        float base;
        BigDecimal bigDecimal;
        // No sign change: base is integer division, so the sum is truncated before widening to
        // float; syzMax heads the labels, then eight labels from 7*base down to 0, and yRange is
        // 9*base.
        if (syzMax >= result.maxPnl && result.maxPnl > 0 && result.minPnl >= 0) {//全为红
            hasYkph = false;
            LogUtils.debug(TAG, "----------全为红-------------");
            result.axisLabels.add(String.valueOf(syzMax));
            base = (Math.abs(syzMax) + Math.abs(result.minPnl)) / (9 - 1);
            for (int j = 9 - 2;j >= 0;j--) {
                bigDecimal = new BigDecimal(j * base);
                result.axisLabels.add(bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            //曲线色块
            result.points2.add(new ChartPoint(result.minX, syzMax));
            result.points2.add(new ChartPoint(minX, result.maxPnl));
            result.points2.add(new ChartPoint(maxX, result.minPnl));
            result.points2.add(new ChartPoint(result.maxX, result.minPnl));
            result.points2.add(new ChartPoint(result.maxX, 0));
            result.points2.add(new ChartPoint(result.minX, 0));
            result.points2.add(new ChartPoint(result.minX, syzMax));
            result.yRange = new BigDecimal(9 * base).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        } else if (syzMax >= result.maxPnl && result.maxPnl > 0 && result.minPnl < 0) {//左红右绿
            // Positive left, negative right: base is the span over 8 steps and yPart counts steps
            // below zero. Example syzMax=600, minPnl=-200: base=100, yPart=2, both candidates 100;
            // labels 600 down to -200, yRange=700.
            hasYkph = true;
            LogUtils.debug(TAG, "----------左红右绿-------------");
            base = MathUtils.divideScaled(Math.abs(result.minPnl) + Math.abs(syzMax), 9 - 1, 1);
            int yPart = Math.round(Math.abs(result.minPnl) / base);
            // Clamping yPart to 1..7 keeps both divisors, 9-yPart-1 and yPart, non-zero.
            if (yPart == 9 - 1) {
                yPart = 9 - 2;
            }
            if (yPart == 0) {
                yPart = 1;
            }
            float baseLeft = MathUtils.divideScaled(syzMax, 9 - yPart - 1, 1);
            float baseRight = MathUtils.divideScaled(Math.abs(result.minPnl), yPart, 1);
            base = baseRight >= baseLeft ? baseRight : baseLeft;
            for (int j = 9 - 1 - yPart;j >= - yPart;j--) {
                result.axisLabels.add(new BigDecimal(j * base).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            //曲线色块
            result.points2.add(new ChartPoint(result.minX, syzMax));
            // points2 is the positive region from the padded left edge through (k2, maxPnl) down
            // to ykph; points3 is the negative region from ykph to the right edge and back through
            // (k, minPnl).
            result.points2.add(new ChartPoint(k2, result.maxPnl));
            result.points2.add(new ChartPoint(result.ykph, 0));
            result.points2.add(new ChartPoint(result.minX, 0));
            result.points2.add(new ChartPoint(result.minX, result.maxPnl));

            result.points3.add(new ChartPoint(result.ykph, 0));
            result.points3.add(new ChartPoint(result.maxX, 0));
            result.points3.add(new ChartPoint(result.maxX, result.minPnl));
            result.points3.add(new ChartPoint(k, result.minPnl));
            result.points3.add(new ChartPoint(result.ykph, 0));
            result.yRange = new BigDecimal((9 - yPart) * base).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        } else if (result.maxPnl < 0 && result.minPnl < 0 && syzMax < 0) {//全为绿
            // base is |minPnl|/8 by integer division; labels run from 0 to -7*base and end with
            // minPnl itself, and yRange is one step.
            hasYkph = false;
            LogUtils.debug(TAG, "----------全为绿-------------");
            base = Math.abs(result.minPnl) / (9 - 1);
            for (int j = 0; j >= -(9-2);j--) {
                result.axisLabels.add(new BigDecimal(j * base).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
            }
            result.axisLabels.add(String.valueOf(result.minPnl));
            //曲线色块
            result.points1.add(new ChartPoint(result.minX, 0));
            result.points1.add(new ChartPoint(result.minX, syzMax));
            result.points1.add(new ChartPoint(minX, result.maxPnl));
            result.points1.add(new ChartPoint(maxX, result.minPnl));
            result.points1.add(new ChartPoint(result.maxX, result.minPnl));
            result.points1.add(new ChartPoint(result.maxX, 0));
            result.points1.add(new ChartPoint(result.minX, 0));
            result.yRange = new BigDecimal(base).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        } else {//3个色块，3损益线
            // When syzMax is positive and maxPnl negative, the axis spans syzMax to minPnl;
            // otherwise maxPnl is the top and the lower of syzMax and minPnl the bottom. Both
            // cases use the same yPart clamp and larger-step rule.
            hasYkph = true;
            LogUtils.debug(TAG, "----------分3块-------------");
            if (syzMax > 0 && result.maxPnl < 0) {
                base = MathUtils.divideScaled(Math.abs(result.minPnl) + Math.abs(syzMax), 9 - 1, 1);
                int yPart = Math.round(Math.abs(result.minPnl) / base);
                if (yPart == 9 - 1) {
                    yPart = 9 - 2;
                }
                if (yPart == 0) {
                    yPart = 1;
                }
                float baseLeft = MathUtils.divideScaled(Math.abs(syzMax), 9 - yPart - 1, 1);
                float baseRight = MathUtils.divideScaled(Math.abs(result.minPnl), yPart, 1);
                base = baseRight >= baseLeft ? baseRight : baseLeft;
                for (int j = 9 - 1 - yPart;j >= - yPart;j--) {
                    result.axisLabels.add(new BigDecimal(j * base).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                result.yRange = new BigDecimal((9 - yPart) * base).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            } else {
                int min = syzMax < result.minPnl ? syzMax : result.minPnl;
                base = MathUtils.divideScaled(Math.abs(result.maxPnl) + Math.abs(min), 9 - 1, 1);
                int yPart = Math.round(Math.abs(min) / base);
                if (yPart == 9 - 1) {
                    yPart = 9 - 2;
                }
                if (yPart == 0) {
                    yPart = 1;
                }
                float baseLeft = MathUtils.divideScaled(Math.abs(result.maxPnl), 9 - yPart - 1, 1);
                float baseRight = MathUtils.divideScaled(Math.abs(min), yPart, 1);
                base = baseRight >= baseLeft ? baseRight : baseLeft;
                for (int j = 9 - 1 - yPart;j >= - yPart;j--) {
                    result.axisLabels.add(new BigDecimal(j * base).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                result.yRange = new BigDecimal((9 - yPart) * base).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
            //曲线色块
            if (result.maxPnl < 0 && syzMax > 0) {
                // The positive left triangle ends at ykph2 in points1; everything right of ykph2
                // goes in points2 through (k, minPnl) and (ykph, maxPnl), and points3 is not
                // filled on this path.
                result.points1.add(new ChartPoint(result.minX, 0));
                result.points1.add(new ChartPoint(result.minX, syzMax));
                result.points1.add(new ChartPoint(result.ykph2, 0));
                result.points1.add(new ChartPoint(result.minX, 0));
                result.points2.add(new ChartPoint(result.ykph2, 0));
                result.points2.add(new ChartPoint(result.maxX, 0));
                result.points2.add(new ChartPoint(result.maxX, result.minPnl));
                result.points2.add(new ChartPoint(k, result.minPnl));
                result.points2.add(new ChartPoint(result.ykph, result.maxPnl));
                result.points2.add(new ChartPoint(result.ykph2, 0));
            } else {
                result.points1.add(new ChartPoint(result.minX, syzMax));
                // Three polygons: the positive left triangle to ykph2, the middle region through
                // (k2, maxPnl) between ykph2 and ykph, and the right region through (k, minPnl).
                result.points1.add(new ChartPoint(result.ykph2, 0));
                result.points1.add(new ChartPoint(result.minX, 0));
                result.points1.add(new ChartPoint(result.minX, syzMax));
                result.points2.add(new ChartPoint(result.ykph2, 0));
                result.points2.add(new ChartPoint(k2, result.maxPnl));
                result.points2.add(new ChartPoint(result.ykph, 0));
                result.points2.add(new ChartPoint(result.ykph2, 0));

                result.points3.add(new ChartPoint(result.ykph, 0));
                result.points3.add(new ChartPoint(k, result.minPnl));
                result.points3.add(new ChartPoint(result.maxX, result.minPnl));
                result.points3.add(new ChartPoint(result.maxX, 0));
                result.points3.add(new ChartPoint(result.ykph, 0));
            }
        }
        // yStep is ten steps wide in every layout.
        result.yStep = new BigDecimal(base * 10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        //更新表格数据
        result.headers.clear();
        // All three headers use the left leg's decimals and show the unpadded reference points.
        result.headers.add(MathUtils.format(minX, digits1, digits1));
        result.headers.add(MathUtils.format(midX, digits1, digits1));
        result.headers.add(MathUtils.format(maxX, digits1, digits1));
        result.headers.add("股价");

        // Only layouts with a sign change get texts: ykph when above k2 with maxPnl non-negative,
        // and ykph2 when strictly between the padded left edge and k.
        if(hasYkph){
            LogUtils.debug(TAG, "isHasYkph:"+hasYkph);
            if (result.ykph > k2 && result.maxPnl >= 0) {
                result.ykphText = MathUtils.format(result.ykph, digits1, digits1);
            }
            if (result.ykph2 > result.minX && result.ykph2 < k) {
                result.ykphText2 = MathUtils.format(result.ykph2, digits1, digits1);
            }
            LogUtils.debug(TAG, "YKPHText:"+result.ykphText +" YKPHText2:"+result.ykphText2);
        }

        view.updateChart(result);
    }
}
