// Stand-in for the Tencent IM service, written for this project: the logged-in user's own
// profile, kept locally; without a login a change fails.
package com.tencent;

import com.tencent.ilivesdk.ILiveSDK;

public class TIMFriendshipManager {

	/** The error code of a profile change made before login. */
	public static final int ERR_NOT_LOGIN = 6014;

	private static final TIMFriendshipManager instance = new TIMFriendshipManager();

	private String faceUrl;

	public static TIMFriendshipManager getInstance() {
		return instance;
	}

	public void setFaceUrl(String faceUrl, TIMCallBack callBack) {
		if (ILiveSDK.getInstance().getAVContext() == null) {
			callBack.onError(ERR_NOT_LOGIN, "not logged in");
			return;
		}
		this.faceUrl = faceUrl;
		callBack.onSuccess();
	}
}
