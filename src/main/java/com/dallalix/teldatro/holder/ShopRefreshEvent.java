package com.dallalix.teldatro.holder;

/**
 * Makes the shop dashboard screens reload the shop status.
 */
public class ShopRefreshEvent {
}
