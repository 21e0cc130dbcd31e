/*
 * Wraps one BDMessage set at construction; no setter replaces it.
 */
package com.dallalix.teldatro.holder;

import com.dallalix.teldatro.model.BDMessage;

public class BdMessageWrapper {

    private BDMessage data;

    public BdMessageWrapper(BDMessage data){
        this.data = data;
    }

    public BDMessage getData() {
        return data;
    }
}
