/*
 * One scene of a manual capture task, Serializable so it can travel inside HandCaptureResult.
 * Besides the scene id, name and completion flag, it carries the image URL and upload progress,
 * which the screen updates as each photo is sent.
 */
package com.dallalix.teldatro.result.obj;

import java.io.Serializable;

/**
 * 抓拍现场; imageUrl and progress are local upload state (-1 failed, 100 uploaded)
 */
public class HandCaptureScenes implements Serializable {

    /**
     * Kept at 1L to match HandCaptureResult, so the task and its scenes serialize and deserialize
     * together in the same build.
     */
    private static final long serialVersionUID = 1L;

    private int sceneId; // 预置位ID
    private String sceneName;
    /**
     * Kept as an int instead of a boolean; 0 until set.
     */
    private int isComplete; // 1 已完成
    private String imageUrl;
    /**
     * Defaults to 0, which is different from both the failed and the uploaded values.
     */
    private int progress;

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public int getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(int isComplete) {
        this.isComplete = isComplete;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
