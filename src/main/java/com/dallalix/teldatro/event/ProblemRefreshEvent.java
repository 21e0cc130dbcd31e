package com.dallalix.teldatro.event;

/**
 * Posted after a problem is saved; problem lists reload on it.
 */
public class ProblemRefreshEvent {
}
