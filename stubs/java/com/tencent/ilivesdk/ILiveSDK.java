// Stand-in for the Tencent iLive video service, written for this project. Everything runs
// locally: the AV context exists while a user is logged in through ILiveLoginManager.
package com.tencent.ilivesdk;

import com.tencent.av.sdk.AVContext;

public class ILiveSDK {

	private static final ILiveSDK instance = new ILiveSDK();

	private AVContext avContext;

	public static ILiveSDK getInstance() {
		return instance;
	}

	/** The AV context of the logged-in user, or null when nobody is logged in. */
	public AVContext getAVContext() {
		return avContext;
	}

	void setAVContext(AVContext avContext) {
		this.avContext = avContext;
	}
}
