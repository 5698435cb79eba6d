/*
 * A plain holder that pairs a contract code with its exercise date string.
 */
package com.sellalia.common.bean;

/**
 * 行权信息
 */
public class ExerciseInfo {
	public String contractCode;
	public String exerciseDate; // yyyyMMdd
}
