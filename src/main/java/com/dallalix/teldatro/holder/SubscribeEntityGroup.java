/*
 * Groups a list of SubscribeEntity2 items under a parentViewShopIds string; both are set in the
 * constructor and each has its own setter.
 */
package com.dallalix.teldatro.holder;

import com.dallalix.teldatro.subscribe.SubscribeEntity2;

import java.util.ArrayList;
import java.util.List;

public class SubscribeEntityGroup {
    private String parentViewShopIds;
    /**
     * The constructor replaces this empty list with the caller's list, so the default only matters
     * if that is never done, and null is kept as passed.
     */
    private List<SubscribeEntity2> entityList = new ArrayList<>();

    public SubscribeEntityGroup(String parentViewShopIds, List<SubscribeEntity2> entityList) {
        this.parentViewShopIds = parentViewShopIds;
        this.entityList = entityList;
    }

    public List<SubscribeEntity2> getEntityList() {
        return entityList;
    }

    public void setEntityList(List<SubscribeEntity2> entityList) {
        this.entityList = entityList;
    }

    public String getParentViewShopIds() {
        return parentViewShopIds;
    }

    public void setParentViewShopIds(String parentViewShopIds) {
        this.parentViewShopIds = parentViewShopIds;
    }

}
