/*
 * Base screen for the app: it runs subclass setup hooks in a fixed order, routes network replies
 * through a shared handler that closes progress, shows errors and starts reconnects, then passes
 * each message on to the subclass. Lifecycle and screen-off events stamp the time the app went to
 * the background. When the screen is resumed, checkTimeout uses those stamps to choose among
 * nothing, a reconnect or a full logout. Two connections, QQ and GP, follow the same pattern
 * through shared flags on QlMobileApp. The result of each reconnect comes back through the
 * GpCallback and QqCallback methods.
 */
package com.sellalia.common.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.List;

import cn.feng.skin.manager.base.SkinBaseFragmentActivity;

import com.sellalia.common.app.EventMessage;
import com.sellalia.common.app.GpCallback;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.QqCallback;
import com.sellalia.common.constant.GpReconnectManager;
import com.sellalia.common.constant.NetWorkBroadcastReceiver;
import com.sellalia.common.constant.QqReconnectManager;
import com.sellalia.common.protocol.QlNet;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.utils.ActivityHandler;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.IniFile;
import com.sellalia.utils.LoadingDialog;
import com.sellalia.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 说明:所有activity的基类
 *
 */
public abstract class BaseActivity extends SkinBaseFragmentActivity implements GpCallback, QqCallback {
	/**
	 * Log tag shared by the handler's debug trace.
	 */
	private static final String TAG = BaseActivity.class.getSimpleName();
	protected QlMobileApp app;
	protected Context context;

	/** 是否处于resumed状态 */
	public boolean isResumed;
	/**
	 * Built in initFields; subclasses hand it to network calls, and replies arrive in
	 * handleMessage.
	 */
	public ActivityHandler handler;
	public DialogUtils dialog;
	public LoadingDialog loadingDialog;
	/** 当前activity实例 */
	protected FragmentActivity activity;
	protected IniFile iniFile;

	/**
	 * Pixel size of the default display, filled in at the end of initFields.
	 */
	protected int screenWidth;
	protected int screenHeight;

	/** 为true时不弹出错误对话框 */
	protected boolean isSubHandError = false;

	/**
	 * initFields runs before every subclass hook, so app, iniFile, handler and the screen size are
	 * ready by the time initParams, initData, initView, initListeners and loadData run, in that
	 * order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFields();
		initParams();
		initData(savedInstanceState);
		initView();
		initListeners();
		loadData();
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(EventMessage msg) {
	}

	/**
	 * The process is ended when the app holds no connect address. A missing quote connection is
	 * rebuilt from the saved "addr_hq" before any subclass code uses it.
	 */
	private void initFields() {
		app = QlMobileApp.getInstance();
		iniFile = app.getMIniFile();
		context = getApplicationContext();
		activity = this;
		if(app.mConnectAddress == null){
			//初始化数据为空时杀死进程
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		// 行情连接未初始化时，读取配置重新初始化
		if (app.mHqNet == null) {
			app.initHqNet(app.spUtils.getString("addr_hq"));
		}

		// Only ACTION_SCREEN_OFF leads to any work in networkReceiver. The receiver is
		// unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.test.receive.data");
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(networkReceiver, intentFilter);

		handler = new ActivityHandler(this){
			@Override
			public void handleMessage(Message msg) {
				LogUtils.debug(TAG, "what:" + msg.what + " arg2:" + msg.arg2 + " arg1:" + msg.arg1 + " isSubHandError:" + isSubHandError);
				switch (msg.what) {
					// 关闭进度条并弹出错误对话框
					case -100:
						dismissProgress();
						if(msg.obj instanceof String && !isSubHandError){
							showErrorDialog((String)msg.obj);
						}
						break;
					// 关闭进度条并弹出错误对话框（部分错误信息除外）
					case 102:
						// A login reply skips this case entirely, including dismissing progress. arg1
						// == 112 closes progress but shows no dialog.
						if (msg.arg1 != QlNet.FUNC_LOGIN) {
							dismissProgress();
							if(msg.obj instanceof String && !isSubHandError
									&& !((String)msg.obj).contains("不支持的功能号:[146,254]")
									&& !((String)msg.obj).contains("结果集没有记录")
									&& !((String)msg.obj).contains(QlNet.TIMEOUT_TEXT)){
								if(msg.arg1 != 112)showErrorDialog((String)msg.obj);
							}
						}
						break;
					// Code 204 drops the QQ login. A background app returns at once, which skips
					// the trailing dismissProgress and dispatchMessage, so the subclass never sees
					// this message.
					case 204:
                        if (app.isTradeLogin) {
                            app.isTradeLogin = false;
							if (app.IsBackground) {
								return;
							}
							disconnectQq(BaseActivity.this);
                        }
						break;
					// Same pattern as 204, for the GP login.
					case 205:
						if (app.isGpLogin) {
							app.isGpLogin = false;
							if (app.IsBackground) {
								return;
							}
							disconnectGp(BaseActivity.this);
						}
						break;
					default:
						break;
				}

				// arg1不是0或1时关闭进度条
				if (msg.arg1 != QlNet.FUNC_HANDSHAKE && msg.arg1 != QlNet.FUNC_LOGIN) {
					dismissProgress();
				}

				// Every message that does not return early above still reaches the subclass,
				// errors included.
				BaseActivity.this.dispatchMessage(msg);
			}
		};
		initScreenSize();
	}

	/**
	 * 获取屏幕宽高
	 */
	private void initScreenSize() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		screenHeight = metric.heightPixels; // 屏幕高度（像素）
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// A zero address count is also treated as an uninitialised quote connection.
		if (app.mHqNet == null || app.mAddrNum_hq == 0) {
			app.initHqNet(app.spUtils.getString("addr_hq"));
		}
		app.IsBackground = false;
		isResumed = true;
		checkTimeout();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}

