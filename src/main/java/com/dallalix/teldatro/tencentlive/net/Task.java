/*
 * Abstract unit of work with one no-argument run method that returns nothing.
 */
package com.dallalix.teldatro.tencentlive.net;

public abstract class Task {
    public abstract void run();
}
