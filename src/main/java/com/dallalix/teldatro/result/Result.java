/*
 * Serializable base for network responses: each subclass decides success in isSucceed(Context).
 * Two helpers compare a status string with "ok", ignoring case, and one of them can show the
 * status string as a toast when it does not match.
 */
package com.dallalix.teldatro.result;

import android.content.Context;

import com.teldatro.framework.util.KeyboardUtils;

import java.io.Serializable;

/**
 * 网络请求返回数据的基类
 */

public abstract class Result implements Serializable {

    /**
     * Matched ignoring case, so "OK" and "Ok" also count as success.
     */
    public final static String SUCCEED = "ok";

    /**
     * @return 网络请求是否成功。
     */
    public abstract boolean isSucceed(Context context);

    /**
     * @param message 成功/失败标记
     * @return 获取message与 succeed 是否一致
     */
    public boolean isSucceed(Context mContent, String message) {
        boolean isSucceed = false;
        // A null message yields false, since equalsIgnoreCase(null) returns false.
        if (SUCCEED.equalsIgnoreCase(message)) {
            isSucceed = true;
        }
        return isSucceed;
    }

    /**
     * @param message 成功/失败标记
     * @return 获取message与 succeed 是否一致
     */
    public boolean isSucceed(Context mContent, String message, boolean isShowToast) {
        boolean isSucceed = false;
        if (SUCCEED.equalsIgnoreCase(message)) {
            isSucceed = true;
        } else {
            // The toast text is the status string itself, shown only on failure.
            if (isShowToast) {
                KeyboardUtils.showToast(mContent, message);
            }
            isSucceed = false;
        }
        return isSucceed;
    }
}
