package com.dallalix.teldatro.holder;

/**
 * Posted when a hand-over push arrives while the hand-over screen is on top; the list reloads on it.
 */
public class HandOverRefreshHolder {
}
