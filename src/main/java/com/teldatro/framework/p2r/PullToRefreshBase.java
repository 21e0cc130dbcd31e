package com.teldatro.framework.p2r;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * Vertical layout holding a refreshable view between a header and a footer loading layout. The
 * header sits above the visible area and the footer below it; pulling the content past its start
 * (or end) scrolls this layout to show them, and releasing past their height starts a refresh
 * through the {@link OnRefreshListener}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The pulled distance is the finger distance divided by this.
	 */
	static final float FRICTION = 2.0f;

	static final int SMOOTH_SCROLL_DURATION_MS = 200;

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/**
	 * Called when a pull from the start (down) or from the end (up) is released past the loading
	 * layout, and on setRefreshing (always as a pull down).
	 */
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The same listener under its second name; callers use both.
	 */
	public interface OnRefreshListener2<V extends View> extends OnRefreshListener<V> {
	}

	private T refreshableView;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();

	private Mode mode = Mode.PULL_FROM_START;
	/** The direction of the current pull or refresh. */
	private Mode currentMode = Mode.PULL_FROM_START;
	private State state = State.RESET;
	private OnRefreshListener<T> onRefreshListener;
	private boolean overScrollEnabled = true;

	private int touchSlop;
	private float initialY;
	private float lastY;
	private boolean beingDragged;
	private Scroller scroller;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);

		headerLayout = new LoadingLayout(context, true);
		footerLayout = new LoadingLayout(context, false);
		refreshableView = createRefreshableView(context, attrs);

		super.addView(headerLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		super.addView(refreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		super.addView(footerLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Creates the view that scrolls inside this layout.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * @return true when the refreshable view shows its first content, so a pull down may start
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * @return true when the refreshable view shows its last content, so a pull up may start
	 */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * Children added from a layout go into the refreshable view.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final LoadingLayoutProxy getLoadingLayoutProxy() {
		return loadingLayoutProxy;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final boolean isRefreshing() {
		return state == State.REFRESHING;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/**
	 * Pulls are started by drags only; a fling that over-scrolls the content never starts one, so
	 * the flag is kept for callers and changes nothing.
	 */
	public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
		overScrollEnabled = enabled;
	}

	/**
	 * Shows the header in its refreshing state and calls onPullDownToRefresh, as a pull down
	 * released by the user would.
	 */
	public final void setRefreshing() {
		if (isRefreshing()) {
			return;
		}
		currentMode = Mode.PULL_FROM_START;
		setState(State.REFRESHING);
		smoothScrollTo(-headerLayout.getHeight());
		callRefreshListener();
	}

	/**
	 * Ends the refresh: the loading layouts go back to their pull labels and out of sight.
	 */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	private void setState(State newState) {
		state = newState;
		LoadingLayout layout = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
		if (newState == State.RESET) {
			headerLayout.setState(State.RESET);
			footerLayout.setState(State.RESET);
		} else {
			layout.setState(newState);
		}
	}

	private void callRefreshListener() {
		if (onRefreshListener == null) {
			return;
		}
		if (currentMode == Mode.PULL_FROM_END) {
			onRefreshListener.onPullUpToRefresh(this);
		} else {
			onRefreshListener.onPullDownToRefresh(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Header and footer keep their own height and are moved out of sight by negative padding;
		// the refreshable view takes the whole height of this layout.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headerLayout.measure(widthMeasureSpec, unspecified);
		footerLayout.measure(widthMeasureSpec, unspecified);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshableView.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
		}
		// Side padding from the layout is applied by the refreshable view, which gets the same
		// attributes.
		int top = -headerLayout.getMeasuredHeight();
		int bottom = -footerLayout.getMeasuredHeight();
		if (getPaddingTop() != top || getPaddingBottom() != bottom || getPaddingLeft() != 0
				|| getPaddingRight() != 0) {
			setPadding(0, top, 0, bottom);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A refresh started before the first layout shows its header now.
		if (isRefreshing()) {
			scrollTo(0, currentMode == Mode.PULL_FROM_END ? footerLayout.getMeasuredHeight()
					: -headerLayout.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = event.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	/**
	 * A move past the touch slop starts a pull when the content is at the edge it moves away from.
	 */
	private void startDragIfPulled(MotionEvent event) {
		float dy = event.getY() - initialY;
		if (beingDragged || Math.abs(dy) <= touchSlop) {
			return;
		}
		if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
			currentMode = Mode.PULL_FROM_START;
			beingDragged = true;
		} else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
			currentMode = Mode.PULL_FROM_END;
			beingDragged = true;
		}
		if (beingDragged) {
			initialY = lastY = event.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child takes the touch: the pull is then followed from here.
			initialY = lastY = event.getY();
			beingDragged = false;
			return (mode.permitsPullFromStart() && isReadyForPullStart())
					|| (mode.permitsPullFromEnd() && isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(event);
			if (beingDragged) {
				lastY = event.getY();
				pullEvent();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				if (state == State.RELEASE_TO_REFRESH) {
					setState(State.REFRESHING);
					smoothScrollTo(currentMode == Mode.PULL_FROM_END ? footerLayout.getHeight()
							: -headerLayout.getHeight());
					callRefreshListener();
				} else {
					setState(State.RESET);
					smoothScrollTo(0);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Moves the layout with the finger and flips the label when the pull passes the loading
	 * layout's height.
	 */
	private void pullEvent() {
		int scroll;
		int size;
		if (currentMode == Mode.PULL_FROM_END) {
			scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
			size = footerLayout.getHeight();
		} else {
			scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
			size = headerLayout.getHeight();
		}
		scroller.forceFinished(true);
		scrollTo(0, scroll);
		setState(scroll != 0 && Math.abs(scroll) >= size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
	}

	private void smoothScrollTo(int y) {
		scroller.forceFinished(true);
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SMOOTH_SCROLL_DURATION_MS);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Sets the label of both loading layouts.
	 */
	public class LoadingLayoutProxy {
		public void setLastUpdatedLabel(CharSequence label) {
			headerLayout.setLastUpdatedLabel(label);
			footerLayout.setLastUpdatedLabel(label);
		}
	}

	/**
	 * Header or footer: a progress wheel beside the state text and the last-updated label.
	 */
	static class LoadingLayout extends LinearLayout {
		private final boolean header;
		private final TextView textView;
		private final TextView subTextView;
		private final ProgressBar progressBar;

		LoadingLayout(Context context, boolean header) {
			super(context);
			this.header = header;
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER);
			int padding = dp(10);
			setPadding(padding, padding, padding, padding);

			progressBar = new ProgressBar(context);
			progressBar.setVisibility(View.INVISIBLE);
			addView(progressBar, new LinearLayout.LayoutParams(dp(24), dp(24)));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			textView = new TextView(context);
			textView.setTextColor(Color.DKGRAY);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			subTextView = new TextView(context);
			subTextView.setTextColor(Color.GRAY);
			subTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			subTextView.setVisibility(View.GONE);
			texts.addView(textView);
			texts.addView(subTextView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.leftMargin = padding;
			addView(texts, lp);
			setState(State.RESET);
		}

		private int dp(float value) {
			return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
					getResources().getDisplayMetrics()));
		}

		void setState(State state) {
			switch (state) {
			case RELEASE_TO_REFRESH:
				textView.setText(header ? "松开刷新" : "松开加载");
				progressBar.setVisibility(View.INVISIBLE);
				break;
			case REFRESHING:
				textView.setText(header ? "正在刷新..." : "正在加载...");
				progressBar.setVisibility(View.VISIBLE);
				break;
			default:
				textView.setText(header ? "下拉刷新" : "上拉加载更多");
				progressBar.setVisibility(View.INVISIBLE);
				break;
			}
		}

		void setLastUpdatedLabel(CharSequence label) {
			subTextView.setText(label);
			subTextView.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}
}
