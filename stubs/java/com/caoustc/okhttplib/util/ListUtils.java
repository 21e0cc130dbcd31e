// Stand-in for the HTTP client library com.caoustc.okhttplib (its list helper), written for this project.
package com.caoustc.okhttplib.util;

import java.util.List;

public class ListUtils {

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
