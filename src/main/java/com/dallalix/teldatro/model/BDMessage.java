/*
 * Holds a push notification's display text and its nested payload object. toString prints both
 * fields and relies on PushCallBackData's own toString for the payload.
 */
package com.dallalix.teldatro.model;

/**
 * 推送消息: the alert text and the push payload
 */
public class BDMessage {

    private String description; // 通知内容
    private PushCallBackData content; // 推送数据

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PushCallBackData getContent() {
        return content;
    }

    public void setContent(PushCallBackData content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Concatenation turns a null field into the text null, e.g. BDMessage{description='null',
        // content=null}.
        return "BDMessage{" +
                "description='" + description + '\'' +
                ", content=" + content +
                '}';
    }
}
