/*
 * Holds the sign-in count as a string, so callers must parse it before doing arithmetic.
 */
package com.dallalix.teldatro.model;

/**
 * 签到次数
 */
public class SignTimes {

    private String signNum;

    public String getSignNum() {
        return signNum;
    }

    public void setSignNum(String signNum) {
        this.signNum = signNum;
    }
}
