package com.teldatro.framework.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class FileUtil {

	// The folder and its parents
	public static File createDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	// An empty file, with its folder, unless it exists already
	public static File createFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	// The file at path, with its folder made so that it can be written there
	public static File getFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return file;
	}

	// Size of a file, or of everything under a folder, in MB
	public static double getFileSize(File file) {
		return getLength(file) / 1024.0 / 1024.0;
	}

	private static long getLength(File file) {
		if (file.isDirectory()) {
			long length = 0;
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					length += getLength(child);
				}
			}
			return length;
		}
		return file.length();
	}

	// A file, or a folder with everything under it
	public static void delete(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		file.delete();
	}

	// A new name from the current time, e.g. IMG_20160501_083015_250.png
	public static String createFileName(String extension) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault());
		return "IMG_" + sdf.format(new Date()) + "." + extension;
	}

	public static String generateFileName(String extension) {
		return createFileName(extension);
	}

	// PNG when the path ends with .png, JPEG at the given quality otherwise
	public static boolean saveBitmap(String path, Bitmap bitmap, int quality) {
		File file = getFile(path);
		Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			boolean compressed = bitmap.compress(format, quality, out);
			out.flush();
			return compressed;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			IoUtils.closeQuietly(out);
		}
	}

	public static boolean saveBitmap(String path, Bitmap bitmap) {
		return saveBitmap(path, bitmap, 100);
	}

	// Saves into dir and tells the media scanner, so the picture shows in the gallery
	public static boolean saveBitmap(Context context, String fileName, String dir, Bitmap bitmap) {
		File file = new File(dir, fileName);
		boolean saved = saveBitmap(file.getAbsolutePath(), bitmap);
		if (saved) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		}
		return saved;
	}
}
