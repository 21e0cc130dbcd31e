package com.dallalix.teldatro.widgets;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * List row that slides open to the left. The first child is the bottom view (the actions,
 * e.g. delete), kept at the right edge; the second child is the top view (the row content),
 * which is dragged left by up to the bottom view's width.
 * Opening and closing are reported to SwipeItemLayoutDelegate.
 */
public class SwipeItemLayout extends FrameLayout {

    private enum Status {OPENED, CLOSED, MOVING}

    private ViewDragHelper mDragHelper;

    private View mTopView;

    private View mBottomView;

    private boolean mSwipeAble = true;

    /** Width of the bottom view: how far the top view can move. */
    private int mDragRange;

    /** Left edge of the top view: 0 closed, -mDragRange opened. */
    private int mTopLeft = 0;

    private Status mCurrentStatus = Status.CLOSED;

    private SwipeItemLayoutDelegate mDelegate;

    public SwipeItemLayout(Context context) {
        super(context);
        init();
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBottomView = getChildAt(0);
        mTopView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mTopView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int width = getMeasuredWidth();
        mDragRange = mBottomView.getMeasuredWidth();
        mBottomView.layout(width - mDragRange, 0, width, mBottomView.getMeasuredHeight());
        if (mCurrentStatus == Status.OPENED) {
            mTopLeft = -mDragRange;
        }
        mTopView.layout(mTopLeft, 0, mTopLeft + mTopView.getMeasuredWidth(), mTopView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeAble || mTopView == null) {
            mDragHelper.cancel();
            return super.onInterceptTouchEvent(ev);
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeAble || mTopView == null) {
            return super.onTouchEvent(ev);
        }
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Allows or forbids opening the row by dragging.
     */
    public void setSwipeAble(boolean swipeAble) {
        mSwipeAble = swipeAble;
    }

    public void setDelegate(SwipeItemLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public boolean isOpened() {
        return mCurrentStatus == Status.OPENED;
    }

    public boolean isClosed() {
        return mCurrentStatus == Status.CLOSED;
    }

    /**
     * Closes at once, without animation.
     */
    public void close() {
        // A row without its two children has nothing to slide.
        if (mTopView == null) {
            return;
        }
        mDragHelper.abort();
        mTopView.offsetLeftAndRight(-mTopView.getLeft());
        mTopLeft = 0;
        updateStatus();
    }

    public void closeWithAnim() {
        slideTo(0);
    }

    public void openWithAnim() {
        slideTo(-mDragRange);
    }

    private void slideTo(int left) {
        if (mTopView == null) {
            return;
        }
        if (mDragHelper.smoothSlideViewTo(mTopView, left, mTopView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Works out the status from the top view's position and tells the delegate of a change:
     * closed -> moving is the start of an opening.
     */
    private void updateStatus() {
        Status lastStatus = mCurrentStatus;
        if (mTopLeft == 0) {
            mCurrentStatus = Status.CLOSED;
        } else if (mTopLeft == -mDragRange) {
            mCurrentStatus = Status.OPENED;
        } else {
            mCurrentStatus = Status.MOVING;
        }
        if (lastStatus == mCurrentStatus || mDelegate == null) {
            return;
        }
        if (mCurrentStatus == Status.CLOSED) {
            mDelegate.onSwipeItemLayoutClosed(this);
        } else if (mCurrentStatus == Status.OPENED) {
            mDelegate.onSwipeItemLayoutOpened(this);
        } else if (lastStatus == Status.CLOSED) {
            mDelegate.onSwipeItemLayoutStartOpen(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return mSwipeAble && child == mTopView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return mDragRange;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(0, Math.max(-mDragRange, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mTopLeft = left;
            updateStatus();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling decides the side; otherwise the nearer end.
            int finalLeft;
            if (xvel < -mDragHelper.getMinVelocity()) {
                finalLeft = -mDragRange;
            } else if (xvel > mDragHelper.getMinVelocity()) {
                finalLeft = 0;
            } else {
                finalLeft = mTopLeft < -mDragRange / 2 ? -mDragRange : 0;
            }
            mDragHelper.settleCapturedViewAt(finalLeft, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeItemLayout.this);
        }
    }

    public interface SwipeItemLayoutDelegate {

        void onSwipeItemLayoutOpened(SwipeItemLayout swipeItemLayout);

        void onSwipeItemLayoutClosed(SwipeItemLayout swipeItemLayout);

        void onSwipeItemLayoutStartOpen(SwipeItemLayout swipeItemLayout);
    }
}
