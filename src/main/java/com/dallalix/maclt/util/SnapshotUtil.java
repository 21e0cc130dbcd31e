package com.dallalix.maclt.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import com.dallalix.teldatro.config.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Static state shared by RenderThread, which writes frames, SurfaceRenderer, which draws them, and
 * saveSnapshot. They are guarded by the frameLocked flag and SurfaceRenderer.frameLock.
 */
public class SnapshotUtil {
	
	/**
	 * RenderThread allocates this when it is null, at frameWidth * frameHeight * 2 bytes
	 * (two bytes per RGB_565 pixel), and grows it for a larger frame. With the starting size that
	 * is 1920 * 1080 * 2 = 4,147,200 bytes.
	 */
	public static byte[] frameBuffer;	
	public static Bitmap snapshotBitmap;
	
	/**
	 * While this is true, RenderThread skips its copy into snapshotBitmap, so the bitmap holds
	 * still.
	 */
	public static boolean frameLocked = false;
	
	
	/**
	 * Builds year, month, day, hour, minute and second as digits. Calendar months are zero-based,
	 * hence the +1. Calendar.HOUR_OF_DAY is the 24-hour field (0-23), so 3 PM gives "15".
	 */
	private static String buildTimestampName() {

		String name = "";

		Calendar cal = Calendar.getInstance();
		name = name + cal.get(Calendar.YEAR);
		name = name + padTwoDigits(cal.get(Calendar.MONTH) + 1);
		name = name + padTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
		name = name + padTwoDigits(cal.get(Calendar.HOUR_OF_DAY));
		name = name + padTwoDigits(cal.get(Calendar.MINUTE));
		name = name + padTwoDigits(cal.get(Calendar.SECOND));

		return name;
	}
	
	
	/**
	 * Pads 0-9 with a leading zero, for example 7 gives "07" and 12 gives "12".
	 */
	private static String padTwoDigits(int i) {
		
		return  (i>=10)? Integer.toString(i) : "0" + i;
	}
	

	/**
	 * Returns false when there is no bitmap, the directory is empty, or writing fails. A failed
	 * MediaStore insert is only logged and still returns true.
	 */
	public static boolean saveSnapshot(Context context) {

		boolean result = false;
		
		if(snapshotBitmap == null) return result;
		String snapshotFileDir = Constants.StoragePaths.snapshotDir;
		if(snapshotFileDir.equals("")) return result;
		
		String snapshotFileName = new String(buildTimestampName() + ".png");
		// Plain concatenation, so snapshotDir must end with a path separator.
		String snapshotFilePath = snapshotFileDir + snapshotFileName;
		File file = new File(snapshotFilePath);
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		
		// write the file
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect here.
			snapshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		}
		
		// add to Android Media Database
		ContentValues values = new ContentValues(9);
		values.put(MediaColumns.TITLE, snapshotFileName);
		values.put(ImageExtraColumns.DISPLAY_NAME, snapshotFileName);
		values.put(ImageExtraColumns.MIME_TYPE, "image/png");
		values.put(ImageExtraColumns.DATE_TAKEN, System.currentTimeMillis());
		values.put(ImageExtraColumns.DATA, snapshotFilePath);
		// Read after the stream is closed, so the size is the final file length.
		values.put(ImageExtraColumns.SIZE, file.length());
		
		// Width and height are only recorded on API 16 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			values.put(ImageExtraColumns.HEIGHT, snapshotBitmap.getHeight());
			values.put(ImageExtraColumns.WIDTH, snapshotBitmap.getWidth());
		}
		
		try {
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Throwable t) {
			Log.e("Utils", "Failed to write MediaStore", t);
		}
				
		result = true;
		
		return result;
	}

	
	/**
	 * Needs at least four bytes, with byte 0 the least significant. The masks drop sign extension:
	 * {0x01,0,0,0} gives 1 and four 0xFF bytes give -1.
	 */
	public static int readLittleEndianInt(byte[] byteBuffer) {
		
		int buffInt = 0;
		
		buffInt = (((byteBuffer[3]<<24)) & 0xFF000000) | 
				  (((byteBuffer[2]<<16)) & 0x00FF0000) | 
				  (((byteBuffer[1]<<8)) & 0x0000FF00) | 
				  (byteBuffer[0] & 0x000000FF);
		
		return buffInt;
	}
	
	
