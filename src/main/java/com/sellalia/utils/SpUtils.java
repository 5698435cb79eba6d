/*
 * Stores string settings in one private preferences file.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的配置（SharedPreferences）
 */
public class SpUtils {
	private final SharedPreferences sp;

	public SpUtils(Context context) {
		sp = context.getSharedPreferences("ql_config", Context.MODE_PRIVATE);
	}

	/** 未保存时返回"" */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void putString(String key, String value) {
		// apply updates memory at once and writes to disk in the background.
		sp.edit().putString(key, value).apply();
	}
}
