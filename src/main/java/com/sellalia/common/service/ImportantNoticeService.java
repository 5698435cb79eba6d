/*
 * Runs a background fetch of important notices for the product codes listed in the trade ini file.
 * onCreate collects the codes once, so it must run before onStart, which needs app and
 * noticeCodes. Each start with a non-null intent restores the menu list from its cached JSON if
 * that list is empty, starts the NoticeManager worker and, from 9:30 on, asks for the first page.
 * Replies come back through the handler, which appends each page to NoticeManager and requests the
 * next page at the running totalCount until a short page ends the run. A connection failure or
 * timeout restarts the worker and the paging from zero.
 */
package com.sellalia.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.sellalia.common.protocol.QlNet;
import com.sellalia.common.protocol.RequestSender;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.HqRequest;
import com.sellalia.common.bean.NoticeResponse;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.constant.NoticeManager;
import com.sellalia.utils.IniFile;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 重要通告的定时器处理类
 *
 */
public class ImportantNoticeService extends Service {

	private String TAG = "ImportantNoticeService";

	private QlMobileApp app;

	private NoticeManager noticeManager;

	private int totalCount = 0; // 已返回的通告总数，作为下次请求的起始位置

	private int lastCount; // 上一条返回数据包的个数

	private final int pageSize = 10; // 每次只取10条，返回满一页时需再发一次29接口请求

	private List<Integer> noticeCodes; // 重要通告的商品代码

	private boolean hasMore = false; // 是否还有更多数据

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.info(TAG, "onCreate");
		app = QlMobileApp.getInstance();
		// 得到所有重要通告的商品代码
		noticeCodes = new ArrayList<Integer>();
		IniFile iniFile = app.getTradMIniFile();
		// Section entries are read as c1 to cn; with cn missing or 0 the code list stays empty.
		// Each row is comma-separated, and its second field must parse as an int.
		int count = iniFile.readInt("opt_重要通告查询", "cn", 0);
		for (int i = 0; i < count; i++) {
			String row = iniFile.readString("opt_重要通告查询", "c" + (i + 1), "");
			String name = StringUtils.getField(row, 1, ',');
			String code = StringUtils.getField(row, 2, ',');
			LogUtils.info(TAG, "opt_重要通告查询:" + name + "//" + code);
			noticeCodes.add(Integer.parseInt(code));
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtils.info(TAG, "onStart");
		if (intent != null) {
			// The cached menu replaces the in-memory one only when the in-memory list is empty and
			// the cache yields a non-empty list; otherwise the current menu is kept.
			if (app.mTMenu.menuItems.size() <= 0) {
				// 从本地缓存读取菜单列表
				TMenu tMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
				if (tMenu != null && tMenu.menuItems.size() > 0) {
					app.mTMenu = tMenu;
				}
			}

			// The handler is attached before the worker starts, and the pending contracts come
			// from the menu as it stands after the cache check.
			noticeManager = NoticeManager.getInstance(this);
			noticeManager.setHandler(handler);
			noticeManager.startWorker();
			noticeManager.setPendingContracts(app.mTMenu.menuItems);

			// 判断是否是开盘时间
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);
			// Minutes since midnight, e.g. 9:30 gives 570; the upper bound 1440 is never reached,
			// so requests go out from 9:30 to 23:59.
			int time = hour * 60 + min;
			if (time >= 9 * 60 + 30 && time <= 24 * 60) {
				LogUtils.info(TAG, "在9:30到00:00之间");
				// 请求重要公告
				requestNotices(0);
			} else {
				LogUtils.info(TAG, "在9:30之后");
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
			switch (msg.what) {
				case -100: // 连接失败
					LogUtils.error(TAG, "连接失败:msg.what:" + msg.what + " msg.arg1:" + msg.arg1 + "出错信息:" + msg.obj);
					if (noticeManager != null) {
						noticeManager.stopLoop();
						noticeManager.startWorker();
						requestNotices(0);
					}
					break;
				case 102: // 返回超时
					LogUtils.error(TAG, "返回结果出错，超时:msg.what:" + msg.what + " msg.arg1:" + msg.arg1 + "出错信息:" + msg.obj);
					if (noticeManager != null) {
						noticeManager.stopLoop();
						noticeManager.startWorker();
						requestNotices(0);
					}
					break;
				case 100: // 接收成功
					// Paging example with pageSize 10: a first reply of 10 items sets totalCount
					// to 10 and requests from 10; a second reply of 4 sets it to 14, marks the
					// batch as the last one, and stops the worker one second later through message
					// 1001.
					if (msg.arg1 == QlNet.FUNC_NOTICE && msg.obj instanceof NoticeResponse) {
						NoticeResponse response = (NoticeResponse) msg.obj;
						List<StockInfo> result = response.items;
						lastCount = response.count;
						totalCount += lastCount;
						LogUtils.debug("29接口返回数据包的个数------>" + lastCount);
						hasMore = lastCount == pageSize;
						noticeManager.addImportantNotices(result, !hasMore);
						if (hasMore) {
							requestNotices(totalCount);
						} else {
							handler.sendEmptyMessageDelayed(1001, 1000);
						}
					}
					break;
				case 1001: {
					// 停止定时器
					noticeManager.stopWorker();
					break;
				}
				case 1000:
					stopSelf();
					break;
			}
		}

	};

	/**
	 * Points the quote connection's replies at this service's handler before sending, so every
	 * page arrives in handleMessage.
	 */
	public void requestNotices(int start) {
		app.mHqNet.setHandler(handler);
		// A request from 0 starts the count again, after a failure or a new start as well.
		totalCount = start;
		HqRequest request = new HqRequest();
		// Both fields are narrowed to short, so a start beyond 32767 wraps to a negative index.
		request.startIndex = (short) start;
		request.count = (short) pageSize;
		RequestSender.send(app.mHqNet, request, noticeCodes);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.info(TAG, "onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
