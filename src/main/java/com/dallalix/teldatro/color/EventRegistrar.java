/*
 * Each getInstance call builds a new registrar over a new NetworkStateHelper, so unregister only
 * undoes a registration made through the same object; keep that instance between register and
 * unregister.
 */
package com.dallalix.teldatro.color;

import android.content.Context;

import com.dallalix.teldatro.ui.base.BaseActivity;

/**
 * NetworkStateHelper under another name.
 */
public class EventRegistrar {

    private final NetworkStateHelper helper;

    private EventRegistrar(Context context) {
        helper = NetworkStateHelper.getInstance(context);
    }

    public static EventRegistrar getInstance(Context context) {
        return new EventRegistrar(context);
    }

    public void register(BaseActivity activity) {
        helper.register(activity);
    }

    public void unregister() {
        helper.unregister();
    }
}
