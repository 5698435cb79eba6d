/*
 * Contract for a single-leg chart page: getters supply the inputs, and setChartData returns the
 * result.
 */
package com.sellalia.policy.view;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.policy.profit.ChartData2;

/**
 * 单腿策略图的页面
 */
public interface StockChartView {
	StockInfo getStock();

	int getPrice();

	int getHandNum();

	int getType();

	void setChartData(ChartData2 data);
}
