package com.teldatro.framework.picker;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one folder (media store bucket), newest first.
 */
public class ImageAlbum {

	public String name;

	public List<ImageItem> images = new ArrayList<ImageItem>();

	public ImageAlbum(String name) {
		this.name = name;
	}
}
