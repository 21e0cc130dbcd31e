// Stand-in for the Umeng analytics service (its MobclickAgent, met here under the name c_2),
// written for this project. No statistics are collected or sent: every call does nothing.
package com.umeng.a;

import android.content.Context;

public class c_2 {

	/** Scenario types given at start-up. */
	public enum a_2 {
		E_UM_NORMAL
	}

	/** Starts the agent with a scenario type. */
	public static void a(Context context, a_2 type) {
	}

	/** Turns debug logging on or off. */
	public static void f(boolean enabled) {
	}

	/** Turns crash catching on or off. */
	public static void a(boolean enabled) {
	}

	/** Sets the session continue interval in milliseconds. */
	public static void b(long millis) {
	}

	/** Page start (onPageStart). */
	public static void a(String page) {
	}

	/** Page end (onPageEnd). */
	public static void b(String page) {
	}

	/** Screen paused (onPause). */
	public static void a(Context context) {
	}

	/** Screen resumed (onResume). */
	public static void b(Context context) {
	}
}
