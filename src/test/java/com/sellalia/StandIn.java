package com.sellalia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.constant.NoticeManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Test helper: the stand-in server on a free loopback port, with the app's address settings pointed at it. */
public class StandIn {

	public static StandInServer start() throws IOException {
		StandInServer server = StandInServer.start(0);
		QlMobileApp app = QlMobileApp.getInstance();
		String address = "127.0.0.1:" + server.getPort();
		app.spUtils.putString("addr_hq", address);
		app.spUtils.putString("addr_qq", address);
		app.spUtils.putString("addr_gp", address);
		app.initHqNet(app.spUtils.getString("addr_hq"));
		return server;
	}

	/** Runs the main looper until the condition holds, failing after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached in 10 s");
	}

	/** A NoticeManager for this test's app: the singleton keeps the first context it was given. */
	public static NoticeManager freshNoticeManager() throws Exception {
		Field instance = NoticeManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return NoticeManager.getInstance(QlMobileApp.getInstance());
	}

	/** The device's task list as getRunningTasks reports it: the given activity on top. */
	public static void setTopActivity(Context context, Class<?> activityClass) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, activityClass);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}
}
