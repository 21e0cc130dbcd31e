/*
 * Holds one comment: who wrote it, its text, a display time, its pictures and any handover
 * records, plus a local flag for a comment that is still being submitted.
 */
package com.dallalix.teldatro.model;

import com.dallalix.teldatro.model.obj.RemarkObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论
 */
public class Remark {

    private String username; // 评论人
    private String content; // 评论内容
    private String showCreateTime; // 评论时间
    /**
     * Unlike operateDos, this list starts null.
     */
    private List<PictureInfo> pictureInfoDos; // 评论图片
    /**
     * This is the only list created up front, so getOperateDos returns an empty list rather than
     * null until it is set. Setting null makes it return null again.
     */
    private List<RemarkObj> operateDos = new ArrayList<RemarkObj>(); // 转交信息
    /**
     * The accessors are isLoading and setLoading, so the bean property is named loading while the
     * field is named isLoading.
     */
    private boolean isLoading; // 本地提交中

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShowCreateTime() {
        return showCreateTime;
    }

    public void setShowCreateTime(String showCreateTime) {
        this.showCreateTime = showCreateTime;
    }

    public List<PictureInfo> getPictureInfoDos() {
        return pictureInfoDos;
    }

    public void setPictureInfoDos(List<PictureInfo> pictureInfoDos) {
        this.pictureInfoDos = pictureInfoDos;
    }

    public List<RemarkObj> getOperateDos() {
        return operateDos;
    }

    public void setOperateDos(List<RemarkObj> operateDos) {
        this.operateDos = operateDos;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }
}
