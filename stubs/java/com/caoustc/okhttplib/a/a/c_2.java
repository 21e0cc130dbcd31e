// Stand-in for the HTTP client library com.caoustc.okhttplib, written for this project.
// c_2: the callback that gets the body as a string, through onSuccess(Object) or onSuccess(String).
package com.caoustc.okhttplib.a.a;

import com.caoustc.okhttplib.a.a_2;

public abstract class c_2 extends a_2<Object> {

	@Override
	protected void onSuccess(Object body) {
		onSuccess((String) body);
	}

	protected void onSuccess(String body) {
	}
}
