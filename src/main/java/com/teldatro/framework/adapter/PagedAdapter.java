/*
 * Backs an Android list with a list the adapter owns: callers edit what getList() (or getData,
 * getDataList, getItems) returns, and the adapter reports size and items straight from it. getView
 * creates a holder and row view only when no recycled view is passed in, and stores the holder in
 * the view's tag so a recycled row is only rebound to its new position.
 */
package com.teldatro.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：数据保存在 getList() 返回的列表中，调用方直接增删后再 notifyDataSetChanged()。
 * 每一行由 HolderFactory 创建的 ItemHolder 生成并绑定。
 */
public class PagedAdapter<T> extends BaseAdapter {

	private final List<T> list = new ArrayList<T>();
	private final HolderFactory<T> holderFactory;
	private final LayoutInflater inflater;

	public PagedAdapter(HolderFactory<T> holderFactory, Context context) {
		this.holderFactory = holderFactory;
		this.inflater = LayoutInflater.from(context);
	}

	public List<T> getList() {
		return list;
	}

	public List<T> getData() {
		return getList();
	}

	public List<T> getDataList() {
		return getList();
	}

	public List<T> getItems() {
		return getList();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever items are inserted or removed
		// before it.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder<T> holder;
		if (convertView == null) {
			holder = holderFactory.createHolder();
			convertView = holder.createView(inflater);
			// Without the tag, a recycled row could not find its holder again.
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder<T>) convertView.getTag();
		}
		holder.bindData(position, getItem(position));
		return convertView;
	}
}
