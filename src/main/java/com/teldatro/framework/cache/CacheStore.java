package com.teldatro.framework.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;

import android.content.Context;

import com.teldatro.framework.util.IoUtils;

/**
 * A named key-value store kept on disk: one folder per store under the app's files dir, one
 * UTF-8 file per key. Every instance reads the files, so a new one sees what others wrote.
 */
public class CacheStore {

	private final File cacheDir;

	private CacheStore(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public static CacheStore get(Context context, String cacheName) {
		return new CacheStore(new File(context.getFilesDir(), cacheName));
	}

	public static CacheStore getInstance(Context context, String cacheName) {
		return get(context, cacheName);
	}

	public synchronized void put(String key, String value) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(cacheDir, key));
			out.write(value.getBytes("UTF-8"));
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(out);
		}
	}

	public void put(String key, JSONArray value) {
		put(key, value.toString());
	}

	// null when nothing is stored under the key
	public synchronized String getAsString(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			byte[] bytes = IoUtils.readBytes(new FileInputStream(file));
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getString(String key) {
		return getAsString(key);
	}

	// null when nothing is stored or the value is not a JSON array
	public JSONArray getJSONArray(String key) {
		String value = getAsString(key);
		if (value == null) {
			return null;
		}
		try {
			return new JSONArray(value);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized boolean remove(String key) {
		return new File(cacheDir, key).delete();
	}
}
