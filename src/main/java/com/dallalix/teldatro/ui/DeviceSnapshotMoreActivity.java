/*
 * Shows a device's snapshot pictures in a four-column pull-to-refresh grid, fetched page by page
 * from the server. Pulling down resets pageIndex to 0 and replaces the grid contents. Pulling up
 * moves to the next page and appends it. The request callback stores the page in snapshots and the
 * total in totalCount, then sends message 0x1001 or 0x1002 to mainHandler. handleMessage3 then
 * copies the page into the adapter and decides whether pull-up stays enabled. Tapping an image
 * opens a pager with the whole loaded list, and any ImagePosition event on the EventBus starts a
 * new refresh.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.holder.ImagePosition;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.ShakeCheckEntity;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.adapter.HolderFactory;
import com.teldatro.framework.adapter.ItemHolder;
import com.teldatro.framework.adapter.PagedAdapter;
import com.teldatro.framework.inject.ViewInjector;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshGridView;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.umeng.a.c_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceSnapshotMoreActivity extends ToolbarActivity {

	public static final String TAG = DeviceSnapshotMoreActivity.class.getSimpleName();
	/**
	 * Extra read in onCreate. Its value becomes deviceId and is sent as "id".
	 */
	public static final String EXTRA_ID_KEY = "INTENT_ID_TAG";

	@ViewInject(R.id.device_snapshot_more_p2r_gridview)
	private PullToRefreshGridView pullToRefreshGridView;
	
	//--------------------- for empty view zone, begin ---------------//
	@ViewInject(R.id.none_all_container)
	private LinearLayout emptyContainer;
	
	@ViewInject(R.id.none_all_refresh_btn)
	private Button refreshButton;
	//--------------------- for empty view zone, end -----------------//

	private GridView gridView;

	/**
	 * Zero-based page number sent as "index".
	 */
	private int pageIndex = 0;

	/**
	 * Number of pictures requested per page, sent as "num".
	 */
	private int pageSize = 45;

	/**
	 * Total reported by the latest successful response. It is compared with the adapter's count to
	 * decide whether more pages remain.
	 */
	private int totalCount = 0;

	private String deviceId = null;

	/**
	 * Holds only the most recently received page. The adapter's own list accumulates all loaded
	 * pages.
	 */
	private List<ShakeCheckEntity> snapshots = new ArrayList<>();

	private PagedAdapter<ShakeCheckEntity> adapter = null;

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
		return R.layout.activity_device_snapshot_more;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void handleMessage3(Message msg) {
		switch (msg.what) {
		// first page loaded: replace the list
		case 0x1001:
			pullToRefreshGridView.onRefreshComplete();
			
			adapter.getList().clear();
			adapter.getList().addAll(snapshots);
			adapter.notifyDataSetChanged();
			
			// When every item is loaded, only pull-down stays enabled. For example, with
			// totalCount 100, the first page of 45 keeps BOTH. After a third page of 10, the count
			// reaches 100 and the mode becomes PULL_FROM_START.
			if (adapter.getCount() >= totalCount) {
				pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			
			// The empty view is only re-evaluated after a first-page load.
			showEmptyView(adapter.getCount() == 0);
			
			break;
		// next page loaded: append to the list
		case 0x1002:
			pullToRefreshGridView.onRefreshComplete();
			
			// Appends without clearing, so earlier pages stay in the grid.
			adapter.getList().addAll(snapshots);
			adapter.notifyDataSetChanged();
			
			if (adapter.getCount() >= totalCount) {
				pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			
			break;
		}
	}

	/**
	 * Shows either the empty container or the grid, never both. Each view's visibility is checked
	 * before it is changed.
	 */
	private void showEmptyView(boolean isShow) {
		if(isShow) {
			if(emptyContainer.getVisibility() == View.GONE) {
				emptyContainer.setVisibility(View.VISIBLE);
			}
			
			if(pullToRefreshGridView.getVisibility() == View.VISIBLE) {
				pullToRefreshGridView.setVisibility(View.GONE);
			}
		} else {
			if(emptyContainer.getVisibility() == View.VISIBLE) {
				emptyContainer.setVisibility(View.GONE);
			}
			
			if(pullToRefreshGridView.getVisibility() == View.GONE) {
				pullToRefreshGridView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void initView() {

		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				pullToRefreshGridView
						.getLoadingLayoutProxy()
						.setLastUpdatedLabel(DateUtil.getCurrentTime());
				// Starts over from the first page, so the full list is reloaded and replaced.
				pageIndex = 0;
				loadSnapshots(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

				// Increments before the request. Both failure paths decrement it again, so a retry
				// asks for the same page.
				pageIndex++;
				loadSnapshots(false);
			}

		});

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty view is hidden first so the grid is visible while the refresh
				// triggered by setRefreshing runs.
				showEmptyView(false);
				pullToRefreshGridView.setRefreshing();
			}
			
		});
		
		// Registering a click listener makes the container clickable, so taps on it are consumed
		// even though the handler does nothing.
		emptyContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
			
		});
		
	}

	@Override
	protected void initData() {
		setTitle(R.string.device_snapshot);
		
		pullToRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
		pullToRefreshGridView.setPullToRefreshOverScrollEnabled(false);

		gridView = (GridView) pullToRefreshGridView.getRefreshableView();
		gridView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
		int cc = android.R.color.transparent;
		gridView.setSelector(cc);
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gridView.setFadingEdgeLength(0);
		gridView.setNumColumns(4);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Converts 90 dp to pixels. For example, a density of 2.0 gives 180 px. With
		// STRETCH_COLUMN_WIDTH the columns then widen to fill the row. The spacing and padding
		// values are raw pixels.
		int gridviewColumnWidth = (int) (90 * density);
		gridView.setColumnWidth(gridviewColumnWidth);
		gridView.setVerticalSpacing(8);
		gridView.setHorizontalSpacing(8);
		gridView.setPadding(8, 8, 8, 8);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		adapter = new PagedAdapter<>(new HolderFactory<ShakeCheckEntity>() {

			@Override
			public ItemHolder<ShakeCheckEntity> createHolder() {

				return new ItemHolder<ShakeCheckEntity>() {

					@ViewInject(R.id.pictures_center_grid_item_image)
					private ImageView imageView;

					@Override
					public void bindData(int pos, ShakeCheckEntity data) {
						if (data != null) {
							String url = data.getUrl();
							if (url != null && !TextUtils.isEmpty(url)) {
								ImageLoader.loadImage(DeviceSnapshotMoreActivity.this, url, imageView);
							}
						}
					}

					@Override
					public View createView(LayoutInflater inflater) {
						View view = inflater.inflate(R.layout.pictures_center_grid_item, null);
						ViewInjector.inject(this, view);
						return view;
					}
				};
			}
		}, this);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null) {
					Bundle bundle = new Bundle();
					bundle.putString("INTENT_FROM", "INTENT_FROM_SNAPSHOT");
					bundle.putInt("INTENT_IMAGE_POS", position);
					// Copies the adapter's list into a new ArrayList so it can be passed as a
					// Serializable extra. The tapped position indexes into that copy.
					bundle.putSerializable("INTENT_IMAGE_TAG", new ArrayList<>(adapter.getList()));

					openActivityWithExtras(PicModifyPagerActivity.class, bundle);
				}
			}

		});
		
		// The first load starts 500 ms after setup, and only for a logged-in user. Otherwise the
		// login screen opens.
		if(getCurrentUser() != null) {
			mainHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					pullToRefreshGridView.setRefreshing();
				}
				
			}, 500);
		} else {
			openActivity(LoginActivity.class);
		}
	}

	@Override
	public void initEvents() {

	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		// Without extras, deviceId stays null.
		if (bundle != null) {
			deviceId = bundle.getString(EXTRA_ID_KEY);
		}

		super.onCreate(savedInstanceState);
		// Registration is paired with unregister in onDestroy. Between the two calls,
		// onEventMainThread receives ImagePosition events.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ImagePosition position) {
		if (position != null) {
			pullToRefreshGridView.setRefreshing();
		}
	}

	private void loadSnapshots(final boolean isDown) {
		n params = new n(this);
		params.put("id", deviceId);
		params.put("index", String.valueOf(pageIndex));
		params.put("num", String.valueOf(pageSize));

		// The token is sent only when a user exists and the token is not empty.
		if (getCurrentUser() != null && !TextUtils.isEmpty(getCurrentUser().getToken()))
			params.put("token", getCurrentUser().getToken());

		m.b("getDevicePictureList.action", params, new com.caoustc.okhttplib.a.a.c_2() {

			@Override
			public void onSuccess(Object responseBody) {
				handleResponse((String) responseBody);
			}

			public void handleResponse(String string) {
				LogUtils.error(TAG, string);
				ApiResponse<ShakeCheckEntity> apiResponse = ResponseParser.getInstance().parseShakeCheckPage(string);

				// 24577: request succeeded
				if (apiResponse.getStatusCode() == 24577) {
					// Replaces snapshots with this page's list. The message sent below tells
					// handleMessage3 whether to replace or append.
					snapshots = apiResponse.getResponseEntity().getDataList();
					totalCount = apiResponse.getResponseEntity().getTotalCount();

					if (isDown) {
						mainHandler.sendEmptyMessage(0x1001);
					} else {
						mainHandler.sendEmptyMessage(0x1002);
					}

				} else {
					// On a server error, a pull-up undoes its page increment, and the refresh
					// indicator is stopped here because no message is sent.
					if (!isDown) pageIndex--;
					pullToRefreshGridView.onRefreshComplete();
					KeyboardUtils.showMessage(DeviceSnapshotMoreActivity.this, apiResponse.getResponseEntity().getMessage());
					
				}
			}

			@Override
			public void onFailure(int failureCode, String content) {
				if (!isDown) pageIndex--;
				pullToRefreshGridView.onRefreshComplete();
				KeyboardUtils.showMessage(DeviceSnapshotMoreActivity.this, String.format(getString(R.string.server_response_error), failureCode));
				
			}

			@Override
			public void onStart() {

			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		c_2.a(TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		c_2.b(TAG);
	}
}
