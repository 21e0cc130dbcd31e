package com.dallalix.teldatro.model;

/**
 * 推送数据: type picks the screen, id is the object it opens
 */
public class PushCallBackData {

    private int type; // 消息类型
    private int id; // 对象ID

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "PushCallBackData{" +
                "type=" + type +
                ", id=" + id +
                '}';
    }
}
