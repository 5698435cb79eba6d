package com.sellalia.common.bean;

/**
 * 组合保证金（构建组合/转备兑）对话框的数据
 */
public class DepositInfo {
	public String title;
	public String strategyCode; // 策略代码
	public String strategyName; // 策略名称
	public String stockName; // 证券名称
	public int entrustType; // 45: 构建组合
	public StockInfo firstLeg;
	public StockInfo secondLeg; // 单腿时为null
	public String availableQty; // 可报数量
	public String marginCollect; // 每份收取保证金
	public String marginRelease; // 每份释放保证金
}
