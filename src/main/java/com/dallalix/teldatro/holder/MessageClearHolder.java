package com.dallalix.teldatro.holder;

/**
 * Empties the message tab: closes the websocket and clears the list.
 */
public class MessageClearHolder {
}
