/*
 * Mutable pair of a message string and a list of picture strings.
 */
package com.dallalix.teldatro.holder;

import java.util.ArrayList;
import java.util.List;

public class MessageWithPics {
    private String message;
    /**
     * The constructor replaces this empty list with its argument, so the field holds whatever list
     * the caller passed, even null.
     */
    private List<String> picVos = new ArrayList<>();

    public MessageWithPics(String message, List<String> picVos) {
        this.message = message;
        this.picVos = picVos;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getPicVos() {
        return picVos;
    }

    public void setPicVos(List<String> picVos) {
        this.picVos = picVos;
    }
}
