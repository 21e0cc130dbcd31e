/*
 * Draws a CheckBox as a sliding switch built from scaled track and thumb bitmaps, and keeps its
 * own checked field in place of the parent's. init decodes the bitmaps, scales them to the
 * switch_button dimensions and sets the thumb's travel range. onTouchEvent lets the thumb be
 * dragged and treats a short, still touch as a click. On release, animateToggle moves the thumb
 * toward one end in 16 ms steps posted through the handler, and reaching an end commits the state
 * with a deferred setChecked. setChecked snaps the thumb and notifies both listeners, and onDraw
 * draws at a third of full opacity while disabled.
 */
package com.teldatro.framework.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teldatro.framework.R;

@SuppressLint("HandlerLeak") public class UISwitchButton extends CheckBox {
	/**
	 * Delay between animation frames, and also the time step stepAnimation uses to turn a speed in
	 * pixels per second into pixels per frame.
	 */
	public static final int FRAME_INTERVAL_MS = 16;
	private static final int MSG_ANIMATE = 1000;

	/**
	 * Layer alpha for onDraw: 255 when enabled, and 255 / 3 = 85 when disabled.
	 */
	private final int enabledAlpha = 255;
	private int alpha = 255;

	// State
	private boolean checked = true;
	/**
	 * True while the listeners run, so a setChecked call made from inside a listener updates the
	 * state without starting a second round of notifications.
	 */
	private boolean notifying;
	/**
	 * AnimationRunnable keeps reposting itself only while this is true, and stepAnimation clears
	 * it at either end of the track.
	 */
	private boolean animating;
	/**
	 * The side the thumb should settle on after a drag: set on ACTION_DOWN, updated on ACTION_MOVE
	 * and read on ACTION_UP.
	 */
	private boolean targetOn;
	private float backgroundWidth;
	private float backgroundHeight;
	private float thumbWidth;
	/**
	 * The thumb's left edge is kept between minThumbX and maxThumbX, which is 0 to backgroundWidth
	 * - thumbWidth.
	 */
	private float minThumbX;
	private float maxThumbX;
	private float thumbX;
	private float downX;
	private float downY;
	/**
	 * The thumb position when the touch began; the finger's horizontal travel is added to it while
	 * dragging.
	 */
	private float downThumbX;
	/**
	 * Fractional thumb position advanced by stepAnimation and copied into thumbX on every frame.
	 */
	private float animationPosition;
	/**
	 * Longest touch, in ms, that still counts as a tap.
	 */
	private int pressTimeout;
	private int touchSlop;
	private Bitmap backgroundOffBitmap;
	private Bitmap backgroundPressedBitmap;
	private Bitmap currentBackground;
	private Bitmap thumbOnBitmap;
	private Bitmap thumbOffBitmap;
	private Bitmap thumbPressedBitmap;
	private Bitmap thumbBitmap;

	private Paint paint;
	private RectF bounds;

	// Callbacks
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	private CompoundButton.OnCheckedChangeListener widgetCheckedChangeListener;

	// Animation
	private float animationVelocity;
	/**
	 * Animation speed in pixels per second, derived from animationDistanceDpDefault.
	 */
	private float animationDistance;
	private final float animationDistanceDpDefault = 350f; // dp

	private ClickRunnable clickRunnable;

