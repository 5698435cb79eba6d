/*
 * Mutable pair; both fields stay public and writable after construction.
 */
package com.sellalia.policy.profit;

/**
 * 策略图上的一点：x为按小数位放大的价格，y为损益值
 */
public class ChartPoint {
	public int x;
	public int y;

	public ChartPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
