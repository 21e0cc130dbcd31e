package com.dallalix.teldatro.color;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * The backend answers "ok" in the result field on success.
     */
    public static boolean isResultOk(String result) {
        return "ok".equals(result);
    }

    public static boolean isSuccess(String result) {
        return isResultOk(result);
    }
}
