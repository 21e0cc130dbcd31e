/*
 * One checklist item as received from the server: its id and name, a result code held as text, a
 * status int and a list of remarks.
 */
package com.dallalix.teldatro.model;

import java.util.List;

/**
 * 检查项 (one row of a scene checklist)
 */
public class DbViewShop {

    private int id; // 检查项ID
    private String name; // 检查项名
    /**
     * A String, so comparisons use the texts "1", "0" and "-1"; comparing with Integer values
     * would never match.
     */
    private String count; // 结果 1合格 0不合格 -1不适用
    /**
     * No status values are defined in this class.
     */
    private int status;
    /**
     * Null when the JSON omits it, so iterating it needs a check.
     */
    private List<Remark> remarks; // 备注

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

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Remark> getRemarks() {
        return remarks;
    }

    public void setRemarks(List<Remark> remarks) {
        this.remarks = remarks;
    }
}
