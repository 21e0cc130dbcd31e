/*
 * Groups a classifying RulesObj with a list of further RulesObj entries; both are set together in
 * the constructor and can be replaced separately.
 */
package com.dallalix.teldatro.holder;

import com.dallalix.teldatro.result.obj.RulesObj;

import java.util.ArrayList;
import java.util.List;

public class RulesHolder {
    private RulesObj classify;
    /**
     * The constructor overwrites this empty list, so it ends up as the caller's list, possibly
     * null.
     */
    private List<RulesObj> idList = new ArrayList<>();

    public RulesHolder(RulesObj classify, List<RulesObj> idList) {
        this.classify = classify;
        this.idList = idList;
    }

    public RulesObj getClassify() {
        return classify;
    }

    public void setClassify(RulesObj classify) {
        this.classify = classify;
    }

    public List<RulesObj> getIdList() {
        return idList;
    }

    public void setIdList(List<RulesObj> idList) {
        this.idList = idList;
    }
}
