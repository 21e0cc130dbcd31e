/*
 * Reply model for the detailed rules under a category sub-item: a result code and a
 * BaseNetListData of ProblemCategoryDetailRulesListObj. CruiseShopParentListObj keeps these same
 * rule objects as its detailed rules. Success goes through Result's two-argument isSucceed.
 */
package com.dallalix.teldatro.result;

import android.content.Context;

import com.dallalix.teldatro.gson.BaseNetListData;
import com.dallalix.teldatro.result.listobj.ProblemCategoryDetailRulesListObj;

/**
 * 子项细则: {"result":..,"data":{"total":..,"data":[ProblemCategoryDetailRulesListObj]}}
 */
public class ProblemCategoryDetailRulesResult extends Result {

    private String result; // ok / 错误码
    private BaseNetListData<ProblemCategoryDetailRulesListObj> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public BaseNetListData<ProblemCategoryDetailRulesListObj> getData() {
        return data;
    }

    public void setData(BaseNetListData<ProblemCategoryDetailRulesListObj> data) {
        this.data = data;
    }

    @Override
    public boolean isSucceed(Context context) {
        return isSucceed(context, result);
    }
}
