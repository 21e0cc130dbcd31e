/*
 * Pairs a device preset number with its name through plain accessors; the number is 0 until set.
 */
package com.dallalix.teldatro.model;

/**
 * 设备预置位
 */
public class PresettingInfo {

    private int id; // 预置位号
    private String name; // 预置位名

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
