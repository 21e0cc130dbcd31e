/*
 * Turns each connectivity broadcast into onConnect with the current network type, or onDisConnect,
 * for every observer in a static list shared by all receiver instances. Registration and removal
 * lock on that list.
 */
package com.teldatro.framework.network;

import java.util.ArrayList;
import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.teldatro.framework.util.LogUtils;

/**
 * Receives CONNECTIVITY_ACTION and tells every registered observer.
 */
public class NetStateReceiver extends BroadcastReceiver {

	private static final String TAG = NetStateReceiver.class.getSimpleName();

	/**
	 * Static so observers added through the static methods reach any receiver instance.
	 */
	private static final List<NetStateListener> observers = new ArrayList<NetStateListener>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			if (NetworkState.isNetworkAvailable(context)) {
				NetworkState.NetType type = NetworkState.getNetType(context);
				LogUtils.debug(TAG, "connected: " + type);
				// Iterating a snapshot lets an observer register or remove itself inside its
				// callback without a ConcurrentModificationException on the live list.
				for (NetStateListener observer : copyObservers()) {
					observer.onConnect(type);
				}
			} else {
				LogUtils.debug(TAG, "disconnected");
				for (NetStateListener observer : copyObservers()) {
					observer.onDisConnect();
				}
			}
		}
	}

	public static void registerObserver(NetStateListener observer) {
		synchronized (observers) {
			// Null and an observer already present by equals are ignored, so each is called once
			// per broadcast.
			if (observer != null && !observers.contains(observer)) {
				observers.add(observer);
			}
		}
	}

	public static void removeObserver(NetStateListener observer) {
		synchronized (observers) {
			observers.remove(observer);
		}
	}

	// Observers may register or leave while being called
	private static List<NetStateListener> copyObservers() {
		synchronized (observers) {
			return new ArrayList<NetStateListener>(observers);
		}
	}
}
