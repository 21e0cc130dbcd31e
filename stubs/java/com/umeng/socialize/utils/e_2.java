// Stand-in for the Umeng share service, written for this project: its log switch (met here under
// the name e_2).
package com.umeng.socialize.utils;

public class e_2 {

	/** Whether the share service logs. */
	public static boolean b = false;
}
