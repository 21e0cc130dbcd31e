/*
 * A single picture of a store inspection item, held only by its URL string.
 */
package com.dallalix.teldatro.result.listobj;

/**
 * 巡店检查项图片
 */
public class CruiseShopParentListPic {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
