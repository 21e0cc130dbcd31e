/*
 * Shows a user's profile page: the header with an optional follow button, plus a switchable list
 * of that user's shared videos, followees or followers, each filled page by page. onCreate reads
 * the target user from the intent and decides whether the page is the signed-in user's own or
 * someone else's. initEvents then starts the first video load and the profile request. Every list
 * request goes to m.b with index and num built from the shared page counter and pageSize. On a
 * success code the callback fills DeviceAdapter or UserAdapter, keeps the load-more footer only
 * while fewer items than the server total are held, and swaps the loading panel for the list.
 * Follow and unfollow post a FollowChangedEvent and reload the profile, and an INVALID_TOKEN
 * rejection logs out and opens LoginActivity.
 */
package com.dallalix.teldatro.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caoustc.okhttplib.a.a.c_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.holder.FollowChangedEvent;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.model.Parker;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.base.BaseFragmentActivity;
import com.dallalix.teldatro.widgets.HeaderLayout;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.widgets.NoneScrollListView;
import com.teldatro.framework.widgets.ParallaxScrollView;
import com.teldatro.framework.widgets.SegmentGroup;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MineActivity extends BaseFragmentActivity {

	/**
	 * Used as the debug log tag for every response and failure, and passed to the calls in
	 * onResume and onPause.
	 */
	public static final String TAG = MineActivity.class.getSimpleName();

	/**
	 * Intent extra key holding the int id of the user whose page is shown; onCreate reads it into
	 * userId.
	 */
	public static final String EXTRA_TAG_ID = "MINE_INTENT_TAG_ID";

	/**
	 * Intent extra key for FROM_MINE or FROM_OTHER; whenever extras exist, onCreate replaces the
	 * value read here by comparing userId with the signed-in user.
	 */
	public static final String EXTRA_TAG_FROM = "MINE_INTENT_TAG_FROM";

	/**
	 * Marks the signed-in user's own page: loadUserInfo hides the follow button and sets the title
	 * to tab_mine.
	 */
	public static final String FROM_MINE = "INTENT_FROM_MINE";

	/**
	 * Marks another user's page: loadUserInfo shows the follow button, labels it from the user's
	 * followed state and titles the header with that user's name.
	 */
	public static final String FROM_OTHER = "INTENT_FROM_OTHER";

	@ViewInject(R.id.mine_parallax_scrollview)
	private ParallaxScrollView scrollView;

	@ViewInject(R.id.mine_top_bg)
	private ImageView topBg;

	@ViewInject(R.id.mine_avatar)
	private ImageView avatar;

	@ViewInject(R.id.mine_user_name)
	private TextView userName;

	@ViewInject(R.id.mine_user_signature)
	private TextView signature;

	@ViewInject(R.id.mine_segment)
	private SegmentGroup segmentGroup;

	@ViewInject(R.id.mine_segment_video)
	private RadioButton videoSegment;

	@ViewInject(R.id.mine_segment_follow)
	private RadioButton followSegment;

	@ViewInject(R.id.mine_segment_fans)
	private RadioButton fansSegment;

	@ViewInject(R.id.mine_listview)
	private NoneScrollListView listView;

	@ViewInject(R.id.common_loading_container)
	private LinearLayout loadingContainer;

	@ViewInject(R.id.mine_none_data)
	private TextView noneDataView;

	@ViewInject(R.id.mine_info_loading)
	private ProgressBar loadingProgress;

	/**
	 * Latest vertical offset reported by the parallax scroll listener; scrollToTop compares it
	 * with the screen height.
	 */
	private int scrollY = 0;

	/**
	 * Zero-based page index shared by the video list and both user lists; the index sent is page *
	 * pageSize, so page 2 asks for 45 items starting at item 90. Each first load resets it to 0,
	 * load-more increments it, and a failed load-more decrements it again.
	 */
	private int page = 0;

	private int pageSize = 45;

	/**
	 * Total shared-video count from the latest video response; the footer stays only while
	 * DeviceAdapter holds fewer parkers than this.
	 */
	private int totalVideos = 0;

	/**
	 * Total user count from the latest followee or follower response, compared with
	 * UserAdapter.getCount to decide whether the footer stays.
	 */
	private int totalUsers = 0;

	private DeviceAdapter deviceAdapter = null;

	private UserAdapter userAdapter = null;

	/**
	 * Holds only the most recently received page; the adapters add each item into their own lists,
	 * so the full loaded set lives in DeviceAdapter.
	 */
	private List<Parker> parkers = new ArrayList<>();

	/**
	 * Like parkers, this is just the latest page of users; UserAdapter keeps the accumulated list.
	 */
	private List<User> users = new ArrayList<>();

	/**
	 * Stays 0 when the activity starts without extras.
	 */
	private int userId = 0;

	/**
	 * Stays null when there are no extras, in which case loadUserInfo leaves the header button and
	 * title unchanged.
	 */
	private String from = null;

	/**
	 * Mirrors the server's follow state for the shown user and decides whether the header's right
	 * button calls follow or unfollow; set from the profile response and from each successful
	 * follow or unfollow.
	 */
	private boolean followed = false;

	/**
	 * Footer inflated once in initEvents and reused by all three lists; only this view is ever
	 * added as a footer, so the list has at most one.
	 */
	private View loadMoreView = null;

	private TextView loadMoreText = null;

	private ProgressBar loadMoreProgress = null;

	private LinearLayout loadMoreContainer = null;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initConfig() {
		// Back image on the left and the follow text on the right, with a generic title;
		// loadUserInfo later replaces the title and button text once the profile arrives.
		headerLayout.initLeftIbRightStyle(
				R.drawable.back_selector,
				getString(R.string.immediate_concern),
				getString(R.string.user_home_page));
		headerLayout.setBackgroudResource(R.drawable.navbar_transparent_bg);
		headerLayout.setOnHeaderClickListener(new HeaderLayout.onHeaderClickListener() {

			@Override
			public void onTitleClick() {

			}

			@Override
			public void onRightImgBtnClick() {

			}

			@Override
			public void onRightButtonClick() {
				// The same button toggles: it unfollows when the user is already followed and
				// follows otherwise.
				if (followed) {
					unfollow();
				} else {
					follow();
				}
			}

			@Override
			public void onLeftImgBtnClick() {
				finish();
			}

			@Override
			public void onLeftDtClick() {

			}

			@Override
			public void onLeftButtonClick() {

			}

			@Override
			public void onDoubleClick() {

			}

			@Override
			public void onRightDtClick() {

			}

			@Override
			public void onCenterDtClick() {

			}

		});
	}

	@Override
	protected void handleMessage2(Message message) {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mine);
	}

	@Override
	protected void initData() {
		scrollView.setOnRefreshListener(new ParallaxScrollView.OnRefreshListener() {

			@Override
			public void onRefresh() {

			}

		});
		scrollView.setOnScrollListener(new ParallaxScrollView.OnScrollListener() {

			@Override
			public void onScroll(int scrollY) {
				// Stores the offset on the activity, since the lambda parameter shadows the field
				// of the same name.
				MineActivity.this.scrollY = scrollY;
			}

		});
		segmentGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkId) {
						// Each tab change adjusts the scroll position and then starts a fresh
						// first-page load of that list, which resets page to 0 so paging never
						// carries over between tabs.
						switch (checkId) {
							case R.id.mine_segment_video:
								scrollToTop();
								loadVideos();
								break;

							case R.id.mine_segment_follow:
								scrollToTop();
								loadFollowees();
								break;

							case R.id.mine_segment_fans:
								scrollToTop();
								loadFans();
								break;

							default:
								break;
						}
					}

				});
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initEvents() {
		// load more view
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more_layout, null);
		// The footer's text, progress bar and clickable container are looked up once and reused by
		// every load callback.
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.load_more_btn);
		loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.load_more_progress);
		loadMoreContainer = (LinearLayout) loadMoreView.findViewById(R.id.load_more_container);

		loadMoreContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Progress and loading text are shown before dispatching; every success and
				// failure path of the load-more methods hides the progress again and restores
				// btn_load_more.
				loadMoreProgress.setVisibility(View.VISIBLE);
				loadMoreText.setText(R.string.loading_medium);
				// The checked segment decides which list is extended; followees and followers
				// share loadMoreUsers and differ only in the endpoint name.
				int checkId = segmentGroup.getCheckedRadioButtonId();
				switch (checkId) {
					case R.id.mine_segment_video:
						loadMoreVideos();
						break;

					case R.id.mine_segment_follow:
						loadMoreUsers("getUserFollowees.action");
						break;

					case R.id.mine_segment_fans:
						loadMoreUsers("getUserFollowers.action");
						break;

					default:
						break;
				}
			}
		});

		// topBg becomes the parallax header image; the zoom and refresh ratios tune how far it
		// stretches on over-scroll.
		scrollView.setImageViewToParallax(topBg);
		scrollView.setZoomRatio(1.5f);
		scrollView.setRefreshRatio(1.7f);

		listView.setFocusable(false);

		// The tab labels start with a count of 0 and are only replaced when loadUserInfo succeeds.
		videoSegment.setText(String.format(getString(R.string.mine_segment_video), 0));
		followSegment.setText(String.format(getString(R.string.mine_segment_follow), 0));
		fansSegment.setText(String.format(getString(R.string.mine_segment_fans), 0));

		// Both adapters are created once and kept for the activity's life; each success callback
		// calls setAdapter to swap the one in use.
		deviceAdapter = new DeviceAdapter();
		userAdapter = new UserAdapter();

		// The video list is the default tab; the profile request runs separately, and either
		// request may finish first.
		loadVideos();
		scrollToTop();

		// user information
		loadUserInfo();
	}

	/**
	 * Slides loadingProgress in from one parent height above (true) or out to one parent height
	 * above (false), each over 500 ms at constant speed. The visibility change happens only in
	 * onAnimationEnd, so the bar becomes visible after sliding in and gone after sliding out.
	 */
	private void showInfoLoading(boolean isShow) {
		if (isShow) {
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1,
					Animation.RELATIVE_TO_PARENT, 0);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Visibility is set here rather than before the animation, so the bar is
					// VISIBLE only once its slide-in has finished.
					loadingProgress.setVisibility(View.VISIBLE);
				}

			});
			animation.setDuration(500);
			animation.setInterpolator(new LinearInterpolator());
			loadingProgress.startAnimation(animation);
		} else {
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, -1);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					loadingProgress.setVisibility(View.GONE);
				}

			});
			animation.setDuration(500);
			animation.setInterpolator(new LinearInterpolator());
			loadingProgress.startAnimation(animation);
		}
	}

	private void loadUserInfo() {
		// The profile is requested by userId; a token is added only when a user is signed in, so
		// guests can still view profiles.
		n params = new n(this);
		params.a("id", String.valueOf(userId));
		User currentUser = getCurrentUser();
		if (currentUser != null) {
			params.a("token", currentUser.getToken());
		}
		m.b("getUserInfoById.action", params, new c_2() {
			@Override
			public void onSuccess(Object object) {
				String jsonString = (String) object;
				handleSuccess(jsonString);
			}

			public void handleSuccess(String jsonString) {
				LogUtils.debug(TAG, jsonString);
				ApiResponse<User> responseData = ResponseParser.getInstance().parseUserEntity(jsonString);
				// 24578: request rejected, 24577: request succeeded
				if (responseData.getStatusCode() == 24578) {
					// An INVALID_TOKEN rejection clears the session, notifies EventBus subscribers
					// with LogoutEvent and sends the user to the login screen.
					if (responseData.getResponseEntity().getMessage()
							.equalsIgnoreCase("INVALID_TOKEN")) {
						getBaseApplication().logout();
						EventBus.getDefault().post(new LogoutEvent());
						openActivity(LoginActivity.class);
					} else {
						// Hiding is delayed 1000 ms, twice the 500 ms slide-in, so the bar has
						// finished appearing before it slides away.
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								showInfoLoading(false);
							}
						}, 1000);
						KeyboardUtils.showToast(MineActivity.this,
								responseData.getResponseEntity().getMessage());
						// On any other rejection the tab counts are reset to 0 so stale numbers
						// are not shown.
						videoSegment.setText(String.format(getString(R.string.mine_segment_video), 0));
						followSegment.setText(String.format(getString(R.string.mine_segment_follow), 0));
						fansSegment.setText(String.format(getString(R.string.mine_segment_fans), 0));
					}
				} else if (responseData.getStatusCode() == 24577) {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showInfoLoading(false);
						}
					}, 1000);
					// If the response carries no user, only the delayed hide runs and the page
					// keeps its previous values.
					User user = responseData.getResponseEntity().getData();
					if (user != null) {
						String userName = user.getUserName();
						if (userName != null && !TextUtils.isEmpty(userName)) {
							MineActivity.this.userName.setText(userName);
						}
						// A null from, which happens when no extras were passed, skips all header
						// changes.
						if (from != null) {
							if (from.equalsIgnoreCase(FROM_MINE)) {
								headerLayout.setRightBtnVisible(false);
								headerLayout.setDefaultTitle(getString(R.string.tab_mine));
							} else if (from.equalsIgnoreCase(FROM_OTHER)) {
								headerLayout.setRightBtnVisible(true);
								// The button label follows the server's follow state; for example,
								// if isFollowed is true the button reads btn_cancel_follow and a
								// tap calls unfollow.
								followed = user.isFollowed();
								if (followed) {
									headerLayout.setRightBtnText(getString(R.string.btn_cancel_follow));
								} else {
									headerLayout.setRightBtnText(getString(R.string.immediate_concern));
								}
								if (userName != null && !TextUtils.isEmpty(userName)) {
									headerLayout.setDefaultTitle(userName);
								} else {
									headerLayout.setDefaultTitle(getString(R.string.user_home_page));
								}
							}
						}
						// An empty description falls back to the default mine_signature text.
						if (!TextUtils.isEmpty(user.getDescription())) {
							signature.setText(user.getDescription());
						} else {
							signature.setText(getString(R.string.mine_signature));
						}
						// Without a thumbnail URL the local my_face image is shown centered inside
						// the view instead of loaded.
						String avatarUrl = user.getThumbUrl();
						if (!TextUtils.isEmpty(avatarUrl)) {
							ImageLoader.loadImage(MineActivity.this, avatarUrl,
									R.drawable.my_face, avatar);
						} else {
							avatar.setImageResource(R.drawable.my_face);
							avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						}
						// These server counts fill the three tab labels, replacing the zeros set
						// in initEvents.
						int shares = user.getShares();
						int follows = user.getFollows();
						int fans = user.getFans();
						videoSegment.setText(String.format(getString(R.string.mine_segment_video), shares));
						followSegment.setText(String.format(getString(R.string.mine_segment_follow), follows));
						fansSegment.setText(String.format(getString(R.string.mine_segment_fans), fans));
					}
				}
			}

			@Override
			public void onStart() {
				// onStart starts the slide-in, and every outcome of this request schedules the
				// slide-out.
				showInfoLoading(true);
			}

			@Override
			public void onFailure(int failureCode, String msg) {
				// Transport failures also hide the bar after the delay and show a toast that
				// includes failureCode.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showInfoLoading(false);
					}
				}, 1000);
				KeyboardUtils.showToast(MineActivity.this, String.format(getString(R.string.server_response_error), failureCode));
			}
		});
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {

	}

	/**
	 * If the page is scrolled further than one screen height, it smooth-scrolls back to the top;
	 * otherwise it smooth-scrolls to the current offset, so the position stays put. Example: with
	 * a 1920-pixel screen, scrollY 2500 goes to 0 and scrollY 800 stays at 800.
	 */
	private void scrollToTop() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (scrollY > metrics.heightPixels) {
			scrollView.smoothScrollTo(0, 0);
		} else {
			scrollView.smoothScrollTo(0, scrollY);
		}
	}

	/**
	 * Hides any empty message, shows the loading panel in place of the list, and then requests the
	 * first page; loadFollowees and loadFans follow the same pattern for user lists.
	 */
	private void loadVideos() {
		showEmptyView(false, "");
		toggleList(true);
		loadSharedDevices();
	}

	private void loadFollowees() {
		showEmptyView(false, "");
		toggleList(true);
		loadUsers("getUserFollowees.action");
	}

	private void loadFans() {
		showEmptyView(false, "");
		toggleList(true);
		loadUsers("getUserFollowers.action");
	}

	/**
	 * true hides the list and shows the loading container; false shows the list and hides the
	 * container. Each change is applied only when the view is in the opposite state.
	 */
	private void toggleList(boolean isShow) {
		if (isShow) {
			if (listView.getVisibility() == View.VISIBLE) {
				listView.setVisibility(View.GONE);
			}
			if (loadingContainer.getVisibility() == View.GONE) {
				loadingContainer.setVisibility(View.VISIBLE);
			}
		} else {
			if (listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
			}
			if (loadingContainer.getVisibility() == View.VISIBLE) {
				loadingContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Always starts at page 0, so the index sent is 0 and up to pageSize items are asked for.
	 */
	private void loadSharedDevices() {
		page = 0;
		n params = new n(this);
		params.a("index", String.valueOf(page * pageSize));
		params.a("num", String.valueOf(pageSize));
		// The device list passes the target user as id, while the user lists pass it as userId.
		params.a("id", String.valueOf(userId));
		m.b("getUserSharedDevices.action", params, new c_2() {
			@Override
			public void onSuccess(Object object) {
				String jsonString = (String) object;
				handleSuccess(jsonString);
			}

			public void handleSuccess(String jsonString) {
				LogUtils.debug(TAG, jsonString);
				ApiResponse<Parker> responseData = ResponseParser.getInstance().parseParkerList(jsonString);
				if (responseData.getStatusCode() == 24577) {
					totalVideos = responseData.getResponseEntity().getTotalCount();
					parkers = responseData.getResponseEntity().getDataList();
					// setParkers replaces the adapter's content, so a tab switch never mixes old
					// rows with the new first page.
					deviceAdapter.setParkers(parkers);
					// getCount counts rows of two, and it is 0 only when no parkers were returned.
					if (deviceAdapter.getCount() != 0) {
						showEmptyView(false, "");
					} else {
						showEmptyView(true, getString(R.string.mine_none_video));
					}
					loadMoreProgress.setVisibility(View.GONE);
					loadMoreText.setText(getString(R.string.btn_load_more));
					// The footer is kept while more items exist on the server; for example, 45
					// held of 100 total keeps it, and 100 held of 100 removes it.
					if (deviceAdapter.getParkerCount() >= totalVideos) {
						// The footer is removed before being added again, so repeated loads never
						// stack a second copy.
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(loadMoreView);
						}
					} else {
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(loadMoreView);
						}
						listView.addFooterView(loadMoreView);
					}
					// setAdapter runs after the footer change and also swaps the list back from
					// UserAdapter when coming from a user tab.
					listView.setAdapter(deviceAdapter);
					toggleList(false);
				} else {
					// On a non-success code the server's message is shown as a toast, and the
					// loading panel still gives way to the list.
					KeyboardUtils.showToast(MineActivity.this, responseData.getResponseEntity().getMessage());
					toggleList(false);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int failureCode, String msg) {
				// On failure the list is revealed with whatever it held before, and the footer is
				// left unchanged.
				LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
				toggleList(false);
			}
		});
	}

	private void loadMoreVideos() {
		// page is advanced before the index is built, so the first load-more after a first page
		// sends index 45.
		page++;
		n params = new n(this);
		params.a("index", String.valueOf(page * pageSize));
		params.a("num", String.valueOf(pageSize));
		params.a("id", String.valueOf(userId));
		m.b("getUserSharedDevices.action", params, new c_2() {
			@Override
			public void onSuccess(Object object) {
				String jsonString = (String) object;
				handleSuccess(jsonString);
			}

			public void handleSuccess(String jsonString) {
				LogUtils.debug(TAG, jsonString);
				ApiResponse<Parker> responseData = ResponseParser.getInstance().parseParkerList(jsonString);
				if (responseData.getStatusCode() == 24577) {
					totalVideos = responseData.getResponseEntity().getTotalCount();
					parkers = responseData.getResponseEntity().getDataList();
					// appendParkers keeps the rows already shown and adds the new page after them.
					deviceAdapter.appendParkers(parkers);
					loadMoreProgress.setVisibility(View.GONE);
					loadMoreText.setText(getString(R.string.btn_load_more));
					if (deviceAdapter.getParkerCount() >= totalVideos) {
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(loadMoreView);
						}
					} else {
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(loadMoreView);
						}
						listView.addFooterView(loadMoreView);
					}
					listView.setAdapter(deviceAdapter);
					toggleList(false);
				} else {
					// Stepping page back means the next tap on the footer retries the same offset
					// instead of skipping a page.
					page--;
					loadMoreProgress.setVisibility(View.GONE);
					loadMoreText.setText(getString(R.string.btn_load_more));
					KeyboardUtils.showToast(MineActivity.this, responseData.getResponseEntity().getMessage());
					toggleList(false);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int failureCode, String msg) {
				LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
				// Same rollback on a transport failure, along with restoring the footer's idle
				// state.
				page--;
				loadMoreProgress.setVisibility(View.GONE);
				loadMoreText.setText(getString(R.string.btn_load_more));
				toggleList(false);
			}
		});
	}

	/**
	 * url is the endpoint name and also selects which empty message applies; page is reset so
	 * index is always 0.
	 */
	private void loadUsers(final String url) {
		page = 0;
		n params = new n(this);
		params.a("index", String.valueOf(page * pageSize));
		params.a("num", String.valueOf(pageSize));
		params.a("userId", String.valueOf(userId));
		m.b(url, params, new c_2() {
			@Override
			public void onSuccess(Object object) {
				String jsonString = (String) object;
				handleSuccess(jsonString);
			}

			public void handleSuccess(String jsonString) {
				LogUtils.debug(TAG, jsonString);
				ApiResponse<User> responseData = ResponseParser.getInstance().parseUserPage(jsonString);
				if (responseData.getStatusCode() == 24577) {
					totalUsers = responseData.getResponseEntity().getTotalCount();
					users = responseData.getResponseEntity().getDataList();
					userAdapter.setUsers(users);
					// The empty text depends on the endpoint: mine_none_user_follows for followees
					// and mine_none_user_fans for followers.
					if (url.equalsIgnoreCase("getUserFollowees.action")) {
						if (userAdapter.getCount() != 0) {
							showEmptyView(false, "");
						} else {
							showEmptyView(true, getString(R.string.mine_none_user_follows));
						}
					} else if (url.equalsIgnoreCase("getUserFollowers.action")) {
						if (userAdapter.getCount() != 0) {
							showEmptyView(false, "");
						} else {
							showEmptyView(true, getString(R.string.mine_none_user_fans));
						}
					}
					loadMoreProgress.setVisibility(View.GONE);
					loadMoreText.setText(getString(R.string.btn_load_more));
					// For users, getCount equals the number held, one user per row, so it compares
					// directly with totalUsers.
					if (userAdapter.getCount() >= totalUsers) {
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(loadMoreView);
						}
					} else {
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(loadMoreView);
						}
						listView.addFooterView(loadMoreView);
					}
					// Attaching UserAdapter here also replaces DeviceAdapter when coming from the
					// video tab.
					listView.setAdapter(userAdapter);
					toggleList(false);
				} else {
					KeyboardUtils.showToast(MineActivity.this, responseData.getResponseEntity().getMessage());
					toggleList(false);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int failureCode, String msg) {
				LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
				toggleList(false);
			}
		});
	}

	/**
	 * Extends the current user list with the next page from url, rolling page back on any failure.
	 */
	private void loadMoreUsers(final String url) {
		page++;
		n params = new n(this);
		params.a("index", String.valueOf(page * pageSize));
		params.a("num", String.valueOf(pageSize));
		params.a("userId", String.valueOf(userId));
		m.b(url, params, new c_2() {
			@Override
			public void onSuccess(Object object) {
				String jsonString = (String) object;
				handleSuccess(jsonString);
			}

			public void handleSuccess(String jsonString) {
				LogUtils.debug(TAG, jsonString);
				ApiResponse<User> responseData = ResponseParser.getInstance().parseUserPage(jsonString);
				if (responseData.getStatusCode() == 24577) {
					totalUsers = responseData.getResponseEntity().getTotalCount();
					users = responseData.getResponseEntity().getDataList();
					// appendUsers adds to the existing list, and the adapter refreshes itself.
					userAdapter.appendUsers(users);
					loadMoreProgress.setVisibility(View.GONE);
					loadMoreText.setText(getString(R.string.btn_load_more));
					if (userAdapter.getCount() >= totalUsers) {
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(loadMoreView);
						}
						// Once everything is loaded, the footer is removed and a no_more toast
						// tells the user the list is complete.
						KeyboardUtils.showToast(MineActivity.this, getString(R.string.no_more));
					} else {
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(loadMoreView);
						}
						listView.addFooterView(loadMoreView);
					}
					toggleList(false);
				} else {
					page--;
					loadMoreProgress.setVisibility(View.GONE);
					loadMoreText.setText(getString(R.string.btn_load_more));
					KeyboardUtils.showToast(MineActivity.this, responseData.getResponseEntity().getMessage());
					toggleList(false);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int failureCode, String msg) {
				LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
				page--;
				loadMoreProgress.setVisibility(View.GONE);
				loadMoreText.setText(getString(R.string.btn_load_more));
				toggleList(false);
			}
		});
	}

	/**
	 * Builds a flat list of every loaded device in adapter order, giving each a display name taken
	 * from the parker's name or, when that is empty, the device's own name. It stores the list on
	 * the application and starts playback at position, the flat index taken from leftPoi or
	 * rightPoi.
	 */
	private void openDevice(int position) {
		List<Device> listDvcs = new ArrayList<>();
		int size = deviceAdapter.getParkerCount();
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				// The parker's name wins over the device name; for example, a parker named "Gate"
				// shows "Gate" even if its device has a different name.
				Device dvc = deviceAdapter.getParkers().get(i).getDevice();
				String showName = deviceAdapter.getParkers().get(i).getName();
				String dvcName = dvc.getName();
				if (TextUtils.isEmpty(showName)) {
					dvc.setRealShowName(dvcName);
				} else {
					dvc.setRealShowName(showName);
				}
				listDvcs.add(dvc);
			}
		}
		// The position passed on matches this list's order because both follow
		// deviceAdapter.getParkers.
		getBaseApplication().setDevices(listDvcs);
		Bundle extras = new Bundle();
		extras.putInt("INTENT_TAG_POS", position);
		extras.putString("INTENT_TAG_FROM", "INTENT_FROM_PARK");
		playVideoWithNetworkCheck(this, extras);
	}

	private void follow() {
		// A wait dialog covers the request, and every callback path dismisses it.
		showLoading(getString(R.string.dialog_wait_message));
		n params = new n(this);
		params.a("userId", String.valueOf(userId));
		// This reads the signed-in user's token directly; the button that calls follow is shown
		// only on FROM_OTHER pages.
		params.a("token", getCurrentUser().getToken());
		m.b("follow.action", params, new c_2() {
			@Override
			public void onSuccess(Object object) {
				String jsonString = (String) object;
				handleSuccess(jsonString);
			}

			public void handleSuccess(String jsonString) {
				LogUtils.debug(TAG, jsonString);
				dismissLoading();
				ApiResponse<BaseOperateEntity> responseData = ResponseParser.getInstance().parseBaseOperateEntity(jsonString);
				if (responseData.getStatusCode() == 24577) {
					// On success the local state and button label flip right away, and other
					// screens are told through FollowChangedEvent.
					followed = true;
					KeyboardUtils.showToast(MineActivity.this, getString(R.string.already_concerned));
					headerLayout.setRightBtnText(getString(R.string.btn_cancel_follow));
					EventBus.getDefault().post(new FollowChangedEvent());
					// The profile is reloaded so the fan count and followed flag come back from
					// the server.
					loadUserInfo();
				} else if (responseData.getStatusCode() == 24578) {
					if (responseData.getResponseEntity().getMessage()
							.equalsIgnoreCase("INVALID_TOKEN")) {
						getBaseApplication().logout();
						EventBus.getDefault().post(new LogoutEvent());
						openActivity(LoginActivity.class);
					} else {
						KeyboardUtils.showToast(MineActivity.this, getString(R.string.attention_failure));
					}
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int failureCode, String msg) {
				dismissLoading();
				LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
			}
		});
	}

	private void unfollow() {
		showLoading(getString(R.string.dialog_wait_message));
		n params = new n(this);
		params.a("userId", String.valueOf(userId));
		params.a("token", getCurrentUser().getToken());
		m.b("deleteFollow.action", params, new c_2() {
			@Override
			public void onSuccess(Object object) {
				String jsonString = (String) object;
				handleSuccess(jsonString);
			}

			public void handleSuccess(String jsonString) {
				dismissLoading();
				LogUtils.debug(TAG, jsonString);
				ApiResponse<BaseOperateEntity> responseData = ResponseParser.getInstance().parseBaseOperateEntity(jsonString);
				if (responseData.getStatusCode() == 24577) {
					// Mirrors follow: it clears the state, relabels the button to
					// immediate_concern, broadcasts the change and refreshes the profile.
					followed = false;
					KeyboardUtils.showToast(MineActivity.this, getString(R.string.cancel_attention));
					headerLayout.setRightBtnText(getString(R.string.immediate_concern));
					EventBus.getDefault().post(new FollowChangedEvent());
					loadUserInfo();
				} else if (responseData.getStatusCode() == 24578) {
					if (responseData.getResponseEntity().getMessage()
							.equalsIgnoreCase("INVALID_TOKEN")) {
						getBaseApplication().logout();
						EventBus.getDefault().post(new LogoutEvent());
						openActivity(LoginActivity.class);
					} else {
						KeyboardUtils.showToast(MineActivity.this, getString(R.string.cancel_attention_failure));
					}
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int failureCode, String msg) {
				dismissLoading();
				LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
			}
		});
	}

	/**
	 * true shows noneDataView with msg and hides the list; false hides the message and shows the
	 * list.
	 */
	private void showEmptyView(boolean isShow, String msg) {
		if (isShow) {
			if (noneDataView.getVisibility() == View.GONE) {
				noneDataView.setVisibility(View.VISIBLE);
				noneDataView.setText(msg);
			}
			if (listView.getVisibility() == View.VISIBLE) {
				listView.setVisibility(View.GONE);
			}
		} else {
			if (noneDataView.getVisibility() == View.VISIBLE) {
				noneDataView.setVisibility(View.GONE);
				noneDataView.setText(msg);
			}
			if (listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without extras, userId stays 0 and from stays null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userId = extras.getInt(EXTRA_TAG_ID);
			from = extras.getString(EXTRA_TAG_FROM);
			User user = getCurrentUser();
			if (user != null) {
				// The page counts as the user's own only when the requested id equals the
				// signed-in user's id; guests always get FROM_OTHER.
				if (userId == getCurrentUser().getId()) {
					from = FROM_MINE;
				} else {
					from = FROM_OTHER;
				}
			} else {
				from = FROM_OTHER;
			}
		}
		// The fields are filled before the super call runs.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Lays out two parkers per list row, with the left half holding the even index and the right
	 * half the odd index, and can both replace and append its list.
	 */
	private class DeviceAdapter extends BaseAdapter {

		private List<Parker> parkers = null;

		private LayoutInflater inflater = null;

		/**
		 * Reassigned on every getView call, so it refers to the current row only for the duration
		 * of that call.
		 */
		private DeviceViewHolder holder = null;

		public DeviceAdapter() {
			parkers = new ArrayList<>();
			inflater = LayoutInflater.from(MineActivity.this);
		}

		public void setParkers(List<Parker> list) {
			// The clear happens on the adapter's own list, so the caller's page list is left
			// untouched.
			if (!parkers.isEmpty()) {
				parkers.clear();
			}
			int size = list.size();
			for (int i = 0; i < size; i++) {
				addParker(list.get(i));
			}
			notifyDataSetChanged();
		}

		public void appendParkers(List<Parker> list) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				addParker(list.get(i));
			}
			notifyDataSetChanged();
		}

		private void addParker(Parker item) {
			parkers.add(item);
		}

		/**
		 * Returns the live list that openDevice walks to build the playback list.
		 */
		public List<Parker> getParkers() {
			return parkers;
		}

		// two devices per row
		@Override
		public int getCount() {
			// Rounds up so an odd final item still gets a row; 5 parkers give 3 rows, and 4 give
			// 2.
			return parkers.size() % 2 == 0 ? (parkers.size() / 2) : (parkers.size() / 2 + 1);
		}

		/**
		 * The real item count, unlike getCount, which counts rows; the paging checks use this
		 * value.
		 */
		public int getParkerCount() {
			return parkers.size();
		}

		@Override
		public Object getItem(int i) {
			// Rows hold two parkers, so there is no single item to return.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({"InflateParams", "SetTextI18n"})
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// New rows get a holder stored as the tag and a fixed height from
				// mine_list_item_height.
				convertView = inflater.inflate(R.layout.list_item_mine_dvc, null);
				holder = new DeviceViewHolder();

				holder.leftContainer = (RelativeLayout) convertView.findViewById(R.id.list_item_mine_dvc_left);
				holder.leftName = (TextView) convertView.findViewById(R.id.list_item_mine_dvc_left_name);
				holder.leftInfo = (TextView) convertView.findViewById(R.id.list_item_mine_dvc_left_info);
				holder.leftDistance = (TextView) convertView.findViewById(R.id.list_item_mine_dvc_left_distance);
				holder.leftImage = (ImageView) convertView.findViewById(R.id.list_item_mine_dvc_left_image);

				holder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.list_item_mine_dvc_right);
				holder.rightName = (TextView) convertView.findViewById(R.id.list_item_mine_dvc_right_name);
				holder.rightInfo = (TextView) convertView.findViewById(R.id.list_item_mine_dvc_right_info);
				holder.rightDistance = (TextView) convertView.findViewById(R.id.list_item_mine_dvc_right_distance);
				holder.rightImage = (ImageView) convertView.findViewById(R.id.list_item_mine_dvc_right_image);

				AbsListView.LayoutParams lps = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.mine_list_item_height));
				convertView.setLayoutParams(lps);

				convertView.setTag(holder);
			} else {
				// A recycled row is cleared first so that a missing image or name does not show
				// the previous row's data.
				holder = (DeviceViewHolder) convertView.getTag();
				resetHolder(holder);
			}

			// Maps a row to its two items; row 2 shows items 4 and 5.
			final int leftPoi = position * 2;
			final int rightPoi = position * 2 + 1;

			// With an odd count, the last row hides its right half as INVISIBLE, which keeps the
			// left half's width; with 5 parkers, row 2 shows only item 4.
			if (parkers.size() % 2 == 1) {
				if (position == getCount() - 1) {
					holder.leftContainer.setVisibility(View.VISIBLE);
					holder.rightContainer.setVisibility(View.INVISIBLE);
				} else {
					holder.leftContainer.setVisibility(View.VISIBLE);
					holder.rightContainer.setVisibility(View.VISIBLE);
				}
			} else {
				holder.leftContainer.setVisibility(View.VISIBLE);
				holder.rightContainer.setVisibility(View.VISIBLE);
			}

			if (!parkers.isEmpty()) {
				// The bounds checks skip a half whose index is past the end of the list.
				if (leftPoi < parkers.size()) {

					Parker itemData = parkers.get(leftPoi);

					// The parker's own name is preferred, and the device name is used when it is
					// empty.
					if (!TextUtils.isEmpty(itemData.getName())) {
						holder.leftName.setText(itemData.getName());
					} else {
						holder.leftName.setText(itemData.getDevice().getName());
					}
					String commentsCount = String.valueOf(itemData.getDevice().getCommentsCount());
					String favorCount = String.valueOf(itemData.getDevice().getFavorCount());
					// Produces "<comments><comment label>/<favors><favor label>", with trim
					// removing any surrounding whitespace.
					String deviceInfo = (commentsCount
							+ getString(R.string.btn_comment) + "/" +
							favorCount + getString(R.string.tab_favor)).trim();

					SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(deviceInfo);
					// Only the two numbers are colored. The second span starts three characters
					// after the end of the comments count, so it lines up only while the comment
					// label and the slash together take exactly three characters. Example: counts
					// "12" and "5" color ranges 0–2 and 5–6.
					spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_text_yellow_color)),
							0, commentsCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_text_yellow_color)),
							commentsCount.length() + 3, commentsCount.length() + favorCount.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.leftInfo.setText(spannableStringBuilder);

					String imageUrl = itemData.getDevice().getThumbUrl();
					ImageLoader.loadImage(MineActivity.this, imageUrl,
							R.drawable.video_image_default, holder.leftImage);
					// The listener is set again on every bind, so a recycled row opens its current
					// item index, not an old one.
					holder.leftImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openDevice(leftPoi);
						}
					});
				}

				if (rightPoi < parkers.size()) {
					Parker itemData = parkers.get(rightPoi);

					if (!TextUtils.isEmpty(itemData.getName())) {
						holder.rightName.setText(itemData.getName());
					} else {
						holder.rightName.setText(itemData.getDevice().getName());
					}
					String commentsCount = String.valueOf(itemData.getDevice().getCommentsCount());
					String favorCount = String.valueOf(itemData.getDevice().getFavorCount());
					String deviceInfo = (commentsCount
							+ getString(R.string.btn_comment) + "/" +
							favorCount + getString(R.string.tab_favor)).trim();

					SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(deviceInfo);
					spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_text_yellow_color)),
							0, commentsCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_text_yellow_color)),
							commentsCount.length() + 3, commentsCount.length() + favorCount.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.rightInfo.setText(spannableStringBuilder);

					String imageUrl = itemData.getDevice().getThumbUrl();
					ImageLoader.loadImage(MineActivity.this, imageUrl,
							R.drawable.video_image_default, holder.rightImage);
					holder.rightImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openDevice(rightPoi);
						}
					});
				}
			}
			return convertView;
		}

		/**
		 * Blanks both halves' images and texts before a recycled row is rebound.
		 */
		private void resetHolder(DeviceViewHolder viewHolder) {
			viewHolder.leftImage.setImageBitmap(null);
			viewHolder.rightImage.setImageBitmap(null);

			viewHolder.leftInfo.setText("");
			viewHolder.leftName.setText("");
			viewHolder.leftDistance.setText("");

			viewHolder.rightInfo.setText("");
			viewHolder.rightName.setText("");
			viewHolder.rightDistance.setText("");
		}

		/**
		 * Caches the views of both halves of a row so findViewById runs only when a row is first
		 * inflated.
		 */
		class DeviceViewHolder {

			RelativeLayout leftContainer;
			TextView leftName;
			TextView leftInfo;
			TextView leftDistance;
			ImageView leftImage;

			RelativeLayout rightContainer;
			TextView rightName;
			TextView rightInfo;
			TextView rightDistance;
			ImageView rightImage;
		}
	}

	/**
	 * One user per row; tapping a row opens that user's own profile page.
	 */
	private class UserAdapter extends BaseAdapter {

		private List<User> users = null;

		private LayoutInflater inflater = null;

		private UserViewHolder holder = null;

		public UserAdapter() {
			users = new ArrayList<>();
			inflater = LayoutInflater.from(MineActivity.this);
		}

		/**
		 * Replaces the adapter's list with the first page, copying each user in.
		 */
		public void setUsers(List<User> list) {
			if (!users.isEmpty()) {
				users.clear();
			}
			int size = list.size();
			for (int i = 0; i < size; i++) {
				addUser(list.get(i));
			}
			notifyDataSetChanged();
		}

		public void appendUsers(List<User> list) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				addUser(list.get(i));
			}
			notifyDataSetChanged();
		}

		private void addUser(User item) {
			users.add(item);
		}

		@Override
		public int getCount() {
			// Equal to users.size() in every case, since an empty list already has size 0.
			return users.isEmpty() ? 0 : users.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({"InflateParams", "SetTextI18n"})
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// New rows get a fixed height from dp80 and keep their holder as the tag.
				convertView = inflater.inflate(R.layout.list_item_mine_user, null);
				holder = new UserViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.list_item_mine_user_name);
				holder.info = (TextView) convertView.findViewById(R.id.list_item_mine_user_info);
				holder.avatar = (ImageView) convertView.findViewById(R.id.list_item_mine_user_avatar);

				AbsListView.LayoutParams lps = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.dp80));
				convertView.setLayoutParams(lps);

				convertView.setTag(holder);
			} else {
				holder = (UserViewHolder) convertView.getTag();
				// Recycled rows return to the collection_face placeholder and empty texts before
				// being bound.
				resetHolder(holder);
			}

			final User itemData = users.get(position);
			// A null entry leaves the row showing the reset placeholders.
			if (itemData != null) {
				// An empty name leaves the text blank as set by resetHolder.
				if (!TextUtils.isEmpty(itemData.getUserName())) {
					holder.name.setText(itemData.getUserName());
				}

				String videoCount = String.valueOf(itemData.getShares());
				String fansCount = String.valueOf(itemData.getFans());

				// Uses the same pattern and the same three-character offset rule as the device
				// info: "<videos><video label>/<fans><fans label>".
				String userInfo = (videoCount
						+ getString(R.string.tab_video) + "/" +
						fansCount + getString(R.string.fans)).trim();

				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(userInfo);
				spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_text_yellow_color)),
						0, videoCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_text_yellow_color)),
						videoCount.length() + 3, videoCount.length() + fansCount.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.info.setText(spannableStringBuilder);

				String avatarUrl = itemData.getThumbUrl();
				ImageLoader.loadImage(MineActivity.this, avatarUrl,
						R.drawable.collection_face, holder.avatar);
			}

			// The tapped user's page opens as FROM_OTHER, and that page's onCreate recomputes it
			// against the signed-in user anyway.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle extras = new Bundle();
					extras.putInt(MineActivity.EXTRA_TAG_ID, itemData.getId());
					extras.putString(MineActivity.EXTRA_TAG_FROM,
							MineActivity.FROM_OTHER);
					openActivityWithExtras(MineActivity.class, extras);
				}
			});

			return convertView;
		}

		/**
		 * The placeholder is set directly here, so the row shows it until the image load finishes.
		 */
		private void resetHolder(UserViewHolder holder) {
			holder.avatar.setImageResource(R.drawable.collection_face);
			holder.name.setText("");
			holder.info.setText("");
		}

		/**
		 * Holds the three views of a user row so they are looked up only once per inflated row.
		 */
		class UserViewHolder {

			TextView name;

			TextView info;

			ImageView avatar;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after super.onResume and passes TAG; onPause makes the matching b call with the
		// same TAG.
		com.umeng.a.c_2.a(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs after super.onPause with the same TAG as in onResume.
		com.umeng.a.c_2.b(TAG);
	}

}
