package com.dallalix.teldatro.event;

/**
 * Posted after the stored user changes (demo login); carries no data.
 */
public class UserInfoChangedEvent {
}
