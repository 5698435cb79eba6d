/*
 * Builds the function 29 request as JSON with start, count and a codes array in list order, then
 * hands it to QlNet.request, which sends it on QlNet's sender thread.
 */
package com.sellalia.common.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sellalia.common.bean.HqRequest;

import java.util.List;

/**
 * 行情请求的组包和发送
 */
public class RequestSender {

	/** 29号接口：codes中各商品的重要通告，从startIndex起最多count条 */
	public static void send(QlNet net, HqRequest request, List<Integer> codes) {
		JsonObject json = new JsonObject();
		json.addProperty("fn", QlNet.FUNC_NOTICE);
		json.addProperty("start", request.startIndex);
		json.addProperty("count", request.count);
		JsonArray array = new JsonArray();
		for (Integer code : codes) {
			array.add(code);
		}
		json.add("codes", array);
		net.request(json);
	}
}
