/*
 * Shows a paged grid of live courses inside a pull-to-refresh scroll view and opens the chosen
 * course as a viewer. A pull-down resets page to 0 and a pull-up advances it. loadCourses asks for
 * pageSize rows starting at index page*pageSize. Its callback stores totalCount and the rows in
 * courses, then sends 4097 for a first page, 4098 for a further page, or 4099 on failure.
 * handleMessage4 replaces or extends the adapter rows from courses, and it turns pull-up off once
 * the grid holds totalCount rows.
 */
package com.dallalix.teldatro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.model.CourseInfor;
import com.dallalix.teldatro.tencentlive.manager.LiveManager;
import com.dallalix.teldatro.tencentlive.model.LiveSessionConfig;
import com.dallalix.teldatro.tencentlive.views.LiveActivity;
import com.dallalix.teldatro.ui.adapter.CourseLiveAdapter;
import com.dallalix.teldatro.ui.base.BaseFragment;
import com.dallalix.teldatro.widgets.SearchLivePopWindow;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.NoneScrollGridView;
import com.teldatro.framework.widgets.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

public class LiveListFragment extends BaseFragment{
	
	/**
	 * Caches the inflated layout so onCreateView can hand back the same view when the fragment's
	 * view is recreated.
	 */
	private View rootView;
	@ViewInject(R.id.livelist_scrollview)
	private ObservableScrollView scrollView;
	@ViewInject(R.id.fragment_livelist_gv)
	private NoneScrollGridView courseGrid;
	@ViewInject(R.id.fragment_livelist_title)
	private LinearLayout titleLayout;
	@ViewInject(R.id.livelist_imageview)
	private ImageView coverImage;
	@ViewInject(R.id.fragment_livilist_title_backs)
	private ImageButton backButton;
	@ViewInject(R.id.no_data)
	private LinearLayout emptyLayout;
	@ViewInject(R.id.dialog_nodata_text)
	private TextView emptyText;
	@ViewInject(R.id.liveliset_serach_live)
	private View searchView;

	private CourseLiveAdapter adapter;
	private SearchLivePopWindow searchPopup;
	private String tag = LiveListFragment.class.getSimpleName();
	private List<CourseInfor> courses = new ArrayList<CourseInfor>();
	/**
	 * Zero-based page number; page 2 with pageSize 20 asks for rows starting at index 40.
	 */
	private int page = 0;
	private int pageSize = 20;
	/**
	 * Server's count of all rows, compared with the adapter's count to decide whether pull-up
	 * loading stays on.
	 */
	private int totalCount = 0;

	@Override
	protected void handleMessage4(Message msg) {
		switch (msg.what) {
			// first page loaded
			case 4097:
				// A first page replaces what the grid held, so old rows are cleared before the new
				// ones are added.
				if (adapter != null && !adapter.getItems().isEmpty()) {
					adapter.getItems().clear();
				}

				if (!CollectionUtils.isEmpty(courses)) {
					showEmptyState(false, true);
					adapter.getItems().addAll(courses);
					adapter.notifyDataSetChanged();
				} else {
					showEmptyState(true, true);
				}
				scrollView.onRefreshComplete();
				// Example: with totalCount 45, a grid of 20 rows keeps BOTH so a pull-up can fetch
				// more; once 45 rows are shown, only pull-down remains.
				if (adapter.getCount() >= totalCount) {
					scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					scrollView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			break;

			// next page loaded
			case 4098:
				// An empty further page adds nothing and leaves the empty view as it was.
				if (courses != null && !courses.isEmpty()) {
					adapter.getItems().addAll(courses);
					adapter.notifyDataSetChanged();
					showEmptyState(false, true);
				}
				scrollView.onRefreshComplete();
				if (adapter.getCount() >= totalCount) {
					scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					scrollView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			break;

			// loading failed
			case 4099:
				// arg1 is 1 for a pull-down; a failed load-more keeps the rows already shown.
				if (msg.arg1 == 1 || adapter == null || adapter.getCount() == 0) {
					// Shows the empty view with the load-failed, pull-to-refresh text instead of
					// the grid.
					showEmptyState(true, false);
				}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is detached from any old parent first, because a View that still has a parent
		// can't be added to a new container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragement_livelist, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	protected void initData() {
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull-down always starts again from the first page.
				page = 0;
				loadCourses(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// page moves forward before the request is sent; loadCourses steps it back on
				// failure, so the same page is asked for next time.
				page++;
				loadCourses(false);
			}
		});

		scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				// The title bar hides while y is negative and shows again at exactly 0; a positive
				// y leaves it unchanged.
				if (y < 0) {
					titleLayout.setVisibility(View.GONE);
				} else if (y == 0) {
					titleLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		courseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				CourseInfor mCurentCourse = adapter.getItems().get(position);
				// Only status 1 can be joined; any other status shows the not-started-or-over
				// toast.
				if (mCurentCourse.getStatus() != 1) {
					KeyboardUtils.showToast(activity, getString(R.string.course_not_started_or_over));
				} else if (LiveManager.getInstance().getSignature() == null) {
					KeyboardUtils.showToast(activity, getString(R.string.wait_get_signature));
					// request a new signature
					handler.sendEmptyMessage(4112);
				} else {
					// The session settings are reset first so that values from an earlier session
					// don't carry over, then filled for this course as a viewer, with id_status 0
					// and host false.
					LiveSessionConfig.reset();
					Intent intent = new Intent(activity,LiveActivity.class);
					intent.putExtra("id_status", 0);
					LiveManager.getInstance().setContext(activity.getApplicationContext());
					LiveManager.getInstance().setIdStatus(0);
					LiveManager.getInstance().setHost(false);
					LiveManager.getInstance().setCourseId(mCurentCourse.getId());
					LiveSessionConfig.setHostId(mCurentCourse.getAnnouncer());
					LiveSessionConfig.setHostName(mCurentCourse.getSpeaker());
					LiveSessionConfig.setChatRoomId(mCurentCourse.getId());
					LiveSessionConfig.setRoomNum(mCurentCourse.getId());
					LiveSessionConfig.setHostAvatar(mCurentCourse.getHeadUrl());
					// Integer.decode parses the view-count string and one is added, so "12" gives
					// 13; decode also reads "0x" as hex and a leading 0 as octal, and text it
					// can't parse throws NumberFormatException.
					LiveSessionConfig.setMembers(Integer.decode(mCurentCourse.getViewCount()) + 1);
					LiveSessionConfig.setHeartCount(Integer.decode(mCurentCourse.getHeartBeat()));
					startActivity(intent);
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		titleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchPopup.show(searchView);
			}
		});
	}

