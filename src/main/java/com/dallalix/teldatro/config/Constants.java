/*
 * Holds process-wide values. StoragePaths builds every app directory from the external storage
 * root once, when the class is first used, and SessionState keeps login and push state in mutable
 * static fields that live only as long as the process.
 */
package com.dallalix.teldatro.config;

import android.os.Environment;

/**
 * 应用常量：存储目录和会话状态
 */
public class Constants {

    /**
     * 应用在外部存储中的目录，均为以 "/" 结尾的绝对路径，BaseApplication 启动时创建
     */
    public static class StoragePaths {
        /**
         * Read once at class load, so a storage root that changes later is not picked up by any of
         * these paths.
         */
        public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        public static final String appRootDir = externalStorageRoot + "/teldatro/";
        public static final String apkDir = appRootDir + "apk/";
        public static final String dataDir = appRootDir + "data/";
        // 不同尺寸的图片数据
        public static final String appDataSmallDir = dataDir + "small/";
        public static final String appDataLargeDir = dataDir + "large/";
        public static final String appDataZDir = dataDir + "z/";
        public static final String appDataHDir = dataDir + "h/";
        public static final String dataBaseDir = appRootDir + "database/";
        /**
         * Ends with "/", so callers such as BitmapUtils append a file name directly.
         */
        public static final String uploadDir = appRootDir + "upload/";
        public static final String tempDir = appRootDir + "temp/";
        public static final String logDir = appRootDir + "log/";
        public static final String snapshotDir = appRootDir + "snapshot/";
        public static final String cacheDir = appRootDir + "cache/";
        public static final String imagesDir = appRootDir + "images/";
        // 保存到相册的图片
        public static final String cameraDir = externalStorageRoot + "/DCIM/Camera/";
    }

    /**
     * 旧的路径名，与 StoragePaths 相同
     */
    public static class Path {
        public static final String uploadDir = StoragePaths.uploadDir;
    }

    /**
     * 运行期间的会话状态
     */
    public static class SessionState {
        /**
         * These are plain static fields with no locking; any thread can read or overwrite them.
         */
        public static int loginType;
        public static int loginStatus;
        public static String pendingToken;
        // 推送注册 id
        public static String pendingId;
        // 推送别名
        public static String userPassword;
    }
}
