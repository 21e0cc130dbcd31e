package com.dallalix.maclt.message;

import android.os.Handler;

/**
 * A handler for the SDK's callback messages, running on the looper of the parent handler.
 */
public class BaseMessageHandler extends Handler {

    protected Handler parentHandler;

    public BaseMessageHandler(Handler parentHandler) {
        super(parentHandler.getLooper());
        this.parentHandler = parentHandler;
    }
}
