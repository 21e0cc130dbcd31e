/*
 * Pairs a position with an int isOperated value; both are read-only after construction.
 */
package com.dallalix.teldatro.holder;

public class PositionState {
    private int position;

    private int isOperated;

    public PositionState(int position, int isOperated) {
        this.position = position;
        this.isOperated = isOperated;
    }

    public int getPosition() {
        return position;
    }


    public int getIsOperated() {
        return isOperated;
    }

}
