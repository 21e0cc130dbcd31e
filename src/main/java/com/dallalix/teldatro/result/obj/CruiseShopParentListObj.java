/*
 * One store inspection item: an id and a name, plus the inspector's description, the attached
 * pictures and an int check result. It also holds the detailed rules that apply to the item and a
 * completion flag. Only the pictures list has a starting value; every other reference field is
 * null until it is set.
 */
package com.dallalix.teldatro.result.obj;

import com.dallalix.teldatro.result.listobj.CruiseShopParentListPic;
import com.dallalix.teldatro.result.listobj.ProblemCategoryDetailRulesListObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡店检查项
 */
public class CruiseShopParentListObj {

    private String id;
    private String name;
    private String cdescription; // 描述
    /**
     * Starts as an empty ArrayList, so getCpicVos returns a list with no null check needed, unless
     * setCpicVos is given null.
     */
    private List<CruiseShopParentListPic> cpicVos = new ArrayList<CruiseShopParentListPic>(); // 图片
    /**
     * A plain int, so it reads 0 both before any result is chosen and when the result is 0.
     */
    private int cstatus; // 检查结果
    /**
     * Has no default, unlike cpicVos, so callers must handle null before iterating.
     */
    private List<ProblemCategoryDetailRulesListObj> detailedRules; // 细则
    private boolean isComplete;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCdescription() {
        return cdescription;
    }

    public void setCdescription(String cdescription) {
        this.cdescription = cdescription;
    }

    public List<CruiseShopParentListPic> getCpicVos() {
        return cpicVos;
    }

    public void setCpicVos(List<CruiseShopParentListPic> cpicVos) {
        this.cpicVos = cpicVos;
    }

    public int getCstatus() {
        return cstatus;
    }

    public void setCstatus(int cstatus) {
        this.cstatus = cstatus;
    }

    public List<ProblemCategoryDetailRulesListObj> getDetailedRules() {
        return detailedRules;
    }

    public void setDetailedRules(List<ProblemCategoryDetailRulesListObj> detailedRules) {
        this.detailedRules = detailedRules;
    }

    /**
     * Because of bean naming, this getter and setComplete expose a property called complete, while
     * the field itself is named isComplete.
     */
    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }
}
