/*
 * Shows three lists side by side (calls, strikes, puts), each backed by a one-line CommonAdapter
 * of strings. fillLists groups contracts by strike in ascending order, so a given row index is the
 * same strike in all three lists. Scroll syncing needs setTouchedListView to name the list being
 * dragged.
 */
package com.sellalia.hq.fragment;

import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sellalia.common.adapter.CommonAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.view.CustomListView;
import com.sellalia.utils.MathUtils;
import com.ztsinhouse.optionsimulate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * T型报价：左列认购、中列行权价、右列认沽，每行一个行权价。触摸的列表带动其余两个滚动。
 */
public class QLMTxbjFragment extends BaseFragment implements AbsListView.OnScrollListener {
	private final List<StockInfo> contracts = new ArrayList<StockInfo>();
	private final List<ListView> listViews = new ArrayList<ListView>();
	/**
	 * Kept in the same order as listViews: 0 calls, 1 strikes, 2 puts, which is the column index
	 * fillLists uses.
	 */
	private final List<CommonAdapter<String>> adapters = new ArrayList<CommonAdapter<String>>();
	private ListView touchedListView;

	@Override
	public int getLayoutId() {
		return R.layout.ql_fragment_txbj;
	}

	@Override
	public void initView() {
		listViews.clear();
		adapters.clear();
		for (int id : new int[]{R.id.lv_txbj_call, R.id.lv_txbj_strike, R.id.lv_txbj_put}) {
			CustomListView listView = (CustomListView) rootView.findViewById(id);
			CommonAdapter<String> adapter = new CommonAdapter<String>(context, R.layout.ql_item_txbj) {
				@Override
				protected void convert(ViewHolder holder, String item) {
					holder.setText(R.id.tv_txbj_text, item);
				}
			};
			listView.setAdapter(adapter);
			listViews.add(listView);
			adapters.add(adapter);
		}
		fillLists();
	}

	@Override
	public void initListeners() {
		for (ListView listView : listViews) {
			listView.setOnScrollListener(this);
		}
	}

	/** T型报价不处理服务器消息，公共处理在BaseFragment中 */
	@Override
	public void dispatchMessage(Message msg) {
	}

	/** 要显示的合约：名称含"购"的为认购，其余为认沽 */
	public void setContracts(List<StockInfo> list) {
		contracts.clear();
		contracts.addAll(list);
		if (rootView != null) {
			// Before the view exists only the list is stored, and initView fills the lists later.
			fillLists();
		}
	}

	private void fillLists() {
		TreeMap<Integer, StockInfo[]> rows = new TreeMap<Integer, StockInfo[]>();
		for (StockInfo contract : contracts) {
			StockInfo[] row = rows.get(contract.strikePrice);
			if (row == null) {
				row = new StockInfo[3];
				rows.put(contract.strikePrice, row);
			}
			// The strike column needs any contract at this strike; the last one seen wins here, as
			// it does for each side.
			row[1] = contract;
			row[contract.name.contains("购") ? 0 : 2] = contract;
		}
		for (int column = 0; column < 3; column++) {
			List<String> texts = new ArrayList<String>();
			for (StockInfo[] row : rows.values()) {
				StockInfo stock = row[column];
				if (column == 1) {
					texts.add(MathUtils.format(stock.strikePrice, stock.decimals, stock.decimals));
				} else {
					// A strike with only a call or only a put shows "--" on the missing side.
					texts.add(stock == null ? "--" : MathUtils.format(stock.lastPrice, stock.decimals, stock.decimals));
				}
			}
			adapters.get(column).setData(texts);
		}
	}

	public void setTouchedListView(ListView listView) {
		touchedListView = listView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view != touchedListView) {
			return;
		}
		View first = view.getChildAt(0);
		// The pixel offset of the first visible row, so followers match partial scrolls and not
		// just whole items; it is 0 while the list has no children.
		int top = first == null ? 0 : first.getTop();
		// onScroll also runs while the lists are laid out: a follower already in place is left alone
		for (ListView listView : listViews) {
			View followerFirst = listView.getChildAt(0);
			boolean inPlace = listView.getFirstVisiblePosition() == firstVisibleItem
					&& followerFirst != null && followerFirst.getTop() == top;
			if (listView != view && !inPlace) {
				// Puts item firstVisibleItem top pixels below the list's top, e.g. 5 with -20
				// leaves row 5 partly hidden, as in the dragged list.
				listView.setSelectionFromTop(firstVisibleItem, top);
			}
		}
	}
}
