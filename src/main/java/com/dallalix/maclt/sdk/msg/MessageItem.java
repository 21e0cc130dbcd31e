/*
 * Moves one pending native message into an ACTION_MESSAGE local-broadcast Intent and back:
 * createBroadcast fills jniValues (slot 0 type, slot 1 length) and a fresh body through
 * MacSdk.JSetMsg and copies them into extras, and parseBroadcast rebuilds a MessageItem from those
 * extras inside an android.os.Message.
 */
package com.dallalix.maclt.sdk.msg;

import android.content.Intent;
import android.os.Message;

import com.dallalix.maclt.sdk.ntv.MacSdk;

public class MessageItem {
	public static final String ACTION_MESSAGE = "message_handler_broadcast";

	static final String EXTRA_TYPE = "dwType";
	static final String EXTRA_BUF_LEN = "wBufLen";
	static final String EXTRA_BODY = "abyMsgBody";

	/**
	 * 32 × 1024 = 32768 bytes, allocated per item as the buffer JSetMsg receives.
	 */
	static final int MAX_BODY_LEN = 32*1024;//32k
	public static int[] jniValues = new int[2];

	public MessageItem() {
	}

	int type=0;

	public int getType() {
		return type;
	}

	public void setType(int dwType) {
		this.type = dwType;
	}

	short bufLen=0;

	public short getBufLen() {
		return bufLen;
	}

	public void setBufLen(short wBufLen) {
		this.bufLen = wBufLen;
	}

	public byte[] body = new byte[MAX_BODY_LEN];

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] abySetBody) {
		this.body = abySetBody;
	}

	public static Intent createBroadcast() {
		Message cTmpMsg = new Message();
		MessageItem cMsgItem = new MessageItem();
		MacSdk.JSetMsg(MessageItem.jniValues, cMsgItem.body);
		cMsgItem.setType(MessageItem.jniValues[0]);
		// The cast keeps the low 16 bits, so a length of 32768 becomes -32768 here, while the
		// Intent extra below still carries the full int.
		cMsgItem.setBufLen((short) MessageItem.jniValues[1]);
		cTmpMsg.obj = cMsgItem;

		Intent hIntent = new Intent(ACTION_MESSAGE);
		hIntent.putExtra(EXTRA_TYPE, MessageItem.jniValues[0]);
		hIntent.putExtra(EXTRA_BUF_LEN, MessageItem.jniValues[1]);
		hIntent.putExtra(EXTRA_BODY, (byte[])cMsgItem.body);
		return hIntent;
	}

	public static Message parseBroadcast(Intent mIntent) {
		MessageItem msgItem = new MessageItem();
		msgItem.setType(mIntent.getIntExtra(EXTRA_TYPE, 0));
		msgItem.setBufLen((short) mIntent.getIntExtra(EXTRA_BUF_LEN, 0));
		// An Intent without the body extra yields a null body, replacing the preallocated buffer;
		// missing type and length default to 0.
		msgItem.setBody(mIntent.getByteArrayExtra(EXTRA_BODY));
		Message msg = new Message();
		msg.obj = msgItem;
		return msg;
	}
}
