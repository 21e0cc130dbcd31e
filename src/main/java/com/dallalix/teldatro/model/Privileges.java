/*
 * Holds one permission name and implements Serializable, so instances can be written with Java
 * serialization.
 */
package com.dallalix.teldatro.model;

import java.io.Serializable;

/**
 * 用户权限
 */
public class Privileges implements Serializable {

    /**
     * Fixed at 1, so serialized instances stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String privilegeName; // 权限名

    public String getPrivilegeName() {
        return privilegeName;
    }

    public void setPrivilegeName(String privilegeName) {
        this.privilegeName = privilegeName;
    }
}
