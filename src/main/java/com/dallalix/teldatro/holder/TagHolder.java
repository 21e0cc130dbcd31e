/*
 * Carries a single tag string, set once in the constructor.
 */
package com.dallalix.teldatro.holder;

public class TagHolder {
    // 标识符
    private String tag;

    public TagHolder(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
