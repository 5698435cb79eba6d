/*
 * Hosts QLMTxbjFragment. initView decodes the contract list from the Intent and gives it to a new
 * fragment before adding the fragment to the container. readStocks also decodes the same extra for
 * HybjActivity and QLPolicyTradeActivity.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.fragment.QLMTxbjFragment;
import com.ztsinhouse.optionsimulate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * T型报价页面，合约以Gson JSON放在Intent的"contracts"中
 */
public class TxbjActivity extends BaseActivity {
	public static final String EXTRA_CONTRACTS = "contracts";

	public QLMTxbjFragment txbjFragment;

	@Override
	protected void initParams() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.ql_activity_txbj);
		txbjFragment = new QLMTxbjFragment();
		txbjFragment.setContracts(readStocks(getIntent().getStringExtra(EXTRA_CONTRACTS)));
		getSupportFragmentManager().beginTransaction().add(R.id.fl_txbj, txbjFragment).commit();
	}

	/** Intent中的合约列表，没有时为空列表 */
	public static List<StockInfo> readStocks(String json) {
		// Gson returns null for a null string, and the next line turns that into an empty list;
		// malformed JSON throws instead.
		List<StockInfo> stocks = new Gson().fromJson(json, new TypeToken<List<StockInfo>>() {
		}.getType());
		return stocks == null ? new ArrayList<StockInfo>() : stocks;
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void loadData() {
	}

	/** 不处理服务器消息，公共处理在BaseActivity中 */
	@Override
	protected void dispatchMessage(Message msg) {
	}
}
