/*
 * A main page with a two-tab notice list. initData starts ImportantNoticeService. Every onResume
 * reloads the list through switchTab, which recolours the tab labels and fills the one adapter
 * from NoticeManager: reminders for tab 0, holding notices for tab 1. Coming back after a trade
 * timeout clears both timeout flags and forces tab 0.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.adapter.CommonAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.NoticeItem;
import com.sellalia.common.constant.NoticeManager;
import com.sellalia.common.service.ImportantNoticeService;
import com.ztsinhouse.optionsimulate.R;

/**
 * 主页面：tab0 市场提醒，tab1 持仓提醒
 */
public class QLMainActivity extends BaseActivity {
	private TextView marketTab;
	private TextView holdingTab;
	private CommonAdapter<NoticeItem> adapter;
	/**
	 * Remembered so that onResume reloads the tab the user last chose.
	 */
	public int currentTab = 0;

	@Override
	protected void initParams() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		startService(new Intent(this, ImportantNoticeService.class));
	}

	@Override
	protected void initView() {
		setContentView(R.layout.ql_activity_main);
		marketTab = (TextView) findViewById(R.id.tv_tab_market);
		holdingTab = (TextView) findViewById(R.id.tv_tab_holding);
		adapter = new CommonAdapter<NoticeItem>(this, R.layout.ql_item_notice) {
			@Override
			protected void convert(ViewHolder holder, NoticeItem item) {
				TextView textView = (TextView) holder.getView(R.id.tv_notice_text);
				textView.setText(item.text);
				textView.getPaint().setFakeBoldText(item.isTitle);
				// Rows are reused, so the style is set for both cases; background 0 is transparent
				// for content rows.
				textView.setBackgroundColor(item.isTitle ? getResources().getColor(R.color.ql_title_bg) : 0);
				textView.setTextColor(getResources().getColor(!item.isTitle && item.highlight
						? R.color.ql_price_up : R.color.ql_text_normal));
			}
		};
		((ListView) findViewById(R.id.lv_notice)).setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		marketTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(0);
			}
		});
		holdingTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(1);
			}
		});
	}

	/** 列表在onResume中刷新 */
	@Override
	protected void loadData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 交易超时或在其他地方登录后回到主页面时显示tab0，否则刷新当前tab
		if (app.IsQQTimeOut || app.IsGPTimeOut) {
			// The flags are cleared before switching, so the forced return to tab 0 happens only
			// once per timeout.
			app.IsQQTimeOut = false;
			app.IsGPTimeOut = false;
			switchTab(0);
		} else {
			switchTab(currentTab);
		}
	}

	/** 主页面不处理服务器消息，公共处理在BaseActivity中 */
	@Override
	protected void dispatchMessage(Message msg) {
	}

	/**
	 * Any index other than 0 loads holding notices; an index other than 0 or 1 also highlights
	 * neither label.
	 */
	public void switchTab(int index) {
		currentTab = index;
		marketTab.setTextColor(getResources().getColor(index == 0 ? R.color.ql_tab_selected : R.color.ql_tab_normal));
		holdingTab.setTextColor(getResources().getColor(index == 1 ? R.color.ql_tab_selected : R.color.ql_tab_normal));
		NoticeManager noticeManager = NoticeManager.getInstance(this);
		// Tab 1 is rebuilt with the current app.isTradeLogin on each call, so it follows login
		// changes on the next resume or tab tap.
		adapter.setData(index == 0 ? noticeManager.getReminders() : noticeManager.buildHoldingNotices(app.isTradeLogin));
	}
}
