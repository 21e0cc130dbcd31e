// Stand-in for the HTTP client library com.caoustc.okhttplib, written for this project.
// i: the client's configuration, made with i.a_2 and handed to k.a().a(config).
package com.caoustc.okhttplib.a;

public class i {

	final boolean debug;
	final boolean retry;
	// default timeout of a request, in milliseconds
	final long timeout;

	private i(a_2 builder) {
		debug = builder.debug;
		retry = builder.retry;
		timeout = builder.timeout;
	}

	public static class a_2 {

		private boolean debug = false;
		private boolean retry = true;
		private long timeout = 30000L;

		/** Logs each request when true. */
		public a_2 a(boolean debug) {
			this.debug = debug;
			return this;
		}

		/** Retries a request once when the connection fails. */
		public a_2 d(boolean retry) {
			this.retry = retry;
			return this;
		}

		public i a() {
			return new i(this);
		}
	}
}
