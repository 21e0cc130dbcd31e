/*
 * Every touch passes through dispatchTouchEvent before anything else in the pager sees it. There
 * the down position is stored, and on release it is compared with the system touch slop to report
 * a tap. The paging flag only gates intercepting and handling touches. So tap reporting works the
 * same whether paging is on or off, and it never stops the event from reaching the pages.
 */
package com.dallalix.teldatro.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager whose paging can be switched off (setPagingEnabled) and which reports a single
 * tap (press and release without moving) through OnSingleTouchListener.
 */
public class CustomViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    private OnSingleTouchListener mOnSingleTouchListener;

    private float mDownX;

    private float mDownY;

    /**
     * Distance in pixels, scaled to screen density, that a finger may move between press and
     * release and still count as a tap.
     */
    private int mTouchSlop;

    public CustomViewPager(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        mOnSingleTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Taps are seen here, before the pages' own touch listeners may consume them.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Both axes must stay under the slop. With a slop of 16, a press at (100,100) and
                // release at (110,92) reports a tap; a release at (120,100) does not.
                if (Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop
                        && mOnSingleTouchListener != null) {
                    mOnSingleTouchListener.onSingleTouch();
                }
                break;
        }
        // Reached for every action, so the tap check never consumes or changes the event.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && skips the super call when paging is off, so the pager never starts a drag and its
        // children keep the whole gesture.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }
}
