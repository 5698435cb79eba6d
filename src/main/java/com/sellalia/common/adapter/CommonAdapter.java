/*
 * Backs a list that uses one row layout. setData copies the given items into the adapter's own
 * list and refreshes the list. getView gets a reused or newly inflated row through ViewHolder,
 * then hands it and the item at that position to the subclass's convert. Item ids are simply the
 * positions.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的通用列表adapter，子类在convert中填充每一项
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context context;
	private final int layoutId;
	/**
	 * A separate list, so later changes to the caller's list only show up after setData is called
	 * again; a null list empties the adapter.
	 */
	private final List<T> data = new ArrayList<T>();

	public CommonAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	/** 复制一份数据后刷新列表 */
	public void setData(List<T> list) {
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	protected abstract void convert(ViewHolder holder, T item);
}
