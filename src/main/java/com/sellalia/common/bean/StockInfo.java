package com.sellalia.common.bean;

/**
 * 证券/合约信息，价格为按decimals位小数放大的整数
 */
public class StockInfo {
	public String name;
	public String code;
	public int buyPrice1; // 买一价
	public int sellPrice1; // 卖一价
	public int lastPrice; // 现价
	public int prevClose; // 昨收价
	public int strikePrice; // 行权价
	public byte decimals; // 价格小数位
	public short unit; // 合约单位
	public int date;
	public int newListingFlag; // 新挂
	public int suspendedFlag; // 停牌
	public int expiryFlag; // 到期
	public int exRightsFlag; // 除权
}
