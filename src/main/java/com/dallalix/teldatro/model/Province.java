/*
 * Forms a tree of named regions, where each node has a text and a list of child nodes of the same
 * type.
 */
package com.dallalix.teldatro.model;

import java.util.List;

/**
 * 省市区 (city_list_server.json; children nest the same way)
 */
public class Province {

    private String text; // 名称
    /**
     * May be null; the type allows nesting to any depth.
     */
    private List<Province> children; // 下级

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Province> getChildren() {
        return children;
    }

    public void setChildren(List<Province> children) {
        this.children = children;
    }
}
