/*
 * Two callbacks for a prompt: one when it is confirmed, one when dismissed.
 */
package com.dallalix.teldatro.tencentlive.net.listener;

public interface ConfirmCallback {
	public void onConfirm();

	public void onDismiss();
}
