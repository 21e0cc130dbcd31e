/*
 * One inspection rule with a string id, a description, and a hasChecked flag that stays false
 * until it is set.
 */
package com.dallalix.teldatro.result.listobj;

/**
 * 检查细则
 */
public class ProblemCategoryDetailRulesListObj {

    private String id;
    private String description;
    private boolean hasChecked; // 是否勾选

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The getter is named getHasChecked rather than isHasChecked, so bean tools that need the
     * is-prefix for booleans won't see it.
     */
    public boolean getHasChecked() {
        return hasChecked;
    }

    public void setHasChecked(boolean hasChecked) {
        this.hasChecked = hasChecked;
    }
}
