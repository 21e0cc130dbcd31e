// Stand-in for the HTTP client library com.caoustc.okhttplib, written for this project.
// f_2: the requests on their way, kept until their callback is delivered, so they can be cancelled.
package com.caoustc.okhttplib.a;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class f_2 {

	private static final f_2 INSTANCE = new f_2();

	private final List<Call> calls = new ArrayList<>();

	public static f_2 a() {
		return INSTANCE;
	}

	/** Cancels the requests sent under the key (see e_2): none of their callbacks comes after this. */
	public synchronized void a(String key) {
		for (Call call : calls) {
			if (key != null && key.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	// the requests for this action sent with these params
	synchronized void cancel(String action, n params) {
		for (Call call : calls) {
			if (call.request().tag(n.class) == params && action != null
					&& call.request().url().encodedPath().endsWith(action)) {
				call.cancel();
			}
		}
	}

	synchronized void cancelAll() {
		for (Call call : calls) {
			call.cancel();
		}
	}

	synchronized void add(Call call) {
		calls.add(call);
	}

	synchronized void remove(Call call) {
		calls.remove(call);
	}
}
