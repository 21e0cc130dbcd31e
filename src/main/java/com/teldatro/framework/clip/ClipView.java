package com.teldatro.framework.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * A fixed clip frame of a given aspect ratio in the middle of the view, over an image the user
 * moves and zooms under it. The image always covers the frame. {@link #getClippedBitmap()} gives
 * the part of the image inside the frame.
 */
public class ClipView extends View {

	private final int aspectRatioX;
	private final int aspectRatioY;

	private Bitmap bitmap;
	/** Image to view coordinates. */
	private final Matrix matrix = new Matrix();
	private final RectF frame = new RectF();
	private final RectF imageRect = new RectF();
	private final float[] values = new float[9];

	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint dimPaint = new Paint();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float frameMargin;

	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	/**
	 * @param aspectRatioX width part of the frame's ratio
	 * @param aspectRatioY height part of the frame's ratio
	 */
	public ClipView(Context context, int aspectRatioX, int aspectRatioY) {
		super(context);
		this.aspectRatioX = aspectRatioX;
		this.aspectRatioY = aspectRatioY;
		frameMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		dimPaint.setColor(0xAA000000);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(0xFFFFFFFF);
		framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics()));
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepFrameCovered();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				matrix.postTranslate(-distanceX, -distanceY);
				keepFrameCovered();
				return true;
			}
		});
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		fitImage();
	}

	/**
	 * Turns the image by degrees (negative is anticlockwise) and fits it under the frame again.
	 */
	public void rotate(int degrees) {
		if (bitmap == null) {
			return;
		}
		Matrix rotation = new Matrix();
		rotation.postRotate(degrees);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
		fitImage();
	}

	/**
	 * @return the image part inside the frame at the image's own resolution, or null without an
	 *         image
	 */
	public Bitmap getClippedBitmap() {
		if (bitmap == null || frame.isEmpty()) {
			return null;
		}
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		RectF src = new RectF(frame);
		inverse.mapRect(src);
		int x = Math.max(0, Math.round(src.left));
		int y = Math.max(0, Math.round(src.top));
		int width = Math.min(bitmap.getWidth() - x, Math.round(src.width()));
		int height = Math.min(bitmap.getHeight() - y, Math.round(src.height()));
		if (width <= 0 || height <= 0) {
			return null;
		}
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float maxW = w - frameMargin * 2;
		float maxH = h - frameMargin * 2;
		float frameW = maxW;
		float frameH = maxW * aspectRatioY / aspectRatioX;
		if (frameH > maxH) {
			frameH = maxH;
			frameW = maxH * aspectRatioX / aspectRatioY;
		}
		frame.set((w - frameW) / 2, (h - frameH) / 2, (w + frameW) / 2, (h + frameH) / 2);
		fitImage();
	}

	/**
	 * The smallest scale at which the image covers the frame, centred on it.
	 */
	private void fitImage() {
		matrix.reset();
		if (bitmap != null && !frame.isEmpty()) {
			float scale = minScale();
			matrix.postScale(scale, scale);
			matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
					frame.centerY() - bitmap.getHeight() * scale / 2);
		}
		invalidate();
	}

	private float minScale() {
		return Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
	}

	/**
	 * Scales the image back up and moves it so that it leaves no gap in the frame.
	 */
	private void keepFrameCovered() {
		if (bitmap == null) {
			return;
		}
		matrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		float min = minScale();
		if (scale < min) {
			matrix.postScale(min / scale, min / scale, frame.centerX(), frame.centerY());
		}
		imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(imageRect);
		float dx = 0;
		float dy = 0;
		if (imageRect.left > frame.left) {
			dx = frame.left - imageRect.left;
		} else if (imageRect.right < frame.right) {
			dx = frame.right - imageRect.right;
		}
		if (imageRect.top > frame.top) {
			dy = frame.top - imageRect.top;
		} else if (imageRect.bottom < frame.bottom) {
			dy = frame.bottom - imageRect.bottom;
		}
		matrix.postTranslate(dx, dy);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		}
		if (frame.isEmpty()) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(0, 0, w, frame.top, dimPaint);
		canvas.drawRect(0, frame.bottom, w, h, dimPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, dimPaint);
		canvas.drawRect(frame, framePaint);
	}
}
