package com.dallalix.teldatro.model;

/**
 * 城市 (the city filter; id -1 is the whole country)
 */
public class City {

    private int id;
    private String text; // 显示名

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
