/*
 * Summary of an inspection task: its id and name, a state code, and the inspector as a nested
 * User.
 */
package com.dallalix.teldatro.model;

/**
 * 巡检任务
 */
public class CheckingCenterData {

    private int id; // 任务ID
    private String name; // 任务名
    /**
     * No state values are defined in this class.
     */
    private int state; // 任务状态
    /**
     * Null when the JSON carries no user, so reading its fields needs a check.
     */
    private User user; // 巡检人

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