	/**
	 * Timestamps are stamped only when no process of this package is in the foreground, so moving
	 * between the app's own screens doesn't start the timer. This overwrites any earlier
	 * screen-off stamp.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (isAppInBackground(context)) {
			if (app.isTradeLogin) {
				app.IsBackground = true;
				app.lastTimeQQ = System.currentTimeMillis();
			}
			if (app.isGpLogin) {
				app.IsBackground = true;
				app.lastTimeGP = System.currentTimeMillis();
			}
		}
	}

	/**
	 * 判断app是否在后台
	 *
	 * @param context
	 * @return
	 */
	public boolean isAppInBackground(Context context) {
		// Looks for the process whose name equals the package name and reports background when its
		// importance is anything but foreground. When no such process is listed, it returns false.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfos) {
			if (appProcess.processName.equals(context.getPackageName())) {
				return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkReceiver);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * 通用Toast
	 *
	 */
	protected void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Any dialog already showing is replaced, so at most one is visible per activity. Both buttons
	 * dismiss whatever the dialog field holds when they are clicked. Exceptions from building or
	 * showing the dialog are logged and not rethrown.
	 */
	public void showDialog(String text, String title, boolean double_select) {
		try {
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog.dismiss();
				dialog = null;
			}
			dialog = new DialogUtils(activity, text, title, null, double_select);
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
			LogUtils.error("BaseActivity--->DialogShow:" + es.toString());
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
		// Replaces a dialog that is showing. A dialog that exists but is hidden is overwritten
		// without cancel.
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.cancel();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = new LoadingDialog(activity, str);
		loadingDialog.show();
	}

	public void dismissProgress(){
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * 检查是否有超时
	 */
	public void checkTimeout() {
        // Elapsed time is checked against two limits. With ProgressTimeQQ "5", the first limit is
        // 5*60*1000 = 300000 ms. At 6 minutes the login is dropped and the main screen is shown;
        // at 45 s only a reconnect runs; under 30 s nothing happens. ProgressTimeQQ must parse as
        // a long.
        if (app.lastTimeQQ != 0) {
            Long time = System.currentTimeMillis() - app.lastTimeQQ;
			if (time >= Long.parseLong(app.ProgressTimeQQ) * 60 * 1000) {
				app.isTradeLogin = false;
				app.mTradeqqNet.disconnect();
				app.isQQDisconnect = false;
				//当前activity是主界面时，直接返回tab0
				if(this instanceof QLMainActivity) {
					((QLMainActivity) this).switchTab(0);
				}else{
					app.IsQQTimeOut = true;
					startActivity(new Intent(this, QLMainActivity.class));
				}
			} else if (time >= 30 * 1000L) {
                app.isTradeLogin = false;
                disconnectQq(this);
            }
            // The stamp is cleared in every case, so each background period is judged once.
            app.lastTimeQQ = 0;
        }
        // Same two limits for GP, using ProgressTimeGP.
        if (app.lastTimeGP != 0) {
            Long time = System.currentTimeMillis() - app.lastTimeGP;
			if (time >= Long.parseLong(app.ProgressTimeGP) * 60 * 1000) {
				app.isGpLogin = false;
				app.mTradegpNet.disconnect();
				app.isGPDisconnect = false;
				//当前activity是主界面时，直接返回tab0
				if(this instanceof QLMainActivity) {
					((QLMainActivity) this).switchTab(0);
				}else{
					app.IsGPTimeOut = true;
					startActivity(new Intent(this, QLMainActivity.class));
				}
			} else if (time >= 30 * 1000L) {
                app.isGpLogin = false;
                disconnectGp(this);
            }
            app.lastTimeGP = 0;
        }
	}

	/**
	 * A screen-off stamps only when no stamp exists yet, so the earliest time the app was left is
	 * kept.
	 */
	public NetWorkBroadcastReceiver networkReceiver = new NetWorkBroadcastReceiver() {
		@Override
		public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent) {
			if (paramAnonymousIntent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				if (app.isTradeLogin && app.lastTimeQQ == 0) {
					app.IsBackground = true;
					app.lastTimeQQ = System.currentTimeMillis();
				}
				if (app.isGpLogin && app.lastTimeGP == 0) {
					app.IsBackground = true;
					app.lastTimeGP = System.currentTimeMillis();
				}
			}
		}
	};
	private QqReconnectManager qqDisconnectHelper;
	private GpReconnectManager gpDisconnectHelper;

	/**
	 * A new manager is built on each call. isGPDisconnect stays true until onGpDisconnectSucceed
	 * or onGpDisconnectFailed clears it.
	 */
	public void disconnectGp(Context context) {
		gpDisconnectHelper = new GpReconnectManager(context);
		gpDisconnectHelper.setCallback(this);
		app.isGPDisconnect = true;
		gpDisconnectHelper.reconnect();
	}

	public void disconnectQq(Context context) {
		qqDisconnectHelper = new QqReconnectManager(context);
		qqDisconnectHelper.setCallback(this);
		app.isQQDisconnect = true;
		qqDisconnectHelper.reconnect();
	}

	protected abstract void initData(Bundle savedInstanceState);
	/**
	 * Gets every handler message that did not return early, after the base handling.
	 */
	protected abstract void dispatchMessage(Message msg);
	protected abstract void initView();
	protected abstract void loadData();
	protected abstract void initListeners();
	protected abstract void initParams();

	/** 点击空白处隐藏键盘 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Success posts a type-3 EventMessage that any registered subscriber can react to; failure
	 * only clears the flag.
	 */
	@Override
	public void onQqDisconnectSucceed() {
		app.isQQDisconnect = false;
		EventMessage message = new EventMessage();
		message.setType(3);
		message.setMessage("DisconnectQQSucceed");
		EventBus.getDefault().post(message);
	}

	@Override
	public void onQqDisconnectFailed() {
		app.isQQDisconnect = false;
	}

	@Override
	public void onGpDisconnectSucceed() {
		app.isGPDisconnect = false;
		EventMessage message = new EventMessage();
		message.setType(3);
		message.setMessage("DisconnectGPSucceed");
		EventBus.getDefault().post(message);
	}

	@Override
	public void onGpDisconnectFailed() {
		app.isGPDisconnect = false;
	}

	@Override
	public Resources getResources() {
		// Resets the configuration to defaults on every call, so settings such as font scale go
		// back to their default before the resources are used.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
}
