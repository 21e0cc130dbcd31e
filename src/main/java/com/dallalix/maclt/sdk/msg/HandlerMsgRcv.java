package com.dallalix.maclt.sdk.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Receives the SDK callback broadcasts ("message_handler_broadcast", sent by MacSdk.myCallbackFunc)
 * and hands each one to its Handler as a Message whose obj is the MessageItem.
 */
public class HandlerMsgRcv extends BroadcastReceiver {
	private Handler handler;

	public HandlerMsgRcv(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (MessageItem.ACTION_MESSAGE.equals(intent.getAction())) {
			handler.sendMessage(MessageItem.parseBroadcast(intent));
		}
	}
}
