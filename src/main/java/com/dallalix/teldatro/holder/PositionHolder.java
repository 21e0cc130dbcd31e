/*
 * Carries a single int position, fixed at construction.
 */
package com.dallalix.teldatro.holder;

public class PositionHolder {
    private int position;


    public PositionHolder(int position) {
        this.position = position;
    }


    public int getPosition() {
        return position;
    }
}
