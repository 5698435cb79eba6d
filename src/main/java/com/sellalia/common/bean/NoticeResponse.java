/*
 * QlNet fills this with Gson from the whole reply when fn is 29 and the reply has no error.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 29号接口（重要通告）的应答
 */
public class NoticeResponse {
	public int count;
	public List<StockInfo> items = new ArrayList<StockInfo>();
}
