/*
 * Holds the details of one scene: its check items, its pictures, whether it may be acted on, and
 * its state.
 */
package com.dallalix.teldatro.model;

import java.util.List;

/**
 * 巡检现场详情
 */
public class SingleScene {

    private List<DbViewShop> dbViewShops; // 检查项
    /**
     * Both lists start null and are stored and returned by reference.
     */
    private List<SnapShotPictures> pictures; // 现场图片
    /**
     * The accessors are isOperate and setOperate, so the bean property is named operate.
     */
    private boolean isOperate; // 是否可操作
    private int state; // 状态 1已完成

    public List<DbViewShop> getDbViewShops() {
        return dbViewShops;
    }

    public void setDbViewShops(List<DbViewShop> dbViewShops) {
        this.dbViewShops = dbViewShops;
    }

    public List<SnapShotPictures> getPictures() {
        return pictures;
    }

    public void setPictures(List<SnapShotPictures> pictures) {
        this.pictures = pictures;
    }

    public boolean isOperate() {
        return isOperate;
    }

    public void setOperate(boolean operate) {
        isOperate = operate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
