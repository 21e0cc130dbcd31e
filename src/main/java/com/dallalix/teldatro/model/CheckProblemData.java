/*
 * One row of the problem list: the problem id, the shop and creator names, a display time, a
 * nested category object, source and status codes, and a picture URL. The time arrives already
 * formatted as text, and every field is a plain value with a getter and setter.
 */
package com.dallalix.teldatro.model;

/**
 * 问题列表项
 */
public class CheckProblemData {

    private int id; // 问题ID
    private String deptName; // 门店名
    /**
     * A nested object that Gson leaves null when the JSON omits it, so reading its fields needs a
     * null check.
     */
    private ProblemClassify problemClassify; // 问题品类
    private String createUserName; // 创建人
    /**
     * Display text from the server; nothing here parses or sorts it.
     */
    private String createTimeShow; // 创建时间
    /**
     * Stored as a plain int; values outside 1..9 are not rejected.
     */
    private int sourceType; // 问题来源 1..9
    /**
     * No status values are defined in this class.
     */
    private int status; // 问题状态
    private String pictureUrl; // 问题图片

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public ProblemClassify getProblemClassify() {
        return problemClassify;
    }

    public void setProblemClassify(ProblemClassify problemClassify) {
        this.problemClassify = problemClassify;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getCreateTimeShow() {
        return createTimeShow;
    }

    public void setCreateTimeShow(String createTimeShow) {
        this.createTimeShow = createTimeShow;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
