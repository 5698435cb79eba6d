/*
 * Main-looper Handler that drops every message once its activity has been collected or is
 * finishing.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler，弱引用其activity；activity回收或结束后消息被丢弃
 */
public class ActivityHandler extends Handler {
	private final WeakReference<Activity> activityRef;

	public ActivityHandler(Activity activity) {
		// Bound to the main looper whatever thread constructs it.
		super(Looper.getMainLooper());
		activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public void dispatchMessage(Message msg) {
		// Runnables posted with post also pass through dispatchMessage, so they are dropped
		// silently too.
		Activity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		super.dispatchMessage(msg);
	}
}
