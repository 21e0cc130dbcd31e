package com.dallalix.teldatro.event;

/**
 * Posted after a shop is added to the favourites; carries no data.
 */
public class FavorShopAddedEvent {
}
