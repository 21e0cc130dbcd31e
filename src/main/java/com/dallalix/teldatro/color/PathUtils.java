/*
 * True only for a non-empty path naming an existing file or directory.
 */
package com.dallalix.teldatro.color;

import java.io.File;

public class PathUtils {

    public static boolean isFileExists(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return new File(path).exists();
    }
}
