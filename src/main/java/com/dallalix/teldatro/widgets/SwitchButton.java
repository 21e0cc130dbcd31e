package com.dallalix.teldatro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.dallalix.teldatro.R;

/**
 * On/off switch drawn as a rounded track with a round thumb: the thumb sits right and the
 * track is coloured while checked. A tap toggles it (CompoundButton), and the change goes to
 * OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

    private Paint mPaint;

    private RectF mTrackRect = new RectF();

    private int mOnColor;

    private int mOffColor = 0xFFDDDDDD;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOnColor = getResources().getColor(R.color.message_green);
        // No text and no check mark drawable: the switch is drawn in onDraw.
        setButtonDrawable(null);
        setBackground(null);
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Track 50x30 (or smaller) in the middle of the view, thumb inside it.
        float density = getResources().getDisplayMetrics().density;
        float trackHeight = Math.min(getHeight(), 30 * density);
        float trackWidth = Math.min(getWidth(), trackHeight * 5 / 3);
        float left = (getWidth() - trackWidth) / 2;
        float top = (getHeight() - trackHeight) / 2;
        mTrackRect.set(left, top, left + trackWidth, top + trackHeight);
        float radius = trackHeight / 2;
        mPaint.setColor(isChecked() ? mOnColor : mOffColor);
        canvas.drawRoundRect(mTrackRect, radius, radius, mPaint);

        float thumbRadius = radius - 2 * density;
        float thumbX = isChecked() ? mTrackRect.right - radius : mTrackRect.left + radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, mTrackRect.centerY(), thumbRadius, mPaint);
    }
}
