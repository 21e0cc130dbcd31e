package com.dallalix.teldatro.holder;

/**
 * Posted after a login; subscribers reload their lists for the current user.
 */
public class LoginEvent {
    // login type given by the poster
    private int type;

    public LoginEvent() {
    }

    public LoginEvent(int type) {
        this.type = type;
    }
}
