/*
 * Carries a single id string, set once in the constructor.
 */
package com.dallalix.teldatro.holder;

public class IdHolder {
    // 标识符
    private String id;

    public IdHolder(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
