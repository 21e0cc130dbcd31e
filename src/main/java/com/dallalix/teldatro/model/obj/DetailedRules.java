/*
 * Wraps one rule description string, null until set, with plain accessors.
 */
package com.dallalix.teldatro.model.obj;

/**
 * 问题细则
 */
public class DetailedRules {

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
