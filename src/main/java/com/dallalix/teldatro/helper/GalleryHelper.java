package com.dallalix.teldatro.helper;

import android.content.Context;

import cn.caoustc.gallery.GalleryPicker;

/**
 * Opens the image picker from anywhere in the app. init is called once by the application, whose
 * context is then used for every pick.
 */
public class GalleryHelper {

    /**
     * Handed back to the callback with the result.
     */
    public static final int REQUEST_CODE_GALLERY = 1001;

    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * Lets the user pick up to maxSize images. The chosen files come back to callback.
     */
    public static void openGallery(int maxSize, GalleryPicker.Callback callback) {
        GalleryPicker.openGallery(context, REQUEST_CODE_GALLERY, maxSize, callback);
    }

    public static void pickImages(int maxSize, GalleryPicker.Callback callback) {
        openGallery(maxSize, callback);
    }
}
