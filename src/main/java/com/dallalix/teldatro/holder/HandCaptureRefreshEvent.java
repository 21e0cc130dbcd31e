package com.dallalix.teldatro.holder;

/**
 * Posted when a manual capture push arrives while the capture list is on top; the list reloads on it.
 */
public class HandCaptureRefreshEvent {
}
