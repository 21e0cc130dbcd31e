/*
 * Shows the user's devices as a paged, pull-to-refresh list that can be browsed folder by folder.
 * A pull gesture calls loadDevices, whose response handler stores the page in devices, totalCount
 * and hasDirectories, then posts a message to mainHandler. handleMessage3 reads those same fields
 * to rebuild or extend the adapter, pick the pull mode and toggle the empty view. directoryStack
 * and the DirectoryLayout breadcrumb track which folder is open, and currentRootId names it, sent
 * as rootId except at the root. Breadcrumb clicks and back presses go through openDirectory, which
 * reselects a folder from the stack and starts a refresh.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caoustc.okhttplib.a.a.c_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.image.ImageLoader;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshListView;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.widgets.DirectoryLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FlowDeviceActivity extends ToolbarActivity {
	
	public static final String TAG = FlowDeviceActivity.class.getSimpleName();
	
	/**
	 * Zero-based page number; the request offset is pageIndex * pageSize, so page 2 asks for index
	 * 90 with num 45.
	 */
	private int pageIndex = 0;
	private int pageSize = 45;
	/**
	 * Total item count reported by the last successful response, compared with the adapter's count
	 * to decide whether more pages can be pulled up.
	 */
	private int totalCount = 0;
	/**
	 * The "DEVICE_LIST" value marks the root folder and is never sent as rootId; any other value
	 * is sent as the folder to list.
	 */
	private String currentRootId = null;
	/**
	 * Set from the last response's page, so the breadcrumb is shown only when that page holds at
	 * least one folder.
	 */
	private boolean hasDirectories = false;
	/**
	 * Stays true until a folder row is clicked; after that a page without folders no longer hides
	 * the breadcrumb.
	 */
	private boolean autoHideDirectory = true;
	
	private DeviceListAdapter adapter = null;
	/**
	 * Holds only the page returned by the latest response, not every loaded row; the adapter keeps
	 * the accumulated list.
	 */
	private List<Device> devices = new ArrayList<Device>();
	/**
	 * Opened folders in click order, with the root entry added first by addRootDirectory;
	 * openDirectory searches it from the top by id.
	 */
	private List<Device> directoryStack = new ArrayList<Device>();
	

	@ViewInject(R.id.mine_device_p2r_listview)
	private PullToRefreshListView pullRefreshListView;
	
	@ViewInject(R.id.none_device_container)
	private LinearLayout noneDeviceContainer;
	
	@ViewInject(R.id.mine_device_dir_layout)
	private DirectoryLayout directoryLayout;
	
	private ListView refreshableListView;
	
	
	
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
		return R.layout.activity_mine_device;
	}

	/**
	 * Runs the UI update after loadDevices stores a successful response; the message sent depends
	 * on whether the load was a pull-down or a next-page load.
	 */
	@Override
	protected void handleMessage3(Message msg) {
		switch (msg.what) {
		// Pull-down result: a new adapter replaces the old one, so the list restarts from the
		// first page.
		case 4097:
			pullRefreshListView.onRefreshComplete();
			if (hasDirectories) {
				if (directoryLayout.getVisibility() == View.GONE) {
					directoryLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (autoHideDirectory && 
						directoryLayout.getVisibility() == View.VISIBLE) {
					directoryLayout.setVisibility(View.GONE);
				}
			}
			adapter = new DeviceListAdapter();
			refreshableListView.setAdapter(adapter);
			adapter.replaceItems(devices);
			//更新下拉状态, 下拉,上拉或者都可用
			if (adapter.getCount() >= totalCount) {
				pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			showEmptyView(adapter.getCount() == 0 ? true : false);
			break;
			
		// Next-page result: rows are appended to the existing adapter, and pull-up is switched off
		// once every reported item is shown.
		case 4098:
			pullRefreshListView.onRefreshComplete();
			// No adapter exists yet if no pull-down result has arrived, and then the page is
			// dropped.
			if (adapter != null) {
				adapter.appendItems(devices);
				if (adapter.getCount() >= totalCount) {
					pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows either the empty-state container or the list, never both, and only changes a
	 * visibility that differs from the wanted one.
	 */
	private void showEmptyView(boolean isShow) {
		if (isShow) {
			if (noneDeviceContainer.getVisibility() == View.GONE) {
				noneDeviceContainer.setVisibility(View.VISIBLE);
			}
			if (pullRefreshListView.getVisibility() == View.VISIBLE) {
				pullRefreshListView.setVisibility(View.GONE);
			}
		} else {
			if (noneDeviceContainer.getVisibility() == View.VISIBLE) {
				noneDeviceContainer.setVisibility(View.GONE);
			}
			if (pullRefreshListView.getVisibility() == View.GONE) {
				pullRefreshListView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void initView() {
		// Breadcrumb clicks pass the clicked entry's tag, the folder id given to addDirectory, to
		// openDirectory.
		directoryLayout.setOnDirClickListener(new DirectoryLayout.OnDirClickListener() {
			@Override
			public void onClick(String tag) {
				openDirectory(tag);
			}
		});
		pullRefreshListView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						pullRefreshListView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(DateUtil.getCurrentTime());
						// A pull-down always restarts from the first page.
						pageIndex = 0;
						loadDevices(true);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// The page number is raised before the request; the response and failure
						// paths lower it again if that page did not load.
						pageIndex++;
						loadDevices(false);
					}
				});
	}

	@Override
	protected void initData() {
		
		setTitle(R.string.mine_passenger_flow_shop);
		
		//添加根节点
		addRootDirectory();
		
		pullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
		pullRefreshListView.setPullToRefreshOverScrollEnabled(false);
		refreshableListView = pullRefreshListView.getRefreshableView();
		refreshableListView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
		refreshableListView.setDividerHeight(0);
		refreshableListView.setSelector(android.R.color.transparent);
		refreshableListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		refreshableListView.setFadingEdgeLength(0);
		refreshableListView.setDivider(null);
		
		// Loads start only from the refresh listeners set in initView, so this delayed
		// setRefreshing is the first load; a missing user opens the login screen instead, as
		// loadDevices reads the user's token.
		if (getCurrentUser() != null) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullRefreshListView.setRefreshing();
				}
			}, 500);
		} else {
			openActivity(LoginActivity.class);
		}
	}
	
	/**
	 * 添加根节点
	 */
	private void addRootDirectory() {
		// Same sentinel that loadDevices leaves out of the request and that onBackPressed and
		// openDirectory test for.
		currentRootId = "DEVICE_LIST";
		Device rootDevice = new Device();
		rootDevice.setId(currentRootId);
		rootDevice.setName(getString(R.string.store_list));
		directoryStack.add(rootDevice);
		directoryLayout.addDirectory(rootDevice.getName(), rootDevice.getId());
	}
	 

	@Override
	public void initEvents() {
		
	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType type) {

	}

	/**
	 * 点击返回按钮
	 */
	@Override
	public void onBackPressed() {
		// At the root the activity closes; elsewhere it reopens the breadcrumb's current tag, or
		// the root when the breadcrumb holds one entry.
		if (currentRootId.equals("DEVICE_LIST")) {
			finish();
		} else {
			String tag = directoryLayout.getCurrentTag();
			if (directoryLayout.getContainterChildCount() == 1) {
				openDirectory("DEVICE_LIST");
			} else {
				openDirectory(tag);
			}
		}
	}

	/**
	 * 1.当前显示目录的根目录id
	 * 2.需要打开的下一级目录id
	 */
	private void openDirectory(String tag) {
		// The list is forced visible before reloading; the next pull-down result decides again
		// whether the empty view is needed.
		showEmptyView(false);
		
		if (!directoryStack.isEmpty()) {
			int size = directoryStack.size();
			// Searches from the newest entry; if no entry has the tag, currentRootId and the
			// current device stay as they were.
			for (int i = size - 1; i >= 0; i--) {
				String dvcId = directoryStack.get(i).getId();
				if (tag.equals(dvcId)) {
					currentRootId = directoryStack.get(i).getId();
					getBaseApplication().setCurrentDevice(directoryStack.get(i));
					break;
				}
			}
		}
		
		// 打开的是ROOT
		if (currentRootId.equals("DEVICE_LIST")) {
			// Going back to the root clears the application's current device, which the loop above
			// had set to the root entry.
			getBaseApplication().setCurrentDevice(null);
		}
		
		pullRefreshListView.setRefreshing();
	}
	
	/**
	 * @param isDown
	 * true 为下拉刷新, false 为加载下一页
	 */
	private void loadDevices(final boolean isDown) {
		n params = new n(this);
		params.a("token", getCurrentUser().getToken());
		// Offset in items, not pages, paired with num as the page size.
		params.a("index", String.valueOf(pageIndex * pageSize));
		params.a("num", String.valueOf(pageSize));
		if (currentRootId != null && !TextUtils.isEmpty(currentRootId)) {
			if (!currentRootId.equalsIgnoreCase("DEVICE_LIST")) {
				params.a("rootId", currentRootId);
			}
		}
		m.b("getUserDevices.action", params, new c_2() {

			@Override
			public void onSuccess(Object obj) {
				String result = (String) obj;
				handleResponse(result);
			}

			@Override
			public void onStart() {
				
			}
			
			public void handleResponse(String result) {
				LogUtils.debug(TAG, result);
				ApiResponse<Device> responseData = ResponseParser.getInstance().parseDeviceList(result);
				// This status code is the only branch that stores data and posts a UI message.
				if (responseData.getStatusCode() == 24577) {
					totalCount = responseData.getResponseEntity().getTotalCount();
					devices = responseData.getResponseEntity().getDataList();
					hasDirectories = ResponseParser.getInstance().hasFolderDevice(devices);
					
					// The message chosen here decides in handleMessage3 whether rows replace or
					// extend the list.
					if (isDown) {
						mainHandler.sendEmptyMessage(4097);
					} else {
						mainHandler.sendEmptyMessage(4098);
					}
				} else if (responseData.getStatusCode() == 24578) {
					// A failed next-page load undoes the increment made in onPullUpToRefresh, so
					// the next pull-up asks for the same page again.
					if (!isDown) {
						pageIndex--;
					}
					// An "INVALID_TOKEN" message ends the session: the app logs out, posts
					// LogoutEvent on EventBus and opens the login screen; other messages are only
					// shown as a toast.
					if (responseData.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
						pullRefreshListView.onRefreshComplete();
						getBaseApplication().logout();
						EventBus.getDefault().post(new LogoutEvent());
						openActivity(LoginActivity.class);
					} else {
						KeyboardUtils.showToast(FlowDeviceActivity.this, 
								responseData.getResponseEntity().getMessage());
						pullRefreshListView.onRefreshComplete();
					}
				}
			}

			@Override
			public void onFailure(int failureCode, String msg) {
				LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
				// Same rollback as the error branch: only next-page loads change pageIndex, so
				// only they are undone.
				if (!isDown) {
					pageIndex--;
				}
				pullRefreshListView.onRefreshComplete();
			}
		});
	}
	
	
	/**
	 * ListView Adapter
	 */
	private class DeviceListAdapter extends BaseAdapter {
		
		/**
		 * Row types match Device.getType values; getViewTypeCount returns 2, so getItemViewType
		 * must stay within 0 and 1.
		 */
		private static final int TYPE_DIRECTORY = 0;
		private static final int TYPE_DEVICE = 1;
		
		/**
		 * The folder drawable's natural size is reused to size every device icon, so thumbnails
		 * line up with folder icons.
		 */
		private int iconWidth = getResources().getDrawable(R.drawable.folder).getIntrinsicWidth();
		private int iconHeight = getResources().getDrawable(R.drawable.folder).getIntrinsicHeight();
		private List<Device> items = null;
		private LayoutInflater inflater = null;
		
		public DeviceListAdapter() {
			items = new ArrayList<Device>();
			inflater = LayoutInflater.from(FlowDeviceActivity.this);
		}
		
		/**
		 * Clears existing rows first, so a pull-down never mixes pages; a null list leaves the
		 * adapter empty.
		 */
		public void replaceItems(List<Device> list) {
			if (!items.isEmpty()) {
				items.clear();
			}
			if (list != null) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					addItem(list.get(i));
				}
			}
			notifyDataSetChanged();
		}
		
		public void appendItems(List<Device> list) {
			if (list != null) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					addItem(list.get(i));
				}
			}
			notifyDataSetChanged();
		}
		
		private void addItem(Device item) {
			items.add(item);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Any device type other than 0 or 1 falls back to 0, so a type of 2 is drawn as a
			// folder row.
			int dvcType = items.get(position).getType();
			int type = 0;
			if (dvcType == TYPE_DIRECTORY) {
				type = 0;
			} else if (dvcType == TYPE_DEVICE) {
				type = 1;
			} 
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			
			DirViewHolder dirViewHolder = null;
			DeviceViewHolder dvcViewHolder = null;
			
			Device mItemDevice = null;
			if (!items.isEmpty()) {
				mItemDevice = items.get(position);
			}
			
			// New rows are inflated with a fixed 65dp height and their holder stored as the tag;
			// recycled rows reuse that holder after it is cleared, so no text or image from the
			// previous item remains.
			if (convertView == null) {
				switch (type) {
				case 0:
					convertView = inflater.inflate(R.layout.list_item_mine_device_dir,null);
					dirViewHolder = new DirViewHolder();
					dirViewHolder.icon = (ImageView) convertView.findViewById(R.id.list_item_mine_device_dir_icon);
					dirViewHolder.title = (TextView) convertView.findViewById(R.id.list_item_mine_device_dir_title);
					dirViewHolder.content = (TextView) convertView.findViewById(R.id.list_item_mine_device_dir_content);
					AbsListView.LayoutParams eCp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							getResources().getDimensionPixelSize(R.dimen.dp65));
					convertView.setLayoutParams(eCp);
					convertView.setTag(dirViewHolder);					
					break;
					
				case 1:
					convertView = inflater.inflate(R.layout.list_item_mine_device_dir_dvc, null);
					dvcViewHolder = new DeviceViewHolder();
					dvcViewHolder.icon = (ImageView) convertView.findViewById(R.id.list_item_mine_device_dir_dvc_icon);
					dvcViewHolder.title = (TextView) convertView.findViewById(R.id.list_item_mine_device_dir_dvc_title);
					dvcViewHolder.content = (TextView) convertView.findViewById(R.id.list_item_mine_device_dir_dvc_content);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.height = iconHeight;
					params.width = iconWidth;
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					dvcViewHolder.icon.setLayoutParams(params);
					AbsListView.LayoutParams eCp2 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							getResources().getDimensionPixelSize(R.dimen.dp65));
					convertView.setLayoutParams(eCp2);
					convertView.setTag(dvcViewHolder);
					break;
					
				default:
					break;
				}
			} else {
				switch (type) {
				case 0:
					dirViewHolder = (DirViewHolder) convertView.getTag();
					clearDirHolder(dirViewHolder);
					break;
					
				case 1:
					dvcViewHolder = (DeviceViewHolder) convertView.getTag();
					clearDeviceHolder(dvcViewHolder);
					break;

				default:
					break;
				}
			}
			
			if (mItemDevice != null) {
				switch (type) {
				case 0:
					dirViewHolder.icon.setImageResource(R.drawable.folder);
					
					int childCount = mItemDevice.getChild();
					
					String name = mItemDevice.getName();
					if (!TextUtils.isEmpty(name)) {
						dirViewHolder.title.setText(name);
					}
					
					final String id = items.get(position).getId();
					
					if (!TextUtils.isEmpty(id)) {
						StringBuffer sb = new StringBuffer();
						// Only ids starting with "D_" show the count line, built as the tab_shop
						// string, the child count and the home string; other folder rows hide it.
						if (id.startsWith("D_")) {
							dirViewHolder.content.setVisibility(View.VISIBLE);
							sb.append(getString(R.string.tab_shop)).append(childCount).append(getString(R.string.home));
						} else {
							dirViewHolder.content.setVisibility(View.GONE);
						}
						dirViewHolder.content.setText(sb.toString().trim());
					}
					
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Once any folder row is clicked, later pages without folders keep the
							// breadcrumb shown.
							autoHideDirectory = false;
							if (!TextUtils.isEmpty(id)) {
								// A "D_" row opens as a subfolder: it becomes the current device
								// and root id and is pushed onto both directoryStack and the
								// breadcrumb before refreshing; an "S_" row opens FlowActivity
								// with its id instead.
								if (id.startsWith("D_")) {
									getBaseApplication().setCurrentDevice(items.get(position));
									currentRootId = items.get(position).getId();
									directoryStack.add(getBaseApplication().getCurrentDevice());
									directoryLayout.addDirectory(getBaseApplication().getCurrentDevice().getName(), 
											getBaseApplication().getCurrentDevice().getId());
									pullRefreshListView.setRefreshing();
								} else if (id.startsWith("S_")) {
									Bundle extras = new Bundle();
									extras.putString("INTENT_ID_TAG", id);
									extras.putString("INTENT_FROM_TAG", "INTENT_FROM_DIR");
									openActivityWithExtras(FlowActivity.class, extras);
								}
							}
						}
					});
					break;

				case 1:
					// Rows without a thumbnail URL show the default video image; with one, that
					// image is passed to ImageLoader as the placeholder.
					if (!TextUtils.isEmpty(mItemDevice.getThumbUrl())) {
						ImageLoader.loadImage(FlowDeviceActivity.this, mItemDevice.getThumbUrl(), 
								R.drawable.video_default, dvcViewHolder.icon);
					} else {
						dvcViewHolder.icon.setImageResource(R.drawable.video_default);
					}
					
					if (!TextUtils.isEmpty(mItemDevice.getName())) {
						dvcViewHolder.title.setText(mItemDevice.getName());
					}
					
					break;
				default:
					break;
				}
			}
			
			return convertView;
		}
		
		
		/**
		 * Resets a recycled row's icon and both texts before new data is bound.
		 */
		private void clearDeviceHolder(DeviceViewHolder holder) {
			holder.icon.setImageBitmap(null);
			holder.title.setText("");
			holder.content.setText("");
		}
		
		private void clearDirHolder(DirViewHolder holder) {
			holder.icon.setImageBitmap(null);
			holder.title.setText("");
			holder.content.setText("");
		}
		
		class DirViewHolder {
	        ImageView icon;
	        TextView title;
	        TextView content;
	    }
		
		class DeviceViewHolder {
	        ImageView icon;
	        TextView title;
	        TextView content;
	    }
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.c_2.a(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.c_2.b(TAG);
	}

	@Override
	public void onClick(View v) { }

}
