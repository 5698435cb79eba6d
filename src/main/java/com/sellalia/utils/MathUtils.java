/*
 * Arithmetic on prices stored as integers scaled by a power of ten, done in BigDecimal for exact
 * half-up rounding.
 */
package com.sellalia.utils;

import java.math.BigDecimal;

/**
 * 策略图和保证金计算用到的数值运算。舍入均为四舍五入（BigDecimal.ROUND_HALF_UP），除数为0时结果为0。
 */
public class MathUtils {

	/** a / b，保留scale位小数 */
	public static float divideScaled(double a, double b, int scale) {
		if (b == 0) return 0;
		// new BigDecimal(double) uses the exact binary value, so an input that is not exact in
		// binary may round differently from its decimal text.
		return new BigDecimal(a).divide(new BigDecimal(b), scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/** 放大decimals位的整数还原成数值，保留scale位小数 */
	public static float toFloat(long value, int decimals, int scale) {
		return divideScaled(value, Math.pow(10, decimals), scale);
	}

	/** a / b 四舍五入取整 */
	public static int divideRound(double a, double b) {
		if (b == 0) return 0;
		// Half-up rounds ties away from zero: 7/2 gives 4 and -7/2 gives -4.
		return new BigDecimal(a).divide(new BigDecimal(b), 0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	public static String divideText(int a, int b) {
		return String.valueOf(divideRound(a, b));
	}

	/** 覆盖a需要几个step，不足一个按一个计 */
	public static int stepCount(int a, int step) {
		// Rounds away from zero: 25 with step 10 gives 3, and -25 gives -3; step 0 throws
		// ArithmeticException.
		return new BigDecimal(a).divide(new BigDecimal(step), 0, BigDecimal.ROUND_UP).intValue();
	}

	/** 数值转为整数：按decimals位小数放大 */
	public static int toInt(float value, int decimals) {
		// Float.toString gives the float's shortest decimal text, so 1.15f with 1 decimal gives
		// 11.5 and then 12, not the 11 its binary value would give. intValue keeps only the low 32
		// bits of an out-of-range result.
		return new BigDecimal(Float.toString(value)).movePointRight(decimals).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	/** 放大decimals位的整数格式化为scale位小数的文本，如 (12345, 4, 2) 得 "1.23" */
	public static String format(long value, int decimals, int scale) {
		// Ties round away from zero: (-125, 2, 1) gives "-1.3".
		return new BigDecimal(value).movePointLeft(decimals).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** 两个数值文本之和，保留scale位小数 */
	public static String sum(String a, String b, int scale) {
		return new BigDecimal(a).add(new BigDecimal(b)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static int sumValue(String a, String b) {
		// "1.5" plus "2" is 3.5, which rounds to "4" and parses to 4; non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt(sum(a, b, 0));
	}

	/** 两个数值文本之积，保留scale位小数 */
	public static String multiply(String a, String b, int scale) {
		return new BigDecimal(a).multiply(new BigDecimal(b)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
