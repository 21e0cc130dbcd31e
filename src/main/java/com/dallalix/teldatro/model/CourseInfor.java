/*
 * Listing data for a live course: id, title, cover path, a status code, host and speaker fields,
 * counts and a start time, with plain getters and setters. The counts viewCount and heartBeat are
 * strings, so numeric use needs parsing, which can throw NumberFormatException on text that is not
 * a number.
 */
package com.dallalix.teldatro.model;

/**
 * 直播课程
 */
public class CourseInfor {

    private int id; // 课程ID
    private String title; // 标题
    private String path; // 封面
    /**
     * Only 1 is named; any other value is stored as received.
     */
    private int status; // 状态 1直播中
    /**
     * A String id, unlike the int course id.
     */
    private String announcer; // 主播ID
    private String speaker; // 主讲人
    private String headUrl; // 主播头像
    /**
     * Text, not a number, so it is shown as sent, e.g. "1.2万" would pass through untouched.
     */
    private String viewCount; // 观看人数
    private String heartBeat; // 点赞数
    /**
     * Kept as the server's text with no date parsing here.
     */
    private String startTime; // 开始时间

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAnnouncer() {
        return announcer;
    }

    public void setAnnouncer(String announcer) {
        this.announcer = announcer;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getHeartBeat() {
        return heartBeat;
    }

    public void setHeartBeat(String heartBeat) {
        this.heartBeat = heartBeat;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
