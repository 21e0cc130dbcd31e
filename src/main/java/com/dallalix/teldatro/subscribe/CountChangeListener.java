/*
 * Callback that receives a new count together with its limit.
 */
package com.dallalix.teldatro.subscribe;

public interface CountChangeListener {
    void onCountChanged(int count, int limit);
}
