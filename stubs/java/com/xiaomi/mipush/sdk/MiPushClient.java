// Stand-in for the Xiaomi push service, written for this project. Registering hands out a
// registration id (made once and kept in the app's preferences); each command's result goes to
// the app's PushMessageReceiver as a broadcast.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ALIAS = "set-alias";

	private static final String PREFS = "mipush";
	private static final String KEY_REG_ID = "reg_id";

	/** Registers the app (registerPush). */
	public static void a(Context context, String appId, String appKey) {
		SharedPreferences prefs = prefs(context);
		String regId = prefs.getString(KEY_REG_ID, "");
		if (regId.isEmpty()) {
			regId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_REG_ID, regId).apply();
		}
		sendResult(context, COMMAND_REGISTER, regId);
	}

	/** Sets the alias pushes are addressed to (setAlias). */
	public static void b(Context context, String alias, String category) {
		sendResult(context, COMMAND_SET_ALIAS, alias);
	}

	/** Clears the service's notifications (clearNotification): the stand-in shows none. */
	public static void h(Context context) {
	}

	private static void sendResult(Context context, String command, String argument) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_COMMAND_RESULT);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.KEY_MESSAGE,
				new MiPushCommandMessage(command, Collections.singletonList(argument), 0L, null));
		context.sendBroadcast(intent);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
