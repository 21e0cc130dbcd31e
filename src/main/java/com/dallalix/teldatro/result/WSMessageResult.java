/*
 * WebSocket payload that pairs an int msgType with one message in the same GetMessageListObj form
 * the message list uses. Any msgType value the server sends is kept as it is.
 */
package com.dallalix.teldatro.result;

import com.dallalix.teldatro.result.listobj.GetMessageListObj;

/**
 * websocket 消息: 1000 新消息, 1002 通知, 1006 移除
 */
public class WSMessageResult {

    private int msgType;
    private GetMessageListObj msg;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public GetMessageListObj getMsg() {
        return msg;
    }

    public void setMsg(GetMessageListObj msg) {
        this.msg = msg;
    }
}
