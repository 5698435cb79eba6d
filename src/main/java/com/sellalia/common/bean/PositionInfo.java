/*
 * A plain holder for a held contract's underlying, strike price and option type.
 */
package com.sellalia.common.bean;

/**
 * 持仓合约的标的和行权价
 */
public class PositionInfo {
	public String contractCode;
	public String underlyingCode;
	public double strikePrice;
	public int optionType; // 0: 认购 1: 认沽
}
