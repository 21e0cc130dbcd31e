/*
 * Shows the scenes of one task in a pull-to-refresh list and ends with the tapped row's position
 * as the activity result. onCreate reads the task id and status from the launching intent.
 * initData builds the list and adapter and starts a refresh, whose listener calls loadScenes.
 * loadScenes sends the token, task id and state to getScenesByTaskId.action. A successful reply is
 * stored in scenesList, then a 4097 or 4098 message goes through mainHandler. handleMessage3
 * copies scenesList into the adapter, so that field is the only hand-off between the response
 * callback and the list update.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.Scenes;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.adapter.PagedAdapter;
import com.teldatro.framework.adapter.ItemHolder;
import com.teldatro.framework.adapter.HolderFactory;
import com.teldatro.framework.inject.ViewInjector;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshListView;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CheckCenterPointsActivity extends ToolbarActivity {

	private static final String logTag = CheckCenterPointsActivity.class
			.getSimpleName();

	/**
	 * Callers pass the task id as an int under this key; the task status is read as a String under
	 * the separate literal key INTENT_TASK_STATUS_TAG.
	 */
	public static final String taskIdExtraKey = "INTENT_TASK_ID_TAG";

	@ViewInject(R.id.activity_check_center_points_p2r_listview)
	private PullToRefreshListView refreshListView;

	@ViewInject(R.id.none_all_container)
	private LinearLayout emptyContainer;

	@ViewInject(R.id.none_all_refresh_btn)
	private Button emptyRefreshButton;


	private ListView listView = null;

	private PagedAdapter<Scenes> adapter = null;
	/**
	 * Holds only the rows of the latest successful response; each reply replaces it whole, and
	 * handleMessage3 copies it into the adapter rather than showing it directly.
	 */
	private List<Scenes> scenesList = new ArrayList<Scenes>();

	/**
	 * -1 means no task id was supplied, and loadScenes then leaves the taskId parameter out of the
	 * request.
	 */
	private int taskId = -1;
	
	/**
	 * Kept as the raw extra String and parsed with Integer.valueOf on every load, so it must hold
	 * a decimal integer by the time loadScenes runs.
	 */
	private String taskStatus;


	@Override
	public boolean showBackButton() {
		return true;
	}

	@Override
	public boolean showTitle() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_check_center_points;
	}

	@Override
	public void onClick(final View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so taskId and taskStatus are already set during
		// whatever setup the base class performs there.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0, not -1, when the extras exist but lack this key; taskId
			// then becomes 0 and is sent to the server.
			taskId = bundle.getInt(taskIdExtraKey);
			taskStatus = bundle.getString("INTENT_TASK_STATUS_TAG");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void handleMessage3(final Message msg) {
		switch (msg.what) {
		// results of a pull-down refresh
		case 4097:

			if (adapter.getList() != null && !adapter.getList().isEmpty()) {
				adapter.getList().clear();
			}

			if (adapter.getList() != null && !adapter.getList().isEmpty()) {
				adapter.getList().clear();
			}

			// A refresh replaces the adapter contents; a null or empty reply leaves the list
			// cleared, which switches to the empty state below.
			if (scenesList != null && !scenesList.isEmpty()) {
				adapter.getList().addAll(scenesList);
			}
			adapter.notifyDataSetChanged();

			refreshListView.onRefreshComplete();

			// An empty result swaps the list for the placeholder; the placeholder's refresh button
			// swaps back and restarts the pull-down.
			showEmptyState(adapter.getCount() == 0);
			break;

		// results of a pull-up load
		case 4098:
			// An appended page never changes the empty state, so an empty page leaves the current
			// rows and visibility as they were.
			if (scenesList != null && !scenesList.isEmpty()) {
				adapter.getList().addAll(scenesList);
				adapter.notifyDataSetChanged();
			}

			refreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Switches between the placeholder and the list so one of them is visible; each view changes
	 * only from the opposite state, so repeated calls change nothing, and an INVISIBLE view is
	 * left untouched.
	 */
	private void showEmptyState(boolean isShow) {
		if (isShow) {
			if (emptyContainer.getVisibility() == View.GONE) {
				emptyContainer.setVisibility(View.VISIBLE);
			}

			if (refreshListView.getVisibility() == View.VISIBLE) {
				refreshListView.setVisibility(View.GONE);
			}
		} else {
			if (emptyContainer.getVisibility() == View.VISIBLE) {
				emptyContainer.setVisibility(View.GONE);
			}

			if (refreshListView.getVisibility() == View.GONE) {
				refreshListView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void initView() {

		emptyRefreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEmptyState(false);
				// setRefreshing is the only call in this class that starts a load, reaching
				// loadScenes(true) through the refresh listener set below.
				refreshListView.setRefreshing();
			}
		});

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label is stamped when the pull begins, before the request, not when the data
				// arrives.
				refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtil.getCurrentTime());

				loadScenes(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up sends the same request as pull-down, because loadScenes has no page
				// parameter; only isDown decides whether the result replaces or appends.
				loadScenes(false);
			}
		});
	}

	@Override
	protected void initData() {

		setTitle(R.string.sence);

		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				DateUtil.getCurrentTime());

		refreshListView.setPullToRefreshOverScrollEnabled(false);

		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		listView = refreshListView.getRefreshableView();

		listView.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
		listView.setSelector(android.R.color.transparent);
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		listView.setFadingEdgeLength(0);
		listView.setDivider(getResources().getDrawable(R.drawable.divider));

		// Each row shows the scene's pre-name, task record name, standard image and state, and a
		// tap on it ends the activity with that row's position.
		adapter = new PagedAdapter<Scenes>(
				new HolderFactory<Scenes>() {

					@Override
					public ItemHolder<Scenes> createHolder() {
						return new ItemHolder<Scenes>() {

							@ViewInject(R.id.list_item_check_center_points_container)
							private RelativeLayout containerLayout;

							@ViewInject(R.id.list_item_check_center_points_title)
							private TextView titleView;
							@ViewInject(R.id.list_item_check_center_points_status)
							private TextView statusView;

							@ViewInject(R.id.list_item_check_center_points_task)
							private TextView taskView;
							
							@ViewInject(R.id.list_item_check_center_points_image)
							private ImageView imageView;

							@Override
							public View createView(final LayoutInflater layoutInflater) {
								View convertView = layoutInflater.inflate(
										R.layout.list_item_check_center_points,
										null, false);

								ViewInjector.inject(this, convertView);

								return convertView;
							}

							@Override
							public void bindData(final int position,
                                             final Scenes itemData) {

								// The listener is set on each bind, so the captured position
								// always matches the data just bound; the caller gets it under the
								// "position" extra with RESULT_OK.
								containerLayout.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.putExtra("position", position);
										setResult(RESULT_OK, intent);
										finish();
									}
								});

								// Missing text is written as "" rather than skipped, so a row
								// never keeps text from an earlier bind.
								if (!TextUtils.isEmpty(itemData.getPreName())) {
									titleView.setText(itemData.getPreName());
								} else {
									titleView.setText("");
								}

								if (!TextUtils.isEmpty(itemData.getTaskRecordName())){
									taskView.setText(itemData.getTaskRecordName());
								} else {
									taskView.setText("");
								}

								String standUrl = itemData.getStandardUrl();

								// Clearing the drawable when there is no URL stops an earlier
								// row's image from staying visible.
								if (!TextUtils.isEmpty(standUrl)){
									ImageLoader.loadImage(CheckCenterPointsActivity.this, standUrl, imageView);
								} else {
									imageView.setImageDrawable(null);
								}

								final int status = itemData.getState();

								// Only states 0 and 1 are handled; any other state keeps the
								// status text and color from the previous bind.
								switch (status){
									case 0:
										statusView.setText(getString(R.string.unfinished));
										statusView.setTextColor(Color.parseColor("#FF0000"));
										break;
									case 1:
										statusView.setText(getString(R.string.complete_already));
										statusView.setTextColor(Color.parseColor("#579A08"));
										break;
								}
							}
						};
					}
				}, this);
		listView.setAdapter(adapter);
		refreshListView.setRefreshing();
	}

	@Override
	protected void initEvents() {
	}

	@Override
	public void onNetworkStateChanged(final NetworkState.NetType netType) {

	}


	private void loadScenes(final boolean isDown) {
		n params = new n(this);

		if (getCurrentUser() != null) {
			params.a("token",
					getCurrentUser().getToken());
		}

		if (taskId != -1) {
			params.a("taskId", String.valueOf(taskId));
		}

		// The state is sent on every request, parsed from taskStatus; for example a status extra
		// of "1" sends state 1.
		params.a("state", Integer.valueOf(taskStatus).intValue());

		m.b("getScenesByTaskId.action", params,
				new com.caoustc.okhttplib.a.a.c_2() {

					@Override
					public void onSuccess(final Object obj) {
						handleResponse((String) obj);
					}

					@Override
					public void onStart() {

					}

					private void handleResponse(final String responseInfo) {
						LogUtils.debug(logTag, responseInfo);

						ApiResponse<Scenes> responseData = ResponseParser
								.getInstance().parseScenesList(responseInfo);

						// Only status code 24577 counts as success; any other code shows the
						// server message as a toast and only stops the refresh indicator, so the
						// list stays as it was.
						if (responseData.getStatusCode() == 24577) {

							scenesList = responseData.getResponseEntity()
									.getList();

							// 4097 makes handleMessage3 replace the adapter contents, while 4098
							// makes it append to them.
							if (isDown) {
								mainHandler.sendEmptyMessage(4097);
							} else {
								mainHandler.sendEmptyMessage(4098);
							}

						} else {
							KeyboardUtils.showToast(CheckCenterPointsActivity.this, responseData
									.getResponseEntity().getMessage());

							refreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(final int errorNo,
                                          final String strMsg) {
						LogUtils.debug(logTag, "code --> " + errorNo
								+ " msg --> " + strMsg);

						// A transport failure only logs and ends the refresh animation; it shows
						// no toast and does not change the empty state.
						refreshListView.onRefreshComplete();
					}
				});
	}
}
