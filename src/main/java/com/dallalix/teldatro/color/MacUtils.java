package com.dallalix.teldatro.color;

import java.util.regex.Pattern;

public class MacUtils {

    /**
     * 12 hex digits, either run together or in pairs split by ':' or '-'
     * (e.g. 001A2B3C4D5E, 00:1A:2B:3C:4D:5E, 00-1a-2b-3c-4d-5e).
     */
    private static final Pattern MAC_PATTERN = Pattern.compile(
            "^([0-9A-Fa-f]{12}|[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}|[0-9A-Fa-f]{2}(-[0-9A-Fa-f]{2}){5})$");

    public static boolean isValidMac(String mac) {
        return mac != null && MAC_PATTERN.matcher(mac).matches();
    }

    public static boolean isValidPhone(String phone) {
        return PhoneValidator.isPhoneNumber(phone);
    }
}
