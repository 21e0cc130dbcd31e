/*
 * Wraps a single object of type T under the key data.
 */
package com.dallalix.teldatro.gson;

/**
 * 单个实体的 data 结构：{"data": {...}}
 */
public class BaseNetEntityData<T> {
    /**
     * Null when the key is missing.
     */
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
