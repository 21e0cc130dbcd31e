/*
 * Builds a header bar by inflating one layout into this FrameLayout and offers three styles for
 * it: left and right drawable-text buttons with a two-tab segment control, a title with a more
 * button, or a title alone. Both constructors call init, which inflates the layout, looks up the
 * child views and forces the header height from a dimension resource, so every setter afterwards
 * can rely on those views. Clicks and tab selections go to a single onHeaderClickListener; each
 * forwarder checks it for null, so clicks before setOnHeaderClickListener are ignored. Calling a
 * style method again rebinds its click handlers and visibilities.
 */
package com.dallalix.teldatro.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dallalix.teldatro.R;
import com.teldatro.framework.widgets.DrawableText;

public class StupidHeaderLayout extends FrameLayout {

    public static final String TAG = StupidHeaderLayout.class.getSimpleName();

    private View mHeaderView = null;

    private LinearLayout mHeaderLayout = null;

    private DrawableText mLeftDt = null;

    private DrawableText mRightDt = null;

    private TextView mTitle = null;

    private ImageButton mMoreBtn = null;

    private FrameLayout mLeftLayout = null;

    private RelativeLayout mRightLayout = null;

    private LinearLayout mLoadingLayout = null;

    private onHeaderClickListener mOnHeaderClickListener = null;

    private SegmentTabLayout segmentGroup;

    /**
     * Default tab labels; index 1 is the tab treated as favourites by the tab listener and by
     * setSegmentGroupFavor.
     */
    private String[] mTitles = {"所有门店", "收藏门店"};

