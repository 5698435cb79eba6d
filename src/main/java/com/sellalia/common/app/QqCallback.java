/*
 * Two callbacks with no arguments, one for success and one for failure.
 */
package com.sellalia.common.app;

/**
 * 期权交易重连结果回调
 */
public interface QqCallback {
	void onQqDisconnectSucceed();

	void onQqDisconnectFailed();
}
