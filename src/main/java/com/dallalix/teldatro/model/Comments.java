/*
 * One comment on a device, holding the author, the user being replied to, the text and the time.
 */
package com.dallalix.teldatro.model;

/**
 * 设备评论
 */
public class Comments {

    private User user; // 评论人
    /**
     * Null when the JSON carries no target, so a reply label must check it first.
     */
    private User targetUser; // 被回复人
    private String content; // 评论内容
    /**
     * Kept as the server's string; nothing here parses or orders it.
     */
    private String createTime; // 评论时间

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(User targetUser) {
        this.targetUser = targetUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
