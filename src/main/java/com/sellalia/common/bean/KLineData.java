/*
 * One bar. KLineView picks its colour from close against open and scales it by high and low.
 */
package com.sellalia.common.bean;

/**
 * 一根K线的数据，价格为按小数位放大的整数
 */
public class KLineData {
	public int date; // yyyyMMdd
	public int open;
	public int high;
	public int low;
	public int close;
	public int preClose;
	public long volume; // 成交量
	public long amount; // 成交金额
	public long openInterest; // 持仓量
}
