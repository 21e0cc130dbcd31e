package com.teldatro.framework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserLauncher {

	// Opens the url in the system browser, in its own task
	public static void openInBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
