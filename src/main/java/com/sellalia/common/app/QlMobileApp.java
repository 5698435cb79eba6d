/*
 * An application singleton that is set up in onCreate. It loads two ini files from assets, reads
 * timeouts and server settings, builds the option trade, stock trade and quote QlNet connections,
 * then initialises LitePal and the notice database. Pages share state through getInstance and the
 * public fields: login flags, timestamps, timeout flags and account info. getInstance returns null
 * until onCreate has run.
 */
package com.sellalia.common.app;

import android.app.Application;
import android.text.TextUtils;

import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.constant.NoticeManager;
import com.sellalia.common.protocol.QlNet;
import com.sellalia.utils.DeviceUtils;
import com.sellalia.utils.IniFile;
import com.sellalia.utils.SpUtils;

import org.litepal.LitePal;

import java.io.IOException;

/**
 * 应用：配置（assets中的ini和本地保存的设置）、三个服务器连接和全局状态
 */
public class QlMobileApp extends Application {
	private static QlMobileApp instance;

	/** K线十字线提示是否显示 */
	public static boolean isShow = false;
	/** 当前触摸是否在移动 */
	public static boolean isMove = false;

	private IniFile mIniFile;
	private IniFile mTradIniFile;

	/** 期权交易服务器地址 */
	public String mConnectAddress;
	public QlNet mHqNet;
	/** 行情服务器地址个数 */
	public int mAddrNum_hq;
	public QlNet mTradeqqNet;
	public QlNet mTradegpNet;
	public SpUtils spUtils;

	public boolean IsBackground;
	public boolean isTradeLogin;
	public boolean isGpLogin;
	public long lastTimeQQ;
	public long lastTimeGP;
	/** 后台超时时间（分钟） */
	public String ProgressTimeQQ;
	public String ProgressTimeGP;
	public boolean isQQDisconnect;
	public boolean isGPDisconnect;
	public boolean IsQQTimeOut;
	public boolean IsGPTimeOut;

	public TMenu mTMenu = new TMenu();
	public AccountInfo qqAccountInfo = new AccountInfo();
	public AccountInfo gpAccountInfo = new AccountInfo();
	public String IMEI;
	public String yybCode;
	public String fileVersion;

	public static QlMobileApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		spUtils = new SpUtils(this);
		try {
			mIniFile = new IniFile(getAssets().open("ql_config.ini"));
			mTradIniFile = new IniFile(getAssets().open("ql_trade.ini"));
		} catch (IOException e) {
			// A missing or unreadable config asset stops the app at startup, so later reads never
			// see a null ini.
			throw new IllegalStateException(e);
		}
		// The values stay strings, and "10" is used when the ini has no such key.
		ProgressTimeQQ = mIniFile.readString("timeout", "ProgressTimeQQ", "10");
		ProgressTimeGP = mIniFile.readString("timeout", "ProgressTimeGP", "10");
		yybCode = mIniFile.readString("server", "yybCode", "");
		fileVersion = mIniFile.readString("server", "fileVersion", "");
		IMEI = DeviceUtils.getDeviceId(this);

		mConnectAddress = mIniFile.readString("server", "addr_qq", null);
		// The third argument is the message number that QlNet posts when a reply times out: 106
		// here, 107 for stock trade and 102 for quotes.
		mTradeqqNet = new QlNet("addr_qq", mConnectAddress, 106);
		mTradegpNet = new QlNet("addr_gp", mIniFile.readString("server", "addr_gp", ""), 107);
		initHqNet(spUtils.getString("addr_hq"));

		LitePal.initialize(this);
		NoticeManager.getInstance(this).initDatabase();
	}

	public IniFile getMIniFile() {
		return mIniFile;
	}

	public IniFile getTradMIniFile() {
		return mTradIniFile;
	}

	/** 用给定的行情地址（为空时用配置中的地址）重建行情连接 */
	public void initHqNet(String addr) {
		String addresses = TextUtils.isEmpty(addr) ? mIniFile.readString("server", "addr_hq", "") : addr;
		// Counts the comma-separated entries, e.g. "hostA:80,hostB:81" gives 2; an empty value is
		// counted as 0 without splitting.
		mAddrNum_hq = TextUtils.isEmpty(addresses) ? 0 : addresses.split(",").length;
		// Each call replaces mHqNet with a new object, so code that kept the old reference still
		// talks to the old connection.
		mHqNet = new QlNet("addr_hq", addresses, 102);
	}

	/** 交易账户：登录时用到的客户号和校验方式 */
	public static class AccountInfo {
		/**
		 * Starts with an empty LoginRequest, so loginInfo is never null on a new AccountInfo.
		 */
		public LoginRequest loginInfo = new LoginRequest();
	}
}
