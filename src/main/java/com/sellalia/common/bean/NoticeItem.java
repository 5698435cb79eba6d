/*
 * One row of the main page list. QLMainActivity makes titles bold and uses the up colour only for
 * highlighted rows that are not titles.
 */
package com.sellalia.common.bean;

/**
 * 提醒列表的一行：标题或内容
 */
public class NoticeItem {
	public boolean isTitle;
	public String text;
	public boolean highlight; // 认购（购）合约以涨色显示

	public NoticeItem(boolean isTitle, String text, boolean highlight) {
		this.isTitle = isTitle;
		this.text = text;
		this.highlight = highlight;
	}
}
