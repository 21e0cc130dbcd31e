package com.dallalix.teldatro.tencentlive.manager;

import android.content.Context;

import com.dallalix.teldatro.tencentlive.model.LiveSessionConfig;
import com.dallalix.teldatro.tencentlive.model.LiveUserInfo;
import com.tencent.ilivesdk.ILiveLoginManager;

/**
 * 直播管理: the live user (kept in LiveUserInfo) and this user's part in the live session being
 * entered, host or viewer. Several setters are other names for one value.
 */
public class LiveManager {

	private static LiveManager instance = null;

	/**
	 * The application context the live screens run in.
	 */
	private Context context;
	/**
	 * 1 主播, 0 观众
	 */
	private int idStatus = 0;

	public static LiveManager getInstance() {
		if (instance == null) {
			instance = new LiveManager();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Saves the user fields set before; see LiveUserInfo.init.
	 */
	public void init(Context context) {
		setContext(context.getApplicationContext());
		LiveUserInfo.getInstance().init(context);
	}

	/**
	 * 退出登录: leaves the live service and forgets the user and the session.
	 */
	public void logout(Context context) {
		ILiveLoginManager.getInstance().iLiveLogout(null);
		LiveUserInfo.getInstance().clear(context);
		LiveSessionConfig.reset();
		idStatus = 0;
	}

	public String getUserId() {
		return LiveUserInfo.getInstance().getUserId();
	}

	public String getUserName() {
		return LiveUserInfo.getInstance().getUserName();
	}

	public void setUserName(String userName) {
		LiveUserInfo.getInstance().setUserName(userName);
	}

	public void setShowName(String showName) {
		LiveUserInfo.getInstance().setShowName(showName);
	}

	public String getToken() {
		return LiveUserInfo.getInstance().getToken();
	}

	public void setToken(String token) {
		LiveUserInfo.getInstance().setToken(token);
	}

	public void setThumbUrl(String thumbUrl) {
		LiveUserInfo.getInstance().setThumbUrl(thumbUrl);
	}

	public void setUserAvatar(String url) {
		setThumbUrl(url);
	}

	public String getUserSig() {
		return LiveUserInfo.getInstance().getUserSig();
	}

	public void setUserSig(String userSig) {
		LiveUserInfo.getInstance().setUserSig(userSig);
	}

	/**
	 * null until a signature has been fetched; no live course opens before that.
	 */
	public String getSignature() {
		return getUserSig();
	}

	public int getIdStatus() {
		return idStatus;
	}

	public void setIdStatus(int status) {
		this.idStatus = status;
	}

	public void setLiveStatus(int status) {
		setIdStatus(status);
	}

	public void setLiveMode(int mode) {
		setIdStatus(mode);
	}

	public void setHost(boolean host) {
		setIdStatus(host ? 1 : 0);
	}

	/**
	 * The course is the session's; see LiveSessionConfig.
	 */
	public void setCourseId(int courseId) {
		LiveSessionConfig.setCourseId(courseId);
	}

	public void setRoomId(int roomId) {
		LiveSessionConfig.setRoomId(roomId);
	}
}
