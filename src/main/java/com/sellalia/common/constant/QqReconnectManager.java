/*
 * Restores the options trading session, following the same cycle as the stock manager but on the
 * app's options connection and flags. reconnect() resets the connection and installs handler, and
 * the handshake reply triggers a login with saved credentials. A login reply marks the session
 * logged in, stores the time, closes any open prompt and notifies the callback. Failure codes
 * notify the callback and may offer a retry dialog.
 */
package com.sellalia.common.constant;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.QqCallback;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.protocol.QlNet;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DeviceUtils;
import com.sellalia.utils.LogUtils;
import com.ztsinhouse.optionsimulate.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 期权交易重连管理
 * <p>处理重连逻辑</p>
 */
public class QqReconnectManager {
    /**
     * Static and shared by every instance of this class; showDialog and dismissDialog both clear
     * or replace it.
     */
    public static DialogUtils dialog;
    protected QlMobileApp app;
    private Context context;
    /**
     * Optional; each call on it is preceded by a null check.
     */
    private QqCallback callback;
    public void setCallback(QqCallback callback){
        this.callback=callback;
    }
    /**
     * The private handler is created during construction and is bound to the constructing thread's
     * Looper.
     */
    public QqReconnectManager(Context context) {
        this.context = context;
        app = QlMobileApp.getInstance();
    }

