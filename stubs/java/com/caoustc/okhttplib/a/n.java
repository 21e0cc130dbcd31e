// Stand-in for the HTTP client library com.caoustc.okhttplib, written for this project.
// n: the parameters of a request. A File (or a List of Files) is sent as a file upload.
package com.caoustc.okhttplib.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class n {

	final String key;
	final Map<String, Object> values = new LinkedHashMap<>();

	public n() {
		key = null;
	}

	/** The request is tagged with the owner's key, so it ends with the owner (f_2.a().a(key)). */
	public n(e_2 owner) {
		key = owner.a();
	}

	public void a(String name, Object value) {
		values.put(name, value);
	}

	// the names the clear-named callers use
	public void put(String name, Object value) {
		a(name, value);
	}

	public void addParam(String name, Object value) {
		a(name, value);
	}
}
