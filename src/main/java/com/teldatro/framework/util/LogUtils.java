/*
 * Wraps android.util.Log so that each message is prefixed with the file name, line number and
 * method name of the code that called the logging method, taken from the current thread's stack
 * trace. One static flag turns every level on or off at once for the whole process.
 */
package com.teldatro.framework.util;

import android.util.Log;

public class LogUtils {

	/**
	 * When this is false, each level method returns before it captures a stack trace, so disabled
	 * logging costs only this check.
	 */
	private static boolean enabled = true;

	public static void disable() {
		enabled = false;
	}

	public static void enable() {
		enabled = true;
	}

	public static void setEnabled(boolean able) {
		enabled = able;
	}

	// Stack index 3 is the caller of the logging method
	public static void debug(String tag, String msg) {
		if (enabled) {
			StackTraceElement stackTraceElement = Thread.currentThread()
					.getStackTrace()[3];
			Log.d(tag, formatMessage(stackTraceElement, msg));
		}
	}

	// Same as debug; the logged caller is this method
	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			StackTraceElement stackTraceElement = Thread.currentThread()
					.getStackTrace()[3];
			Log.i(tag, formatMessage(stackTraceElement, msg));
		}
	}

	public static void verbose(String tag, String msg) {
		if (enabled) {
			StackTraceElement stackTraceElement = Thread.currentThread()
					.getStackTrace()[3];
			Log.v(tag, formatMessage(stackTraceElement, msg));
		}
	}

	public static void warn(String tag, String msg) {
		if (enabled) {
			StackTraceElement stackTraceElement = Thread.currentThread()
					.getStackTrace()[3];
			Log.w(tag, formatMessage(stackTraceElement, msg));
		}
	}

	public static void error(String tag, String msg) {
		if (enabled) {
			StackTraceElement stackTraceElement = Thread.currentThread()
					.getStackTrace()[3];
			Log.e(tag, formatMessage(stackTraceElement, msg));
		}
	}

	/**
	 * Produces text such as "Main.java (42) onCreate: msg". StackTraceElement.getFileName may
	 * return null for frames without file information, and StringBuffer then appends the text
	 * "null".
	 */
	private static String formatMessage(StackTraceElement stackTraceElement,
			String msg) {
		StringBuffer builder = new StringBuffer();
		builder.append(stackTraceElement.getFileName()).append(' ')
				.append('(').append(stackTraceElement.getLineNumber())
				.append(')').append(' ')
				.append(stackTraceElement.getMethodName()).append(':')
				.append(' ').append(msg);
		return builder.toString();
	}
}
