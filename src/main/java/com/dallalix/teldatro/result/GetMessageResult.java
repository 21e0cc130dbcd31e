/*
 * Reply model for the list of unhandled messages: a result code and a BaseNetListData of
 * GetMessageListObj. GetMessageListObj is the same type the WebSocket payload carries. Success is
 * judged by Result's two-argument isSucceed on the result code.
 */
package com.dallalix.teldatro.result;

import android.content.Context;

import com.dallalix.teldatro.gson.BaseNetListData;
import com.dallalix.teldatro.result.listobj.GetMessageListObj;

/**
 * 未处理消息: {"result":..,"data":{"total":..,"data":[GetMessageListObj]}}
 */
public class GetMessageResult extends Result {

    private String result; // ok / 错误码
    private BaseNetListData<GetMessageListObj> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public BaseNetListData<GetMessageListObj> getData() {
        return data;
    }

    public void setData(BaseNetListData<GetMessageListObj> data) {
        this.data = data;
    }

    @Override
    public boolean isSucceed(Context context) {
        return isSucceed(context, result);
    }
}
