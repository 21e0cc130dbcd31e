// Stand-in for the image picker library cn.caoustc.gallery, written for this project.
// GalleryImage: one picked image, as a file on the device.
package cn.caoustc.gallery.model;

public class GalleryImage {

	private final String path;

	public GalleryImage(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	// the same path, under the other name callers use
	public String getPhotoPath() {
		return path;
	}
}
