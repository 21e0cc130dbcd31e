/*
 * Implements a tappable tile holding an image and a text, laid out like DrawableText from the same
 * DrawableText styleable attributes, with press feedback and drawn overlays. onTouchEvent drives
 * the state: a down scales the tile to 85% and sets pressState so that onDraw paints a centered
 * fingerprint bitmap. An up or cancel scales it back. An up within 40 px of the down point on each
 * axis calls the ClickListener after the 200 ms release animation, unless
 * KeyboardUtils.isFastClick(1000) returns true. onDraw also paints a red count badge in the
 * top-right corner when setNewTips enables it, and a lock bitmap in the bottom-right corner when
 * setLocked is true.
 */
package com.teldatro.framework.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatro.framework.R;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.DensityUtil;

/**
 * <p/>
 * Description:包含图标与文本的控件<br/>
 */

public class TileButton extends LinearLayout {

    /**
     * Scale factors and duration shared by both animations: pressing shrinks the tile from 1 to
     * 0.85 and releasing grows it back, each over 200 ms.
     */
    private float normalScale = 1f;     // 默认比率
    private float pressedScale = 0.85f;
    private int animDuration = 200;    // 动画时间

    private ScaleAnimation pressAnimation = null;
    private ScaleAnimation releaseAnimation = null;

    private ImageView imageView;
    private TextView textView;

    private ClickListener listener;

    /**
     * Set on ACTION_UP when the finger ended more than 40 px from the down point; read by the
     * delayed click Runnable.
     */
    private boolean moved = false; // 是否移动过

    /**
     * 1 from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; onDraw draws the fingerprint only while
     * it is 1.
     */
    private int pressState = 0;   // 按下状态的标志位

    /**
     * Both bitmaps are decoded once per instance in initView and drawn by onDraw.
     */
    private Bitmap fingerprintBitmap = null;      // 指纹
    private Bitmap passwordBitmap = null;        // 普通密码

    private boolean hasNewTips = false;

    /**
     * Whenever hasNewTips is true this must be "99+" or text that Integer.valueOf can parse,
     * because onDraw parses it; null or other text then throws while drawing.
     */
    private String badgeCount; // 新通知  99+

    private String logTag = "TileButton";

    /**
     * When false, onTouchEvent ignores every action but still returns true.
     */
    private boolean clickEnable = true;  // 是否点击有效

    /**
     * Gap in pixels put on the TextView margin that faces the image; 0 if DtdrawablePadding is
     * absent.
     */
    private int drawablePadding;
    private boolean locked = false;    // 是否上锁

    /**
     * Kept for the DensityUtil.dip2px calls in onDraw.
     */
    private Context context;

    public TileButton(Context context) {
        super(context);
        this.context = context;
        initView(context, null);
    }

