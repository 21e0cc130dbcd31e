// Stand-in for the image picker library cn.caoustc.gallery, written for this project.
// GalleryPickerActivity: asks the system picker for images and copies each chosen one to a file
// in the app's cache, since callers read file paths. It shows nothing itself.
package cn.caoustc.gallery;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.caoustc.gallery.model.GalleryImage;

public class GalleryPickerActivity extends Activity {

	private static final int PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, GalleryPicker.maxSize > 1);
			startActivityForResult(intent, PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GalleryPicker.Callback callback = GalleryPicker.callback;
		GalleryPicker.callback = null;
		finish();
		if (callback == null) {
			return;
		}
		if (resultCode != RESULT_OK || data == null) {
			callback.onFailure(GalleryPicker.requestCode, "no image chosen");
			return;
		}
		List<Uri> uris = new ArrayList<>();
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				uris.add(clip.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		List<GalleryImage> images = new ArrayList<>();
		try {
			for (int i = 0; i < uris.size() && i < GalleryPicker.maxSize; i++) {
				images.add(new GalleryImage(copy(uris.get(i), i).getPath()));
			}
		} catch (IOException e) {
			callback.onFailure(GalleryPicker.requestCode, e.getMessage());
			return;
		}
		callback.onSuccess(GalleryPicker.requestCode, images);
	}

	private File copy(Uri uri, int index) throws IOException {
		File dir = new File(getCacheDir(), "gallery");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
		InputStream in = getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("cannot read " + uri);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
		return file;
	}
}
