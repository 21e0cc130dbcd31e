/*
 * Mutable pair of a connected flag and a NetworkState.NetType; they read false and null until
 * their setters are called.
 */
package com.dallalix.teldatro.holder;

import com.teldatro.framework.network.NetworkState;

public class ConnectionState {
    private boolean isConnected;
    private NetworkState.NetType type;

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public NetworkState.NetType getType() {
        return type;
    }

    public void setType(NetworkState.NetType type) {
        this.type = type;
    }
}
