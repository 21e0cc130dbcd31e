package com.dallalix.teldatro.tencentlive.net;

import android.content.Context;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveLog;

/**
 * Logs the user in to and out of the live service. Answers that come after release are dropped.
 */
public class LiveLoginHelper {

	private static final String TAG = LiveLoginHelper.class.getSimpleName();

	private Context context;

	public LiveLoginHelper(Context context) {
		this.context = context;
	}

	/**
	 * id is the user's account, sig the signature from getTlsSignature.action.
	 */
	public void login(final String id, String sig) {
		ILiveLoginManager.getInstance().iLiveLogin(id, sig, new ILiveCallBack() {
			@Override
			public void onSuccess(Object data) {
				if (context != null) {
					ILiveLog.i(TAG, "直播登录成功 " + id);
				}
			}

			@Override
			public void onError(String module, int errCode, String errMsg) {
				if (context != null) {
					ILiveLog.i(TAG, "直播登录失败 " + module + " " + errCode + " " + errMsg);
				}
			}
		});
	}

	public void logout() {
		ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
			@Override
			public void onSuccess(Object data) {
				ILiveLog.i(TAG, "直播退出登录");
			}

			@Override
			public void onError(String module, int errCode, String errMsg) {
				ILiveLog.i(TAG, "直播退出登录失败 " + module + " " + errCode + " " + errMsg);
			}
		});
	}

	public void release() {
		context = null;
	}
}
