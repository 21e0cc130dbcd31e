package com.dallalix.teldatro.tencentlive.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user as the live service knows him: his account (his id there), the name shown in
 * a room, the app token, the avatar and the signature that logs him in to the service. init saves
 * them, so LiveNetHelper.init brings them back when the app starts again.
 */
public class LiveUserInfo {

	private static final String PREFS_NAME = "LiveUserInfo";
	private static LiveUserInfo instance = null;

	private String userName;
	private String showName;
	private String token;
	private String thumbUrl;
	private String userSig;

	public static LiveUserInfo getInstance() {
		if (instance == null) {
			instance = new LiveUserInfo();
		}
		return instance;
	}

	/**
	 * The account is the user's id in the live service.
	 */
	public String getUserId() {
		return userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	/**
	 * null until a signature has been fetched.
	 */
	public String getUserSig() {
		return userSig;
	}

	public void setUserSig(String userSig) {
		this.userSig = userSig;
	}

	/**
	 * 保存当前用户信息; called once every field above is set.
	 */
	public void init(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("userName", userName)
				.putString("showName", showName)
				.putString("token", token)
				.putString("thumbUrl", thumbUrl)
				.putString("userSig", userSig)
				.apply();
	}

	/**
	 * 读取上次保存的用户信息
	 */
	public void load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		userName = prefs.getString("userName", null);
		showName = prefs.getString("showName", null);
		token = prefs.getString("token", null);
		thumbUrl = prefs.getString("thumbUrl", null);
		userSig = prefs.getString("userSig", null);
	}

	/**
	 * 退出登录: forgets the user, saved copy included.
	 */
	public void clear(Context context) {
		userName = null;
		showName = null;
		token = null;
		thumbUrl = null;
		userSig = null;
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
	}
}
