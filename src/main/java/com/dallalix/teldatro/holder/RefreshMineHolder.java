package com.dallalix.teldatro.holder;

/**
 * Scrolls the mine tab to the top and updates its login state.
 */
public class RefreshMineHolder {
}