	/**
	 * Runs the Runnable carried in each MSG_ANIMATE message; postFrame uses it to schedule
	 * animation frames on the thread that created the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ANIMATE:
				if (msg.obj != null) {
					((Runnable) msg.obj).run();
				}
				break;

			default:
				break;
			}
		}
	};

	private void init(Context context, AttributeSet attrs) {
		// android:checked is read here because isChecked and setChecked use this class's own
		// field, not the parent's.
		TypedArray ta = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.checked });
		checked = ta.getBoolean(0, checked);
		ta.recycle();
		paint = new Paint();
		paint.setColor(0xFFFFFFFF);
		Resources res = context.getResources();
		// applyDimension with COMPLEX_UNIT_PX returns its value unchanged, so params1 and params2
		// are the track's pixel width and height.
		int params1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
				R.dimen.switch_button_width), getResources().getDisplayMetrics());
		int params2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.switch_button_height), getResources().getDisplayMetrics());

		// A touch shorter than the tap timeout plus the pressed-state duration is treated as a tap
		// in ACTION_UP.
		pressTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		backgroundOffBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_bg);
		backgroundPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_bg_selected);
		thumbOffBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_off_btn);
		thumbOnBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_on_btn);
		thumbPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.switch_btn_selected);

		backgroundOffBitmap = Bitmap.createScaledBitmap(backgroundOffBitmap, params1, params2, true);
		backgroundPressedBitmap = Bitmap.createScaledBitmap(backgroundPressedBitmap, params1, params2, true);
		// Thumbs are scaled to squares of the track height, so the thumb travel is the track width
		// minus its height.
		thumbOffBitmap = Bitmap.createScaledBitmap(thumbOffBitmap, params2, params2, true);
		thumbOnBitmap = Bitmap.createScaledBitmap(thumbOnBitmap, params2, params2, true);
		thumbPressedBitmap = Bitmap.createScaledBitmap(thumbPressedBitmap, params2, params2, true);

		thumbBitmap = checked ? thumbOnBitmap : thumbOffBitmap;
		currentBackground = backgroundOffBitmap;

		backgroundWidth = backgroundOffBitmap.getWidth();
		backgroundHeight = backgroundOffBitmap.getHeight();

		thumbWidth = thumbOffBitmap.getWidth();
		minThumbX = 0;
		maxThumbX = backgroundWidth - thumbWidth;
		// checked is true unless the layout sets it, so a new switch is drawn on by default.
		thumbX = checked ? maxThumbX : minThumbX;

		float density = res.getDisplayMetrics().density;
		// Worked example: at density 2, 350 * 2 + 0.5 = 700.5, truncated to 700 px per second.
		animationDistance = (int) (animationDistanceDpDefault * density + 0.5f);

		// Layer rectangle for saveLayerAlpha in onDraw; it matches the track size that onMeasure
		// reports.
		bounds = new RectF(0f, 0f, backgroundWidth, backgroundHeight);
	}

	@Override
	public void setEnabled(boolean enabled) {
		alpha = enabled ? enabledAlpha : (enabledAlpha / 3);
		super.setEnabled(enabled);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	private void setCheckedDelayed(final boolean checked) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setChecked(checked);
			}
		}, 10);
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the current value again does nothing and calls no listener.
		if (this.checked != checked) {
			this.checked = checked;
			// Snaps the thumb to the end that matches the new state and returns the track to its
			// unpressed bitmap.
			thumbX = (this.checked ? maxThumbX : minThumbX);
			thumbBitmap = checked ? thumbOnBitmap : thumbOffBitmap;
			currentBackground = backgroundOffBitmap;
			invalidate();

			if (!notifying) {
				notifying = true;
				if (checkedChangeListener != null) {
					checkedChangeListener.onCheckedChanged(this, this.checked);
				}
				if (widgetCheckedChangeListener != null) {
					widgetCheckedChangeListener.onCheckedChanged(this, this.checked);
				}
				notifying = false;
			}
		}

	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
	}

	/**
	 * A second, package-private listener that is called after the public one on every state
	 * change.
	 */
	void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
		widgetCheckedChangeListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		float x = ev.getX();
		float y = ev.getY();

