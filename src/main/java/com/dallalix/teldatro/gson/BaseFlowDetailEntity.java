/*
 * A generic wrapper for traffic detail: a summary text and a list of T, where T comes from the
 * type token given to Gson.
 */
package com.dallalix.teldatro.gson;

import java.util.List;

/**
 * 客流明细的 data 结构：{"data": "汇总文字", "list": [明细数据]}
 */
public class BaseFlowDetailEntity<T> {
    private String data;
    /**
     * Null when the JSON omits the list.
     */
    private List<T> list;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
