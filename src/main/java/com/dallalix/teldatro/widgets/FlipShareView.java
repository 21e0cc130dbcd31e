/*
 * The Builder collects items and settings. create() builds the view and then shows it right away.
 * The constructor copies the settings and lays the items out as a vertical column in the top-right
 * corner of a frame that covers the screen. show() works out where the column goes by comparing
 * the window positions of the content root and the anchor. It then attaches the frame to the
 * activity's content view and starts a staggered animation per row. dismiss() detaches the frame
 * and tells the listener, whether it was reached by a row tap or by a tap on the tinted area.
 */
package com.dallalix.teldatro.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatro.framework.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu under an anchor view: the items fold out one after the other over a tinted
 * screen. Built with Builder, which shows it on create(). A tap on an item reports its position
 * and closes the menu; a tap beside the items closes it too.
 */
public class FlipShareView extends FrameLayout {

    /** Items flip down around their top edge. */
    public static final int TYPE_VERTICAL = 0;

    /** Items flip open around their right edge. */
    public static final int TYPE_HORIZONTAL = 1;

    /** Items slide in from the right. */
    public static final int TYPE_SLIDE = 2;

    private Activity mActivity;

    private View mAnchor;

    private List<ShareItem> mItems;

    private int mItemDuration;

    private int mSeparateLineColor;

    private int mAnimType;

    private LinearLayout mItemLayout;

    private OnFlipClickListener mOnFlipClickListener;

    private FlipShareView(Builder builder) {
        super(builder.mActivity);
        mActivity = builder.mActivity;
        mAnchor = builder.mAnchor;
        mItems = builder.mItems;
        mItemDuration = builder.mItemDuration;
        mSeparateLineColor = builder.mSeparateLineColor;
        mAnimType = builder.mAnimType;
        // The frame later fills the whole content view, so this colour tints everything behind the
        // menu.
        setBackgroundColor(builder.mBackgroundColor);
        // Item rows handle their own clicks, so this listener only fires for taps outside them.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        initItems();
    }

    private void initItems() {
        Context context = getContext();
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.VERTICAL);

