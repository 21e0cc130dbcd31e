// Stand-in for the Tencent iLive video service, written for this project: its log, written to
// the Android log.
package com.tencent.ilivesdk.core;

import android.util.Log;

public class ILiveLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
