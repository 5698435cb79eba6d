/*
 * Converts between eight-digit yyyyMMdd values and display text.
 */
package com.sellalia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	/** 20261216 格式化为 2026-12-16 */
	public static String formatDate(int date) {
		// Splits the digits into 4, 2 and the rest; fewer than six digits makes substring throw.
		String text = String.valueOf(date);
		return text.substring(0, 4) + "-" + text.substring(4, 6) + "-" + text.substring(6);
	}

	/** 当前日期，yyyyMMdd */
	public static String getCurrentDate() {
		// Uses the default time zone and builds a new formatter on each call.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
