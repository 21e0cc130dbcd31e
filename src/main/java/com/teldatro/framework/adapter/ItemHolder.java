package com.teldatro.framework.adapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 列表的一行：createView 创建行视图（一行只调用一次），bindData 把某个位置的数据填进去。
 * 子类实现 bindData 或 bind 其中之一。
 */
public abstract class ItemHolder<T> {

	public abstract View createView(LayoutInflater layoutInflater);

	public void bindData(int position, T data) {
		bind(position, data);
	}

	public void bind(int position, T data) {
	}
}
