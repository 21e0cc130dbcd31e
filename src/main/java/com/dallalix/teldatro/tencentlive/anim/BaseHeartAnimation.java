/*
 * Computes the flight of a floating heart: Config2 gathers sizes, random ranges, bezier factor and
 * duration from HeartLayout styled attributes, and the base class keeps that config plus one
 * Random shared by its helpers. Subclasses implement start, calling createPath for a two-segment
 * cubic curve that climbs from near the parent's bottom and randomOffset for a small random tilt.
 * createPath reads the running counter but leaves it to the caller to change.
 */
package com.dallalix.teldatro.tencentlive.anim;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import com.dallalix.teldatro.R;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseHeartAnimation {
    protected final Config2 config;
    private final Random random;


    public static class Config2 {

        public int length;
        public int bezierFactor;
        // heart
        public int heartWidth;
        public int heartHeight;
        public int startX, startY;
        public int pointX;
        // animation duration
        public int duration;
        // randoms
        public int bezierXRand;
        public int lengthRand;


        /**
         * Missing attributes fall back to the app's dimen and integer resources, or to the
         * caller's defaults for startX and startY; dimensions are truncated to whole pixels, and
         * the array is not recycled here, so the caller still owns it.
         */
        public static Config2 fromTypedArray(final TypedArray a, float defaultRandomX,
                                            float defaultRandomY, int defaultPointX,
                                            int loveImgWidth, int loveImgHeight) {
            final Config2 config = new Config2();
            final Resources r = a.getResources();

            config.startX = (int) a.getDimension(
                    R.styleable.HeartLayout_heart_anim_random_x, defaultRandomX);
            config.startY = (int) a.getDimension(
                    R.styleable.HeartLayout_heart_anim_random_y, defaultRandomY);
            config.bezierXRand = (int) a.getDimension(
                    R.styleable.HeartLayout_heart_anim_bezier_random_x,
                    r.getDimensionPixelOffset(R.dimen.heart_anim_bezier_x_rand));

            config.length = (int) a.getDimension(
                    R.styleable.HeartLayout_heart_anim_length,
                    r.getDimensionPixelOffset(R.dimen.heart_anim_length));
            config.lengthRand = (int) a.getDimension(
                    R.styleable.HeartLayout_heart_anim_length_rand,
                    r.getDimensionPixelOffset(R.dimen.heart_anim_length_rand));
            config.bezierFactor = a.getInteger(R.styleable.HeartLayout_heart_anim_bezier_factor,
                    r.getInteger(R.integer.heart_anim_bezier_factor));

            config.pointX = defaultPointX;
            config.heartWidth = loveImgWidth;
            config.heartHeight = loveImgHeight;
            config.duration = a.getInteger(R.styleable.HeartLayout_heart_anim_duration,
                    r.getInteger(R.integer.anim_duration));

            return config;
        }
    }


    public BaseHeartAnimation(Config2 config) {
        this.config = config;
        random = new Random();
    }

    /**
     * nextFloat lies in [0, 1), so the result spans -14.3 up to but not including 14.3;
     * HeartAnimation uses it as the final rotation.
     */
    public float randomOffset() {
        return 28.6f * random.nextFloat() - 14.3f;  // -14.3 -> 14.3
    }

    public abstract void start(View item, ViewGroup parent);

    public Path createPath(AtomicInteger runningCount, View parent, int trackHeight) {
        final Random r = random;
        // nextInt needs a positive bound, so bezierXRand and lengthRand must be above zero or
        // these calls throw; bezierFactor must be non-zero for the division below.
        final int xRand = r.nextInt(config.bezierXRand);
        final int xRand2 = r.nextInt(config.bezierXRand);
        final int bottomY = parent.getHeight() - config.startY;
        // Each heart already in flight adds 15 px. Example: 2 running, length 100, trackHeight 2
        // and a random 30 give 30 + 200 + 30 = 260; with parent height 1000 and startY 50, bottomY
        // is 950, y1 is 820, y2 is 690, and bezierFactor 6 gives ctrY1 = 43 by integer division.
        final int baseLength = runningCount.intValue() * 15 + config.length * trackHeight + r.nextInt(config.lengthRand);
        //控制点
        final int ctrY1 = baseLength / config.bezierFactor;
        final int x1 = config.pointX + xRand;
        final int x2 = config.pointX + xRand2;
        final int centerY = bottomY - baseLength;
        final int y1 = bottomY - baseLength / 2;
        final int y2 = centerY;
        //一条Path 两条线
        final Path path = new Path();
        {
            path.moveTo(config.startX, bottomY);
            path.cubicTo(config.startX, bottomY - ctrY1, x1, y1 + ctrY1, x1, y1);
        }
        {
            // Continues the same contour from the end point of the first; the heart passes through (x1,
            // y1) and then to (x2, y2).
            path.lineTo(x1, y1);
            path.cubicTo(x1, y1 - ctrY1, x2, y2 + ctrY1, x2, y2);
        }
        return path;
    }
}
