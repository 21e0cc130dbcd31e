package com.dallalix.teldatro.holder;

/**
 * Posted after a successful registration; carries no data.
 */
public class RegisterSuccessHolder {
}
