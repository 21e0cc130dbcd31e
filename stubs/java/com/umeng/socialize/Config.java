// Stand-in for the Umeng share service, written for this project: share settings the app sets.
package com.umeng.socialize;

public class Config {

	/** Whether the share service shows its own toasts. */
	public static boolean IsToastTip = true;

	/** Callback address of the Weibo login. */
	public static String REDIRECT_URL = "";
}
