/*
 * Two callbacks with no arguments, one for the OK button and one for cancel.
 */
package com.sellalia.common.app;

/**
 * 对话框按钮回调
 */
public interface IClickCallBack {
	void onClickOk();

	void onClickCancel();
}
