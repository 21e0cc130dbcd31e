/*
 * Builds push permission names: MIPUSH_RECEIVE from a fixed package prefix, JPUSH_MESSAGE from
 * AppConfig.APPLICATION_ID.
 */
package com.dallalix.teldatro;

public final class Permissions {

    public static final class PushPermissions {
        public static final String MIPUSH_RECEIVE = "com.dallalix.teldatro" + ".permission.MIPUSH_RECEIVE";
        public static final String JPUSH_MESSAGE = AppConfig.APPLICATION_ID + ".permission.JPUSH_MESSAGE";
    }
}
