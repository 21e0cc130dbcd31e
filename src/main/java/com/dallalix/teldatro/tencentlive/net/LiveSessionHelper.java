package com.dallalix.teldatro.tencentlive.net;

import android.content.Context;

import com.dallalix.teldatro.tencentlive.model.LiveSessionConfig;
import com.tencent.ilivesdk.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;

/**
 * Clears what is left of a live session before the user logs in to the service again: the room,
 * the login and the session settings. The live user himself stays.
 */
public class LiveSessionHelper {

	public static void logout(Context context) {
		ILiveRoomManager.getInstance().quitRoom(null);
		ILiveLoginManager.getInstance().iLiveLogout(null);
		LiveSessionConfig.reset();
	}
}
