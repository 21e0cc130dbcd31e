/*
 * Mutable wrapper for one WSMessageResult, null until setResult is called.
 */
package com.dallalix.teldatro.holder;

import com.dallalix.teldatro.result.WSMessageResult;

public class WsMessageHolder {
    private WSMessageResult result;

    public WSMessageResult getResult() {
        return result;
    }

    public void setResult(WSMessageResult result) {
        this.result = result;
    }
}
