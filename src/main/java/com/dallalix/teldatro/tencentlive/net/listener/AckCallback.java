/*
 * Callback pair reporting whether an acknowledged operation succeeded or failed, with no details.
 */
package com.dallalix.teldatro.tencentlive.net.listener;

public interface AckCallback {
	public void onSuccess();

	public void onFailure();
}