    public TileButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        fingerprintBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fingerprint);
        passwordBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.password);

        // A pivot of 0.5 RELATIVE_TO_SELF on both axes scales the tile about its center;
        // setFillAfter keeps the end scale, so the tile stays at 85% until the release animation
        // runs.
        pressAnimation = new ScaleAnimation(normalScale, pressedScale, normalScale, pressedScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        releaseAnimation = new ScaleAnimation(pressedScale, normalScale, pressedScale, normalScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pressAnimation.setDuration(animDuration);
        pressAnimation.setFillAfter(true);
        releaseAnimation.setDuration(animDuration);
        releaseAnimation.setFillAfter(true);

        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);

        // Reads the DrawableText attribute set; unlike DrawableText, it does not read DtSingleLine
        // or DtMaxLines.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DrawableText);

        if (arr.hasValue(R.styleable.DrawableText_DtText)) {
            String text = arr.getString(R.styleable.DrawableText_DtText);
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
            }
        }

        if (arr.hasValue(R.styleable.DrawableText_DtTextColor)) {
            ColorStateList colors = arr.getColorStateList(R.styleable.DrawableText_DtTextColor);
            if (colors != null) {
                textView.setTextColor(colors);
            }
        }

        if (arr.hasValue(R.styleable.DrawableText_DtTextSize)) {
            int textSize = arr.getDimensionPixelSize(R.styleable.DrawableText_DtTextSize, 12);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (arr.hasValue(R.styleable.DrawableText_Dtdrawable)) {
            Drawable drawable = arr.getDrawable(R.styleable.DrawableText_Dtdrawable);
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        }

        if (arr.hasValue(R.styleable.DrawableText_Dtbackground)) {
            Drawable drawable = arr.getDrawable(R.styleable.DrawableText_Dtbackground);
            if (drawable != null) {
                setBackgroundDrawable(drawable);
            } else {
                setBackgroundColor(Color.parseColor("#00000000"));
            }
        }

        if (arr.hasValue(R.styleable.DrawableText_DtdrawablePadding)) {
            drawablePadding = arr.getDimensionPixelSize(R.styleable.DrawableText_DtdrawablePadding, 10);
        }

        // The orientation is set before addView so LinearLayout generates default params for it,
        // and the TextView params are cast only after addView has assigned them. Only the text
        // margin facing the image is set, so exactly drawablePadding separates the two; e.g. top
        // mode with 12 px gives the text a 12 px top margin below the image.
        if (arr.hasValue(R.styleable.DrawableText_DtMode)) {
            int dtModeInt = arr.getInteger(R.styleable.DrawableText_DtMode, 0);
            LayoutMode dtMode = LayoutMode.fromValue(dtModeInt);
            switch (dtMode) {
                case left:
                    this.setOrientation(LinearLayout.HORIZONTAL);
                    arrangeImageFirst();
                    LinearLayout.LayoutParams lllLeftParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    lllLeftParams.leftMargin = drawablePadding;
                    textView.setLayoutParams(lllLeftParams);
                    break;
                case right:
                    this.setOrientation(LinearLayout.HORIZONTAL);
                    arrangeTextFirst();
                    LinearLayout.LayoutParams lllRightParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    lllRightParams.rightMargin = drawablePadding;
                    textView.setLayoutParams(lllRightParams);
                    break;
                case top:
                    this.setOrientation(LinearLayout.VERTICAL);
                    arrangeImageFirst();
                    LinearLayout.LayoutParams lllTopParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    lllTopParams.topMargin = drawablePadding;
                    textView.setLayoutParams(lllTopParams);
                    break;
                case bottom:
                    this.setOrientation(LinearLayout.VERTICAL);
                    arrangeTextFirst();
                    LinearLayout.LayoutParams lllBottomParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    lllBottomParams.bottomMargin = drawablePadding;
                    textView.setLayoutParams(lllBottomParams);
                    break;
                default:
                    break;
            }
        } else {
            // No DtMode attribute: horizontal, image then text, as in left mode.
            this.setOrientation(LinearLayout.HORIZONTAL);
            arrangeImageFirst();
            LinearLayout.LayoutParams lllLeftParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            lllLeftParams.leftMargin = drawablePadding;
            textView.setLayoutParams(lllLeftParams);
        }

        arr.recycle();

        setGravity(Gravity.CENTER);
        // onDraw paints the fingerprint, badge and lock, with or without a background
        setWillNotDraw(false);
        // Fixed padding on every side from DensityUtil.dip2px for 10; it is applied after the
        // superclass constructor and so replaces any XML padding.
        int padding = DensityUtil.dip2px(context, 10);
        setPadding(padding, padding, padding, padding);


        // Children never take focus; the tile is focused and touched as a whole.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    }

    private void arrangeImageFirst() {
        addView(imageView);
        addView(textView);
    }

    private void arrangeTextFirst() {
        addView(textView);
        addView(imageView);
    }

    public void setStyle(LayoutMode dtMode) {
        // The children keep their LayoutParams across removeAllViews and no margins are cleared
        // here, so a margin set by an earlier mode stays on the TextView next to the new one.
        removeAllViews();
        switch (dtMode) {
            case left:
                this.setOrientation(LinearLayout.HORIZONTAL);
                arrangeImageFirst();
                LinearLayout.LayoutParams lllLeftParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                lllLeftParams.leftMargin = drawablePadding;
                textView.setLayoutParams(lllLeftParams);
                break;
            case right:
                this.setOrientation(LinearLayout.HORIZONTAL);
                arrangeTextFirst();
                LinearLayout.LayoutParams lllRightParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                lllRightParams.rightMargin = drawablePadding;
                textView.setLayoutParams(lllRightParams);
                break;
            case top:
                this.setOrientation(LinearLayout.VERTICAL);
                arrangeImageFirst();
                LinearLayout.LayoutParams lllTopParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                lllTopParams.topMargin = drawablePadding;
                textView.setLayoutParams(lllTopParams);
                break;
            case bottom:
                this.setOrientation(LinearLayout.VERTICAL);
                arrangeTextFirst();
                LinearLayout.LayoutParams lllBottomParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                lllBottomParams.bottomMargin = drawablePadding;
                textView.setLayoutParams(lllBottomParams);
                break;
            default:
                break;
        }
        this.postInvalidate();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public String getText() {
        // Returns the text without leading and trailing whitespace.
        return textView.getText().toString().trim();
    }

    public void setTextColorRes(int id) {
        // Resolves the resource to one color, so any state list set from DtTextColor is replaced.
        textView.setTextColor(getResources().getColor(id));
    }

    /**
     * 设置图片
     *
     * @param resourceID
     */
    public void setDrawableResource(int resourceID) {
        imageView.setImageResource(resourceID);
    }

    public void setDrawableBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Reports every event as handled, even when clickEnable is false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (clickEnable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down point is stored so that ACTION_UP can measure how far the finger
                    // ended up from it.
                    downX = event.getX();
                    downY = event.getY();
                    pressState = 1;
                    moved = false;
                    this.startAnimation(pressAnimation);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    float currentX = event.getX();
                    float currentY = event.getY();
                    // Only the up point is compared with the down point, in pixels per axis: a
                    // down at (100, 100) and an up at (130, 145) give dy 45 > 40, so no click
                    // fires; an up at (130, 130) would click.
                    if (Math.abs(currentY - downY) > 40 || Math.abs(currentX - downX) > 40) {
                        moved = true;
                    }
                    pressState = 0;
                    this.startAnimation(releaseAnimation);
                    invalidate();
                    // The click is posted after animDuration (200 ms) so the release animation
                    // plays first; moved and listener are read when the Runnable runs, and the
                    // click is skipped whenever KeyboardUtils.isFastClick(1000) returns true.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                if (!moved && !KeyboardUtils.isFastClick(1000)) {
                                    listener.onClick();
                                }
                            }
                        }
                    }, animDuration);
                    break;
                // A cancelled gesture restores the scale and clears the fingerprint but never
                // clicks.
                case MotionEvent.ACTION_CANCEL:
                    pressState = 0;
                    this.startAnimation(releaseAnimation);
                    invalidate();
                    break;
                default:
                    break;
            }
        }

        return true;
    }


    // 按下时的坐标
    private float downX = 0;
    private float downY = 0;

    public interface ClickListener {
        void onClick();
    }

    /**
     * 添加点击事件监听
     *
     * @param clickListener
     */

    public void setOnTileButtonClickListener(ClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // LinearLayout draws its children after onDraw returns, so everything painted here lies
        // beneath the image and text views.
        super.onDraw(canvas);

        if (pressState == 1) {
            Matrix matrix = new Matrix();
            // Integer division centers the bitmap: a 200 px wide view and a 64 px wide bitmap give
            // x = 100 - 32 = 68.
            matrix.postTranslate(getWidth() / 2 - fingerprintBitmap.getWidth() / 2, getHeight() / 2 - fingerprintBitmap.getHeight()
                    / 2);
            canvas.drawBitmap(fingerprintBitmap, matrix, new Paint());
        }


        if (hasNewTips) {
            // The badge circle fits a 20 dp square whose left edge is 27 dp in from the right side
            // and whose top is 10 dp down, so it ends 7 dp from the right edge.
            int rleft = getWidth() - DensityUtil.dip2px(context, 27);
            int rtop = DensityUtil.dip2px(context, 10);
            int rright = rleft + DensityUtil.dip2px(context, 20);
            int rbottom = rtop + DensityUtil.dip2px(context, 20);

            RectF oval = new RectF(rleft, rtop, rright, rbottom); // 设置个新的长方形
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 设置画笔
            paint.setColor(Color.RED);// 给定的颜色
            canvas.drawOval(oval, paint);// 画椭圆（也可能是圆）

            // The font metrics come from the paint at its current text size, before setTextSize
            // below; the baseline is the oval top plus half of the oval height plus the metric
            // height (bottom - top).
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt(); // 返回与文本相关的字体度量
            float baseline = oval.top + (oval.bottom - oval.top + fontMetricsInt.bottom - fontMetricsInt.top) / 2.0F;

            paint.setColor(Color.WHITE);
            paint.setTextSize(DensityUtil.dip2px(context, 10));
            paint.setTextAlign(Paint.Align.CENTER);

            // Single-digit counts are drawn centered and 1 px lower; counts of two or more digits
            // and "99+" are shifted 2 px left. Example: "7" draws at centerX, "23" at centerX - 2.
            if (!badgeCount.equals("99+")) {
                if (Integer.valueOf(badgeCount) > 9) {
                    canvas.drawText(badgeCount, oval.centerX() - 2, baseline, paint);
                } else {
                    canvas.drawText(badgeCount, oval.centerX(), 1 + baseline, paint);
                }
            } else {
                canvas.drawText(badgeCount, oval.centerX() - 2, baseline, paint);
            }

        }

        if (locked) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            // The source rect is the whole bitmap; drawBitmap scales it into the 20 dp square
            // bitAt, with filtering enabled above for smoother scaling.
            Rect bit = new Rect(0, 0, passwordBitmap.getWidth(), passwordBitmap.getHeight());

            // The lock square sits 27 dp in from the right and bottom edges, mirroring the badge
            // position at the bottom.
            int rleft = getWidth() - DensityUtil.dip2px(context, 27);
            int rtop = getHeight() - DensityUtil.dip2px(context, 27);
            int rright = rleft + DensityUtil.dip2px(context, 20);
            int rbottom = rtop + DensityUtil.dip2px(context, 20);


            Rect bitAt = new Rect(rleft, rtop, rright, rbottom);
            canvas.drawBitmap(passwordBitmap, bit, bitAt, paint);
        }
    }

    public boolean hasNewTips() {
        return hasNewTips;
    }

    /**
     * Both values are stored together and drawn on the next onDraw; see badgeCount for the format
     * newCount needs when hasNewTips is true.
     */
    public void setNewTips(boolean hasNewTips, String newCount) {
        this.hasNewTips = hasNewTips;
        this.badgeCount = newCount;
        invalidate();
    }

    public void setLocked(boolean b) {
        // The invalidate call redraws the tile, so the lock icon appears or disappears right away.
        this.locked = b;
        invalidate();
    }

    /**
     * Does not cancel a click already posted by an earlier ACTION_UP, since the Runnable does not
     * check clickEnable.
     */
    public void setCleckEnable(boolean clickEnable) {
        this.clickEnable = clickEnable;
    }

    public enum LayoutMode {
        left(0), right(1), top(2), bottom(3);

        private int value;

        LayoutMode(int intValue) {
            value = intValue;
        }

        int getValue() {
            return value;
        }

        /**
         * Same mapping as DrawableText.LayoutMode: 0..3 map to left, right, top and bottom, and
         * any other number maps to left.
         */
        static LayoutMode fromValue(int intValue) {
            for (LayoutMode LayoutMode : LayoutMode.values()) {
                if (intValue == LayoutMode.getValue()) {
                    return LayoutMode;
                }
            }
            return left;
        }
    }
}
