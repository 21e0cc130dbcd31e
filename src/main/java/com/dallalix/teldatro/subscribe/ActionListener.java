/*
 * Callback with two no-argument events, onFirst and onSecond.
 */
package com.dallalix.teldatro.subscribe;

public interface ActionListener {
    void onFirst();
    void onSecond();
}
