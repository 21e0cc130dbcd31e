/*
 * A selectable item for filter lists. It holds an id and name plus a checked flag that the list
 * flips through setChecked.
 */
package com.dallalix.teldatro.model;

/**
 * 分类 (popup filters and single-choice lists)
 */
public class Category {

    private int id;
    private String name;
    /**
     * Neither constructor sets it, so every new Category starts unchecked (false).
     */
    private boolean isChecked; // 是否选中

    public Category() {
    }

    /**
     * Used to build entries in code, where no JSON supplies the values.
     */
    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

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

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
