/*
 * Turns touches on a video window into camera PTZ commands sent through PlayManager for one window
 * id. A single-finger drag, measured from ACTION_DOWN to ACTION_UP, becomes a pan or tilt command
 * whose level grows with the drag length. A two-finger pinch, measured from the second pointer
 * going down to it going up, becomes a zoom command. Single-finger events also go to a
 * GestureDetector with DecoderGestureListener, so taps and flings still reach the Handler. The
 * pinchConsumed flag links the two paths: a finished pinch suppresses the pan on the following
 * ACTION_UP.
 */
package com.dallalix.maclt.gesture;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dallalix.maclt.player.PlayManager;

public class PtzTouchListener implements View.OnTouchListener {

	private GestureDetector gestureDetector;
	/**
	 * Minimum change in the pinch distance, in pixels, before a zoom command is sent.
	 */
	private final int swipeThreshold = 100;
	private float touchDownX;
	private float touchDownY;
	private double pinchStartDistance;
	private double pinchEndDistance;

	private final int STEP_COUNT = 13;
	/**
	 * Time of the last PTZ command in milliseconds. A value of 0 means no command since the last
	 * single-finger ACTION_DOWN, which lets the next ACTION_UP through the 500 ms gate.
	 */
	private long lastActionTime;

	private boolean pinchConsumed = false;
	private int winId = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * The context must be an Activity, because the screen size is read from its window manager;
	 * any other Context makes the cast throw.
	 */
	public PtzTouchListener(Context context, Handler handler, int winId) {
		DecoderGestureListener decoderGestrueListener = new DecoderGestureListener(handler);
		this.gestureDetector = new GestureDetector(context, decoderGestrueListener);
		this.winId = winId;

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int pointCount = event.getPointerCount();
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (pointCount == 1) {
				touchDownX = event.getX();
				touchDownY = event.getY();
				lastActionTime = 0;
				this.gestureDetector.onTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (pointCount > 1) {
				pinchStartDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pointCount == 1) {
				this.gestureDetector.onTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			// ACTION_DOWN resets lastActionTime, so this check passes on the first ACTION_UP of
			// each single-finger gesture. pinchConsumed is cleared only when the check passes.
			if (lastActionTime == 0 || System.currentTimeMillis() - lastActionTime >= 500) {
				if (!pinchConsumed && pointCount == 1) {
					float tempX = event.getX();
					float tempY = event.getY();
					float xGap = Math.abs(touchDownX - tempX);
					float yGap = Math.abs(touchDownY - tempY);
					
					// The larger gap picks the axis. The horizontal path needs more than 10 px and
					// the vertical path more than 8 px; smaller moves send no PTZ command.
					if (xGap > yGap) {
						if (xGap > 10) {
							// Horizontal drags are scaled by screen height over 13. With a height
							// of 1300 the step is 100, and a 250 px drag gives stepNumber 4. A
							// drag longer than 13 steps keeps the default of 14.
							int step = screenHeight / STEP_COUNT;
							int stepNumber = 14;

							if (0 < xGap && xGap <= step) {
								stepNumber = 2;
							} else if (step < xGap && xGap <= 2 * step) {
								stepNumber = 3;
							} else if (2 * step < xGap && xGap <= 3 * step) {
								stepNumber = 4;
							} else if (3 * step < xGap && xGap <= 4 * step) {
								stepNumber = 5;
							} else if (4 * step < xGap && xGap <= 5 * step) {
								stepNumber = 6;
							} else if (5 * step < xGap && xGap <= 6 * step) {
								stepNumber = 7;
							} else if (6 * step < xGap && xGap <= 7 * step) {
								stepNumber = 8;
							} else if (7 * step < xGap && xGap <= 8 * step) {
								stepNumber = 9;
							} else if (8 * step < xGap && xGap <= 9 * step) {
								stepNumber = 10;
							} else if (9 * step < xGap && xGap <= 10 * step) {
								stepNumber = 11;
							} else if (10 * step < xGap && xGap <= 11 * step) {
								stepNumber = 12;
							} else if (11 * step < xGap && xGap <= 12 * step) {
								stepNumber = 13;
							} else if (12 * step < xGap && xGap <= 13 * step) {
								stepNumber = 14;
							}

							// A leftward drag sends command 4 and a rightward drag sends 3.
							// Afterwards the end point becomes the new start point.
							if (touchDownX - tempX > 0) {
								lastActionTime = System.currentTimeMillis();
								PlayManager.getInstance().ptzControl(stepNumber, 4, winId);
							} else {
								lastActionTime = System.currentTimeMillis();
								PlayManager.getInstance().ptzControl(stepNumber, 3, winId);
							}

							touchDownX = tempX;
							touchDownY = tempY;
						} 
					} else {
						if (yGap > 8) {
							// Vertical drags are scaled by screen width. With a width of 1040 the
							// step is 80, so a 100 px drag gives stepNumber 3.
							int step = screenWidth / STEP_COUNT;
							int stepNumber = 14;

							if (0 < yGap && yGap <= step) {
								stepNumber = 2;
							} else if (step < yGap && yGap <= 2 * step) {
								stepNumber = 3;
							} else if (2 * step < yGap && yGap <= 3 * step) {
								stepNumber = 4;
							} else if (3 * step < yGap && yGap <= 4 * step) {
								stepNumber = 5;
							} else if (4 * step < yGap && yGap <= 5 * step) {
								stepNumber = 6;
							} else if (5 * step < yGap && yGap <= 6 * step) {
								stepNumber = 7;
							} else if (6 * step < yGap && yGap <= 7 * step) {
								stepNumber = 8;
							} else if (7 * step < yGap && yGap <= 8 * step) {
								stepNumber = 9;
							} else if (8 * step < yGap && yGap <= 9 * step) {
								stepNumber = 10;
							} else if (9 * step < yGap && yGap <= 10 * step) {
								stepNumber = 11;
							} else if (10 * step < yGap && yGap <= 11 * step) {
								stepNumber = 12;
							} else if (11 * step < yGap && yGap <= 12 * step) {
								stepNumber = 13;
							} else if (12 * step < yGap && yGap <= 13 * step) {
								stepNumber = 14;
							}

							// An upward drag sends command 2 and a downward drag sends command 1.
							if (touchDownY - tempY > 0) {
								lastActionTime = System.currentTimeMillis();
								PlayManager.getInstance().ptzControl(stepNumber, 2, winId);
							} else {
								lastActionTime = System.currentTimeMillis();
								PlayManager.getInstance().ptzControl(stepNumber, 1, winId);
							}

							touchDownX = tempX;
							touchDownY = tempY;
						}
					}
					
					// The detector sees ACTION_UP only here, after the pan logic, so taps and
					// flings go unreported after a pinch or while the gate is closed.
					this.gestureDetector.onTouchEvent(event);
				}
				pinchConsumed = false;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (pointCount > 1) {
				pinchEndDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
				onPinchEnd();
			}
			break;
		}

		// Returning true keeps this view receiving the rest of each gesture.
		return true;
	}

	private double distance(float pSx, float pSy, float pDx, float pDy) {
		float xDelta = pSx - pDx;
		float yDelta = pSy - pDy;
		
		return Math.sqrt(xDelta * xDelta + yDelta * yDelta);
	}

	/**
	 * Shrinking the two-finger distance by more than 100 px sends command 8 at level 5, and
	 * growing it sends command 7. The flag is set either way, so lifting the last finger does not
	 * also pan.
	 */
	private void onPinchEnd() {
		if (pinchStartDistance - pinchEndDistance > swipeThreshold) {
			PlayManager.getInstance().ptzControl(5, 8, winId);
		} else if (pinchEndDistance - pinchStartDistance > swipeThreshold) {
			PlayManager.getInstance().ptzControl(5, 7, winId);
		}

		pinchConsumed = true;
	}
	
}
