/*
 * Login fields for a trading account. QlNet.sendLogin turns the whole object into the "login" JSON
 * member with Gson, which by default uses these field names as keys.
 */
package com.sellalia.common.bean;

/**
 * 交易登录请求
 */
public class LoginRequest {
	public String customerId;
	public int loginType; // 6: 期权 0: 股票
	public int market;
	public String account;
	public String password;
	public String phone;
	public String hardwareInfo;
	public String deviceId;
	public String imei;
	public String version;
	public String branchCode;
	public String deviceInfo;
	public int verifyType;
	public String verifyCode;
	public String fileVersion;
}
