/*
 * Pairs a type string with a list of User objects; both are set at construction and have no
 * setters.
 */
package com.dallalix.teldatro.holder;

import com.dallalix.teldatro.model.User;

import java.util.List;

public class TypedUsers {
    private String type;
    private List<User> users;

    public TypedUsers(String type, List<User> users) {
        this.type = type;
        this.users = users;
    }

    public List<User> getUsers() {
        return users;
    }


    public String getType() {
        return type;
    }
}
