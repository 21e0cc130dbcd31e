/*
 * Holds a user's phone number as a single string.
 */
package com.dallalix.teldatro.result.obj;

/**
 * 用户手机号
 */
public class GetUserPhoneObj {

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
