package com.dallalix.teldatro.tencentlive.model;

/**
 * Handed with a member's media state change that waits for a reply (AvStateListener,
 * RoomEventListener.onStateChangeAck).
 */
public class StateAck {
}
