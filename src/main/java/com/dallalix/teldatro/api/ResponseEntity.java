/*
 * Carries one response body in whichever field the parser filled: data for a single object, list
 * plus totalCount for a page of results, message for a failure. Fields left unset stay null, or 0
 * for totalCount, so callers must read the field that matches the kind of response.
 */
package com.dallalix.teldatro.api;

import java.util.List;

/**
 * 响应实体：成功时的实体或列表及总数，失败时的提示信息
 */
public class ResponseEntity<T> {
    private T data;
    private List<T> list;
    private int totalCount;
    private String message;

    public T getData() {
        return data;
    }

    public void setSuccessEntity(T data) {
        this.data = data;
    }

    public List<T> getList() {
        return list;
    }

    public void setSuccessList(List<T> list) {
        this.list = list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getMessage() {
        return message;
    }

    public void setFailureMsg(String message) {
        this.message = message;
    }

    // 部分界面使用的同义读取方法
    public T getEntity() {
        return data;
    }

    public T getObject() {
        return data;
    }

    /**
     * Every list-named reader returns the same list, so getDevices and getPresetsList do not
     * filter by type.
     */
    public List<T> getDataList() {
        return list;
    }

    public List<T> getRecords() {
        return list;
    }

    public List<T> getPresetsList() {
        return list;
    }

    public List<T> getDevices() {
        return list;
    }

    public int getTotal() {
        return totalCount;
    }

    public String getErrorMessage() {
        return message;
    }
}
