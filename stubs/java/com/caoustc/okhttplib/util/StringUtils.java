// Stand-in for the HTTP client library com.caoustc.okhttplib (its string helper), written for this project.
package com.caoustc.okhttplib.util;

public class StringUtils {

	/** Whether a backend result is "ok" (any case). */
	public static boolean isOk(String result) {
		return "ok".equalsIgnoreCase(result);
	}
}