    public void reconnect() {
        // 进入期权交易功能时登陆成功
        if (app.isTradeLogin) {
            // Marks the session logged out before the connection is dropped, until handler sees a
            // new login reply.
            app.isTradeLogin = false;
            app.mTradeqqNet.disconnect();
        }

        // Installed before connect or handshake so that their replies are handled here.
        app.mTradeqqNet.setHandler(handler);

        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.connect();
            LogUtils.info("网络重新连接", "146-01");
        } else {
            // A live connection skips straight to the handshake, whose reply leads to login.
            app.mTradeqqNet.handshake("20090514.01");
        }
    }

    /**
     * 自动登录
     */
    public void login(String account,String password) {
        // 设置处理类
        app.mTradeqqNet.setHandler(handler);

        // 登录数据传输
        LoginRequest loginRequest = new LoginRequest();
        // 设置登录参数
        loginRequest.customerId = app.qqAccountInfo.loginInfo.customerId;// 客户ID
        // Login type 6 is fixed for options; the stock manager sends 0.
        loginRequest.loginType = 6;					// 登录类型
        loginRequest.market = 0;					// 市场
        loginRequest.account = account;	// 用户代码
        loginRequest.password = password;	// 用户密码
        loginRequest.phone = app.spUtils.getString("phone");// 用户手机
        loginRequest.hardwareInfo = DeviceUtils.getHardwareInfo();		// 硬件信息
        loginRequest.deviceId = DeviceUtils.getDeviceId(context);// 设备号id
        loginRequest.imei = app.IMEI;
        loginRequest.version = context.getString(R.string.ql_version);
        loginRequest.branchCode = app.yybCode;				// 营业部

        loginRequest.deviceInfo = Build.MODEL + "," + Build.VERSION.RELEASE;

        // A stored verify type of 4 is passed on with its code; anything else becomes type 1 with
        // an empty code.
        if (app.qqAccountInfo.loginInfo.verifyType == 4) {
            loginRequest.verifyType = app.qqAccountInfo.loginInfo.verifyType;
            loginRequest.verifyCode = app.qqAccountInfo.loginInfo.verifyCode;
        } else {
            loginRequest.verifyType = 1;
            loginRequest.verifyCode = "";
        }
        loginRequest.fileVersion = app.fileVersion;	// 版本
        // 发送请求
        app.mTradeqqNet.sendLogin(loginRequest);

    }

    /**
     * Private, unlike the stock manager's handler; reconnect() and login() install it on the
     * connection.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtils.info("期权重新连接", "what=" + msg.what + ",arg1 = " + msg.arg1 + "==" + msg.obj);
            // There is no default branch, so any other what value is logged and otherwise ignored.
            switch (msg.what) {
                case 100:
                    // After the handshake, the saved account id picks the password key; id 88
                    // reads the key ACCOUNT88.
                    if (msg.arg1 == QlNet.FUNC_HANDSHAKE) { //连接成功，使用保存的帐号密码登录
                        String account = app.spUtils.getString("account_qq");// 取出账务号
                        String key = "ACCOUNT" + account;
                        String password=app.spUtils.getString(key);
                        login(account,password);
                    } else if (msg.arg1 == QlNet.FUNC_LOGIN) {// 登录成功
                        app.isTradeLogin = true;
                        saveLoginTime();
                        // Closes a retry prompt left open by an earlier failure once login
                        // succeeds.
                        dismissDialog();
                        if(callback!=null)
                            callback.onQqDisconnectSucceed();
                    }
                    break;
                // Cases 102 and 106 report failure to the callback, then prompt only when obj is a
                // non-empty String.
                case 102:

                    LogUtils.info("MSG_RET_", "MSG_RET_ERROR");
                    if(callback!=null)
                        callback.onQqDisconnectFailed();
                    // A payload X is shown as X,是否重新连接...？, and choosing OK calls reconnect()
                    // again.
                    if (msg.obj instanceof String) {
                        if (!TextUtils.isEmpty((String) msg.obj))
                            showDialog((String) msg.obj + "," + "是否重新连接...？");
                    }
                    break;
                case 106:

                    LogUtils.info("MSG_RET_", "MSG_QQ_TIMEOUT");
                    if(callback!=null)
                        callback.onQqDisconnectFailed();
                    if (msg.obj instanceof String) {
                        if (!TextUtils.isEmpty((String) msg.obj))
                            showDialog((String) msg.obj + "," + "是否重新连接...？");
                    }
                    break;
                case 204://帐号已在其他地方登录
                    if(callback!=null)
                        callback.onQqDisconnectFailed();
                    // When in the background, the flag and connection are left as they are after
                    // the callback fires.
                    if (app.IsBackground)// 处于后台时 直接退出
                        return;
                    app.isTradeLogin = false;
                    app.mTradeqqNet.disconnect();
                    // An empty name from getTopActivityName means no redirection at all.
                    if (getTopActivityName() != null && getTopActivityName().length() > 0) {
                        // 在首页的话 切换页面
                        if (getTopActivityName().equals(QLMainActivity.class.getName())) {
                            if (context instanceof QLMainActivity)
                                ((QLMainActivity) context).switchTab(0);
                        } else {
                            // Leaving another screen sets the options timeout flag before the main
                            // activity is started.
                            app.IsQQTimeOut = true;
                            Intent intent = new Intent(context, QLMainActivity.class);
                            context.startActivity(intent);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 显示重连提示对话框
     *
     * @param content
     */
    private void showDialog(String content) {
        try {
            // Replaces any prompt still showing, so only one retry dialog is visible.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(context, content, "",null,true);

            dialog.show();
            // The OK listener reads the static field when clicked, so it dismisses whichever
            // dialog is current.
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialog.dismiss();
                    reconnect();
                }

                @Override
                public void onClickCancel() {

                }
            });
        } catch (Exception e) {
            // Errors while showing the dialog are only logged, so handleMessage always completes.
            LogUtils.info("DisconnectQQLogin--->DialogShow:" + e.toString());
        }
    }

    /**
     * 用户重连时保存登陆时间
     *
     */
    private void saveLoginTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String time = formatter.format(curDate);
        LogUtils.info("期权         重新连接 登陆成功：获取当前时间：" + time);
        // Kept under an options-specific key, separate from the stock login time.
        app.spUtils.putString("login_time_qq","" + time);

    }

    /**
     * Safe to call with no dialog open, because it only acts when the field is non-null, then
     * clears it.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }
    }

    public String getTopActivityName() {
        String topActivityClassName = "";
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top entry of the most recent task is read; a null entry leaves the result
            // empty.
            ActivityManager.RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
            if (runningTaskInfo != null) {
                ComponentName topActivity = runningTaskInfo.topActivity;
                topActivityClassName = topActivity.getClassName();
            }
        }
        return topActivityClassName;
    }
}
