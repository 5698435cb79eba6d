/*
 * Contract between a cost-basis chart page and its calculator: inputs come from the getters, and
 * the result returns through setChartData.
 */
package com.sellalia.policy.view;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.policy.profit.ChartData2;

/**
 * 持有标的（成本价）加一腿期权的策略图页面
 */
public interface CostBasisView {
	/** 成本价文本，为空时不画图 */
	String getCbj();

	StockInfo getStock();

	int getPrice();

	int getHandNum();

	void setChartData(ChartData2 data);
}
