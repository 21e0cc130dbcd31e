package com.dallalix.teldatro.holder;

/**
 * Posted after the shop settings are saved; carries no data.
 */
public class ShopInfoChangedEvent {
}
