/*
 * Pairs a picture id with its address in a plain holder with no checks; the id is 0 until set.
 */
package com.dallalix.teldatro.model;

/**
 * 现场图片
 */
public class SnapShotPictures {

    private int id; // 图片ID
    private String picUrl; // 图片地址

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
