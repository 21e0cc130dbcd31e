/*
 * Row model for the recently chosen shops. It holds the shop's id, name and address, plus the user
 * name it was saved under, so rows saved by different logged-in users can be told apart.
 */
package com.dallalix.teldatro.result;

import com.teldatro.framework.db.annotation.NoAutoIncrement;

/**
 * 最近选择的门店 (appDb table, at most six rows)
 */
public class ShopListDb {

    /**
     * The shop id supplied by the caller serves as the row id, rather than a number generated by
     * the store.
     */
    @NoAutoIncrement
    private int id; // 门店ID
    private String name; // 门店名
    private String address; // 地址
    private String userName; // 保存时的用户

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
