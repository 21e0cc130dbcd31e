/*
 * Shows the current user's devices in a pull-to-refresh list, two devices per row, with a
 * drop-down bar that opens DeviceEnterModeHelpActivity through a line or a Wi-Fi entry. A
 * pull-down, an OperationType event, or the delayed call in initData resets paging and calls
 * requestDevices. Its callback stores totalCount and the received page in shared fields, then
 * posts 4097 for the first page or 4098 for later pages. handleMessage3 then replaces or appends
 * the adapter data. Once the adapter holds totalCount devices, pull-up loading is switched off.
 * Tapping a thumbnail publishes every loaded device to the application object and passes the
 * tapped device's index to playVideoWithNetworkCheck.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import com.dallalix.teldatro.holder.OperationType;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.image.ImageLoader;
import com.teldatro.framework.animation.AnimationHelper;
import com.teldatro.framework.animation.AnimationType;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshListView;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.umeng.a.c_2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Single screen class: the request callback, the handler messages and the adapter share the fields
 * pageIndex, totalCount and devices.
 */
public class MineIndexDeviceActivity extends ToolbarActivity {

	/** TAG for log **/
	public static final String TAG = MineIndexDeviceActivity.class
			.getSimpleName();
	/** Root_id flag for intent */
	public static final String ROOT_ID_TAG = "INTENT_ROOT_ID_TAG";
	/**
	 * Shown when the loaded device count is zero; it holds scanButton, which opens the same mode
	 * bar as the toolbar button.
	 */
	@ViewInject(R.id.none_device_container)
	private LinearLayout emptyContainer;
	@ViewInject(R.id.mine_device_p2r_listview)
	private PullToRefreshListView deviceListView;
	// Root id passed in by the intent
	private String rootId = null;
	@ViewInject(R.id.none_device_scan)
	private ImageButton scanButton = null;

	// Pull2Refresh
	private ListView listView;
	/** Device list */
	private DeviceAdapter adapter = null;
	/**
	 * Holds only the most recently received page, not the whole list; the adapter keeps its own
	 * accumulated copy, so this field can be replaced freely.
	 */
	private List<Device> devices = new ArrayList<Device>();
	/**
	 * Zero-based page number; the request offset is pageIndex * pageSize, so page 2 asks for index
	 * 90 with num 45.
	 */
	private int pageIndex = 0;
	/**
	 * Odd page size: a page can end on a half-filled row, which the next appended page then
	 * completes.
	 */
	private int pageSize = 45;
	/**
	 * Server-reported total, compared with the adapter's device count to decide whether pull-up
	 * loading stays enabled.
	 */
	private int totalCount = 0;
	private String shopName;

	/**
	 * Drop-down bar with the line and Wi-Fi entries; it slides in and out under showModeBar and
	 * hideModeBar.
	 */
	@ViewInject(R.id.select_mode_bar)
	private LinearLayout modeBar = null;
	@ViewInject(R.id.select_mode_bar_line_btn)
	private LinearLayout lineButton = null;
	@ViewInject(R.id.select_mode_bar_wifi_btn)
	private LinearLayout wifiButton = null;
	/**
	 * Full-screen backdrop behind the mode bar; its visibility is what onBackPressed uses to
	 * decide whether the bar is open.
	 */
	@ViewInject(R.id.select_bg_layout)
	private LinearLayout modeBackground = null;

	/**
	 * Toggle state read by onRightButtonClick; only showModeBar and hideModeBar change it.
	 */
	private boolean modeBarVisible = false;

