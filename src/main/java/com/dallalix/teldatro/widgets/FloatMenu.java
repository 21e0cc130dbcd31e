/*
 * The Builder only holds the context and the logo drawable. The constructor fetches the window
 * manager and prepares a 48dp square window pinned to the left edge at half the screen height. It
 * attaches a touch listener that moves that window by the finger's raw movement and pushes each
 * change through updateViewLayout. show() and hide() add and remove the same view and parameters.
 * mShowing keeps them from adding the view twice or removing one that is not attached.
 */
package com.dallalix.teldatro.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.teldatro.framework.util.DensityUtil;

/**
 * Floating logo over all screens (a window of its own), which can be dragged along the screen.
 * Built with Builder(context).floatLogo(resId).build(); show() and hide() add and remove the
 * window, destroy() lets it go.
 */
public class FloatMenu {

    private Context mContext;

    private WindowManager mWindowManager;

    private WindowManager.LayoutParams mLayoutParams;

    private ImageView mLogoView;

    private boolean mShowing = false;

    private FloatMenu(Builder builder) {
        mContext = builder.mContext;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        int size = DensityUtil.dipToPx(mContext, 48.0F);
        mLayoutParams = new WindowManager.LayoutParams();
        // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE. Both need the draw-over-other-apps permission.
        mLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input and focus stay with whatever window lies beneath.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.width = size;
        mLayoutParams.height = size;
        mLayoutParams.x = 0;
        // With top-left gravity, y is the top edge of the logo, so its top sits at mid-screen.
        mLayoutParams.y = mContext.getResources().getDisplayMetrics().heightPixels / 2;

        mLogoView = new ImageView(mContext);
        mLogoView.setImageResource(builder.mLogoRes);
        mLogoView.setOnTouchListener(new View.OnTouchListener() {

            private float mLastX;

            private float mLastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The logo follows the finger.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastX = event.getRawX();
                        mLastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Raw coordinates are screen-based, so moving the window does not shift
                        // them. A finger going from x 200 to 215 moves the logo 15 px; each delta
                        // is truncated to whole pixels.
                        mLayoutParams.x += (int) (event.getRawX() - mLastX);
                        mLayoutParams.y += (int) (event.getRawY() - mLastY);
                        mLastX = event.getRawX();
                        mLastY = event.getRawY();
                        mWindowManager.updateViewLayout(mLogoView, mLayoutParams);
                        break;
                }
                // Consuming the down event is what keeps the MOVE events of the gesture coming to
                // this listener.
                return true;
            }
        });
    }

    public void show() {
        if (!mShowing) {
            // The flag is set only after addView returns, so a failed add leaves the menu marked
            // as hidden.
            mWindowManager.addView(mLogoView, mLayoutParams);
            mShowing = true;
        }
    }

    public void hide() {
        if (mShowing) {
            mWindowManager.removeView(mLogoView);
            mShowing = false;
        }
    }

    /**
     * hide() runs first, so the view is removed from the window before the reference is dropped.
     */
    public void destroy() {
        hide();
        mLogoView = null;
    }

    public static class Builder {

        private Context mContext;

        private int mLogoRes;

        public Builder(Context context) {
            mContext = context;
        }

        /** Drawable of the floating logo. */
        public Builder floatLogo(int logoRes) {
            mLogoRes = logoRes;
            return this;
        }

        public FloatMenu build() {
            return new FloatMenu(this);
        }
    }
}
