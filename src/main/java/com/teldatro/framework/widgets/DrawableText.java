/*
 * Builds a compound control that lays out one ImageView and one TextView inside this LinearLayout,
 * configured from the DrawableText styleable attributes. initView reads the text, line limits,
 * color, size, image, background and gap. It then picks a LayoutMode, which sets the orientation
 * and the child order: image before text for left and top, text before image for right and bottom.
 * drawablePadding is set only in initView and is reused by setStyle, which detaches both children
 * and re-adds them in the new order. Children must be added before their LayoutParams are cast,
 * because the cast relies on the params LinearLayout assigns during addView.
 */
package com.teldatro.framework.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatro.framework.R;
import com.teldatro.framework.util.DensityUtil;

/**
 * <p/>
 * Description: 设置图标及文字<br/>
 */

public class DrawableText extends LinearLayout {

    private TextView textView;
    private ImageView imageView;

    /**
     * Pixel gap applied as margins on both sides of the image along the layout axis; it stays 0
     * when DtdrawablePadding is absent, and setStyle reuses it.
     */
    private int drawablePadding;


    public DrawableText(Context context) {
        super(context);
        initView(context, null);
    }

    public DrawableText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Runs from both constructors; when no attribute supplies values, every hasValue check fails
     * and the else branch below gives the horizontal image-then-text layout with a zero gap.
     */
    private void initView(Context context, AttributeSet attrs) {

        imageView = new ImageView(context);
        textView = new TextView(context);
        // Centers the text within its own bounds, which matters once the TextView is wider than
        // its text, as in the vertical modes where LinearLayout's default params give it the full
        // width.
        textView.setGravity(Gravity.CENTER);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DrawableText);

