package com.dallalix.teldatro.holder;

/**
 * Clears the new-item badges on the manager tab's check and problem buttons.
 */
public class ClearTipsHolder {
}
