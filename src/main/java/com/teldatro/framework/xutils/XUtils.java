package com.teldatro.framework.xutils;

import android.app.Application;

/**
 * Holds the application that the xutils parts (DbManager) work in.
 */
public final class XUtils {

	private static Application app;

	private XUtils() {
	}

	public static Application app() {
		return app;
	}

	public static class Initializer {

		private Initializer() {
		}

		/** Called once from Application.onCreate. */
		public static void init(Application application) {
			app = application;
		}
	}
}
