/*
 * Holds one shop preset position as an id, a display name and the address of its standard picture,
 * all settable with no checks.
 */
package com.dallalix.teldatro.model;

/**
 * 门店预置位
 */
public class PresetsData {

    private int id; // 预置位ID
    private String preName; // 预置位名
    /**
     * This is kept as an address string; nothing here loads or validates it.
     */
    private String standardUrl; // 标准图

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPreName() {
        return preName;
    }

    public void setPreName(String preName) {
        this.preName = preName;
    }

    public String getStandardUrl() {
        return standardUrl;
    }

    public void setStandardUrl(String standardUrl) {
        this.standardUrl = standardUrl;
    }
}
