package com.teldatro.framework.picker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the device's images from the media store, grouped in albums by folder. The albums are
 * read once and kept until {@link #clear()}.
 */
public class ImagePickerManager {

	private static final ImagePickerManager INSTANCE = new ImagePickerManager();

	private Context context;
	private List<ImageAlbum> albums;

	private ImagePickerManager() {
	}

	public static ImagePickerManager getInstance() {
		return INSTANCE;
	}

	public synchronized void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * @return the albums in the order of their newest image, each with its images newest first
	 */
	public synchronized List<ImageAlbum> getAlbums() {
		if (albums == null) {
			albums = loadAlbums();
		}
		return new ArrayList<ImageAlbum>(albums);
	}

	/**
	 * Forgets the albums read, so the next call reads the media store again.
	 */
	public synchronized void clear() {
		albums = null;
	}

	private List<ImageAlbum> loadAlbums() {
		Map<String, ImageAlbum> byName = new LinkedHashMap<String, ImageAlbum>();
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				while (cursor.moveToNext()) {
					String path = cursor.getString(dataColumn);
					if (path == null) {
						continue;
					}
					String name = cursor.getString(bucketColumn);
					ImageAlbum album = byName.get(name);
					if (album == null) {
						album = new ImageAlbum(name);
						byName.put(name, album);
					}
					album.images.add(new ImageItem(path));
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<ImageAlbum>(byName.values());
	}
}
