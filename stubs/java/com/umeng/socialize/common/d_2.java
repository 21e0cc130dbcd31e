// Stand-in for the Umeng share service, written for this project: its settings holder (met here
// under the name d_2).
package com.umeng.socialize.common;

public class d_2 {

	/** The app key. */
	public static String j = "";
}
