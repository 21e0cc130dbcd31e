// Stand-in for the Xiaomi push service, written for this project: the result of a command
// (register, set-alias...).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String command;
	private final List<String> arguments;
	private final long resultCode;
	private final String reason;

	public MiPushCommandMessage(String command, List<String> arguments, long resultCode, String reason) {
		this.command = command;
		this.arguments = arguments;
		this.resultCode = resultCode;
		this.reason = reason;
	}

	/** The command. */
	public String a() {
		return command;
	}

	/** The command's arguments. */
	public List<String> b() {
		return arguments;
	}

	/** The result code, 0 for success. */
	public long c() {
		return resultCode;
	}

	/** Why the command failed. */
	public String d() {
		return reason;
	}
}
