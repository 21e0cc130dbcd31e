package com.dallalix.teldatro.tencentlive.net;

import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.teldatro.framework.util.LogUtils;

/**
 * Sends a new avatar of the user to the live service, where the rooms show it.
 */
public class AvatarHelper {

	private static final String TAG = AvatarHelper.class.getSimpleName();

	public void updateAvatar(final String url) {
		TIMFriendshipManager.getInstance().setFaceUrl(url, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				LogUtils.debug(TAG, "更新头像失败 " + code + " " + desc);
			}

			@Override
			public void onSuccess() {
				LogUtils.debug(TAG, "更新头像成功 " + url);
			}
		});
	}
}
