/*
 * ScrollView that stretches a header image when the user drags past the top. overScrollBy sees
 * each touch drag: at the top, a downward drag grows the image's layout height, and an upward drag
 * shrinks it back before the content scrolls. On up or cancel, onTouchEvent may call the refresh
 * listener and animates the height back to the first measured one. The stretched height lives in
 * the image's layout params, read through currentHeight and written through setImageHeight.
 */
package com.teldatro.framework.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 顶部图片可拉伸的 ScrollView。<br/>
 * 在顶部继续下拉时图片变高（最多为原高度的 zoomRatio 倍），松手后弹回原高度；
 * 松手时高度达到原高度的 refreshRatio 倍则回调 OnRefreshListener。
 */
public class ParallaxScrollView extends ScrollView {

	/**
	 * Set through setImageViewToParallax; while it is null, every drag goes straight to
	 * ScrollView.
	 */
	private ImageView imageView;
	/**
	 * Height of the image before any pull, read on the first pull.
	 */
	private int imageHeight = -1;
	/**
	 * Maximum stretch is imageHeight * zoomRatio; a 300 px image with ratio 2 grows to at most 600
	 * px.
	 */
	private float zoomRatio = 2f;
	/**
	 * With both ratios at their default of 2, refresh fires only when the image is fully
	 * stretched.
	 */
	private float refreshRatio = 2f;

	private OnRefreshListener onRefreshListener;
	private OnScrollListener onScrollListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	public ParallaxScrollView(Context context) {
		super(context);
	}

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	public void setImageViewToParallax(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	public void setZoomRatio(float zoomRatio) {
		this.zoomRatio = zoomRatio;
	}

	public void setRefreshRatio(float refreshRatio) {
		this.refreshRatio = refreshRatio;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		if (imageView != null && isTouchEvent) {
			if (imageHeight < 0) {
				// Read once, at the first touch drag after the image is set.
				imageHeight = imageView.getHeight();
			}
			int height = currentHeight();
			// deltaY is negative when dragging down; at 300 px, a delta of -40 gives 320 px,
			// capped at the zoom limit.
			if (deltaY < 0 && scrollY == 0 && height < imageHeight * zoomRatio) {
				// Pulled down at the top: the image grows by half the finger move.
				setImageHeight((int) Math.min(height - deltaY / 2f, imageHeight * zoomRatio));
				// Skips ScrollView's own handling, so this drag step moves the image only.
				return true;
			}
			if (deltaY > 0 && height > imageHeight) {
				// Shrinks by the full drag and never below the original height; 320 px with a
				// delta of 50 gives 300.
				setImageHeight(Math.max(height - deltaY, imageHeight));
				return true;
			}
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && imageView != null
				&& imageHeight > 0 && currentHeight() > imageHeight) {
			// Checked before the spring-back starts; a 300 px image with refreshRatio 2 needs at
			// least 600 px.
			if (onRefreshListener != null && currentHeight() >= imageHeight * refreshRatio) {
				onRefreshListener.onRefresh();
			}
			ValueAnimator animator = ValueAnimator.ofInt(currentHeight(), imageHeight);
			animator.setDuration(300);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setImageHeight((Integer) animation.getAnimatedValue());
				}
			});
			animator.start();
		}
		// ScrollView still receives every event, so ordinary scrolling and flings keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}

	/**
	 * The height last set, which getHeight shows only after the next layout.
	 */
	private int currentHeight() {
		int height = imageView.getLayoutParams().height;
		// A WRAP_CONTENT or MATCH_PARENT value is not positive, so the measured height is used
		// instead.
		return height > 0 ? height : imageView.getHeight();
	}

	private void setImageHeight(int height) {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.height = height;
		imageView.setLayoutParams(params);
	}
}
