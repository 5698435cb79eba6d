/*
 * A plain holder with only the code of a held contract.
 */
package com.sellalia.common.bean;

/**
 * 持仓信息
 */
public class HoldingInfo {
	public String contractCode;
}
