/*
 * Holds one captured picture with its id, address, name, shop name and device.
 */
package com.dallalix.teldatro.model;

import java.io.Serializable;

/**
 * 抓拍图片 (passed to the picture pager as a Serializable list)
 */
public class ShakeCheckEntity implements Serializable {

    /**
     * Fixed at 1 for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    private int id; // 图片ID
    private String url; // 图片地址
    private String name; // 图片名
    private String shopName; // 门店名
    /**
     * Writing this object with Java serialization also writes the device. Device must therefore be
     * Serializable, or writing fails with NotSerializableException whenever this field is
     * non-null.
     */
    private Device device; // 设备

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
