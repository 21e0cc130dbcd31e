// Stand-in for the Tencent iLive video service, written for this project: answer to a call.
package com.tencent.ilivesdk;

public interface ILiveCallBack<T> {

	void onSuccess(T data);

	void onError(String module, int errCode, String errMsg);
}
