/*
 * Two callbacks with no arguments, one for success and one for failure.
 */
package com.sellalia.common.app;

/**
 * 股票交易重连结果回调
 */
public interface GpCallback {
	void onGpDisconnectSucceed();

	void onGpDisconnectFailed();
}
