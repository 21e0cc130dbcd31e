// Stand-in for the Tencent iLive video service, written for this project. Login succeeds
// locally for any user id and signature and opens the AV context; logout closes it.
package com.tencent.ilivesdk;

import com.tencent.av.sdk.AVContext;

public class ILiveLoginManager {

	private static final ILiveLoginManager instance = new ILiveLoginManager();

	public static ILiveLoginManager getInstance() {
		return instance;
	}

	public void iLiveLogin(String id, String sig, ILiveCallBack callBack) {
		ILiveSDK.getInstance().setAVContext(new AVContext());
		if (callBack != null) {
			callBack.onSuccess(0);
		}
	}

	public void iLiveLogout(ILiveCallBack callBack) {
		ILiveSDK.getInstance().setAVContext(null);
		if (callBack != null) {
			callBack.onSuccess(0);
		}
	}
}
