package com.dallalix.teldatro.tencentlive.net;

import android.content.Context;

import com.dallalix.teldatro.tencentlive.model.LiveUserInfo;

/**
 * Sets the live module up when the app starts: the live user saved at the last sign-in
 * (LiveUserInfo.init) comes back, so the course screens have his signature before a new one is
 * fetched.
 */
public class LiveNetHelper {

	public static void init(Context context) {
		LiveUserInfo.getInstance().load(context);
	}
}
