/*
 * Formats large counts in units of 万 or 亿 with half-up rounding.
 */
package com.sellalia.utils;

import java.math.BigDecimal;

/**
 * 数量格式化
 */
public class FormatUtils {

	/** 万以上以"万"、亿以上以"亿"为单位，保留scale位小数；其下显示整数 */
	public static String formatNumber(double value, int scale) {
		// BigDecimal(double) takes the exact binary value. For example, 123456 with scale 2 gives
		// 12.3456, shown as "12.35万", and 1234.5 gives "1235".
		BigDecimal number = new BigDecimal(value);
		if (Math.abs(value) >= 100000000) {
			return number.divide(new BigDecimal(100000000), scale, BigDecimal.ROUND_HALF_UP).toPlainString() + "亿";
		} else if (Math.abs(value) >= 10000) {
			return number.divide(new BigDecimal(10000), scale, BigDecimal.ROUND_HALF_UP).toPlainString() + "万";
		}
		return number.setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
