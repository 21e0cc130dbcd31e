/*
 * One checklist result in outgoing form. It points to a DbViewShop by id and carries the result
 * text, a state and one remark string, in place of DbViewShop's list of remarks.
 */
package com.dallalix.teldatro.model;

/**
 * 检查项评价, sent as JSON with the scene results
 */
public class Evaluations {

    private int dbViewShopId; // 检查项ID
    /**
     * Uses the same text codes as DbViewShop.count, so the value can be copied across without
     * conversion.
     */
    private String count; // 结果 1合格 0不合格 -1不适用
    private int state;
    /**
     * A single string, so several remarks have to be combined into one before sending.
     */
    private String remark; // 备注

    public int getDbViewShopId() {
        return dbViewShopId;
    }

    public void setDbViewShopId(int dbViewShopId) {
        this.dbViewShopId = dbViewShopId;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
