/*
 * Serializable record of one subscription item: six strings and two int counters, each with a
 * plain getter and setter. Strings stay null and counters 0 until set. None of the fields is
 * transient, so Java serialization writes all of them.
 */
package com.dallalix.teldatro.subscribe;

import java.io.Serializable;

public class SubscribeEntity2 implements Serializable {

    private String dvs;
    private String groupId;
    private String groupName;
    private String id;
    private String name;
    /**
     * Held as text, not as a number, so any numeric use means parsing it first.
     */
    private String score;
    private int completeCount;
    private int dbViewShopNum;

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public int getDbViewShopNum() {
        return dbViewShopNum;
    }

    public void setDbViewShopNum(int dbViewShopNum) {
        this.dbViewShopNum = dbViewShopNum;
    }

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

    public String getDvs() {
        return dvs;
    }

    public void setDvs(String dvs) {
        this.dvs = dvs;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * The snake_case parameter names have no effect on what is stored.
     */
    public void setGroupId(String group_id){
        this.groupId = group_id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String group_name) {
        this.groupName = group_name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * The output starts with SubscribeEntity and labels groupId and groupName as group_id and
     * group_name, so log text differs from the field names.
     */
    @Override
    public String toString() {
        return "SubscribeEntity{" +
                "completeCount=" + completeCount +
                ", dvs='" + dvs + '\'' +
                ", group_id='" + groupId + '\'' +
                ", group_name='" + groupName + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", score='" + score + '\'' +
                ", dbViewShopNum=" + dbViewShopNum +
                '}';
    }
}
