package com.teldatro.framework.util;

import java.io.IOException;

import android.content.Context;

public class FileUtils {

	// The whole asset as UTF-8 text; null when it cannot be read
	public static String readAsset(Context context, String fileName) {
		try {
			byte[] bytes = IoUtils.readBytes(context.getAssets().open(fileName));
			return bytes == null ? null : new String(bytes, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
