/*
 * Forwards to PreferenceUtil.getInstance and returns its result for the named file.
 */
package com.teldatro.framework.util;

/**
 * PreferenceUtil under another name.
 */
public class SharedPreferencesUtils {

	public static PreferenceUtil getInstance(String name) {
		return PreferenceUtil.getInstance(name);
	}
}
