/*
 * Base fragment for the app's screens: it inflates the subclass layout, registers on EventBus, and
 * when the host is a BaseActivity builds a handler that closes progress, shows filtered errors and
 * starts reconnects through the host before passing each message to the subclass. Progress and
 * error dialogs follow the same replace-then-show pattern as BaseActivity, but the error dialog
 * field is static and so shared by all fragments.
 */
package com.sellalia.common.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.feng.skin.manager.base.SkinBaseFragment;

import com.sellalia.common.app.EventMessage;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.protocol.QlNet;
import com.sellalia.utils.ActivityHandler;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.IniFile;
import com.sellalia.utils.LoadingDialog;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 说明:所有fragment的基类
 *
 */
public abstract class BaseFragment extends SkinBaseFragment {
	private static final String TAG = BaseFragment.class.getSimpleName();
	/**
	 * Stays null when the host activity is not a BaseActivity.
	 */
	protected ActivityHandler handler = null;

	protected QlMobileApp app;
	protected Context context;
	public boolean isResumed;
	protected View rootView;
	protected int screenWidth;
	protected int screenHeight;
	/**
	 * Static, so a dialog opened by one fragment is replaced by the next fragment's showDialog.
	 */
	public static DialogUtils dialog;

	/**是否显示错误信息**/
	protected boolean shouldShowError = true;

	protected IniFile iniFile;

	public LoadingDialog loadingDialog;

	/**
	 * initFields runs first so app, context and handler exist before getLayoutId, initView and
	 * initListeners.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initFields();
		rootView = inflater.inflate(getLayoutId(), container, false);
		initView();
		initListeners();
		return rootView;
	}

	/**
	 * Runs on every onCreateView. The isRegistered check keeps a recreated view from registering
	 * on EventBus twice.
	 */
	private void initFields() {
		shouldShowError = true;
		app = QlMobileApp.getInstance();
		context = getActivity();
		screenWidth = ScreenUtils.getScreenWidth(getActivity());
		screenHeight = ScreenUtils.getScreenHeight(getActivity());

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		if(getActivity() instanceof BaseActivity) {
			handler = new ActivityHandler((BaseActivity) getActivity()) {
				@Override
				public void handleMessage(Message msg) {
					// Returns when the fragment is detached, which also skips dispatchMessage.
					super.handleMessage(msg);
					if (BaseFragment.this.getActivity() == null) {
						return;
					}
					switch (msg.what) {
						// 关闭进度条并弹出错误对话框
						case -100:
							dismissProgress();
							showErrorDialog((String) msg.obj);
							break;
						// 关闭进度条并弹出错误对话框（部分错误信息除外）
						case 102:
							// Progress always closes. The error is shown only for arg1 other than
							// 232 and 26, when shouldShowError is set, for a non-empty String that
							// contains neither the no-records text nor the timeout text.
							dismissProgress();
							if (msg.arg1 != 232 && msg.arg1 != 26) {
								if(shouldShowError){
									if(msg.obj instanceof String){
										String errmsg = (String)msg.obj;
										if (!TextUtils.isEmpty(errmsg)){
											if(!errmsg.contains("结果集没有记录") && !((String) msg.obj).contains(QlNet.TIMEOUT_TEXT)){
												showErrorDialog((String) msg.obj);
											}
										}
									}

								}
							}
							break;
						case 106:
							if (((String) msg.obj).contains(QlNet.TIMEOUT_TEXT)) {
							}
							break;
						case 107:
							if (((String) msg.obj).contains(QlNet.TIMEOUT_TEXT)) {
							}
							break;
						// Reconnect work goes to the host BaseActivity, so its flags and callbacks
						// are used. In the background the method returns before dispatchMessage.
						case 204:
							if (app.isTradeLogin) {
								app.isTradeLogin = false;
								if (app.IsBackground) {
									return;
								}
								((BaseActivity) BaseFragment.this.context).disconnectQq(BaseFragment.this.getActivity());
							}
							break;
						case 205:
							if (app.isGpLogin) {
								app.isGpLogin = false;
								if (app.IsBackground) {
									return;
								}
								((BaseActivity) BaseFragment.this.context).disconnectGp(BaseFragment.this.getActivity());
							}
							break;
						default:
							break;
					}
					BaseFragment.this.dispatchMessage(msg);
				}

			};
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes this fragment's progress dialog before the EventBus registration ends.
		dismissProgress();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(EventMessage msg) {
	}

	/**
	 * 通用Toast
	 *
	 */
	protected void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}


	public void showDialog(String text, String title, boolean double_select) {
		try {
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog.dismiss();
				dialog = null;
			}
			// Built on the host activity held in context.
			dialog = new DialogUtils(context, text, title, null, double_select);
			dialog.show();
			dialog.setonClick(new IClickCallBack() {
				@Override
				public void onClickOk() {
					dialog.dismiss();
				}

				@Override
				public void onClickCancel() {
					dialog.dismiss();
				}
			});
		} catch (Exception es) {
			LogUtils.error(TAG, "DialogShow--->" + es.toString());
		}
	}

	/**
	 * 显示错误对话框
	 *
	 */
	public void showErrorDialog(final String errMsg) {
		if (!TextUtils.isEmpty(errMsg)) {
			showDialog(errMsg, "", true);
		}
	}

	/**
	 * 通用progressdialog
	 *
	 */
	public void showProgress(String str) {
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.cancel();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = new LoadingDialog(getActivity(), str);
		loadingDialog.show();
	}

	public void dismissProgress(){
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**分发消息**/
	public abstract void dispatchMessage(Message msg);

	public abstract int getLayoutId();

	public abstract void initView();

	public abstract void initListeners();


}
