/*
 * Holds one shared or favored device entry as plain fields: a display name and description, a
 * category number, a favored flag, and the sharing user and device it points to. There are only
 * getters and setters, and none of them checks its value.
 */
package com.dallalix.teldatro.model;

/**
 * 分享/收藏的设备
 */
public class Parker {

    private int id;
    private String name; // 分享名
    private String description; // 分享描述
    private int category;
    /**
     * This is an int rather than a boolean, so a new object reads as not favored (0) until it is
     * set. Values other than 0 and 1 are not rejected.
     */
    private int hasFavored; // 是否收藏 0否 1是
    private User user; // 分享人
    private Device device; // 设备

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getHasFavored() {
        return hasFavored;
    }

    public void setHasFavored(int hasFavored) {
        this.hasFavored = hasFavored;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
