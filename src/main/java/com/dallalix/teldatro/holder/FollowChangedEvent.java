package com.dallalix.teldatro.holder;

/**
 * Posted after a user is followed or unfollowed; the followed-users list reloads on it.
 */
public class FollowChangedEvent {
}
