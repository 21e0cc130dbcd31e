/*
 * Wraps one ShopListObj given at construction and replaceable through setData.
 */
package com.dallalix.teldatro.holder;

import com.dallalix.teldatro.result.ShopListObj;

public class ShopListHolder {

    private ShopListObj data;

    public ShopListHolder(ShopListObj data) {
        this.data = data;
    }

    public ShopListObj getData() {
        return data;
    }

    public void setData(ShopListObj data) {
        this.data = data;
    }
}
