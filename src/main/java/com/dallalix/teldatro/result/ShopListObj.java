package com.dallalix.teldatro.result;

import com.teldatro.framework.db.annotation.NoAutoIncrement;

/**
 * 门店 (getUserShopList / getNearbyShops; cached in appDb, the first row carries the cache date)
 */
public class ShopListObj {

    @NoAutoIncrement
    private int id; // 门店ID
    private String name; // 门店名
    private String address; // 地址
    private String date; // 缓存日期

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
