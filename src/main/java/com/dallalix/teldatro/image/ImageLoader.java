/*
 * Static wrappers over Glide. Three methods load a URL straight into an ImageView: plain, with a
 * placeholder, or resized and centre-cropped. Two methods decode the image to a Bitmap through a
 * SimpleTarget and pass it to a callback, and load also sets it on the view. The Context given to
 * Glide.with ties each request to that context's lifecycle.
 */
package com.dallalix.teldatro.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Image loading for the screens, through Glide.
 */
public class ImageLoader {

	/**
	 * Gets the stages of load: onLoadStart when Glide starts the request, then either
	 * onLoadSuccess with the decoded bitmap or onLoadFailed.
	 */
	public interface ImageLoadCallback {
		void onLoadStart();

		void onLoadSuccess(Bitmap bitmap);

		void onLoadFailed();
	}

	/**
	 * A single callback for loadBitmap that covers both success and failure.
	 */
	public interface BitmapCallback {
		void onBitmapLoaded(Bitmap bitmap);
	}

	public static void loadImage(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).into(imageView);
	}

	public static void loadImage(Context context, String url, int placeholder, ImageView imageView) {
		// One resource serves as the image shown while loading and as the image left on failure.
		Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
	}

	public static void loadWithSize(Context context, String url, ImageView imageView, int width, int height) {
		// override sets the decode size in pixels, and centerCrop fills the full width by height,
		// cropping whatever overflows.
		Glide.with(context).load(url).override(width, height).centerCrop().into(imageView);
	}

	// The bitmap is null when loading fails.
	public static void loadBitmap(Context context, String url, final BitmapCallback callback) {
		Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				callback.onBitmapLoaded(resource);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				// Failure goes through the same method as success, so every caller has to check
				// for null.
				callback.onBitmapLoaded(null);
			}
		});
	}

	public static void load(Context context, String url, final ImageView imageView, final ImageLoadCallback callback) {
		Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onLoadStarted(Drawable placeholder) {
				callback.onLoadStart();
			}

			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				// The view gets the bitmap before the callback runs, so onLoadSuccess sees it
				// already displayed.
				imageView.setImageBitmap(resource);
				callback.onLoadSuccess(resource);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				// No error image is set here, so on failure the view keeps whatever it showed
				// before.
				callback.onLoadFailed();
			}
		});
	}
}