/**
 * Column keys used to fill the ContentValues for the MediaStore insert.
 */
public interface MediaColumns extends BaseColumns {
	
	/**
	 * The data stream for the file
	 *
	 * <P>Type: DATA STREAM</P>
	 */
	public static final String DATA = "_data";

	/**
	 * The size of the file in bytes
	 *
	 * <P>Type: INTEGER (long)</P>
	 */
	public static final String SIZE = "_size";

	/**
	 * The display name of the file
	 *
	 * <P>Type: TEXT</P>
	 */
	public static final String DISPLAY_NAME = "_display_name";

	/**
	 * The title of the content
	 *
	 * <P>Type: TEXT</P>
	 *
	 */
	public static final String TITLE = "title";


	/**
	 * The time the file was added to the media provider
	 * Units are seconds since 1970.
	 *
	 * <P>Type: INTEGER (long)</P>
	 */
	public static final String DATE_ADDED = "date_added";

	/**
	 * The time the file was last modified
	 * Units are seconds since 1970.
	 *
	 * <P>Type: INTEGER (long)</P>
	 */
	public static final String DATE_MODIFIED = "date_modified";

	/**
	 * The MIME type of the file
	 *
	 * <P>Type: TEXT</P>
	 */
	public static final String MIME_TYPE = "mime_type";

	/**
	 * Whether the file is drm-protected
	 *
	 * <P>Type: INTEGER  (0 or 1)</P>
	 */
	public static final String IS_DRM = "is_drm";

	/**
	 * Optionally set by the media scanner to signal that a new file was discovered.
	 * <P>
	 * Type: INTEGER
	 * </P>
	 */
	public static final String MEDIA_SCANNER_NEW_OBJECT_ID = "media_scanner_new_object_id";

	/**
	 * Corresponds to the image's width
	 *
	 * <P>Type: INTEGER</P>
	 *
	 */
	public static final String WIDTH = "width";

	/**
	 * Corresponds to the image's height
	 * <P>Type: INTEGER</P>
	 *
	 */
	public static final String HEIGHT = "height";
} 

/**
 * Adds image columns. saveSnapshot reads the inherited MediaColumns keys through this interface.
 */
public interface ImageExtraColumns extends MediaColumns {

	/**
	 * The date description, EXIF description
	 *
	 * <P>Type: TEXT</P>
	 */
	public static final String DESCRIPTION = "description";

	/**
	 * The picasa id of the image
	 *
	 * <P>Type: TEXT</P>
	 */
	public static final String PICASA_ID = "picasa_id";

	/**
	 * Whether the image should be published as public or
	 * private
	 *
	 * <P>Type: INTEGER</P>
	 */
	public static final String IS_PRIVATE = "isprivate";

	/**
	 * The latitude where the image was captured.
	 *
	 * <P>Type: DOUBLE</P>
	 */
	public static final String LATITUDE = "latitude";

	/**
	 * The longitude where the image was captured.
	 *
	 * <P>Type: DOUBLE</P>
	 */
	public static final String LONGITUDE = "longitude";

	/**
	 * The date & time that the image was taken in units
	 * of milliseconds since jan 1, 1970.
	 *
	 * <P>Type: INTEGER</P>
	 */
	public static final String DATE_TAKEN = "datetaken";

	/**
	 * The orientation for the image expressed as degrees.
	 *
	 * <P>Type: INTEGER</P>
	 */
	public static final String ORIENTATION = "orientation";

	/**
	 * The mini thumb id.
	 *
	 * <P>Type: INTEGER</P>
	 */
	public static final String MINI_THUMB_MAGIC = "mini_thumb_magic";

	/**
	 * The bucket id of the image.
	 *
	 * <P>Type: TEXT</P>
	 */
	public static final String BUCKET_ID = "bucket_id";

	/**
	 * The bucket display name of the image.
	 *
	 * <P>Type: TEXT</P>
	 */
	public static final String BUCKET_DISPLAY_NAME = "bucket_display_name";
}
}
