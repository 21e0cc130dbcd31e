package com.dallalix.teldatro.event;

/**
 * Posted when the inspection result screen is left; carries no data.
 */
public class CheckCenterResultBackEvent {
}
