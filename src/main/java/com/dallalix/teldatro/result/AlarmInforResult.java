/*
 * Reply model for a single alarm, used for both showing its details and handling it. The data
 * field is a BaseNetEntityData that wraps one AlarmInfor. Success comes only from handing the
 * result code to Result's two-argument isSucceed.
 */
package com.dallalix.teldatro.result;

import android.content.Context;

import com.dallalix.teldatro.gson.BaseNetEntityData;
import com.dallalix.teldatro.model.AlarmInfor;

/**
 * 报警详情 / 处理报警: {"result":..,"data":{"data":{AlarmInfor}}}
 */
public class AlarmInforResult extends Result {

    private String result; // ok / 错误码
    private BaseNetEntityData<AlarmInfor> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public BaseNetEntityData<AlarmInfor> getData() {
        return data;
    }

    public void setData(BaseNetEntityData<AlarmInfor> data) {
        this.data = data;
    }

    @Override
    public boolean isSucceed(Context context) {
        return isSucceed(context, result);
    }
}
