/*
 * One manual capture task, made Serializable so it can be passed whole to another screen. It holds
 * the task id, the shop's id and name, the creation time as a string, and its list of capture
 * scenes.
 */
package com.dallalix.teldatro.result;

import com.dallalix.teldatro.result.obj.HandCaptureScenes;

import java.io.Serializable;
import java.util.List;

/**
 * 手动抓拍任务 (passed to the task screen as a Serializable extra)
 */
public class HandCaptureResult implements Serializable {

    /**
     * Fixed at 1L so a copy written and read within the same build matches. Every scene in the
     * scenes list must also be Serializable, which HandCaptureScenes is; otherwise putting this
     * task into an Intent would fail.
     */
    private static final long serialVersionUID = 1L;

    private int id; // 任务ID
    private int deptId; // 门店ID
    private String deptName; // 门店名
    private String createTime; // 创建时间
    private List<HandCaptureScenes> scenes; // 抓拍现场

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<HandCaptureScenes> getScenes() {
        return scenes;
    }

    public void setScenes(List<HandCaptureScenes> scenes) {
        this.scenes = scenes;
    }
}
