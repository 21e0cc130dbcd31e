/*
 * Keeps two layers: finished ovals are painted into an offscreen bitmap, while the oval being
 * dragged exists only as currentOval and is drawn over the bitmap in onDraw. Each finished oval is
 * kept in a history list. undo and redo move ovals between history and a redo list, then repaint
 * the bitmap from history alone, so after either call the bitmap shows exactly the history ovals.
 * The paint's colour and width are read from TuyaView only in initCanvas, and redraw repaints
 * every oval with that one paint.
 */
package com.dallalix.teldatro.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Circle marks on a picture: each drag draws an oval from the touch-down point to the lift point,
 * in TuyaView's colour and stroke width, with undo and redo. initCanvas must run before any touch.
 */
public class ShapeCircleView extends View {
	private Bitmap bitmap;
	private Canvas canvas;
	private Paint paint;
	private RectF currentOval;
	private float startX;
	private float startY;
	private List<RectF> historyOvals = new ArrayList<RectF>();
	private List<RectF> redoOvals = new ArrayList<RectF>();

	public ShapeCircleView(Context context) {
		super(context);
	}

	public ShapeCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Makes a new bitmap and empties both lists, so calling it again drops all existing marks; w
	 * and h must be positive for createBitmap.
	 */
	public void initCanvas(int w, int h) {
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(TuyaView.strokeWidth);
		paint.setColor(TuyaView.paintColor);
		historyOvals.clear();
		redoOvals.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		if (currentOval != null) {
			canvas.drawOval(currentOval, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on the down event declines the gesture, so no MOVE or UP reaches the
		// switch while currentOval is still null.
		if (bitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = x;
				startY = y;
				currentOval = new RectF(x, y, x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// min and max keep left<=right and top<=bottom whatever the drag direction, e.g.
				// start (100,80) and finger at (40,120) give RectF(40,80,100,120).
				currentOval.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
				break;
			case MotionEvent.ACTION_UP:
				// Repeats the bounds with the lift point, because the last MOVE need not have been
				// at it.
				currentOval.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
				canvas.drawOval(currentOval, paint);
				// The RectF object itself is stored; nulling currentOval next means no later touch
				// changes it.
				historyOvals.add(currentOval);
				// A new mark ends the redo chain, so ovals undone earlier can no longer come back.
				redoOvals.clear();
				currentOval = null;
				break;
		}
		invalidate();
		return true;
	}

	private void redraw() {
		// Wipes the bitmap to fully transparent before repainting the history ovals in order, so
		// removed ovals vanish.
		bitmap.eraseColor(0);
		for (RectF oval : historyOvals) {
			canvas.drawOval(oval, paint);
		}
		invalidate();
	}

	// Returns the marks left, or -1 when there is nothing to undo.
	public int undo() {
		if (historyOvals.isEmpty()) {
			return -1;
		}
		// With three marks, undo moves the third to the redo list and returns 2; a second undo
		// returns 1.
		redoOvals.add(historyOvals.remove(historyOvals.size() - 1));
		redraw();
		return historyOvals.size();
	}

	// Returns the marks left to redo.
	public int redo() {
		if (!redoOvals.isEmpty()) {
			historyOvals.add(redoOvals.remove(redoOvals.size() - 1));
			redraw();
		}
		// Returns the redo count even when nothing moved, so 0 means the redo list is empty.
		return redoOvals.size();
	}

	public void clear() {
		if (bitmap != null) {
			historyOvals.clear();
			redoOvals.clear();
			redraw();
		}
	}

	public Bitmap getResultBitmap() {
		return bitmap;
	}
}
