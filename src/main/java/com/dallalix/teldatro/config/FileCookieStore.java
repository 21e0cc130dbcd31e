/*
 * Stores one User as a Gson JSON string under a single key in a private SharedPreferences file,
 * and reads it back or removes it. The singleton itself holds no state. Each call opens the
 * preferences from the Context it is given, so saving, loading and clearing all act on the same
 * stored value whichever Context is passed.
 */
package com.dallalix.teldatro.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dallalix.teldatro.model.User;

/**
 * 保存当前登录用户，以 JSON 形式存在 SharedPreferences 中
 */
public class FileCookieStore {
    private static final String PREFS_NAME = "FileCookieStore";
    private static final String KEY_USER = "user";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile FileCookieStore instance = null;

    private FileCookieStore() {}

    // 各方法使用传入的 Context 读写，这里的 Context 不保存
    public static FileCookieStore getInstance(Context context) {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (FileCookieStore.class) {
                if (instance == null) {
                    instance = new FileCookieStore();
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveUser(Context context, User user) {
        // commit writes synchronously, so a loadUser right after sees this user; saving again
        // replaces the previous user.
        getPrefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).commit();
    }

    /**
     * 没有保存的用户时返回 null
     */
    public User loadUser(Context context) {
        String json = getPrefs(context).getString(KEY_USER, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, User.class);
    }

    public void clearUser(Context context) {
        // Once the key is removed, loadUser takes its null branch.
        getPrefs(context).edit().remove(KEY_USER).commit();
    }
}
