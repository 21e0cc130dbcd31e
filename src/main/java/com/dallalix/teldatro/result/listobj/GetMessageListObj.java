/*
 * One message entry, shared by the unhandled-message list reply and the WebSocket payload. It
 * holds a string message id, an int messageType code, an objectType string, the int id of the
 * object it concerns, the text content and the creation time as a string.
 */
package com.dallalix.teldatro.result.listobj;

/**
 * 消息
 */
public class GetMessageListObj {

    private String id; // 消息ID
    private int messageType; // 2任务 4问题 7报警 10抓拍 17交接班 18直播
    private String objectType; // 消息类别
    /**
     * An int, unlike the String message id, so the two ids cannot be compared or swapped directly.
     */
    private int objectId;
    private String content;
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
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
