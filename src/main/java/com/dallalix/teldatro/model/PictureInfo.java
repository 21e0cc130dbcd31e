/*
 * Describes one picture by id and address, with links to the device and the shop it belongs to,
 * through plain accessors with no checks.
 */
package com.dallalix.teldatro.model;

/**
 * 图片信息
 */
public class PictureInfo {

    private int id; // 图片ID
    private String picUrl; // 图片地址
    /**
     * Both links start null and nothing ties them together, so a picture may carry either one,
     * both or neither.
     */
    private Device deviceDo; // 所属设备
    private FavorShop departmentDo; // 所属门店

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public Device getDeviceDo() {
        return deviceDo;
    }

    public void setDeviceDo(Device deviceDo) {
        this.deviceDo = deviceDo;
    }

    public FavorShop getDepartmentDo() {
        return departmentDo;
    }

    public void setDepartmentDo(FavorShop departmentDo) {
        this.departmentDo = departmentDo;
    }
}