	@Override
	protected void initListeners() {
		// Setup runs only while visibleToUser is true and then clears it, so the adapter, the
		// popup and the first refresh are created once until the flag is set again.
		if (visibleToUser) {
			scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
			scrollView.setPullToRefreshOverScrollEnabled(false);
			adapter = new CourseLiveAdapter(activity,handler);
			courseGrid.setAdapter(adapter);
			scrollView.setMode(PullToRefreshBase.Mode.BOTH);
			// The first load starts with setRefreshing, posted on handler after a 200 ms delay.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scrollView.setRefreshing();
				}
			}, 200L);
			searchPopup = new SearchLivePopWindow(activity);
			visibleToUser = false;
		}
	}

	@Override
	protected void onVisible() {

	}

	@Override
	protected void onInvisible() {
	}

	@Override
	public void onNetworkChanged(NetworkState.NetType netType) {
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * mRefreshFlag is true for a pull-down and false for a load-more; it chooses the success
	 * message and whether page is stepped back on failure.
	 */
	private void loadCourses(final boolean mRefreshFlag) {
		n params = new n();
		params.put("token", getUser2().getToken());
		params.put("isCreator", 0);
		// The offset is worked out from page, so page 1 with pageSize 20 sends index 20 and num
		// 20.
		params.put("index", page * pageSize);
		params.put("num", pageSize);
		m.b("getTraining.action", params, new c_2() {

					@Override
					public void onSuccess(Object t) {
						String result = (String) t;
						handleResult(result);
					}

					@Override
					public void onFailure(int failureCode, String msg) {
						LogUtils.debug(tag, "code --> " + failureCode + " msg --> " + msg);
						// Only a load-more moved page forward, so only a load-more steps it back;
						// a refresh leaves page at 0.
						if (!mRefreshFlag) {
							page--;
						}
						scrollView.onRefreshComplete();
						// arg1 carries 1 for a pull-down and 0 for a load-more, which the 4099
						// case reads.
						handler.obtainMessage(4099, mRefreshFlag ? 1 : 0, 0).sendToTarget();
					}

					public void handleResult(String result) {
						ApiResponse<CourseInfor> responseData = ResponseParser.getInstance().parseCourseInforList(result);
						// 24577: request succeeded
						if (responseData.getStatusCode() == 24577) {

							totalCount = responseData.getResponseEntity().getTotalCount();
							// courses holds only the latest page; handleMessage4 then copies it
							// into the adapter.
							courses = responseData.getResponseEntity().getList();
							if (mRefreshFlag) {
								handler.sendEmptyMessage(4097);
							} else {
								handler.sendEmptyMessage(4098);
							}
						} else {
							// Any other status shows the server's message and takes the same
							// failure path as onFailure.
							KeyboardUtils.showToast(activity, responseData.getResponseEntity().getMessage());
							if (!mRefreshFlag) {
								page--;
							}
							scrollView.onRefreshComplete();
							handler.obtainMessage(4099, mRefreshFlag ? 1 : 0, 0).sendToTarget();
						}
					}
				});
	}
	
	/**
	 * empty swaps the grid for the empty view; loadingsuccess picks between the no-courses text
	 * and the load-failed text, and is ignored when empty is false.
	 */
	private void showEmptyState(boolean empty, boolean loadingsuccess) {
		if (empty) {
			emptyLayout.setVisibility(View.VISIBLE);
			courseGrid.setVisibility(View.GONE);
			if (loadingsuccess) {
				emptyText.setText(getString(R.string.no_need_attend_course));
			} else {
				emptyText.setText(getString(R.string.load_failed_drop_refresh));
			}
		} else {
			emptyLayout.setVisibility(View.GONE);
			courseGrid.setVisibility(View.VISIBLE);
		}
	}
}
