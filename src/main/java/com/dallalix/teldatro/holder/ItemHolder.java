/*
 * Carries one mutable int; the constructor always overwrites the field's 0 default.
 */
package com.dallalix.teldatro.holder;

/**
 * 条目传递对象
 */
public class ItemHolder {
    private int item  = 0;

    public ItemHolder(int item){
        this.item = item;
    }

    public int getItem() {
        return item;
    }

    public void setItem(int item) {
        this.item = item;
    }
}