        int padding = DensityUtil.dipToPx(context, 12.0F);
        int iconSize = DensityUtil.dipToPx(context, 24.0F);
        for (int i = 0; i < mItems.size(); i++) {
            // Separators go only between rows, so n items give n-1 lines of 1 px each.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(mSeparateLineColor);
                mItemLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            ShareItem item = mItems.get(i);
            LinearLayout itemView = new LinearLayout(context);
            itemView.setOrientation(LinearLayout.HORIZONTAL);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            // The right padding is twice the other sides, 24dp against 12dp.
            itemView.setPadding(padding, padding, padding * 2, padding);
            itemView.setBackgroundColor(item.bgColor);
            // The icon is optional; without a bitmap the row holds only its title.
            if (item.icon != null) {
                ImageView icon = new ImageView(context);
                icon.setImageBitmap(item.icon);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                iconParams.rightMargin = padding;
                itemView.addView(icon, iconParams);
            }
            TextView title = new TextView(context);
            title.setText(item.title);
            title.setTextColor(item.titleColor);
            itemView.addView(title);

            // This is the index in mItems, not the child index in mItemLayout, which also counts
            // separators. The third item reports 2 even though it is child 4.
            final int position = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnFlipClickListener != null) {
                        mOnFlipClickListener.onItemClick(position);
                    }
                    // onItemClick is delivered before the listener's dismiss callback.
                    dismiss();
                }
            });
            mItemLayout.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Top-right gravity here works together with the margins set in show() to place the column
        // under the anchor's right edge.
        addView(mItemLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * Adds the menu over the activity's content, under the anchor's right edge, and plays the
     * item animations.
     */
    private void show() {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        int[] contentLocation = new int[2];
        int[] anchorLocation = new int[2];
        content.getLocationInWindow(contentLocation);
        mAnchor.getLocationInWindow(anchorLocation);
        // The cast holds because initItems added the column with FrameLayout parameters. The
        // constructor always runs initItems before show().
        LayoutParams params = (LayoutParams) mItemLayout.getLayoutParams();
        // This is the anchor's bottom measured from the content top. With the content at y 75 and
        // an anchor at y 75 that is 56 high, the menu starts 56 px down.
        params.topMargin = anchorLocation[1] + mAnchor.getHeight() - contentLocation[1];
        // This is the gap from the anchor's right edge to the content's right edge, clamped at 0.
        // With content at x 0 and 1080 wide, an anchor at x 800 and 120 wide gives 160.
        params.rightMargin = Math.max(0, contentLocation[0] + content.getWidth() - anchorLocation[0] - mAnchor.getWidth());
        // The margins are set before the view is added, so the first layout already uses them.
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        startAnimations();
    }

    private void startAnimations() {
        // This counts only item rows, so the separators do not stretch the delays.
        int index = 0;
        for (int i = 0; i < mItemLayout.getChildCount(); i++) {
            final View view = mItemLayout.getChildAt(i);
            // Separators are plain Views and are neither animated nor counted.
            if (!(view instanceof LinearLayout)) {
                continue;
            }
            // Each item starts when the one before it is halfway.
            long delay = (long) index * mItemDuration / 2;
            // With a 300 ms duration the rows start at 0, 150 and 300 ms. Any type other than
            // HORIZONTAL or SLIDE gets the vertical flip.
            switch (mAnimType) {
                case TYPE_HORIZONTAL:
                    view.setRotationY(90);
                    // The pivot must equal the row's width, which is known only after layout, so
                    // it is set again on each layout change.
                    view.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            v.setPivotX(right - left);
                        }
                    });
                    view.animate().rotationY(0).setDuration(mItemDuration).setStartDelay(delay).start();
                    break;
                case TYPE_SLIDE:
                    // Each row starts one full screen width to the right, off screen.
                    view.setTranslationX(getResources().getDisplayMetrics().widthPixels);
                    view.animate().translationX(0).setDuration(mItemDuration).setStartDelay(delay).start();
                    break;
                default:
                    // Pivot at the top edge; at -90 degrees the row starts edge-on.
                    view.setPivotY(0);
                    view.setRotationX(-90);
                    view.animate().rotationX(0).setDuration(mItemDuration).setStartDelay(delay).start();
                    break;
            }
            index++;
        }
    }

    /**
     * Removes the menu and tells the listener.
     */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        // Once the view is detached, later calls do nothing, so the listener's dismiss is reported
        // once per showing.
        if (parent != null) {
            parent.removeView(this);
            if (mOnFlipClickListener != null) {
                mOnFlipClickListener.dismiss();
            }
        }
    }

    public void setOnFlipClickListener(OnFlipClickListener listener) {
        mOnFlipClickListener = listener;
    }

    public interface OnFlipClickListener {
        void onItemClick(int position);

        void dismiss();
    }

    public static class Builder {

        private Activity mActivity;

        private View mAnchor;

        private List<ShareItem> mItems = new ArrayList<>();

        /**
         * Default translucent tint behind the menu.
         */
        private int mBackgroundColor = 0x60000000;

        private int mItemDuration = 300;

        /**
         * With the transparent default, the separators still take 1 px but are not seen.
         */
        private int mSeparateLineColor = Color.TRANSPARENT;

        private int mAnimType = TYPE_VERTICAL;

        public Builder(Activity activity, View anchor) {
            mActivity = activity;
            mAnchor = anchor;
        }

        public Builder addItem(ShareItem item) {
            mItems.add(item);
            return this;
        }

        /** Colour of the screen behind the items. */
        public Builder setBackgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        /** Animation time of one item, in ms. */
        public Builder setItemDuration(int duration) {
            mItemDuration = duration;
            return this;
        }

        public Builder setSeparateLineColor(int color) {
            mSeparateLineColor = color;
            return this;
        }

        /** TYPE_VERTICAL, TYPE_HORIZONTAL or TYPE_SLIDE. */
        public Builder setAnimType(int animType) {
            mAnimType = animType;
            return this;
        }

        /** Builds the menu and shows it. */
        public FlipShareView create() {
            // This shows at once, so the anchor should already be laid out; otherwise its height
            // is 0 and the menu sits at its top.
            FlipShareView flipShareView = new FlipShareView(this);
            flipShareView.show();
            return flipShareView;
        }
    }
}
