/*
 * Getters supply both legs, their prices, getHandNum and getType. The result is always a
 * ChartData, returned through a setter that depends on the calculator, which tells the page which
 * subset of fields to read.
 */
package com.sellalia.policy.view;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.policy.profit.ChartData;

/**
 * 两腿策略图的页面：提供左右两腿、价格和手数，接收计算结果
 */
public interface ProfitBalanceView {
	StockInfo getLeftStock();

	StockInfo getRightStock();

	int getLeftPrice();

	int getRightPrice();

	int getHandNum();

	int getType();

	/** DualStockChart的结果 */
	void setChartData(ChartData data);

	/** ProfitLossPolicy和ProfitLossPolicyAlt的结果 */
	void updateChart(ChartData data);

	/** ProfitChartPresenter和ProfitBalanceCalculator的结果 */
	void showChart(ChartData data);

	/** ProfitBalancePresenter的结果 */
	void showBalance(ChartData data);
}
