/*
 * Fixed build constants; APPLICATION_ID also picks the share setup in BaseApplication and names
 * the JPush permission.
 */
package com.dallalix.teldatro;

public final class AppConfig {

    public static final boolean DEBUG = false;
    
    public static final String APPLICATION_ID = "com.dallalix.teldatro.trendy";

	public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "trendy";

    public static final int VERSION_CODE = 101;

    public static final String VERSION_NAME = "1.0.1";

}
