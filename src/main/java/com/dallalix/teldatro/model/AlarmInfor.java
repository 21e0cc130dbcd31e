/*
 * Gson model for one alarm record. It holds ids for the alarm, shop, device and picture
 * attachment, plus display texts, a type code and a handled flag, each with a plain getter and
 * setter. Nothing here checks ranges or converts values, so any number or text the server sends is
 * kept as it is.
 */
package com.dallalix.teldatro.model;

/**
 * 报警信息 (getAlarms / getAlarmCategory; the category list reads only id and name)
 */
public class AlarmInfor {

    /**
     * Serves as the list key; the category list reads it together with name.
     */
    private int id; // 报警ID
    private String name; // 报警类型名
    private int depId; // 门店ID
    private String depName; // 门店名
    private int deviceId; // 设备ID
    private String picUrl; // 报警图片
    /**
     * attachId and picUrl are separate fields, and nothing here keeps them in step.
     */
    private int attachId; // 图片ID
    /**
     * Kept as the server's text; no date parsing happens in this class.
     */
    private String createTimeStr; // 报警时间
    /**
     * A plain int, so a code outside the listed values is stored without any error.
     */
    private int alertType; // 报警类型 1离线 2上线 3移动侦测 4通道 5空岗
    private String description; // 报警描述
    /**
     * An int rather than a boolean, so callers compare it with 0 or 1; getIsHandled returns the
     * raw number.
     */
    private int isHandled; // 是否已处理 0未处理 1已处理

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

    public int getDepId() {
        return depId;
    }

    public void setDepId(int depId) {
        this.depId = depId;
    }

    public String getDepName() {
        return depName;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getAttachId() {
        return attachId;
    }

    public void setAttachId(int attachId) {
        this.attachId = attachId;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public int getAlertType() {
        return alertType;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsHandled() {
        return isHandled;
    }

    public void setIsHandled(int isHandled) {
        this.isHandled = isHandled;
    }
}
