/*
 * init builds a fixed-height bar inside this frame. The bar holds a left image button, a centred
 * title, a right text button and a segment group of two radio buttons. The title and the segment
 * group share the centre and are shown one at a time. Each click is forwarded to the single
 * listener, and init ends by resetting to the title-only state. Every init*Style call starts from
 * that same reset, so switching styles never leaves views of the previous one visible.
 */
package com.dallalix.teldatro.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.teldatro.framework.widgets.SegmentGroup;

/**
 * Screen header built in code: a left image button, a centred title or a two-part segment
 * (video / user), and a right text button. The init*Style calls choose which views show;
 * clicks go to onHeaderClickListener.
 */
public class HeaderLayout extends FrameLayout {

    public static final String TAG = HeaderLayout.class.getSimpleName();

    /** Two taps on the title closer than this (ms) count as a double click. */
    private static final long DOUBLE_CLICK_TIME = 500;

    /**
     * The bar that holds every child; setBackgroudResource changes this bar, not the outer frame.
     */
    private RelativeLayout mHeaderLayout = null;

    private ImageButton mLeftImgBtn = null;

    private TextView mTitle = null;

    private Button mRightBtn = null;

    private SegmentGroup mSegmentGroup = null;

    /**
     * Uptime in ms of the last title tap; it is compared with the next tap to detect a double
     * click.
     */
    private long mLastTitleClickTime = 0;

    private onHeaderClickListener mOnHeaderClickListener = null;

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * @Title: init
     * @Description: 初始化
     */
    private void init(Context context) {
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.header_layout_height);
        // 8dp converted to pixels for the left button's horizontal padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        mHeaderLayout = new RelativeLayout(context);
        mHeaderLayout.setBackgroundColor(getResources().getColor(R.color.message_blue));
        // The height comes from a dimension resource; children with MATCH_PARENT height fill it.
        addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));

        mLeftImgBtn = new ImageButton(context);
        mLeftImgBtn.setBackgroundColor(Color.TRANSPARENT);
        mLeftImgBtn.setPadding(padding, 0, padding, 0);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mHeaderLayout.addView(mLeftImgBtn, leftParams);

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(18);
        mTitle.setSingleLine(true);
        mTitle.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // This shares the centre with the segment group; each style makes only one of them
        // visible.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mHeaderLayout.addView(mTitle, titleParams);

        mRightBtn = new Button(context);
        mRightBtn.setBackgroundColor(Color.TRANSPARENT);
        mRightBtn.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mHeaderLayout.addView(mRightBtn, rightParams);

        mSegmentGroup = new SegmentGroup(context);
        // The fixed ids let callers tell which segment is checked through getSegmentGroup.
        mSegmentGroup.addView(createSegment(context, R.id.header_layout_segment_video, "视频"));
        mSegmentGroup.addView(createSegment(context, R.id.header_layout_segment_user, "用户"));
        RelativeLayout.LayoutParams segmentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        segmentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mHeaderLayout.addView(mSegmentGroup, segmentParams);

        mLeftImgBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnHeaderClickListener != null) {
                    mOnHeaderClickListener.onLeftImgBtnClick();
                }
            }
        });
        mRightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnHeaderClickListener != null) {
                    mOnHeaderClickListener.onRightButtonClick();
                }
            }
        });
        mTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap soon after the first is also reported as a double click.
                long now = SystemClock.uptimeMillis();
                // Every tap reports onTitleClick, and the time is stored even without a listener.
                // Taps at 1000, 1400 and 1800 ms each report onTitleClick, and the second and
                // third each also report onDoubleClick, since each is compared with the tap just
                // before.
                if (mOnHeaderClickListener != null) {
                    mOnHeaderClickListener.onTitleClick();
                    if (now - mLastTitleClickTime < DOUBLE_CLICK_TIME) {
                        mOnHeaderClickListener.onDoubleClick();
                    }
                }
                mLastTitleClickTime = now;
            }
        });

        // Starts in the title-only state.
        resotreDefaultViews();
    }

    private RadioButton createSegment(Context context, int id, String text) {
        RadioButton button = new RadioButton(context);
        button.setId(id);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        return button;
    }

    /**
     * @Title: resotreDefaultViews
     * @Description: 恢复默认, 只显示标题
     */
    public void resotreDefaultViews() {
        // Only visibility changes; texts and images set by earlier styles stay in the views.
        mLeftImgBtn.setVisibility(View.GONE);
        mRightBtn.setVisibility(View.GONE);
        mSegmentGroup.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);
    }

    /**
     * @Title: initLeftIbStyle
     * @Description: 左边图片按钮加标题
     */
    public void initLeftIbStyle(int leftResId, String title) {
        resotreDefaultViews();
        // The reset comes first, so a segment group or right button from an earlier style is
        // hidden.
        mLeftImgBtn.setImageResource(leftResId);
        mLeftImgBtn.setVisibility(View.VISIBLE);
        mTitle.setText(title);
    }

    /**
     * @Title: initLeftIbRightStyle
     * @Description: 左边图片按钮, 标题, 右边文字按钮
     */
    public void initLeftIbRightStyle(int leftResId, String rightText, String title) {
        // This reuses the left-button-and-title setup and then adds the right button on top of it.
        initLeftIbStyle(leftResId, title);
        mRightBtn.setText(rightText);
        mRightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * @Title: initBackSegmentStyle
     * @Description: 左边返回按钮, 中间分段选择 (视频 / 用户)
     */
    public void initBackSegmentStyle() {
        resotreDefaultViews();
        // This style always uses the back drawable rather than a caller-supplied one.
        mLeftImgBtn.setImageResource(R.drawable.back_selector);
        mLeftImgBtn.setVisibility(View.VISIBLE);
        // The title is hidden because the segment group takes the same centred spot.
        mTitle.setVisibility(View.GONE);
        mSegmentGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Segments with ids R.id.header_layout_segment_video and R.id.header_layout_segment_user.
     */
    public SegmentGroup getSegmentGroup() {
        return mSegmentGroup;
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public void setDefaultTitle(String title) {
        mTitle.setText(title);
    }

    public void setRightBtnText(String text) {
        mRightBtn.setText(text);
    }

    public void setRightBtnVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes no space.
        mRightBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * This replaces the blue colour that init set on the bar.
     */
    public void setBackgroudResource(int resId) {
        mHeaderLayout.setBackgroundResource(resId);
    }

    /**
     * Only one listener is kept; a null listener is allowed because every click checks for it.
     */
    public void setOnHeaderClickListener(onHeaderClickListener li) {
        mOnHeaderClickListener = li;
    }

    /**
     * Header clicks. This header has a left image button, a title and a right button; the
     * text-button callbacks (onLeftDtClick, onRightDtClick, onCenterDtClick, onLeftButtonClick)
     * and onRightImgBtnClick belong to styles it does not build and are not called.
     */
    public interface onHeaderClickListener {

        /**
         * Also called for the second tap of a double click, before onDoubleClick.
         */
        void onTitleClick();

        void onRightImgBtnClick();

        void onRightButtonClick();

        void onLeftImgBtnClick();

        void onLeftDtClick();

        void onLeftButtonClick();

        /**
         * Two taps on the title in quick succession.
         */
        void onDoubleClick();

        void onRightDtClick();

        void onCenterDtClick();
    }
}
