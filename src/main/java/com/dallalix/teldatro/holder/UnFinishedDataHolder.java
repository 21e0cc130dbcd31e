/*
 * Wraps one UnFinishedData given at construction; it has no setter.
 */
package com.dallalix.teldatro.holder;

import com.dallalix.teldatro.model.UnFinishedData;

public class UnFinishedDataHolder {
    private UnFinishedData data;

    public UnFinishedDataHolder(UnFinishedData data) {
        this.data = data;
    }

    public UnFinishedData getData() {
        return data;
    }
}
