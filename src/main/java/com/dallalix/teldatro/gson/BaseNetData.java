/*
 * The outer envelope of each response; T is the inner type chosen by the caller's Gson type token,
 * e.g. BaseNetData<BaseNetListData<Category>>.
 */
package com.dallalix.teldatro.gson;

/**
 * 接口返回的外层结构：{"result": "ok", "data": ...}
 */
public class BaseNetData<T> {
    // 结果码，"ok" 表示成功
    private String result;
    /**
     * Null when the JSON has no data.
     */
    private T data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