    public StupidHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StupidHeaderLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * @Title: init
     * @Description: 初始化
     */
    private void init(Context context) {
        // Inflated without a parent and added afterwards, so the layout root's own params are not
        // applied; initDefaultViews sets the header's params instead.
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.stupid_header_layout, null);
        addView(mHeaderView);
        // Must run before initDefaultViews, which uses mHeaderLayout.
        findViewById();
        initDefaultViews();
    }

    /**
     * @Title: findViewById
     * @Description: 查找View
     */
    private void findViewById() {
        mHeaderLayout = (LinearLayout) findViewByHeaderViewId(R.id.stupid_header_layout);
        mLeftDt = (DrawableText) findViewByHeaderViewId(R.id.stupid_header_layout_left_dt);
        mRightDt = (DrawableText) findViewByHeaderViewId(R.id.stupid_header_layout_right_dt);
        mTitle = (TextView) findViewByHeaderViewId(R.id.stupid_header_layout_title);
        // Calls this view's own findViewById(int), which searches its whole subtree including
        // mHeaderView, not findViewByHeaderViewId.
        segmentGroup = (SegmentTabLayout) findViewById(R.id.stupid_header_layout_segment);
        // Tabs are filled here so the control has labels before any style method is called.
        segmentGroup.setTabData(mTitles);
        mMoreBtn = (ImageButton) findViewByHeaderViewId(R.id.stupid_header_layout_more_btn);
        mLeftLayout = (FrameLayout) findViewByHeaderViewId(R.id.stupid_header_layout_left_layout);
        mRightLayout = (RelativeLayout) findViewByHeaderViewId(R.id.stupid_header_layout_right_layout);
        mLoadingLayout = (LinearLayout) findViewByHeaderViewId(R.id.stupid_header_layout_get_msg);
    }

    private View findViewByHeaderViewId(int id) {
        return mHeaderView.findViewById(id);
    }

    /**
     * @Title: initDefaultViews
     * @Description: 初始化View
     */
    private void initDefaultViews() {
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.header_layout_height);
        // LayoutParams here resolves to FrameLayout.LayoutParams because this class extends
        // FrameLayout; width fills the parent and height is the dimension in pixels.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
        mHeaderLayout.setLayoutParams(layoutParams);
    }

    /**
     * @param leftId
     * @param rightId
     * @param leftStr
     * @param rightStr
     * @Title: initLeftDtRightDtStyle
     * @Description: 初始化两边文字
     */
    public void initLeftDtRightDtStyle(int leftId, int rightId, String leftStr, String rightStr) {
        // Shows the left layout and hides the right one. Empty or null strings keep the texts
        // already in the layout, but both drawables are always applied.
        mLeftLayout.setVisibility(View.VISIBLE);
        mRightLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(leftStr)) {
            mLeftDt.setText(leftStr);
        }
        if (!TextUtils.isEmpty(rightStr)) {
            mRightDt.setText(rightStr);
        }
        mLeftDt.setDrawableResource(leftId);
        mRightDt.setDrawableResource(rightId);
        mLeftDt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnHeaderClickListener != null) {
                    mOnHeaderClickListener.onLeftDtClick();
                }
            }
        });
        mRightDt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnHeaderClickListener != null) {
                    mOnHeaderClickListener.onRightDtClick();
                }
            }
        });
        segmentGroup.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (mOnHeaderClickListener != null) {
                    // Tab 1 reports favor true and any other index false; reselecting a tab
                    // reports nothing.
                    mOnHeaderClickListener.onFavorClick(position == 1 ? true : false);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * @Title: initRightMoreStyle
     * @Description: 右边是搜索按钮
     */
    public void initRightMoreStyle(String title) {
        // Hides the left layout and shows the right one; the more button reports through
        // onRightDtClick, the same callback as the right text in the left/right style.
        mLeftLayout.setVisibility(View.GONE);
        mRightLayout.setVisibility(View.VISIBLE);
        mTitle.setText(title);
        mMoreBtn.setVisibility(View.VISIBLE);
        mMoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnHeaderClickListener != null) {
                    mOnHeaderClickListener.onRightDtClick();
                }
            }
        });
    }

    /**
     * @param title
     * @Title: initNoneStyle
     * @Description: 不带有按钮只有标题
     */
    public void initNoneStyle(String title) {
        // Same visibilities as initRightMoreStyle with the more button hidden and no click handler
        // attached here.
        mLeftLayout.setVisibility(View.GONE);
        mRightLayout.setVisibility(View.VISIBLE);
        mMoreBtn.setVisibility(View.GONE);
        mTitle.setText(title);
    }

    /**
     * @Title: setSegmentGroupTitles
     * @Description: 设置Group
     */
    public void setSegmentGroupTitles(String[] titles) {
        // Replaces the labels and rebuilds the tabs; the tab listener still maps only index 1 to
        // favor.
        mTitles = titles;
        segmentGroup.setTabData(mTitles);
    }

    /**
     * @Title: setSegmentGroupFavor
     * @Description: 设置是否选中收藏
     */
    public void setSegmentGroupFavor(boolean isFavor) {
        // Selects by index: true selects tab 1, false tab 0.
        segmentGroup.setCurrentTab(isFavor ? 1 : 0);
    }

    /**
     * @Title: showLoadingView
     * @Description: 加载信息
     */
    public void showLoadingView(boolean isShow) {
        // The loading row and the title swap places, so only one of them is visible at a time.
        if (isShow) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @Title: setLeftDtText
     * @Description: 设置左边按钮文字
     */
    public void setLeftDtText(String leftText) {
        mLeftDt.setText(leftText);
    }

    /**
     * @Title: setRightDtText
     * @Description: 设置右边按钮文字
     */
    public void setRightDtText(String rightText) {
        mRightDt.setText(rightText);
    }

    public void setLeftDtDrawable(int drawableId) {
        mLeftDt.setDrawableResource(drawableId);
    }

    public void setRightDtDrawable(int drawableId) {
        mRightDt.setDrawableResource(drawableId);
    }

    public ImageButton getRightAddBtn() {
        // Exposes mMoreBtn so callers can change it directly.
        return mMoreBtn;
    }

    public void setBackgroudResource(int resId) {
        mHeaderLayout.setBackgroundResource(resId);
    }

    public void setOnHeaderClickListener(onHeaderClickListener li) {
        mOnHeaderClickListener = li;
    }

    public interface onHeaderClickListener {

        /**
         * @Title: onLeftDtClick
         * @Description: 左边TextView点击
         */
        void onLeftDtClick();

        /**
         * @Title: onRightDtClick
         * @Description: 右边TextView点击
         */
        void onRightDtClick();

        void onSearchClick();

        void onDoubleClick();

        /**
         * Receives true when the tab at index 1 is selected, false for any other tab.
         */
        void onFavorClick(boolean favor);
    }

}
