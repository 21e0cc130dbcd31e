package com.teldatro.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState {

	// CMNET: mobile data straight to the internet, CMWAP: mobile data through a WAP gateway
	public enum NetType {
		WIFI, CMNET, CMWAP, NONE
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	// The type of the active connection, NONE when there is none
	public static NetType getNetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return NetType.NONE;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetType.NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// The access point name tells the direct "cmnet" from the gateway ones
			String extraInfo = info.getExtraInfo();
			if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
				return NetType.CMNET;
			}
			return NetType.CMWAP;
		}
		// Wi-Fi, and any other non-mobile link, is not metered
		return NetType.WIFI;
	}

	public static NetType getNetworkType(Context context) {
		return getNetType(context);
	}
}
