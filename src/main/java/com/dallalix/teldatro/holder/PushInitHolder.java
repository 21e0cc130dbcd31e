package com.dallalix.teldatro.holder;

/**
 * Starts the push set-up (alias and push registration) on the home screen.
 */
public class PushInitHolder {
}
