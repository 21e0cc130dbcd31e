/*
 * Gathers everything shown for one problem: its status and whether the current user may act on it,
 * where it came from, the shop and device ids, the text and preformatted times, the creating and
 * assigned users, its category, pictures, evaluations and preset scene. It is a plain holder:
 * setters store what they are given and getters return the same references, so any list handed out
 * is shared, not copied.
 */
package com.dallalix.teldatro.model;

import java.util.List;

/**
 * 问题详情
 */
public class ProblemOperateData {

    /**
     * Status codes are not defined here, and a new object reads 0.
     */
    private int status; // 问题状态
    /**
     * Only 0 and 1 carry meaning, but any int is accepted.
     */
    private int isOperate; // 0不可操作 1可操作
    private int sourceType; // 问题来源 1..9
    /**
     * Ids default to 0 when not set, and this class cannot tell that apart from a real id of 0.
     */
    private int deptId; // 门店ID
    private String deptName; // 门店名
    private int deviceId; // 设备ID
    private String description; // 问题描述
    /**
     * Both times are already display strings; nothing here parses, checks or orders them.
     */
    private String endTimeShow; // 截止日期
    private String createTimeShow; // 创建时间
    private User creater; // 创建人
    private User toUser; // 处理人
    private ProblemClassify problemClassify; // 问题品类
    /**
     * The single picture and the list are set independently. Neither is derived from the other,
     * and either may be null while the other is filled.
     */
    private PictureInfo picture; // 问题图片
    private List<PictureInfo> pictures; // 问题图片列表
    /**
     * Starts null, not empty, so callers that iterate it must check for null first.
     */
    private List<Evaluation> evaluations; // 问题评价
    private Scenes scene; // 预置位

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsOperate() {
        return isOperate;
    }

    public void setIsOperate(int isOperate) {
        this.isOperate = isOperate;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEndTimeShow() {
        return endTimeShow;
    }

    public void setEndTimeShow(String endTimeShow) {
        this.endTimeShow = endTimeShow;
    }

    public String getCreateTimeShow() {
        return createTimeShow;
    }

    public void setCreateTimeShow(String createTimeShow) {
        this.createTimeShow = createTimeShow;
    }

    public User getCreater() {
        return creater;
    }

    public void setCreater(User creater) {
        this.creater = creater;
    }

    public User getToUser() {
        return toUser;
    }

    public void setToUser(User toUser) {
        this.toUser = toUser;
    }

    public ProblemClassify getProblemClassify() {
        return problemClassify;
    }

    public void setProblemClassify(ProblemClassify problemClassify) {
        this.problemClassify = problemClassify;
    }

    public PictureInfo getPicture() {
        return picture;
    }

    public void setPicture(PictureInfo picture) {
        this.picture = picture;
    }

    public List<PictureInfo> getPictures() {
        return pictures;
    }

    public void setPictures(List<PictureInfo> pictures) {
        this.pictures = pictures;
    }

    public List<Evaluation> getEvaluations() {
        return evaluations;
    }

    public void setEvaluations(List<Evaluation> evaluations) {
        this.evaluations = evaluations;
    }

    public Scenes getScene() {
        return scene;
    }

    public void setScene(Scenes scene) {
        this.scene = scene;
    }
}
