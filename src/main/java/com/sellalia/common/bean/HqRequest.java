/*
 * A start index and a count, both shorts, that RequestSender copies into the request's start and
 * count keys.
 */
package com.sellalia.common.bean;

/**
 * 行情请求的分页参数
 */
public class HqRequest {
	public short startIndex;
	public short count;
}
