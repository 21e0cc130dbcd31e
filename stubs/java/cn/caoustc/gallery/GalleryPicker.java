// Stand-in for the image picker library cn.caoustc.gallery, written for this project.
// GalleryPicker: opens the system image picker (through GalleryPickerActivity) and hands the
// chosen images, copied to files, to the callback.
package cn.caoustc.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import cn.caoustc.gallery.model.GalleryImage;

public class GalleryPicker {

	// the pick under way, read by GalleryPickerActivity
	static int requestCode;
	static int maxSize;
	static Callback callback;

	/** Lets the user pick up to maxSize images; the result goes to callback with requestCode. */
	public static void openGallery(Context context, int requestCode, int maxSize, Callback callback) {
		GalleryPicker.requestCode = requestCode;
		GalleryPicker.maxSize = maxSize;
		GalleryPicker.callback = callback;
		Intent intent = new Intent(context, GalleryPickerActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Callers override one pair of names; the picker calls onSuccess / onFailure, which hand on to
	 * the other names.
	 */
	public static abstract class Callback {

		public void onSuccess(int requestCode, List<GalleryImage> images) {
			onSelectSuccess(requestCode, images);
			onSelected(requestCode, images);
			onPicked(requestCode, images);
		}

		public void onFailure(int requestCode, String msg) {
			onSelectFailure(requestCode, msg);
			onError(requestCode, msg);
		}

		public void onSelectSuccess(int requestCode, List<GalleryImage> images) {
		}

		public void onSelected(int requestCode, List<GalleryImage> images) {
		}

		public void onPicked(int requestCode, List<GalleryImage> images) {
		}

		public void onSelectFailure(int requestCode, String msg) {
		}

		public void onError(int requestCode, String msg) {
		}
	}
}
