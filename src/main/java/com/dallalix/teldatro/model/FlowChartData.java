/*
 * One point of a traffic chart: a time label and a head count.
 */
package com.dallalix.teldatro.model;

/**
 * 客流图表点
 */
public class FlowChartData {

    private String key; // 时间
    /**
     * A float, so counts above 2^24 lose exactness; for example, 16777217 is stored as 16777216.
     */
    private float value; // 人数

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
