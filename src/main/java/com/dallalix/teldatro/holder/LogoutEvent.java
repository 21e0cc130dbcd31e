package com.dallalix.teldatro.holder;

/**
 * Posted on logout and when the token is no longer valid; subscribers show the logged-out state.
 */
public class LogoutEvent {
}
