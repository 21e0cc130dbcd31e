/*
 * The same list shape as BaseFlowDetailEntity, but data is a FlowData object rather than text, so
 * the server's data must be a JSON object.
 */
package com.dallalix.teldatro.gson;

import com.dallalix.teldatro.model.FlowData;

import java.util.List;

/**
 * 客流总览的 data 结构：{"data": {汇总}, "list": [各时段数据]}
 */
public class BaseFlowListEntity<T> {
    private FlowData data;
    private List<T> list;

    public FlowData getData() {
        return data;
    }

    public void setData(FlowData data) {
        this.data = data;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
