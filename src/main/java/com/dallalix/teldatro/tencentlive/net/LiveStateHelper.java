package com.dallalix.teldatro.tencentlive.net;

import android.content.Context;

/**
 * Same as LiveSessionHelper.logout, under the name the course screen uses.
 */
public class LiveStateHelper {

	public static void reset(Context context) {
		LiveSessionHelper.logout(context);
	}
}
