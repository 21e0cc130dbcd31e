/*
 * Records one handover on a comment: an operation type, its status, and the name of the user it
 * went to.
 */
package com.dallalix.teldatro.model.obj;

/**
 * 转交信息
 */
public class RemarkObj {

    /**
     * Codes for both ints are not defined here, and each reads 0 until set.
     */
    private int operateType;
    private int operateSatus;
    private String targetUserName; // 转交给

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public int getOperateSatus() {
        return operateSatus;
    }

    public void setOperateSatus(int operateSatus) {
        this.operateSatus = operateSatus;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }
}
