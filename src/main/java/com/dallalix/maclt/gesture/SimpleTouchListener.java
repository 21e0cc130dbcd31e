/*
 * Forwards every touch event on a view to a GestureDetector backed by DecoderGestureListener, so
 * swipes and taps become Handler messages, and returns true to consume each event.
 */
package com.dallalix.maclt.gesture;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SimpleTouchListener implements View.OnTouchListener {

	private GestureDetector gestureDetector;

	public SimpleTouchListener(Context context, Handler handler) {
		DecoderGestureListener decoderGestrueListener = new DecoderGestureListener(handler);
		this.gestureDetector = new GestureDetector(context,  decoderGestrueListener);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.gestureDetector.onTouchEvent(event);
		return true;
	}

}