        if (arr.hasValue(R.styleable.DrawableText_DtText)) {
            String text = arr.getString(R.styleable.DrawableText_DtText);
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
            }
        }


        // The fallback values here (true, and 2 below) are never used because hasValue already
        // guards the read; either attribute also turns on end ellipsizing.
        if (arr.hasValue(R.styleable.DrawableText_DtSingleLine)) {
            boolean isSingleLine = arr.getBoolean(R.styleable.DrawableText_DtSingleLine, true);
            textView.setSingleLine(isSingleLine);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }

        // Runs after the single-line setting, so when both attributes are given this call sets the
        // line limit last.
        if (arr.hasValue(R.styleable.DrawableText_DtMaxLines)) {
            int maxLines = arr.getInteger(R.styleable.DrawableText_DtMaxLines, 2);
            textView.setMaxLines(maxLines);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (arr.hasValue(R.styleable.DrawableText_DtTextColor)) {
            ColorStateList colors = arr.getColorStateList(R.styleable.DrawableText_DtTextColor);
            if (colors != null) {
                textView.setTextColor(colors);
            }
        }

        if (arr.hasValue(R.styleable.DrawableText_DtTextSize)) {
            // getDimensionPixelSize yields pixels, so the size is applied in pixels.
            int textSize = arr.getDimensionPixelSize(R.styleable.DrawableText_DtTextSize, 12);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (arr.hasValue(R.styleable.DrawableText_Dtdrawable)) {
            Drawable drawable = arr.getDrawable(R.styleable.DrawableText_Dtdrawable);
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        }

        // A background attribute that does not resolve to a Drawable leaves the control fully
        // transparent (alpha 00) instead of keeping the default background.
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

        // fromValue maps 0..3 to left, right, top and bottom and any other number to left, so the
        // default branch is not reached from here. Each case sets the orientation before adding
        // children, because addView without params makes LinearLayout generate defaults for the
        // current orientation, and the image params exist to be cast only after addView.
        if (arr.hasValue(R.styleable.DrawableText_DtMode)) {
            int dtModeInt = arr.getInteger(R.styleable.DrawableText_DtMode, 0);
            LayoutMode dtMode = LayoutMode.fromValue(dtModeInt);
            switch (dtMode) {
                case left:
                    this.setOrientation(LinearLayout.HORIZONTAL);
                    arrangeImageFirst();
                    LinearLayout.LayoutParams lllLeftParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    // Example: a drawablePadding of 8 px in left mode puts 8 px before the image
                    // and 8 px between the image and the text.
                    lllLeftParams.leftMargin = drawablePadding;
                    lllLeftParams.rightMargin = drawablePadding;
                    imageView.setLayoutParams(lllLeftParams);
                    break;
                case right:
                    this.setOrientation(LinearLayout.HORIZONTAL);
                    arrangeTextFirst();
                    LinearLayout.LayoutParams lllRightParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    lllRightParams.leftMargin = drawablePadding;
                    lllRightParams.rightMargin = drawablePadding;
                    imageView.setLayoutParams(lllRightParams);
                    break;
                case top:
                    this.setOrientation(LinearLayout.VERTICAL);
                    arrangeImageFirst();
                    LinearLayout.LayoutParams lllTopParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    lllTopParams.topMargin = drawablePadding;
                    lllTopParams.bottomMargin = drawablePadding;
                    imageView.setLayoutParams(lllTopParams);
                    break;
                case bottom:
                    this.setOrientation(LinearLayout.VERTICAL);
                    arrangeTextFirst();
                    LinearLayout.LayoutParams lllBottomParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    lllBottomParams.topMargin = drawablePadding;
                    lllBottomParams.bottomMargin = drawablePadding;
                    imageView.setLayoutParams(lllBottomParams);
                    break;
                default:
                    break;
            }
        } else {
            // No DtMode attribute: same layout as left mode.
            this.setOrientation(LinearLayout.HORIZONTAL);
            arrangeImageFirst();
            LinearLayout.LayoutParams lllLeftParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            lllLeftParams.leftMargin = drawablePadding;
            lllLeftParams.rightMargin = drawablePadding;
            imageView.setLayoutParams(lllLeftParams);
        }

        // The TypedArray must be recycled once all reads are done; nothing reads arr after this.
        arr.recycle();

        setGravity(Gravity.CENTER);
        // Fixed inner padding on all four sides from DensityUtil.dip2px for 10; it runs after the
        // superclass constructor, so it replaces any padding given in XML.
        int padding = DensityUtil.dip2px(context, 10);
        setPadding(padding, padding, padding, padding);


        // Keeps the ImageView and TextView from taking focus, so the control is focused as a
        // single unit.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    }

    /**
     * The order of the addView calls fixes the on-screen order: the first child sits left in
     * horizontal mode or on top in vertical mode.
     */
    private void arrangeImageFirst() {
        addView(imageView);
        addView(textView);
    }

    private void arrangeTextFirst() {
        addView(textView);
        addView(imageView);
    }

    // 设置控件风格(0=left,1=right,2=top,3=bottom)
    public void setStyle(LayoutMode dtMode) {
        // The children are detached but keep their LayoutParams, so the previous margins are
        // cleared first; otherwise switching from left to top would keep the left and right
        // margins next to the new top and bottom ones.
        removeAllViews();
        if (imageView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) imageView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
        // Same per-mode layout as in initView; a null dtMode makes the enum switch throw a
        // NullPointerException.
        switch (dtMode) {
            case left:
                this.setOrientation(LinearLayout.HORIZONTAL);
                arrangeImageFirst();
                LinearLayout.LayoutParams lllLeftParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                lllLeftParams.leftMargin = drawablePadding;
                lllLeftParams.rightMargin = drawablePadding;
                imageView.setLayoutParams(lllLeftParams);
                break;
            case right:
                this.setOrientation(LinearLayout.HORIZONTAL);
                arrangeTextFirst();
                LinearLayout.LayoutParams lllRightParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                lllRightParams.leftMargin = drawablePadding;
                lllRightParams.rightMargin = drawablePadding;
                imageView.setLayoutParams(lllRightParams);
                break;
            case top:
                this.setOrientation(LinearLayout.VERTICAL);
                arrangeImageFirst();
                LinearLayout.LayoutParams lllTopParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                lllTopParams.topMargin = drawablePadding;
                lllTopParams.bottomMargin = drawablePadding;
                imageView.setLayoutParams(lllTopParams);
                break;
            case bottom:
                this.setOrientation(LinearLayout.VERTICAL);
                arrangeTextFirst();
                LinearLayout.LayoutParams lllBottomParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                lllBottomParams.topMargin = drawablePadding;
                lllBottomParams.bottomMargin = drawablePadding;
                imageView.setLayoutParams(lllBottomParams);
                break;
            default:
                break;
        }
        this.postInvalidate();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Returns the text without leading and trailing whitespace, e.g. "  Save " gives "Save".
     */
    public String getText() {
        return textView.getText().toString().trim();
    }

    // 设置文字颜色
    public void setTextColorRes(int id) {
        // Resolves the resource to one color, so any state list set from DtTextColor is replaced.
        textView.setTextColor(getResources().getColor(id));
    }

    // 设置图片
    public void setDrawableResource(int id) {
        imageView.setImageResource(id);
    }

    public void setDrawableBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Values that fromValue matches against the integer read from the DtMode attribute.
     */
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
         * Linear search over the four constants; e.g. 3 returns bottom, while -1 or 7 fall back to
         * left.
         */
        static LayoutMode fromValue(int intValue) {
            for (LayoutMode layoutMode : LayoutMode.values()) {
                if (intValue == layoutMode.getValue()) {
                    return layoutMode;
                }
            }
            return left;
        }
    }
}
