/*
 * A finger-drawing view: touch events build a Path that is shown live, and when the finger lifts
 * the stroke is painted into an offscreen ARGB_8888 bitmap and recorded with its Paint in a
 * history list. Undo and redo move the last DrawPath between the history and redo lists, then
 * rebuild a blank bitmap by replaying every remaining history entry. initCanvas must run first,
 * because it creates the bitmap, canvas, paint and both lists that touch handling, undo and redo
 * use. Both lists are static, so all TuyaView instances share them.
 */
package com.dallalix.teldatro.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TuyaView extends View {
	private Bitmap bitmap;
	private Canvas canvas;
	private Path currentPath;
	private Paint bitmapPaint;
	/**
	 * Read whenever a Paint is built (in initCanvas and on each ACTION_DOWN), so a change applies
	 * from the next stroke on.
	 */
	public static int paintColor = 0xffff0000;
	public static int strokeWidth = 6;
	private Paint paint;
	private float lastX;
	private float lastY;
	/**
	 * A move must reach this distance on at least one axis before touchMove extends the path;
	 * smaller jitter is ignored.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private DrawPath currentDrawPath;
	private static List<DrawPath> historyPaths;
	private static List<DrawPath> redoPaths; // 重做数组
	/**
	 * Set by initCanvas and reused by undo, redo and clear to recreate a blank bitmap of the same
	 * size.
	 */
	private int width;
	private int height;

	public Paint getPaint() {
		return paint;
	}

	/*公共设置paint的方法*/
	public void setPaint(Paint mPaint) {
		this.paint = mPaint;
	}

	/**
	 * 初始化画布
	 */
	public void initCanvas(int w, int h) {
		width = w;
		this.height = h;
		//bitmap不为空，释放bitmap，重新创建
		if (bitmap != null) {
			bitmap = null;
			System.gc();
		}
		//创建ARGB_8888的bitmap
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		//将canvas和bitmap绑定
		canvas = new Canvas(bitmap);
		//创建bitmap的paint对象
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
		//创建paint对象
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(paintColor);
		//初始化历史绘图和重做的集合
		historyPaths = new ArrayList<DrawPath>();
		redoPaths = new ArrayList<DrawPath>();
	}

	/**
	 * Making a new Paint, rather than changing the old one, leaves the Paint stored in earlier
	 * DrawPath entries as it was for replay.
	 */
	private void resetPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(paintColor);
	}

	public TuyaView(Context context, AttributeSet attrs,
					int defStyle) {
		super(context, attrs, defStyle);
	}
	public TuyaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TuyaView(Context context, int w, int h) {
		super(context);
	}
	@Override
	public void onDraw(Canvas canvas) {
		//绘制透明背景
		canvas.drawColor(Color.TRANSPARENT);
		// The bitmap holds finished strokes; the in-progress path is drawn over it only while a
		// finger is down.
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		}
		if (currentPath != null) {
			canvas.drawPath(currentPath, paint);
		}
	}

	private void touchStart(float x, float y) {
		currentPath.moveTo(x, y);
		lastX = x;
		lastY = y;
	}

	private void touchMove(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(lastY - y);

		// Example: last point (10,10) and touch at (20,12) gives dx 10 ≥ 4, so a quadratic segment
		// with control (10,10) ends at the midpoint (15,11). A touch at (12,11) is skipped, and
		// lastX and lastY stay where they were.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			currentPath.quadTo(lastX, lastY, (lastX + x) / 2,
					(lastY + y) / 2);
			lastX = x;
			lastY = y;
		}
	}

	private void touchUp() {
		// Ends at the last accepted point, paints the stroke into the bitmap for good and stores
		// it for undo; nulling currentPath stops onDraw from drawing it again on top.
		currentPath.lineTo(lastX, lastY);
		canvas.drawPath(currentPath, paint);
		historyPaths.add(currentDrawPath);
		currentPath = null;
	}

	public int undo() {
		if (bitmap != null) {
			bitmap = null;
			System.gc();
		}
		// Starts from a blank bitmap; strokes are redrawn from history rather than erased.
		bitmap = Bitmap.createBitmap(width, this.height, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		// Example: with three strokes, the third moves to redoPaths, the first two are replayed,
		// and 2 is returned; -1 means there was nothing to undo.
		if (historyPaths != null && historyPaths.size() > 0) {
			DrawPath dPath = historyPaths.get(historyPaths.size() - 1);
			redoPaths.add(dPath);
			historyPaths.remove(historyPaths.size() - 1);
			Iterator<DrawPath> iter = historyPaths.iterator();
			while (iter.hasNext()) {
				DrawPath drawPath = iter.next();
				canvas.drawPath(drawPath.path, drawPath.paint);
			}
			invalidate();
			return historyPaths.size(); // 返回历史记录的数量
		} else {
			return -1;
		}
	}

	public void clear() {
		// Skipped until initCanvas has set a positive size, since createBitmap rejects zero
		// dimensions.
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bitmap);
			if (historyPaths != null && historyPaths.size() > 0) {
				historyPaths.clear();
			}
			if (redoPaths != null && redoPaths.size() > 0) {
				redoPaths.clear();
			}

			invalidate();

		}
	}

	public int redo() {
		// With nothing to redo, returns 0 and leaves the bitmap as it is.
		if(redoPaths.size() <1){
			return redoPaths.size();
		}

		bitmap = Bitmap.createBitmap(width, this.height, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		if (redoPaths != null && redoPaths.size() > 0) {
			DrawPath dPath = redoPaths.get(redoPaths.size() - 1);
			historyPaths.add(dPath);
			redoPaths.remove(redoPaths.size() - 1);
			Iterator<DrawPath> iter = historyPaths.iterator();
			while (iter.hasNext()) {
				DrawPath drawPath = iter.next();
				canvas.drawPath(drawPath.path, drawPath.paint);
			}
			invalidate();
		}
		// Count of strokes still redoable, e.g. 1 after redoing one of two.
		return redoPaths.size();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//取当前的触点坐标值
		float x = event.getX();
		float y = event.getY();

		// The true returned below keeps MOVE and UP events coming for this gesture.
		switch (event.getAction()) {
			//手指接触屏幕
			case MotionEvent.ACTION_DOWN:
				resetPaint();
				// Any new stroke discards the redo list.
				redoPaths = new ArrayList<DrawPath>();
				currentPath = new Path();
				currentDrawPath = new DrawPath();
				currentDrawPath.path = currentPath;
				currentDrawPath.paint = paint;

				touchStart(x, y);
				invalidate();
				break;
			//手指在屏幕上移动
			case MotionEvent.ACTION_MOVE:
				touchMove(x, y);
				invalidate();
				break;
			//手指抬起
			case MotionEvent.ACTION_UP:
				touchUp();
				invalidate();
				break;
		}
		return true;
	}

	/**
	 * Keeps a stroke's geometry with the Paint it was drawn with, so replay keeps each stroke's
	 * color and width.
	 */
	private class DrawPath {
		public Path path;// 路径

		public Paint paint;// 画笔

	}

	/**
	 * 获取绘制之后的图片
	 */
	public Bitmap getResultBitmap() {
		// Returns the bitmap the view draws into, not a copy; undo, redo and clear later switch
		// the view to a new bitmap.
		return bitmap;
	}


}
