/*
 * Reply model for the alarm category list: a result code string and a BaseNetListData of
 * AlarmInfor entries. Success is decided only by passing the result code and the caller's Context
 * to Result's two-argument isSucceed.
 */
package com.dallalix.teldatro.result;

import android.content.Context;

import com.dallalix.teldatro.gson.BaseNetListData;
import com.dallalix.teldatro.model.AlarmInfor;

/**
 * 报警类型: {"result":..,"data":{"total":..,"data":[AlarmInfor]}} (id and name only)
 */
public class AlarmCategroyResult extends Result {

    private String result; // ok / 错误码
    private BaseNetListData<AlarmInfor> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public BaseNetListData<AlarmInfor> getData() {
        return data;
    }

    public void setData(BaseNetListData<AlarmInfor> data) {
        this.data = data;
    }

    @Override
    public boolean isSucceed(Context context) {
        return isSucceed(context, result);
    }
}
