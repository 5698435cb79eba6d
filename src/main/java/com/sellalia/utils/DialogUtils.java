/*
 * Builds a dialog without a title bar from a layout and routes both button clicks to one
 * IClickCallBack, which is set after construction.
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sellalia.common.app.IClickCallBack;
import com.ztsinhouse.optionsimulate.R;

/**
 * 提示对话框：标题、内容和确定按钮，double_select时另有取消按钮
 */
public class DialogUtils extends Dialog implements View.OnClickListener {
	private IClickCallBack callBack;

	public DialogUtils(Context context, String text, String title, String okText, boolean double_select) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ql_dialog_common);
		TextView titleView = (TextView) findViewById(R.id.tv_dialog_title);
		// A null or empty title shows the default text.
		titleView.setText(TextUtils.isEmpty(title) ? "提示" : title);
		((TextView) findViewById(R.id.tv_dialog_content)).setText(text);
		findViewById(R.id.btn_dialog_ok).setOnClickListener(this);
		View cancelButton = findViewById(R.id.btn_dialog_cancel);
		// GONE removes the cancel button from the layout; its listener is set either way.
		cancelButton.setVisibility(double_select ? View.VISIBLE : View.GONE);
		cancelButton.setOnClickListener(this);
	}

	public void setonClick(IClickCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_dialog_ok) {
			callBack.onClickOk();
		} else {
			callBack.onClickCancel();
		}
	}
}
