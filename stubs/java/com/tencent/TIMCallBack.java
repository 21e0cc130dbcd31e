// Stand-in for the Tencent IM service, written for this project: answer to a call that returns
// nothing.
package com.tencent;

public interface TIMCallBack {

	void onError(int code, String desc);

	void onSuccess();
}
