// Stand-in for the Tencent iLive video service, written for this project: the live room. A
// logged-in user creates a room as host or joins one by its number, one room at a time; without
// a login both fail.
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;

public class ILiveRoomManager {

	/** The error code of a room call made before login. */
	public static final int ERR_NOT_LOGIN = 8006;

	private static final ILiveRoomManager instance = new ILiveRoomManager();

	/** The room the user is in, 0 for none. */
	private int roomId = 0;

	public static ILiveRoomManager getInstance() {
		return instance;
	}

	public void createRoom(int roomId, ILiveCallBack callBack) {
		enterRoom(roomId, callBack);
	}

	public void joinRoom(int roomId, ILiveCallBack callBack) {
		enterRoom(roomId, callBack);
	}

	public void quitRoom(ILiveCallBack callBack) {
		roomId = 0;
		if (callBack != null) {
			callBack.onSuccess(0);
		}
	}

	private void enterRoom(int roomId, ILiveCallBack callBack) {
		if (ILiveSDK.getInstance().getAVContext() == null) {
			callBack.onError("ILiveRoom", ERR_NOT_LOGIN, "not logged in");
			return;
		}
		this.roomId = roomId;
		callBack.onSuccess(0);
	}
}
