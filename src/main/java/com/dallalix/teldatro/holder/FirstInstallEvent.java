package com.dallalix.teldatro.holder;

/**
 * Posted on the first start after install; carries no data.
 */
public class FirstInstallEvent {
}
