package com.dallalix.teldatro.color;

import com.dallalix.teldatro.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class MiDeviceUtils {

    /**
     * MiPush app key of each package the app is built as. The key is blank in this source, as
     * the app id and key in BaseApplication.initXiaomiPush are; fill them in together.
     */
    private static final Map<String, String> PUSH_APP_KEYS = new HashMap<String, String>();

    static {
        PUSH_APP_KEYS.put(AppConfig.APPLICATION_ID, "");
    }

    /**
     * "" for a package without a key.
     */
    public static String getPushAppKey(String packageName) {
        String key = PUSH_APP_KEYS.get(packageName);
        return key == null ? "" : key;
    }
}
