package com.dallalix.teldatro.holder;

/**
 * Posted after a problem is sent; the shake check screen drops the matching entry.
 */
public class ProblemSentEvent {
}
