/*
 * One shift-handover record: an int record id, an int type, and the author's string id and name.
 * It also holds the author's avatar as a picture URL plus a short text form, the creation time,
 * the content and a description. Every field is a plain value with no checks, so a missing JSON
 * field stays 0 or null.
 */
package com.dallalix.teldatro.result;

/**
 * 交接班记录
 */
public class HandOverResult {

    private int id;
    private int type; // 1: the description is shown when set
    /**
     * A String, unlike the int record id, so comparing it with a numeric user id needs a
     * conversion.
     */
    private String userId;
    private String userName;
    private String userPicture; // 头像
    private String userShortName; // 头像文字
    /**
     * Kept as the string that was received and never parsed, so any formatting or ordering by time
     * is up to the caller.
     */
    private String createTime;
    private String content;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPicture() {
        return userPicture;
    }

    public void setUserPicture(String userPicture) {
        this.userPicture = userPicture;
    }

    public String getUserShortName() {
        return userShortName;
    }

    public void setUserShortName(String userShortName) {
        this.userShortName = userShortName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
