package com.teldatro.framework.network;

/**
 * Observer of NetStateReceiver; subclasses override what they need.
 */
public class NetStateListener {

	// A connection came up (or changed type)
	public void onConnect(NetworkState.NetType type) {
	}

	// No connection is left
	public void onDisConnect() {
	}
}
