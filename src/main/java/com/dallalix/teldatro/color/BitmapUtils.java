/*
 * Scales pictures down before upload. decode reads a picture's size, then decodes it at a
 * power-of-two sample size, and every loader, compressToFile and encodeImages go through it.
 * compressToFile saves the result under the upload directory; encodeImages joins paths into one
 * comma-separated string of Base64 JPEGs.
 */
package com.dallalix.teldatro.color;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dallalix.teldatro.config.Constants;
import com.teldatro.framework.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Pictures taken or picked on the phone, scaled down before they are uploaded.
 */
public class BitmapUtils {

    private static final int MAX_SIDE = 1280;
    private static final int THUMB_SIDE = 320;

    // Decodes the file at a sample size that keeps its longer side near maxSide.
    private static Bitmap decode(String path, int maxSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before any memory is spent.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving again would keep the longer side at or above maxSide. A
        // 4000x3000 photo with maxSide 1280 stops at 2, about 2000x1500, and a picture already
        // under maxSide keeps 1.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An unreadable or non-image file ends here as an IOException rather than a null bitmap.
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        return bitmap;
    }

    public static Bitmap loadBitmap(String path) throws IOException {
        return decode(path, MAX_SIDE);
    }

    public static Bitmap compressImage(String path) throws IOException {
        return decode(path, MAX_SIDE);
    }

    public static Bitmap getThumbnail(String path) throws IOException {
        return decode(path, THUMB_SIDE);
    }

    // Returns the scaled-down copy, or null when the picture cannot be read or written.
    public static File compressToFile(String path) {
        try {
            String target = createImagePath(0);
            return FileUtil.saveBitmap(target, compressImage(path)) ? new File(target) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static String createImagePath(int index) {
        FileUtil.createDir(Constants.StoragePaths.uploadDir);
        // Names come from the current millisecond plus index, so pictures saved in one batch
        // differ by index.
        return Constants.StoragePaths.uploadDir + System.currentTimeMillis() + "_" + index + ".jpg";
    }

    public static String createTempPath(int index) {
        FileUtil.createDir(Constants.StoragePaths.tempDir);
        return Constants.StoragePaths.tempDir + System.currentTimeMillis() + "_" + index + ".jpg";
    }

    // Local pictures as Base64 JPEGs, other entries (pictures already on the server) as they are,
    // separated by commas.
    public static String encodeImages(List<String> paths) {
        StringBuilder builder = new StringBuilder();
        for (String path : paths) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            // Entries without a readable local file, or whose decoding fails, are appended
            // unchanged. Base64 NO_WRAP output never contains a comma or line break, so commas
            // stay the only separators.
            String file = path.replace("file://", "");
            if (new File(file).exists()) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    compressImage(file).compress(Bitmap.CompressFormat.JPEG, 80, out);
                    builder.append(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                } catch (IOException e) {
                    builder.append(path);
                }
            } else {
                builder.append(path);
            }
        }
        return builder.toString();
    }
}
