/*
 * Describes one app release by a numeric code, a display name, update notes and the address of the
 * install package.
 */
package com.dallalix.teldatro.model;

/**
 * 版本信息
 */
public class Version {

    /**
     * Only this int code can be compared numerically; versionName is free text and nothing here
     * orders it.
     */
    private int versionCode;
    private String versionName;
    private String description; // 更新说明
    private String url; // 安装包地址

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
