/*
 * Wraps one FavorShop passed to the constructor; it can be read but not replaced.
 */
package com.dallalix.teldatro.holder;

import com.dallalix.teldatro.model.FavorShop;

public class FavorShopHolder {
    private FavorShop favorShop;

    public FavorShopHolder(FavorShop favorShop) {
        this.favorShop = favorShop;
    }

    public FavorShop getFavorShop() {
        return favorShop;
    }
}
