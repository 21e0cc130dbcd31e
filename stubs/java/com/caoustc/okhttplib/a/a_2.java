// Stand-in for the HTTP client library com.caoustc.okhttplib, written for this project.
// a_2: a request's callback, called on the main thread. A subclass that names a type
// (new a_2<SomeResult>() {...}) gets the body parsed into it with fastjson; otherwise onSuccess
// gets the body string.
package com.caoustc.okhttplib.a;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class a_2<T> {

	// the type the subclass names, or null
	final Type type;

	public a_2() {
		Type superType = getClass().getGenericSuperclass();
		if (superType instanceof ParameterizedType && ((ParameterizedType) superType).getRawType() == a_2.class) {
			type = ((ParameterizedType) superType).getActualTypeArguments()[0];
		} else {
			type = null;
		}
	}

	public void onStart() {
	}

	protected void onSuccess(T t) {
	}

	/** code: the HTTP status, or -1 when no answer came (network error, timeout). */
	public void onFailure(int code, String msg) {
	}

	/** Upload progress of a request with files: percent, speed in KB/s, done at 100. */
	public void onProgress(int progress, long networkSpeedKB, boolean done) {
	}

	/** After onSuccess or onFailure. */
	public void onFinish() {
	}
}
