package com.teldatro.framework.adapter;

/**
 * 为 PagedAdapter 的每个新行创建一个 ItemHolder
 */
public interface HolderFactory<T> {

	ItemHolder<T> createHolder();
}
