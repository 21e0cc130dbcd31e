// Stand-in for the Umeng share service, written for this project. No share app is installed
// beside this stand-in, so isInstall answers false for every platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static UMShareAPI instance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/** Whether the app of the platform is installed: none is. */
	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		return false;
	}

	/** Results of a platform's login or share screen: none is ever opened. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
