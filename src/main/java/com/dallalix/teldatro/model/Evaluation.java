/*
 * An evaluation of a problem: a list of rule details, a list of remarks and a status code.
 */
package com.dallalix.teldatro.model;

import com.dallalix.teldatro.model.obj.DetailedRules;

import java.util.List;

/**
 * 问题评价
 */
public class Evaluation {

    private List<DetailedRules> detailedRules; // 细则
    /**
     * A list despite its singular name; it is null when the JSON has no remark array.
     */
    private List<Remark> remark; // 评论列表
    /**
     * A plain int; values outside 0..6 are not rejected.
     */
    private int status; // 0待处理 1已整改 2不整改 3整改不通过 4整改通过 5合格 6不合格

    public List<DetailedRules> getDetailedRules() {
        return detailedRules;
    }

    public void setDetailedRules(List<DetailedRules> detailedRules) {
        this.detailedRules = detailedRules;
    }

    public List<Remark> getRemark() {
        return remark;
    }

    public void setRemark(List<Remark> remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
