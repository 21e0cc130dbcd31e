/*
 * Wraps a boolean outcome under the key data.
 */
package com.dallalix.teldatro.gson;

/**
 * 操作结果的 data 结构：{"data": true|false}
 */
public class BaseOperateEntity {
    /**
     * Reads false when the JSON omits it.
     */
    private boolean data;

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
