/*
 * A FrameLayout that holds at most one loading, one empty and one retry child, each created on
 * first request by its getter and added hidden through addStateView. showView makes the StateView
 * visible, hides every other child and records the chosen one in mCurrentView, which isShowLoading
 * reads. showContent hides the whole view and clears that record. Changing a resource removes the
 * cached child so the next show call rebuilds it, and retry taps are passed on to the listener
 * when one is set.
 */
package com.dallalix.teldatro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallalix.teldatro.R;

/**
 * Placeholder shown beside the page content: a loading, an empty or a retry view.
 * showContent hides the whole view, so the content next to it is what remains.
 * The views are built on first use; setEmptyResource / setLoadingResource swap in a layout.
 */
public class StateView extends FrameLayout {

    /**
     * 0 means no custom layout; getEmptyView then shows only the text.
     */
    private int mEmptyResource = 0;

    /**
     * 0 means the loading getter falls back to a plain ProgressBar.
     */
    private int mLoadingResource = 0;

    /**
     * Null until the first showEmpty, and again after setEmptyResource changes the layout.
     */
    private View mEmptyView = null;

    /**
     * Created together with mEmptyView, so it is non-null whenever mEmptyView is.
     */
    private TextView mEmptyText = null;

    private View mRetryView = null;

    private View mLoadingView = null;

    /**
     * The child showView last chose; null after showContent or after that child has been removed.
     */
    private View mCurrentView = null;

    /**
     * May stay null; a tap on the retry view then does nothing.
     */
    private OnRetryClickListener mRetryClickListener = null;

    public StateView(Context context) {
        super(context);
        init();
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Starts on the content, so nothing covers it until a state is shown.
        setVisibility(View.GONE);
    }

    public void showContent() {
        // Cleared so that isShowLoading reports false once the content is back.
        mCurrentView = null;
        setVisibility(View.GONE);
    }

    public void showLoading() {
        showView(getLoadingView());
    }

    public void showEmpty() {
        showView(getEmptyView());
    }

    /**
     * Empty view with its text set to msg.
     */
    public void showEmptyWithMsg(String msg) {
        // showEmpty must run first, as it is what creates mEmptyText; on a first call the reverse
        // order would dereference null.
        showEmpty();
        mEmptyText.setText(msg);
    }

    public void showEmptyWithMsg(int resId) {
        showEmptyWithMsg(getContext().getString(resId));
    }

    /**
     * Retry view: a tap goes to OnRetryClickListener.
     */
    public void showRetry() {
        showView(getRetryView());
    }

    public boolean isShowLoading() {
        // All three checks are needed: after showContent the loading view is still cached but the
        // StateView is GONE, so this returns false.
        return getVisibility() == View.VISIBLE && mLoadingView != null && mCurrentView == mLoadingView;
    }

    /**
     * Layout shown above the empty text; takes effect at the next showEmpty.
     */
    public void setEmptyResource(int emptyResource) {
        // An unchanged id keeps the cached view. If the removed view was on screen, the StateView
        // stays visible but shows no child until the next show call.
        if (mEmptyResource != emptyResource) {
            mEmptyResource = emptyResource;
            removeStateView(mEmptyView);
            mEmptyView = null;
        }
    }

    /**
     * Layout used in place of the default progress bar.
     */
    public void setLoadingResource(int loadingResource) {
        // Same rule as setEmptyResource, for the loading view.
        if (mLoadingResource != loadingResource) {
            mLoadingResource = loadingResource;
            removeStateView(mLoadingView);
            mLoadingView = null;
        }
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        mRetryClickListener = listener;
    }

    private void showView(View view) {
        setVisibility(View.VISIBLE);
        // Covers every child, including any added from a layout file, so only the chosen view
        // remains visible.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == view ? View.VISIBLE : View.GONE);
        }
        mCurrentView = view;
    }

    private void removeStateView(View view) {
        if (view != null) {
            if (mCurrentView == view) {
                mCurrentView = null;
            }
            removeView(view);
        }
    }

    private View getLoadingView() {
        if (mLoadingView == null) {
            if (mLoadingResource != 0) {
                // Passing this as parent with attachToRoot false gives the view the layout file's
                // width and height without adding it; addStateView then adds it.
                mLoadingView = LayoutInflater.from(getContext()).inflate(mLoadingResource, this, false);
            } else {
                ProgressBar progressBar = new ProgressBar(getContext());
                mLoadingView = progressBar;
            }
            addStateView(mLoadingView);
        }
        return mLoadingView;
    }

    private View getEmptyView() {
        if (mEmptyView == null) {
            // The resource layout (if any) sits above the message text.
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            if (mEmptyResource != 0) {
                // attachToRoot true adds the inflated content into the LinearLayout before the
                // text, so it sits above it.
                LayoutInflater.from(getContext()).inflate(mEmptyResource, layout, true);
            }
            // Starts as the no_data string; showEmptyWithMsg overwrites it after this runs.
            mEmptyText = createText(R.string.no_data);
            layout.addView(mEmptyText);
            mEmptyView = layout;
            addStateView(mEmptyView);
        }
        return mEmptyView;
    }

    private View getRetryView() {
        if (mRetryView == null) {
            // The listener is read at click time, so setOnRetryClickListener may be called before
            // or after this view exists.
            mRetryView = createText(R.string.load_failed_click_refresh);
            mRetryView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRetryClickListener != null) {
                        mRetryClickListener.onRetryClick();
                    }
                }
            });
            addStateView(mRetryView);
        }
        return mRetryView;
    }

    private TextView createText(int resId) {
        TextView textView = new TextView(getContext());
        textView.setText(resId);
        textView.setGravity(Gravity.CENTER);
        // 16dp to pixels, truncated: at density 2.75 that is 44px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void addStateView(View view) {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // An inflated view brings its own width and height, which are kept; views built in code
        // have no params and stay wrap_content. The gravity is always CENTER.
        if (view.getLayoutParams() != null) {
            params.width = view.getLayoutParams().width;
            params.height = view.getLayoutParams().height;
        }
        // Added hidden, so it appears only once showView chooses it.
        view.setVisibility(View.GONE);
        addView(view, params);
    }

    public interface OnRetryClickListener {
        void onRetryClick();
    }
}
