/*
 * Wraps one page of results. It holds the count across all pages and the items of this page.
 */
package com.dallalix.teldatro.gson;

import java.util.List;

/**
 * 分页列表的 data 结构：{"total": N, "data": [...]}
 */
public class BaseNetListData<T> {
    // 总条数（不是本页条数）
    private int total;
    /**
     * Its size can be smaller than total, e.g. total 45 with a page of 20 items.
     */
    private List<T> data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
