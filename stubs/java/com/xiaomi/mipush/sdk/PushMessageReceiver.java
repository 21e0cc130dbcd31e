// Stand-in for the Xiaomi push service, written for this project. Pushes and command results
// reach the app's receiver as broadcasts with the actions below, the message in KEY_MESSAGE.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sends each broadcast to one empty hook chosen by its action, casting the KEY_MESSAGE extra. A
 * register result goes to onReceiveRegisterResult and then to onCommandResult as well.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_PASS_THROUGH = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
	public static final String ACTION_MESSAGE_CLICKED = "com.xiaomi.mipush.MESSAGE_CLICKED";
	public static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.COMMAND_RESULT";
	public static final String KEY_MESSAGE = "key_message";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Object message = intent.getSerializableExtra(KEY_MESSAGE);
		if (ACTION_COMMAND_RESULT.equals(action)) {
			MiPushCommandMessage command = (MiPushCommandMessage) message;
			if (MiPushClient.COMMAND_REGISTER.equals(command.a())) {
				onReceiveRegisterResult(context, command);
			}
			onCommandResult(context, command);
		} else if (ACTION_MESSAGE_CLICKED.equals(action)) {
			onNotificationMessageClicked(context, (MiPushMessage) message);
		} else if (ACTION_MESSAGE_ARRIVED.equals(action)) {
			onNotificationMessageArrived(context, (MiPushMessage) message);
		} else if (ACTION_PASS_THROUGH.equals(action)) {
			onReceivePassThroughMessage(context, (MiPushMessage) message);
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
