package com.dallalix.teldatro.holder;

/**
 * Asks the manual capture task screen to confirm leaving; carries no data.
 */
public class CaptureExitHolder {
}
