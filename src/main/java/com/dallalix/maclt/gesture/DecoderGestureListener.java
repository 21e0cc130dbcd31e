/*
 * Turns gestures recognised by an Android GestureDetector into empty Handler messages, with one
 * what code for each of four swipe directions, a confirmed single tap and a completed double tap.
 * A touch listener feeds MotionEvents to the detector, which calls back here. Each callback posts
 * to the shared Handler and then returns the base class result.
 */
package com.dallalix.maclt.gesture;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class DecoderGestureListener extends GestureDetector.SimpleOnGestureListener {
	 /**
	  * Minimum distance in pixels between the fling's first and last event along the chosen axis;
	  * a shorter fling posts nothing.
	  */
	 private static final int SWIPE_THRESHOLD = 100;
	 private static final int INITIAL_VALUE = 0; 
	 protected Handler handler = null;

	 public DecoderGestureListener(Handler handler){
		 this.handler = handler;
	 }
	 
     // 该方法继续快速滑动操作时才会调用 
     @Override 
     public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
         float x = INITIAL_VALUE; 
         float y = INITIAL_VALUE; 
         float moveX = INITIAL_VALUE; 
         float moveY = INITIAL_VALUE; 
 		
         x = e1.getX();//已经获得到了第一个时间的x,y坐标，关键第二个时间 e2 怎么样传递过来。 
         y = e1.getY(); 
         moveX = e2.getX(); 
         moveY = e2.getY(); 
 		
         // The faster axis picks the direction. With velocityX -900 and velocityY 200, and x
         // dropping from 400 to 250, the 150 px leftward move exceeds 100 and 33333 is sent.
         if (Math.abs(velocityX) > Math.abs(velocityY)) { 
             if (Math.abs(velocityX) > 0) { 
            	 if (x - moveX > SWIPE_THRESHOLD) { 
            		 handler.sendEmptyMessage(33333);
            	 } else if (moveX - x > SWIPE_THRESHOLD) { 
            		 handler.sendEmptyMessage(44444);
            	 } 
             } 
         } else { 
             if (Math.abs(velocityY) > 0) { 
            	 if (y - moveY > SWIPE_THRESHOLD) { 
            		 handler.sendEmptyMessage(55555);
            	 } else if (moveY - y > SWIPE_THRESHOLD){ 
            		 handler.sendEmptyMessage(66666);
            	 } 
             } 
         } 

	 	return super.onFling(e1, e2, velocityX, velocityY);
     }
     
     @Override
     public boolean onSingleTapConfirmed(MotionEvent e) {
		 handler.sendEmptyMessage(88888);
    	 
		 return super.onSingleTapConfirmed(e);
     }

     @Override
     public boolean onDoubleTapEvent(MotionEvent e) {
       // The detector calls this for the down, move and up events inside a double tap, so reacting
       // only to ACTION_UP posts one message per double tap.
       if (e.getAction() == MotionEvent.ACTION_UP) {
    	   handler.sendEmptyMessage(77777);
       }
       return super.onDoubleTapEvent(e);
     }
	 
 }
