/*
 * Pairs a preset id with an int telling where it came from; FROM_SOURCE_0 and FROM_SOURCE_1 are
 * the two source values defined here.
 */
package com.dallalix.teldatro.holder;

public class PresetInfo {
    public static final int FROM_SOURCE_0 = 0;
    public static final int FROM_SOURCE_1 = 1;

    private int presetId;

    /**
     * The constructor and setter store any int, not only the FROM_SOURCE_ values.
     */
    private int fromWhere;

    public PresetInfo(int presetId, int fromwhere){
        this.presetId = presetId;
        this.fromWhere = fromwhere;
    }

    public int getPresetId() {
        return presetId;
    }

    public int getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
    }
}
