/*
 * Carries a single total count, which is 0 until set.
 */
package com.dallalix.teldatro.model;

/**
 * 摇一摇初始化
 */
public class ShakeInitData {

    private int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
