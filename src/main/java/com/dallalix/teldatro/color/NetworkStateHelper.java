/*
 * Ties a connectivity receiver to one screen. register stores the activity and subscribes to
 * CONNECTIVITY_ACTION, each broadcast passes NetworkState's current type to the activity's
 * onNetworkStateChanged, and unregister drops both.
 */
package com.dallalix.teldatro.color;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dallalix.teldatro.ui.base.BaseActivity;
import com.teldatro.framework.network.NetworkState;

/**
 * Watches connectivity for one screen between register and unregister, and hands each change
 * to its onNetworkStateChanged.
 */
public class NetworkStateHelper {

    private final Context context;
    private BaseActivity activity;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity != null) {
                activity.onNetworkStateChanged(NetworkState.getNetType(context));
            }
        }
    };

    private NetworkStateHelper(Context context) {
        this.context = context;
    }

    /**
     * One helper per screen, so each keeps its own registration.
     */
    public static NetworkStateHelper getInstance(Context context) {
        return new NetworkStateHelper(context);
    }

    public void register(BaseActivity activity) {
        // Unregistering first means a second register call, even for a new screen, never leaves
        // the receiver registered twice.
        unregister();
        // The activity is set before registerReceiver so that the first broadcast already finds
        // it.
        this.activity = activity;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister() {
        // activity doubles as the registered flag, so unregister without a prior register, or
        // twice in a row, does nothing.
        if (activity != null) {
            context.unregisterReceiver(receiver);
            activity = null;
        }
    }
}
