/*
 * Lets the user pick a rectangle of a bitmap shown fitted in the view. imageRect is where the
 * bitmap is drawn and cropRect the window, both in view coordinates; layoutImage recomputes the
 * first when the size or bitmap changes and resetCropRect then recentres the second, so any image
 * or ratio change drops the user's selection. A touch down picks a corner or the inside, then each
 * move resizes or shifts the window while keeping it over the image. getCroppedImage maps cropRect
 * back to bitmap pixels with the fit's single scale.
 */
package com.teldatro.framework.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted in the view under a crop window. The user moves the window by dragging
 * inside it and resizes it by its corners, keeping the aspect ratio when it is fixed.
 * {@link #getCroppedImage()} gives the part of the image inside the window.
 */
public class CropImageView extends View {

	/**
	 * Values of pressed besides the corners, so they must stay outside 0 to 3.
	 */
	private static final int NONE = -1;
	private static final int MOVE = 4;

	private Bitmap bitmap;
	private int aspectRatioX = 1;
	private int aspectRatioY = 1;
	private boolean fixedAspectRatio;

	/** Where the image is drawn, and the crop window, in view coordinates. */
	private final RectF imageRect = new RectF();
	private final RectF cropRect = new RectF();

	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint dimPaint = new Paint();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Radius of a corner's grab area; twice it is also the smallest window side.
	 */
	private final float touchRadius;
	/** The corner held (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left), MOVE or NONE. */
	private int pressed = NONE;
	private float lastX;
	private float lastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchRadius = dp(24);
		dimPaint.setColor(0xAA000000);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(0xFFFFFFFF);
		borderPaint.setStrokeWidth(dp(2));
		guidelinePaint.setStyle(Paint.Style.STROKE);
		guidelinePaint.setColor(0x88FFFFFF);
		guidelinePaint.setStrokeWidth(dp(1));
		cornerPaint.setStyle(Paint.Style.STROKE);
		cornerPaint.setColor(0xFFFFFFFF);
		cornerPaint.setStrokeWidth(dp(4));
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		layoutImage();
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		this.aspectRatioX = aspectRatioX;
		this.aspectRatioY = aspectRatioY;
		resetCropRect();
	}

	public void setFixedAspectRatio(boolean fixedAspectRatio) {
		this.fixedAspectRatio = fixedAspectRatio;
		resetCropRect();
	}

	/**
	 * @return the image part inside the crop window at the image's own resolution, or null
	 *         without an image
	 */
	public Bitmap getCroppedImage() {
		if (bitmap == null || imageRect.isEmpty()) {
			return null;
		}
		// One factor serves both axes because the fit keeps the bitmap's proportions, e.g. a 2000
		// px bitmap drawn 500 px wide gives 4, so a window 100 px in from the image's left starts
		// at pixel 400.
		float scale = bitmap.getWidth() / imageRect.width();
		int x = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
		int y = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
		// Clamping to the bitmap's edges keeps createBitmap inside the source when rounding
		// overshoots.
		int width = Math.min(bitmap.getWidth() - x, Math.round(cropRect.width() * scale));
		int height = Math.min(bitmap.getHeight() - y, Math.round(cropRect.height() * scale));
		if (width <= 0 || height <= 0) {
			return null;
		}
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage();
	}

	/**
	 * Fits the image in the view and puts the crop window back over it.
	 */
	private void layoutImage() {
		// Stays empty until both a size and a bitmap exist; drawing and touch handling treat an
		// empty rect as nothing to show.
		imageRect.setEmpty();
		if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
			float width = getWidth() - getPaddingLeft() - getPaddingRight();
			float height = getHeight() - getPaddingTop() - getPaddingBottom();
			// The smaller ratio keeps the whole bitmap visible, e.g. 1000×500 into a 500×500 area
			// scales by 0.5 to 500×250 with 125 px above and below.
			float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
			float w = bitmap.getWidth() * scale;
			float h = bitmap.getHeight() * scale;
			float left = getPaddingLeft() + (width - w) / 2;
			float top = getPaddingTop() + (height - h) / 2;
			imageRect.set(left, top, left + w, top + h);
		}
		resetCropRect();
	}

	/**
	 * The window takes 90% of the image, in the aspect ratio when it is fixed, centred.
	 */
	private void resetCropRect() {
		if (imageRect.isEmpty()) {
			cropRect.setEmpty();
			invalidate();
			return;
		}
		float w = imageRect.width() * 0.9f;
		float h = imageRect.height() * 0.9f;
		if (fixedAspectRatio) {
			float ratio = (float) aspectRatioX / aspectRatioY;
			// Trims the longer side to the ratio, e.g. a 90×45 area with ratio 1 becomes 45×45.
			if (w / h > ratio) {
				w = h * ratio;
			} else {
				h = w / ratio;
			}
		}
		float cx = imageRect.centerX();
		float cy = imageRect.centerY();
		cropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || imageRect.isEmpty()) {
			return;
		}
		canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
		// Dim the image outside the window.
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
		// The side bands span only the window's height, so they do not overlap the top and bottom
		// bands and darken twice.
		canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
		canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
		canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
		// Thirds guidelines, border and corners.
		for (int i = 1; i < 3; i++) {
			float x = cropRect.left + cropRect.width() * i / 3;
			float y = cropRect.top + cropRect.height() * i / 3;
			canvas.drawLine(x, cropRect.top, x, cropRect.bottom, guidelinePaint);
			canvas.drawLine(cropRect.left, y, cropRect.right, y, guidelinePaint);
		}
		canvas.drawRect(cropRect, borderPaint);
		float corner = dp(16);
		// Each corner is two 16 dp strokes pointing into the window; the signs turn them per
		// corner.
		drawCorner(canvas, cropRect.left, cropRect.top, corner, corner);
		drawCorner(canvas, cropRect.right, cropRect.top, -corner, corner);
		drawCorner(canvas, cropRect.right, cropRect.bottom, -corner, -corner);
		drawCorner(canvas, cropRect.left, cropRect.bottom, corner, -corner);
	}

	private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
		canvas.drawLine(x, y, x + dx, y, cornerPaint);
		canvas.drawLine(x, y, x, y + dy, cornerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null || imageRect.isEmpty()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pressed = findPressed(x, y);
			lastX = x;
			lastY = y;
			if (pressed != NONE && getParent() != null) {
				// Once a grab starts, parents such as scroll containers stop taking the gesture
				// away.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Returning false on a touch outside the window leaves the event to other views, and
			// no more events of that gesture arrive.
			return pressed != NONE;
		case MotionEvent.ACTION_MOVE:
			if (pressed == MOVE) {
				moveBy(x - lastX, y - lastY);
			} else if (pressed != NONE) {
				moveCorner(pressed, x, y);
			}
			// Updated on every move so moveBy gets per-event deltas.
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressed = NONE;
			return true;
		}
		return false;
	}

	private int findPressed(float x, float y) {
		float[][] corners = { { cropRect.left, cropRect.top }, { cropRect.right, cropRect.top },
				{ cropRect.right, cropRect.bottom }, { cropRect.left, cropRect.bottom } };
		for (int i = 0; i < corners.length; i++) {
			// Corners are tested before the inside, so a touch near a corner resizes rather than
			// moves.
			if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) {
				return i;
			}
		}
		return cropRect.contains(x, y) ? MOVE : NONE;
	}

	private void moveBy(float dx, float dy) {
		// Clamps the shift so the window stays over the image, e.g. 10 px from the right edge a
		// drag of 30 moves it 10.
		dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
		dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
		cropRect.offset(dx, dy);
	}

	/**
	 * Moves one corner to the touch, the opposite corner staying put.
	 */
	private void moveCorner(int corner, float x, float y) {
		boolean left = corner == 0 || corner == 3;
		boolean top = corner == 0 || corner == 1;
		float anchorX = left ? cropRect.right : cropRect.left;
		float anchorY = top ? cropRect.bottom : cropRect.top;
		float minSize = touchRadius * 2;
		// The width and height the touch asks for, limited by the image edges.
		float maxW = left ? anchorX - imageRect.left : imageRect.right - anchorX;
		float maxH = top ? anchorY - imageRect.top : imageRect.bottom - anchorY;
		// The size is the touch's distance from the anchor, capped at the image edge and raised to
		// minSize; a touch crossing the anchor still grows the window on the same side.
		float w = Math.max(minSize, Math.min(maxW, Math.abs(x - anchorX)));
		float h = Math.max(minSize, Math.min(maxH, Math.abs(y - anchorY)));
		if (fixedAspectRatio) {
			float ratio = (float) aspectRatioX / aspectRatioY;
			// Trims the longer side to the ratio, e.g. 200×100 with ratio 1 becomes 100×100.
			if (w / h > ratio) {
				w = h * ratio;
			} else {
				h = w / ratio;
			}
		}
		// Left and top corners extend back from the anchor, the others forward from it.
		cropRect.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY,
				left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
	}
}
