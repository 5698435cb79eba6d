/*
 * Reads device identity values from Build and the secure settings.
 */
package com.sellalia.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备信息，登录时上报
 */
public class DeviceUtils {

	public static String getHardwareInfo() {
		return Build.MANUFACTURER + "," + Build.HARDWARE;
	}

	public static String getDeviceId(Context context) {
		// ANDROID_ID may be null; that case becomes an empty string.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
