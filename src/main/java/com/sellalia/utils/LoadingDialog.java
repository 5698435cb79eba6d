/*
 * Shows a dialog without a title bar that displays a message.
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ztsinhouse.optionsimulate.R;

/**
 * 进度对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String text) {
		super(context);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ql_dialog_loading);
		((TextView) findViewById(R.id.tv_loading_text)).setText(text);
	}
}