	private ImageView rightButton;
	/**
	 * The toolbar button rotates 0 to 45 degrees on show and back from -45 to 0 on hide; fillAfter
	 * keeps the end angle until the next animation.
	 */
	private RotateAnimation showAnimation = null;
	private RotateAnimation hideAnimation = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mine_index_device;

	}

	@Override
	protected void handleMessage3(Message msg) {
		// Runs on the main handler, so adapter and list updates happen on the UI thread even
		// though parseResponse runs in the network callback.
		switch (msg.what) {
		// pull-down refresh done
		case 4097:
			// Turn off p2r Refreshing animation and refresh view
			deviceListView.onRefreshComplete();
			// clearAnimation drops any rotation still held on the toolbar button by fillAfter once
			// a first page arrives.
			rightButton.clearAnimation();
			rightButton.setVisibility(View.VISIBLE);

			// set Adapter data
			adapter.setDevices(devices);
			// No more data!
			if (adapter.getDeviceCount() >= totalCount) {
				// For example, with totalCount 50: after the first page the adapter holds 45
				// devices and the mode stays BOTH; after the next page it holds 50 and only
				// pull-down remains.
				deviceListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				// Re-enabling BOTH here restores pull-up after a refresh, because the load-more
				// branch only ever narrows the mode.
				deviceListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// empty state
			setEmptyState(adapter.getDeviceCount() == 0);
			// A first page with zero devices swaps the list for the empty container.
			break;

		// pull-up load more done
		case 4098:
			// Turn off p2r Refreshing animation and refresh view
			deviceListView.onRefreshComplete();

			// append Adapter data
			if (adapter != null) {
				// Appends only the newly received page; the mode is narrowed once the total is
				// reached and otherwise left as it was.
				adapter.appendDevices(devices);
				// No more data!
				if (adapter.getDeviceCount() >= totalCount) {
					deviceListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			break;

		}
	}

	// Empty state
	private void setEmptyState(boolean isShow) {
		// Each visibility is checked before it is set, so repeated calls with the same flag change
		// nothing.
		if (isShow) {
			if (emptyContainer.getVisibility() == View.GONE) {
				emptyContainer.setVisibility(View.VISIBLE);
			}
			if (deviceListView.getVisibility() == View.VISIBLE) {
				deviceListView.setVisibility(View.GONE);
			}
		} else {
			if (emptyContainer.getVisibility() == View.VISIBLE) {
				emptyContainer.setVisibility(View.GONE);
			}
			if (deviceListView.getVisibility() == View.GONE) {
				deviceListView.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void initView() {
		// Tapping the dimmed backdrop outside the bar closes it.
		modeBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideModeBar();
			}
		});

		lineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideModeBar();
				// The 300 ms delay matches the slide-out animation length, so the next screen
				// opens after the bar has gone.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// User type 0 may open the next screen only with a non-empty rootId,
						// otherwise a toast is shown; type 1 opens it without checking rootId; any
						// other type does nothing.
						int type = getCurrentUser().getUserType();
						Bundle extras = new Bundle();
						extras.putString("SCAN_INTENT_TAG_FROM",
								"SCAN_INTENT_FROM_MINE");
						extras.putString("SCAN_INTENT_TAG_TO",
								"INTENT_TAG_TO_LINE");
						// Unlike the Wi-Fi handler, rootId is placed in the extras for every user
						// type here, even when it is null.
						extras.putString(ROOT_ID_TAG,
								rootId);
						switch (type) {
						case 0:
							// 必须获取到ID之后再给用户跳到下一页
							if (rootId != null
									&& !TextUtils.isEmpty(rootId)) {
								// 跳转含数据之前务必需要传入RootId
								openActivityWithExtras(
										DeviceEnterModeHelpActivity.class,
										extras);
							} else {
								KeyboardUtils.showToast(
										MineIndexDeviceActivity.this,
										getString(R.string.failed_to_get_id));
							}
							break;
						case 1:
							openActivityWithExtras(
									DeviceEnterModeHelpActivity.class, extras);
							break;
						}
					}
				}, 300);
			}
		});

		wifiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideModeBar();
				// Same delayed flow as the line button, but the extras point to the Wi-Fi target.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						int type = getCurrentUser().getUserType();
						Bundle extras = new Bundle();
						extras.putString("SCAN_INTENT_TAG_FROM",
								"SCAN_INTENT_FROM_MINE");
						extras.putString("SCAN_INTENT_TAG_TO",
								"INTENT_TAG_TO_WIFI");
						switch (type) {
						case 0:
							// 必须获取到ID之后再给用户跳到下一页
							if (rootId != null
									&& !TextUtils.isEmpty(rootId)) {
								// 跳转含数据之前务必需要传入RootId
								extras.putString(ROOT_ID_TAG,
										rootId);
								openActivityWithExtras(
										DeviceEnterModeHelpActivity.class,
										extras);
							} else {
								KeyboardUtils.showToast(
										MineIndexDeviceActivity.this,
										getString(R.string.failed_to_get_id));
							}
							break;
						case 1:
							openActivityWithExtras(
									DeviceEnterModeHelpActivity.class, extras);
							break;
						}
					}
				}, 300);
			}
		});

		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightButtonClick();
			}
		});

		// Both directions go through requestDevices; the pageIndex value it sees decides whether
		// the result replaces or extends the list.
		deviceListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The last-updated label is stamped when a pull-down starts, not when the data
				// arrives.
				deviceListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtil.getCurrentTime());
				pageIndex = 0;
				requestDevices();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request; onFailure and a non-success status step it back,
				// so the next pull-up asks for the same page again.
				pageIndex++;
				requestDevices();
			}
		});
	}

	/**
	 * Shared by the toolbar button and the empty-state scan button; without a current user it
	 * opens the login screen instead of the bar.
	 */
	private void onRightButtonClick() {
		if (getCurrentUser() != null) {
			if (modeBarVisible) {
				hideModeBar();
			} else {
				showModeBar();
			}
		} else {
			openActivity(LoginActivity.class);
		}
	}

	@Override
	protected void initData() {
		setTitle(R.string.title_mine_device);
		// 设置导航条右侧按钮(带点击效果)

		rightButton = (ImageView) findViewById(R.id.toolbar_right_btn);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightButtonClick();
			}
		});

		showAnimation = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		hideAnimation = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		showAnimation.setDuration(300);
		hideAnimation.setDuration(300);
		showAnimation.setFillAfter(true);
		hideAnimation.setFillAfter(true);

		// Refresh Label
		deviceListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				DateUtil.getCurrentTime());
		// The list is made flat and transparent: no selector highlight, no overscroll glow, no
		// fading edge and no divider between rows.
		deviceListView.setPullToRefreshOverScrollEnabled(false);
		listView = deviceListView.getRefreshableView();
		listView.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
		listView.setSelector(android.R.color.transparent);
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		listView.setFadingEdgeLength(0);
		listView.setDivider(null);
		listView.setDividerHeight(0);

		// The adapter starts empty, so getCount is 0 and nothing is drawn until the first page
		// message arrives.
		adapter = new DeviceAdapter();
		listView.setAdapter(adapter);

		// Login
		if (getCurrentUser() != null) {
			// The first load starts only by putting the list into its refreshing state, which
			// calls onPullDownToRefresh and so requests page 0; the 500 ms delay defers that call
			// until after setup.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					deviceListView.setRefreshing();
				}
			}, 500);
		} else {
			// goto login page
			openActivity(LoginActivity.class);
		}
	}

	@Override
	public void initEvents() {
	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType currentType) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// rootId comes only from the launching intent and is never changed afterwards; it is
			// forwarded to the request, the mode screens and the detail screen.
			rootId = extras.getString(ROOT_ID_TAG);
			shopName = extras.getString("INTENT_SHOP_NAME");
			LogUtils.debug(TAG, "rootId -----------> " + rootId);
		}

		super.onCreate(savedInstanceState);
		// Registration is undone in onDestroy, so events are received only while the activity
		// exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(OperationType event) {
		// Any non-null OperationType, whatever its value, triggers a full reload from the first
		// page.
		if (event != null) {
			deviceListView.setRefreshing();
		}
	}

	@Override
	public boolean showTitle() {
		return true;
	}

	/**
	 * Builds paged parameters from the current user's token and pageIndex, then issues
	 * getUserDevices.action; the outcome comes back only through the callback below.
	 */
	private void requestDevices() {
		n params = new n(this);
		params.put("token", getCurrentUser().getToken());
		// set index
		params.put("index", String.valueOf(pageIndex * pageSize));
		params.put("num", String.valueOf(pageSize));

		// A rootId that is empty, null or equal to DEVICE_LIST, compared without case, is left out
		// of the request.
		if (rootId != null && !TextUtils.isEmpty(rootId)
				&& !rootId.equalsIgnoreCase("DEVICE_LIST")) {
			params.put("rootId", rootId);
		}
		m.b("getUserDevices.action", params,
				new com.caoustc.okhttplib.a.a.c_2() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(Object obj) {
						// The callback hands the body over as an Object, which is cast to String
						// before parsing.
						String result = (String) obj;
						parseResponse(result);
					}

					@Override
					public void onFailure(int code, String msg) {
						LogUtils.debug(TAG, "code --> " + code + " msg --> "
								+ msg);
						// The first page is never stepped back below 0, so a failed pull-down
						// leaves pageIndex at 0.
						if (pageIndex > 0) {
							pageIndex--;
						}
						// Ends the spinner without touching the adapter, so the rows already shown
						// remain after a failure.
						deviceListView.onRefreshComplete();
					}

					public void parseResponse(String result) {
						LogUtils.debug(TAG, result);
						ApiResponse<Device> responseData = ResponseParser
								.getInstance().parseDeviceList(result);
						// 24577: request succeeded
						if (responseData.getStatusCode() == 24577) {
							totalCount = responseData.getResponseEntity()
									.getTotalCount();
							devices = responseData.getResponseEntity()
									.getDevices();
							// first page replaces the list, later pages are appended
							mainHandler.sendEmptyMessage(pageIndex == 0 ? 4097 : 4098);
						} else {
							// On any other status the server's message is shown as a toast and
							// paging is rolled back, as in onFailure.
							KeyboardUtils.showToast(
									MineIndexDeviceActivity.this,
									responseData.getResponseEntity()
											.getMessage());
							if (pageIndex > 0) {
								pageIndex--;
							}
							deviceListView.onRefreshComplete();
						}
					}
				});
	}

	@Override
	public boolean showBackButton() {
		return true;
	}

	@Override
	public void onBackPressed() {
		// While the mode bar's backdrop is showing, Back closes the bar instead of finishing the
		// activity.
		if (modeBackground.getVisibility() == View.VISIBLE) {
			hideModeBar();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * Each list row shows two devices: row r draws device 2r on the left and 2r+1 on the right.
	 */
	private class DeviceAdapter extends BaseAdapter {
		private List<Device> devices = null;
		private LayoutInflater inflater = null;
		/**
		 * A single holder field is reassigned on every getView call and is not kept per row.
		 */
		private DeviceViewHolder holder = null;

		public DeviceAdapter() {
			this.devices = new ArrayList<Device>();
			this.inflater = LayoutInflater.from(MineIndexDeviceActivity.this);
		}

		public void setDevices(List<Device> list) {
			// Clears the list and refills it item by item, so the caller's list is not kept; a
			// null list leaves the adapter empty.
			if (!this.devices.isEmpty()) {
				this.devices.clear();
			}
			if (list != null) {
				for (int i = 0, size = list.size(); i < size; i++) {
					addDevice(list.get(i));
				}
			}
			notifyDataSetChanged();
		}

		public void appendDevices(List<Device> list) {
			if (list != null) {
				for (int i = 0, size = list.size(); i < size; i++) {
					addDevice(list.get(i));
				}
			}
			notifyDataSetChanged();
		}

		private void addDevice(Device item) {
			this.devices.add(item);
		}

		public List<Device> getDevices() {
			return devices;
		}

		// Two devices per row
		@Override
		public int getCount() {
			// Row count is the device count divided by two, rounded up: 5 devices give 3 rows and
			// 4 give 2.
			int size = 0;
			if (this.devices.size() % 2 == 0) {
				size = this.devices.size() / 2;
			} else {
				size = this.devices.size() / 2 + 1;
			}
			return size;
		}

		/**
		 * Device count, not row count; handleMessage3 and openDeviceDetail rely on this for totals
		 * and indexes.
		 */
		public int getDeviceCount() {
			return this.devices.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are not single items; clicks are handled by listeners on each thumbnail, not
			// through the ListView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// New rows get a fixed height from a dimension resource; recycled rows are cleared by
			// resetHolder before being refilled.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_mine_device_dvc, null);
				holder = new DeviceViewHolder();
				holder.leftContainer = (RelativeLayout) convertView
						.findViewById(R.id.list_item_mine_device_dvc_left);
				holder.leftName = (TextView) convertView
						.findViewById(R.id.list_item_mine_device_dvc_left_name);
				holder.leftShareStatus = (TextView) convertView
						.findViewById(R.id.list_item_mine_device_dvc_left_share_or_not);
				holder.leftInfo = (TextView) convertView
						.findViewById(R.id.list_item_mine_device_dvc_left_info);
				holder.leftImage = (ImageView) convertView
						.findViewById(R.id.list_item_mine_device_dvc_left_image);
				holder.leftLockIcon = (ImageView) convertView
						.findViewById(R.id.list_item_mine_device_dvc_left_lock_or_not);
				holder.leftOfflineIcon = (ImageView) convertView
						.findViewById(R.id.list_item_mine_device_dvc_left_offline);

				holder.rightContainer = (RelativeLayout) convertView
						.findViewById(R.id.list_item_mine_device_dvc_right);
				holder.rightName = (TextView) convertView
						.findViewById(R.id.list_item_mine_device_dvc_right_name);
				holder.rightShareStatus = (TextView) convertView
						.findViewById(R.id.list_item_mine_device_dvc_right_share_or_not);
				holder.rightInfo = (TextView) convertView
						.findViewById(R.id.list_item_mine_device_dvc_right_info);
				holder.rightImage = (ImageView) convertView
						.findViewById(R.id.list_item_mine_device_dvc_right_image);
				holder.rightLockIcon = (ImageView) convertView
						.findViewById(R.id.list_item_mine_device_dvc_right_lock_or_not);
				holder.rightOfflineIcon = (ImageView) convertView
						.findViewById(R.id.list_item_mine_device_dvc_right_offline);

				AbsListView.LayoutParams lps = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, getResources()
								.getDimensionPixelSize(
										R.dimen.mine_device_list_item_height));
				convertView.setLayoutParams(lps);
				convertView.setTag(holder);
			} else {
				holder = (DeviceViewHolder) convertView.getTag();
				resetHolder(holder);
			}

			// Device indexes for this row; for row 2 they are 4 and 5.
			final int leftPoi = position * 2;
			final int rightPoi = position * 2 + 1;
			// set left or right visible
			if (devices.size() % 2 == 1) {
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
			if (this.devices.isEmpty()) {
			} else {
				// Each half is filled only when its index exists, so the hidden right half of the
				// last row is never read from the list.
				if (leftPoi < devices.size()) {
					final Device itemData = devices.get(leftPoi);
					// An empty name leaves the text as cleared by resetHolder on recycled rows.
					if (!TextUtils.isEmpty(itemData.getName())) {
						holder.leftName.setText(itemData.getName());
					}
					String commentsCount = String.valueOf(itemData
							.getCommentsCount());
					String favorCount = String.valueOf(itemData.getFavorCount());
					StringBuilder sb = new StringBuilder();
					// Builds text of the form count, comment label, slash, count, favor label; for
					// 12 comments and 3 favors the first colored span covers characters 0 to 2.
					sb.append(commentsCount)
							.append(getString(R.string.btn_comment))
							.append("/").append(favorCount)
							.append(getString(R.string.tab_favor));
					String deviceInfo = sb.toString().trim();
					SpannableStringBuilder style = new SpannableStringBuilder(
							deviceInfo);
					// 设置评论数文本颜色
					style.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.main_text_yellow_color)), 0,
							commentsCount.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// 设置点赞数文本颜色
					style.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.main_text_yellow_color)),
							commentsCount.length() + 3,
							commentsCount.length()
									+ String.valueOf(favorCount).length()
									+ 3,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.leftInfo.setText(style);

					boolean isShared = itemData.isShared();
					if (isShared) {
						holder.leftShareStatus.setText(R.string.share_in);
						holder.leftShareStatus
								.setBackgroundResource(R.drawable.dvc_share_bg);
					} else {
						holder.leftShareStatus.setText(R.string.not_share);
						holder.leftShareStatus
								.setBackgroundResource(R.drawable.dvc_unshare_bg);
					}

					boolean isLocked = itemData.isNeedPasswd();
					if (isLocked) {
						holder.leftLockIcon.setImageResource(R.drawable.lock);
					} else {
						holder.leftLockIcon.setImageResource(R.drawable.unlock);
					}

					// 0: offline, 1: online
					int status = itemData.getStatus();
					// Only status 0 and 1 change the offline icon; any other value leaves the
					// visibility it already had.
					if (status == 0) {
						holder.leftOfflineIcon.setVisibility(View.VISIBLE);
					} else if (status == 1) {
						holder.leftOfflineIcon.setVisibility(View.GONE);
					}

					final String imageUrl = itemData.getThumbUrl();
					// video_image_default is passed to the loader along with the URL and target
					// view.
					ImageLoader.loadImage(MineIndexDeviceActivity.this, imageUrl,
							R.drawable.video_image_default, holder.leftImage);

					holder.leftImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Passes the device index leftPoi, not the row position, so the detail
							// screen gets the index into the full device list.
							openDeviceDetail(leftPoi);
						}
					});
				}
				// Mirrors the left half for the odd-indexed device of the row.
				if (rightPoi < devices.size()) {
					final Device itemData = devices.get(rightPoi);
					if (!TextUtils.isEmpty(itemData.getName())) {
						holder.rightName.setText(itemData.getName());
					}
					String commentsCount = String.valueOf(itemData
							.getCommentsCount());
					String favorCount = String.valueOf(itemData.getFavorCount());
					StringBuilder sb = new StringBuilder();
					sb.append(commentsCount)
							.append(getString(R.string.btn_comment))
							.append("/").append(favorCount)
							.append(getString(R.string.tab_favor));
					String deviceInfo = sb.toString().trim();
					SpannableStringBuilder style = new SpannableStringBuilder(
							deviceInfo);
					// 设置评论数文本颜色
					style.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.main_text_yellow_color)), 0,
							commentsCount.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// 设置点赞数文本颜色
					style.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.main_text_yellow_color)),
							commentsCount.length() + 3,
							commentsCount.length()
									+ String.valueOf(favorCount).length()
									+ 3,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.rightInfo.setText(style);

					boolean isShared = itemData.isShared();
					if (isShared) {
						holder.rightShareStatus.setText(R.string.share_in);
						holder.rightShareStatus
								.setBackgroundResource(R.drawable.dvc_share_bg);
					} else {
						holder.rightShareStatus.setText(R.string.not_share);
						holder.rightShareStatus
								.setBackgroundResource(R.drawable.dvc_unshare_bg);
					}

					boolean isLocked = itemData.isNeedPasswd();
					if (isLocked) {
						holder.rightLockIcon.setImageResource(R.drawable.lock);
					} else {
						holder.rightLockIcon
								.setImageResource(R.drawable.unlock);
					}

					// 0: offline, 1: online
					int status = itemData.getStatus();
					if (status == 0) {
						holder.rightOfflineIcon.setVisibility(View.VISIBLE);
					} else if (status == 1) {
						holder.rightOfflineIcon.setVisibility(View.GONE);
					}

					final String imageUrl = itemData.getThumbUrl();
					ImageLoader.loadImage(MineIndexDeviceActivity.this, imageUrl,
							R.drawable.video_image_default, holder.rightImage);

					holder.rightImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// rightPoi is captured as final, so each listener keeps the index of
							// the row it was bound for even after the view is recycled.
							openDeviceDetail(rightPoi);
						}
					});
				}
			}
			return convertView;
		}

		/**
		 * Clears images and texts from a recycled row; container visibility and the offline icons
		 * are set again later in getView, not here.
		 */
		private void resetHolder(DeviceViewHolder holder) {
			holder.leftImage.setImageBitmap(null);
			holder.rightImage.setImageBitmap(null);
			holder.leftLockIcon.setImageBitmap(null);
			holder.rightLockIcon.setImageBitmap(null);
			holder.leftInfo.setText("");
			holder.leftName.setText("");
			holder.leftShareStatus.setText("");
			holder.rightInfo.setText("");
			holder.rightName.setText("");
			holder.rightShareStatus.setText("");
		}

		/**
		 * Cached view references for both halves of one row, stored as the row view's tag.
		 */
		class DeviceViewHolder {
			RelativeLayout leftContainer;
			TextView leftName;
			TextView leftInfo;
			TextView leftShareStatus;
			ImageView leftOfflineIcon;
			ImageView leftLockIcon;
			ImageView leftImage;

			RelativeLayout rightContainer;
			TextView rightName;
			TextView rightInfo;
			TextView rightShareStatus;
			ImageView rightOfflineIcon;
			ImageView rightLockIcon;
			ImageView rightImage;
		}
	}

	/**
	 * Copies every loaded device, with realShowName set to its name, into a new list stored on the
	 * application object, so the next screen can page through all devices from the tapped index.
	 */
	private void openDeviceDetail(int position) {
		List<Device> listDvcs = new ArrayList<>();
		int size = adapter.getDeviceCount();
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				Device dvc = adapter.getDevices().get(i);
				String dvcName = dvc.getName();
				dvc.setRealShowName(dvcName);
				listDvcs.add(dvc);
			}
		}
		getBaseApplication().setDevices(listDvcs);

		Bundle extras = new Bundle();
		extras.putInt("INTENT_TAG_POS", position);
		extras.putString("INTENT_TAG_FROM", "INTENT_FROM_MINE");
		extras.putString("INTENT_SHOP_NAME", shopName);
		extras.putString(ROOT_ID_TAG, rootId);
		// position is a device index from getView, so it addresses this copied list directly.
		extras.putString("INTENT_DEVICE_ID", listDvcs.get(position).getId());
		// 添加店铺id
		try {
			// The shop id is added only when rootId parses as an integer; a null or non-numeric
			// rootId ends in the catch and the key is left out.
			extras.putInt("INTENT_SHOP_ID", Integer.valueOf(rootId));
		} catch (NumberFormatException e) {
			LogUtils.debug(TAG, "rootId is not numeric: " + rootId);
		}
		// NetWork state check
		playVideoWithNetworkCheck(this, extras);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng Analytics
		c_2.a(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng Analytics
		c_2.b(TAG);
	}

	/**
	 * Sets the flag, rotates the toolbar button forward, and slides the bar in over a visible
	 * backdrop.
	 */
	private void showModeBar() {
		LogUtils.debug(TAG, "onModeBarVisible");
		modeBarVisible = true;

		rightButton.clearAnimation();
		rightButton.startAnimation(showAnimation);

		AnimationHelper.animate(AnimationType.SlideInDown).duration(300)
				.playOn(modeBar);
		modeBar.setVisibility(View.VISIBLE);
		modeBackground.setVisibility(View.VISIBLE);
	}

	/**
	 * Rotates the button back and slides the bar up; only the backdrop is set to GONE, so
	 * onBackPressed treats the bar as closed at once.
	 */
	private void hideModeBar() {
		LogUtils.debug(TAG, "onModeBarInvisible");
		modeBarVisible = false;

		rightButton.clearAnimation();
		rightButton.startAnimation(hideAnimation);

		AnimationHelper.animate(AnimationType.SlideOutUp).duration(300)
				.playOn(modeBar);
		modeBackground.setVisibility(View.GONE);
	}
}
