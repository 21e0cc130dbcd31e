/*
 * Runs one floating-heart animation per call: start adds the heart view to the parent, gets a path
 * from the base class and plays a PathAnimation that moves, tilts, scales and fades the view. A
 * shared atomic counter tracks hearts in flight, so each new path is longer while others still
 * run, and the view leaves the parent once its animation ends.
 */
package com.dallalix.teldatro.tencentlive.anim;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import java.util.concurrent.atomic.AtomicInteger;

public class HeartAnimation extends BaseHeartAnimation {
    private final AtomicInteger runningCount = new AtomicInteger(0);

    private Handler handler;

    public HeartAnimation(Config2 config) {
        super(config);
        handler = new Handler(Looper.getMainLooper());
    }

    public void start(final View item, final ViewGroup parent) {
        parent.addView(item, new ViewGroup.LayoutParams(config.heartWidth, config.heartHeight));

        // The path is built before this heart's listener increments the counter, so it counts only
        // hearts already flying.
        final PathAnimation a = new PathAnimation(//
                createPath(runningCount, parent, 2), // path
                randomOffset(), parent, item); // illusion offset

        a.setDuration(config.duration);
        a.setInterpolator(new LinearInterpolator());
        a.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                runningCount.incrementAndGet();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Removal is posted to the main looper instead of done inline, so the parent's
                // children are not changed while it is still handling the ending animation.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(item);
                    }
                });
                runningCount.decrementAndGet();
            }
        });
        a.setInterpolator(new LinearInterpolator());
        item.startAnimation(a);

    }

    /**
     * Maps linear time onto the path: the position matrix is written into the Transformation,
     * while rotation and scale are set directly on the view.
     */
    static class PathAnimation extends Animation {
        private PathMeasure pathMeasure;
        private float pathLength;
        private View view;
        private float rotation;

        public PathAnimation(Path path, float rotation, View parent, View item) {
            pathMeasure = new PathMeasure(path, false);
            pathLength = pathMeasure.getLength();
            view = item;
            this.rotation = rotation;
            parent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            pathMeasure.getMatrix(interpolatedTime * pathLength, matrix, PathMeasure.POSITION_MATRIX_FLAG);
            view.setRotation(rotation * interpolatedTime);

            // Attention, this can be only used for config.duration = 3000 ;
            float scale;
            // With a 3000 ms run, 200 ms and 300 ms are the fractions 0.0667 and 0.1 used as x
            // bounds below. Example: at 100 ms (0.0333) scale is 0.2 + 0.5 × 0.9 = 0.65; it peaks
            // at 1.1, then eases back to 1 by 300 ms.
            if (interpolatedTime * 3000 < 200) { // scale up
                scale = interpolate(interpolatedTime, 0, 0.06666667014360428,
                        0.20000000298023224, 1.100000023841858);
            } else if (interpolatedTime * 3000 < 300) { // scale small
                scale = interpolate(interpolatedTime, 0.06666667014360428, 0.10000000149011612,
                        1.100000023841858, 1);
            } else {
                scale = 1f;
            }
            view.setScaleX(scale);
            view.setScaleY(scale);

            // Alpha falls linearly from 1 to 0 over the whole run, while the rotation grows from 0
            // to the random offset.
            t.setAlpha(1 - interpolatedTime);
        }
    }

    /**
     * Linear map from [x0, x1] to [y0, y1]. Example: 0.0833 in the second scale branch is halfway,
     * giving 1.1 + 0.5 × (1 - 1.1) = 1.05.
     */
    private static float interpolate(double interpolatedTime,
                                     double x0, double x1,
                                     double y0, double y1) {
        return (float) ((interpolatedTime - x0) / (x1 - x0) * (y1 - y0) + y0);
    }

}
