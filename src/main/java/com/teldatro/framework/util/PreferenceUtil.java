package com.teldatro.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences file, named at getInstance.
 */
public class PreferenceUtil {

	private final String name;

	private PreferenceUtil(String name) {
		this.name = name;
	}

	public static PreferenceUtil getInstance(String name) {
		return new PreferenceUtil(name);
	}

	public static PreferenceUtil getPreferences(String name) {
		return getInstance(name);
	}

	public static PreferenceUtil getPreference(String name) {
		return getInstance(name);
	}

	private SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	// The stored value, read with the type of defaultValue; defaultValue when the key is absent
	public Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = getSharedPreferences(context);
		if (defaultValue instanceof String) {
			return sp.getString(key, (String) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		}
		// No default to take the type from
		Object value = sp.getAll().get(key);
		return value != null ? value : defaultValue;
	}

	// Stored with the value's own type; other objects as their string form
	public void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}
}
