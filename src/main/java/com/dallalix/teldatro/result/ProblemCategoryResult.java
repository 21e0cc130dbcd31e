/*
 * Reply model for the top-level problem categories: a result code and a BaseNetListData of
 * ProblemCategoryListObj, each a string id and a name. Success is decided by Result's two-argument
 * isSucceed on the result code and the Context.
 */
package com.dallalix.teldatro.result;

import android.content.Context;

import com.dallalix.teldatro.gson.BaseNetListData;
import com.dallalix.teldatro.result.listobj.ProblemCategoryListObj;

/**
 * 问题品类: {"result":..,"data":{"total":..,"data":[ProblemCategoryListObj]}}
 */
public class ProblemCategoryResult extends Result {

    private String result; // ok / 错误码
    private BaseNetListData<ProblemCategoryListObj> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public BaseNetListData<ProblemCategoryListObj> getData() {
        return data;
    }

    public void setData(BaseNetListData<ProblemCategoryListObj> data) {
        this.data = data;
    }

    @Override
    public boolean isSucceed(Context context) {
        return isSucceed(context, result);
    }
}
