package com.dallalix.teldatro.holder;

/**
 * Posted after a shop changes; the shop list reloads on it.
 */
public class ShopChangedEvent {
}
