package com.dallalix.teldatro.holder;

/**
 * Posted when a manual capture push arrives while the capture task screen is on top; carries no data.
 */
public class HandCaptureTaskEvent {
}
