package com.dallalix.teldatro.holder;

/**
 * Updates the login state shown on the mine tab.
 */
public class UpdateMineHolder {
}
