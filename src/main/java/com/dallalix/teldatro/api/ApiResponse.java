/*
 * A plain holder filled through its setters; getCode, getData and getResult are aliases that read
 * the same two fields as getStatusCode and getResponseEntity, so a value set once shows up under
 * both names.
 */
package com.dallalix.teldatro.api;

/**
 * ResponseParser 的解析结果：状态码（24577 成功，24578 失败，其余见 ResponseParser）和响应实体
 */
public class ApiResponse<T> {
    private int statusCode;
    private ResponseEntity<T> responseEntity;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public ResponseEntity<T> getResponseEntity() {
        return responseEntity;
    }

    public void setResponseEntity(ResponseEntity<T> responseEntity) {
        this.responseEntity = responseEntity;
    }

    // 部分界面使用的同义读取方法
    public int getCode() {
        return statusCode;
    }

    public ResponseEntity<T> getData() {
        return responseEntity;
    }

    public ResponseEntity<T> getResult() {
        return responseEntity;
    }
}
