package com.dallalix.teldatro.holder;

/**
 * Posted after an alarm is handled or a problem is saved from an alarm; alarm lists reload on it.
 */
public class AlarmRefreshEvent {
}
