package com.dallalix.teldatro.holder;

/**
 * Refreshes the message tab: reconnects the websocket and reloads the undone messages.
 */
public class MessageRefreshHolder {
}
