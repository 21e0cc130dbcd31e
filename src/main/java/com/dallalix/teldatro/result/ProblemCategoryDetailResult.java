/*
 * Reply model for the sub-items of one problem category: a result code and a BaseNetListData of
 * ProblemCategoryDetailListObj, each an id and a name. Success is decided by passing the result
 * code to Result's two-argument isSucceed.
 */
package com.dallalix.teldatro.result;

import android.content.Context;

import com.dallalix.teldatro.gson.BaseNetListData;
import com.dallalix.teldatro.result.listobj.ProblemCategoryDetailListObj;

/**
 * 品类子项: {"result":..,"data":{"total":..,"data":[ProblemCategoryDetailListObj]}}
 */
public class ProblemCategoryDetailResult extends Result {

    private String result; // ok / 错误码
    private BaseNetListData<ProblemCategoryDetailListObj> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public BaseNetListData<ProblemCategoryDetailListObj> getData() {
        return data;
    }

    public void setData(BaseNetListData<ProblemCategoryDetailListObj> data) {
        this.data = data;
    }

    @Override
    public boolean isSucceed(Context context) {
        return isSucceed(context, result);
    }
}