		// Distances from the last ACTION_DOWN; they only matter in ACTION_UP.
		float dx = Math.abs(x - downX);
		float dy = Math.abs(y - downY);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!isEnabled()) {
				break;
			}
			ViewParent parent = getParent();
			if (parent != null) {
				// Stops a scrolling parent from taking over the gesture while the thumb is being
				// dragged.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			downX = x;
			downY = y;
			// The drag is measured from the end that matches the current state.
			downThumbX = (checked ? maxThumbX : minThumbX);
			targetOn = checked;
			currentBackground = backgroundPressedBitmap;
			// The pressed thumb bitmap is shown only while the switch is off.
			if (!checked) {
				thumbBitmap = thumbPressedBitmap;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			float duration = (ev.getEventTime() - ev.getDownTime());
			// Worked example: maxThumbX 50, touch starts at x 10 with the switch off, finger moves
			// to x 40, so thumbX = 0 + 40 - 10 = 30.
			thumbX = (downThumbX + ev.getX() - downX);
			if (thumbX >= maxThumbX) {
				thumbX = maxThumbX;
			}
			if (thumbX <= minThumbX) {
				thumbX = minThumbX;
			}
			// On once the thumb centre passes the track centre. With width 100 and thumb 50, that
			// means thumbX > 25. ACTION_DOWN resets this to the current state.
			targetOn = (thumbX > backgroundWidth / 2 - thumbWidth / 2);
			break;

		case MotionEvent.ACTION_UP:
			thumbBitmap = checked ? thumbOnBitmap : thumbOffBitmap;
			currentBackground = backgroundOffBitmap;
			float time = (ev.getEventTime() - ev.getDownTime());
			// A tap must stay under touchSlop on both axes and under pressTimeout. It is clicked
			// through a post, or directly if posting fails; any other release animates toward
			// targetOn.
			if (dy < touchSlop && dx < touchSlop && time < pressTimeout) {
				if (clickRunnable == null) {
					clickRunnable = new ClickRunnable();
				}
				if (!post(clickRunnable)) {
					performClick();
				}
				break;
			}

			animateToggle(targetOn);
			break;

		case MotionEvent.ACTION_CANCEL:
			thumbBitmap = checked ? thumbOnBitmap : thumbOffBitmap;
			currentBackground = backgroundOffBitmap;
			// A cancelled gesture puts the thumb back at its current state's end without
			// animating.
			thumbX = (checked ? maxThumbX : minThumbX);
			break;
		}

		invalidate();
		// A disabled switch does not consume the event.
		return isEnabled();
	}

	@Override
	public boolean performClick() {
		// Only starts the animation; checked changes when the thumb reaches an end. The parent's
		// performClick is not called.
		animateToggle(!checked);

		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Both bitmaps are drawn into one layer at the chosen alpha, so the disabled state dims
		// track and thumb together.
		canvas.saveLayerAlpha(bounds, alpha, Canvas.ALL_SAVE_FLAG);

		canvas.drawBitmap(currentBackground, 0, 0, paint);
		canvas.drawBitmap(thumbBitmap, thumbX, 0, paint);

		canvas.restore();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is always the track bitmap's size, whatever the measure specs ask for.
		setMeasuredDimension((int) backgroundWidth, (int) backgroundHeight);
	}

	private void animateToggle(boolean newTargetOn) {
		animating = true;
		// The sign sets the direction. Worked example: at 700 px/s each frame moves 700 * 16 /
		// 1000 = 11.2 px, so 50 px of travel takes 5 frames.
		animationVelocity = newTargetOn ? animationDistance : -animationDistance;
		animationPosition = thumbX;

		// The first step runs at once; later steps come every FRAME_INTERVAL_MS through postFrame.
		new AnimationRunnable().run();
	}

	private void stopAnimation() {
		animating = false;
	}

	private void stepAnimation() {
		animationPosition += (animationVelocity * FRAME_INTERVAL_MS) / 1000;
		// Passing either end clamps the thumb, stops the animation and commits the matching state
		// through setCheckedDelayed.
		if (animationPosition <= minThumbX) {
			stopAnimation();
			animationPosition = minThumbX;
			setCheckedDelayed(false);
		} else if (animationPosition >= maxThumbX) {
			stopAnimation();
			animationPosition = maxThumbX;
			setCheckedDelayed(true);
		}

		thumbX = (animationPosition);
		invalidate();
	}

	/**
	 * Each run takes one step and reposts itself. The run after the final step sees animating is
	 * false and ends the chain.
	 */
	private final class AnimationRunnable implements Runnable {
		@Override
		public void run() {
			if (animating) {
				stepAnimation();
				postFrame(this);
			}
		}
	}

	/**
	 * Wraps the runnable in an MSG_ANIMATE message that the handler runs FRAME_INTERVAL_MS later.
	 */
	public void postFrame(Runnable runnable) {
		Message msg = new Message();
		msg.what = MSG_ANIMATE;
		msg.obj = runnable;
		handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
	}

	/**
	 * Created lazily in ACTION_UP and reused for every later tap.
	 */
	private class ClickRunnable implements Runnable {
		@Override
		public void run() {
			performClick();
		}
	}

	public UISwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public UISwitchButton(Context context, AttributeSet attrs) {
		// Uses the platform checkbox style as the default style.
		this(context, attrs, android.R.attr.checkboxStyle);
	}

	public UISwitchButton(Context context) {
		this(context, null);
	}

}
