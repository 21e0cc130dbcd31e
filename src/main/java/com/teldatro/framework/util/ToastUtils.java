/*
 * Shows a short toast by forwarding to KeyboardUtils.showToast.
 */
package com.teldatro.framework.util;

import android.content.Context;

public class ToastUtils {

	public static void showToast(Context context, String message) {
		KeyboardUtils.showToast(context, message);
	}
}
