// Stand-in for the Xiaomi push service, written for this project: one push message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String content;

	public MiPushMessage(String content) {
		this.content = content;
	}

	/** The message content. */
	public String d() {
		return content;
	}
}
