/*
 * initView builds a quote table: a header of seven column titles, then one inflated row per
 * contract decoded from the Intent, each column a TextView of fixed width. Every horizontal scroll
 * view, the header's included, goes into scrollViews. syncScroll moves all of them except
 * touchedScrollView to the same offset, so touchedScrollView must be the view being dragged before
 * syncScroll is called.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ColorText;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.view.HScrollViewContract;
import com.sellalia.utils.StringUtils;
import com.ztsinhouse.optionsimulate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 合约报价页面：表头和每个合约一行，各行的横向滚动跟随触摸的那一行。合约以Gson JSON放在Intent的"contracts"中。
 */
public class HybjActivity extends BaseActivity {
	/**
	 * The titles are in the same order as the seven addColumn calls made for each row.
	 */
	private static final String[] COLUMNS = {"最新", "涨跌", "涨幅", "买价", "卖价", "行权价", "昨收"};

	public HScrollViewContract touchedScrollView;
	public final List<HScrollViewContract> scrollViews = new ArrayList<HScrollViewContract>();

	@Override
	protected void initParams() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.ql_activity_hybj);
		// The header's scroll view is added first, so it is synced like the rows.
		scrollViews.add((HScrollViewContract) findViewById(R.id.hsv_header));
		LinearLayout header = (LinearLayout) findViewById(R.id.ll_header);
		for (String column : COLUMNS) {
			addColumn(header, new ColorText(column, getResources().getColor(R.color.ql_text_normal)));
		}
		LinearLayout rows = (LinearLayout) findViewById(R.id.ll_rows);
		// readStocks gives an empty list when the extra is missing, and the page then shows only
		// the header.
		for (StockInfo stock : TxbjActivity.readStocks(getIntent().getStringExtra(TxbjActivity.EXTRA_CONTRACTS))) {
			View row = getLayoutInflater().inflate(R.layout.ql_item_hybj, rows, false);
			((TextView) row.findViewById(R.id.tv_hybj_name)).setText(stock.name);
			LinearLayout columns = (LinearLayout) row.findViewById(R.id.ll_columns);
			// Each column is formatted with this contract's own decimals, passed for both decimal
			// arguments.
			int d = stock.decimals;
			addColumn(columns, StringUtils.getPriceText(this, stock.lastPrice, stock.prevClose, d, d));
			addColumn(columns, StringUtils.getChangeText(this, stock.lastPrice, stock.prevClose, d, d));
			addColumn(columns, StringUtils.getRateText(this, stock.lastPrice, stock.prevClose));
			addColumn(columns, StringUtils.getPriceText(this, stock.buyPrice1, stock.prevClose, d, d));
			addColumn(columns, StringUtils.getPriceText(this, stock.sellPrice1, stock.prevClose, d, d));
			// Strike and previous close pass their own value as the reference, while the price
			// columns above pass prevClose.
			addColumn(columns, StringUtils.getPriceText(this, stock.strikePrice, stock.strikePrice, d, d));
			addColumn(columns, StringUtils.getPriceText(this, stock.prevClose, stock.prevClose, d, d));
			rows.addView(row);
			scrollViews.add((HScrollViewContract) row.findViewById(R.id.hsv_row));
		}
	}

	private void addColumn(LinearLayout parent, ColorText text) {
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setText(text.text);
		textView.setTextColor(text.color);
		// The fixed width from the dimension resource keeps each value column lined up under its
		// header title.
		parent.addView(textView, new LinearLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.ql_hybj_column_width), LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/** 触摸的那一行滚动时，其余各行滚到同一位置 */
	public void syncScroll(int x, int y, int oldX, int oldY) {
		for (HScrollViewContract scrollView : scrollViews) {
			// Skipping the dragged view leaves its position to the user's gesture; y is passed on
			// unchanged.
			if (scrollView != touchedScrollView) {
				scrollView.scrollTo(x, y);
			}
		}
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
