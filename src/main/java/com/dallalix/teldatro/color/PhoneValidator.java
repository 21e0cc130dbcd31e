/*
 * Matches 11-digit mobile numbers: "13812345678" passes, "12812345678" fails on its second digit,
 * and null gives false.
 */
package com.dallalix.teldatro.color;

import java.util.regex.Pattern;

public class PhoneValidator {

    // 11 位手机号码，1 开头，第二位 3-9
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }
}
