/*
 * Counts for one inspection task's result: scenes created, checked and unchecked, and checklist
 * items in total, passed, failed and not applicable. All are plain ints with getters and setters.
 * Nothing here derives one count from another or checks them against each other, so checkCount
 * plus unCheckCount is not forced to equal count.
 */
package com.dallalix.teldatro.model;

/**
 * 巡检结果统计
 */
public class CheckCenterOperateResultData {

    private String recordName; // 任务名
    private int count; // 创建现场
    /**
     * Reads 0 when the JSON omits it. An int division by it then throws ArithmeticException, e.g.
     * itemOkCount * 100 / itemAllCount.
     */
    private int itemAllCount; // 检查项总数
    private int checkCount; // 已检查现场
    private int itemOkCount; // 合格数量
    private int unCheckCount; // 未检查现场
    private int itemNoApplyCount; // 不适用数量
    /**
     * The ok, unok and no-apply counts are stored apart from itemAllCount, so their sum is
     * whatever the server sent.
     */
    private int itemUnokCount; // 不合格数量

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getItemAllCount() {
        return itemAllCount;
    }

    public void setItemAllCount(int itemAllCount) {
        this.itemAllCount = itemAllCount;
    }

    public int getCheckCount() {
        return checkCount;
    }

    public void setCheckCount(int checkCount) {
        this.checkCount = checkCount;
    }

    public int getItemOkCount() {
        return itemOkCount;
    }

    public void setItemOkCount(int itemOkCount) {
        this.itemOkCount = itemOkCount;
    }

    public int getUnCheckCount() {
        return unCheckCount;
    }

    public void setUnCheckCount(int unCheckCount) {
        this.unCheckCount = unCheckCount;
    }

    public int getItemNoApplyCount() {
        return itemNoApplyCount;
    }

    public void setItemNoApplyCount(int itemNoApplyCount) {
        this.itemNoApplyCount = itemNoApplyCount;
    }

    public int getItemUnokCount() {
        return itemUnokCount;
    }

    public void setItemUnokCount(int itemUnokCount) {
        this.itemUnokCount = itemUnokCount;
    }
}
