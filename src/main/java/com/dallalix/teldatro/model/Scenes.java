/*
 * Describes one inspection scene: its own id, the task record it belongs to by id and name, the
 * preset name and number, the standard picture address and a state code.
 */
package com.dallalix.teldatro.model;

/**
 * 巡检现场 (one preset position of a task)
 */
public class Scenes {

    private int id; // 现场ID
    /**
     * Only the task's id and name are kept here, not a task object.
     */
    private int taskRecordId; // 任务ID
    private String taskRecordName; // 任务名
    private String preName; // 预置位名
    /**
     * The preset number is separate from the scene id in the first field.
     */
    private int presetNo; // 预置位号
    private String standardUrl; // 标准图
    /**
     * State codes are not defined here, and a new object reads 0.
     */
    private int state; // 状态

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTaskRecordId() {
        return taskRecordId;
    }

    public void setTaskRecordId(int taskRecordId) {
        this.taskRecordId = taskRecordId;
    }

    public String getTaskRecordName() {
        return taskRecordName;
    }

    public void setTaskRecordName(String taskRecordName) {
        this.taskRecordName = taskRecordName;
    }

    public String getPreName() {
        return preName;
    }

    public void setPreName(String preName) {
        this.preName = preName;
    }

    public int getPresetNo() {
        return presetNo;
    }

    public void setPresetNo(int presetNo) {
        this.presetNo = presetNo;
    }

    public String getStandardUrl() {
        return standardUrl;
    }

    public void setStandardUrl(String standardUrl) {
        this.standardUrl = standardUrl;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
