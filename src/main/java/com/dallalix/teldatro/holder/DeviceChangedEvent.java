package com.dallalix.teldatro.holder;

/**
 * Posted after a device changes; the shop list reloads on it.
 */
public class DeviceChangedEvent {
}
