/*
 * Describes one shop tag by its id, the id of the enterprise that owns it, and the tag name.
 */
package com.dallalix.teldatro.model;

/**
 * 门店标签
 */
public class ShopCategory {

    private int id;
    private int enterpriseId;
    private String tagName; // 标签名

    /**
     * The empty constructor leaves both ids at 0 and the name null, for callers that fill the
     * fields through setters. The other constructor sets all three at once.
     */
    public ShopCategory() {
    }

    public ShopCategory(int id, int enterpriseId, String tagName) {
        this.id = id;
        this.enterpriseId = enterpriseId;
        this.tagName = tagName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
