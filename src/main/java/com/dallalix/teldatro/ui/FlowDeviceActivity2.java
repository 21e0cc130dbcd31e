/*
 * Shows the current user's passenger-flow shop list in a pull-to-refresh list with a search
 * header. A pull-down clears the adapter and passes "getKeliuShopList.action" with the user's
 * token to m.b. It starts automatically 500 ms after setup when a user is logged in, or from the
 * empty-state refresh button. The callback stores the parsed list in shops and sends message 4097,
 * and handleMessage3 then fills the adapter or shows the empty layout. Search text filters shops
 * into filteredShops and swaps the adapter contents, and tapping a row opens FlowActivity for that
 * shop.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.model.FavorShop;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.adapter.HolderFactory;
import com.teldatro.framework.adapter.ItemHolder;
import com.teldatro.framework.adapter.PagedAdapter;
import com.teldatro.framework.inject.ViewInjector;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshListView;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.XEditText;
import com.umeng.a.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 客流店铺列表界面
 */
public class FlowDeviceActivity2 extends ToolbarActivity {

	/**
	 * Log tag for responses and failures, and the argument handed to c_2.a and c_2.b in onResume
	 * and onPause.
	 */
	public static final String TAG  = FlowDeviceActivity2.class.getSimpleName();

	/**
	 * 下拉刷新控件
	 */
	@ViewInject(R.id.flow_device_p2r_list)
	private PullToRefreshListView pullRefreshList;

	/**
	 * 空布局界面
	 */
	@ViewInject(R.id.none_all_container)
	private LinearLayout emptyContainer;
	@ViewInject(R.id.none_all_refresh_btn)
	private Button refreshButton;

	/**
	 * 搜索栏控件
	 */
	private XEditText searchEdit;
	private ImageButton favorButton;
	private View headerView;

	private ListView listView;
	private PagedAdapter<FavorShop> shopAdapter = null;
	/**
	 * Full list from the last successful response, assigned by reference from the parsed data, and
	 * the source every search filters from.
	 */
	private List<FavorShop> shops = new ArrayList<FavorShop>();
	/**
	 * Scratch list emptied and rebuilt on every non-empty search from the matching entries of
	 * shops.
	 */
	private List<FavorShop> filteredShops = new ArrayList<FavorShop>();
	
	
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
		return R.layout.activity_flow_device;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void handleMessage3(Message msg) {
		switch (msg.what) {
		// Sent by the refresh callback once shops has been replaced. The search text is cleared
		// first so the freshly loaded full list is what appears, not a filter typed against the
		// old data.
		case 4097:
			pullRefreshList.onRefreshComplete();
			searchEdit.getXEditText().setText("");
			// A null or empty result swaps in the empty layout; otherwise the adapter's list is
			// emptied and refilled with every shop, e.g. three shops give three rows below the
			// search header.
			if (shops == null || shops.isEmpty()) {
				setEmptyStateVisible(true);
			} else {
				setEmptyStateVisible(false);
				shopAdapter.getList().clear();
				shopAdapter.getList().addAll(shops);
				shopAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shows either the empty layout or the list. Each view is changed only from the opposite
	 * state: with isShow true, a GONE container becomes VISIBLE and a VISIBLE list becomes GONE,
	 * while a view already in the wanted state, or INVISIBLE, is left alone.
	 */
	private void setEmptyStateVisible(boolean isShow) {

		if (isShow) {
			if (emptyContainer.getVisibility() == View.GONE) {
				emptyContainer.setVisibility(View.VISIBLE);
			}
			if (pullRefreshList.getVisibility() == View.VISIBLE) {
				pullRefreshList.setVisibility(View.GONE);
			}
		} else {
			if (emptyContainer.getVisibility() == View.VISIBLE) {
				emptyContainer.setVisibility(View.GONE);
			}
			if (pullRefreshList.getVisibility() == View.GONE) {
				pullRefreshList.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void initEvents() {

	}

	@Override
	protected void initView() {

		emptyContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Rows are dropped before the request starts, so the old list disappears while the
				// new one loads; the label shows when this pull began.
				pullRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
				if (shopAdapter != null) {
					shopAdapter.getList().clear();
					shopAdapter.notifyDataSetChanged();
				}
				n params = new n(FlowDeviceActivity2.this);
				// Without a logged-in user the params carry no token at all.
				if (getCurrentUser() != null) {
					params.put("token", getCurrentUser().getToken());
				}
				m.b("getKeliuShopList.action", params, new com.caoustc.okhttplib.a.a.c_2() {
					@Override
					public void onSuccess(Object obj) {
						handleResult((String) obj);
					}

					public void handleResult(String obj) {
						LogUtils.debug(TAG, obj);
						ApiResponse<FavorShop> responseData = ResponseParser.getInstance().parseFavorShopList(obj);
						// Only status 24577 counts as success: shops is replaced and the UI work
						// is handed to handleMessage3 through message 4097. Any other status shows
						// the server message as a toast and only stops the refresh spinner,
						// leaving the list cleared.
						if (responseData.getStatusCode() == 24577) {
							shops = responseData.getResponseEntity().getDataList();
							mainHandler.sendEmptyMessage(4097);
						} else {
							KeyboardUtils.showToast(FlowDeviceActivity2.this, responseData.getResponseEntity().getMessage());
							pullRefreshList.onRefreshComplete();
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(int failureCode, String msg) {
						// On failure the code and message are only logged; the spinner stops, the
						// adapter stays empty and shops keeps its previous value.
						LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
						pullRefreshList.onRefreshComplete();
					}
				});
			}

			// Left empty; initData limits the list to PULL_FROM_START, so only pull-down refreshes
			// are set up.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the rows and brings the list back in place of the empty layout, then 300
				// ms later puts the list into its refreshing state to load again.
				if (shopAdapter != null) {
					shopAdapter.getList().clear();
					shopAdapter.notifyDataSetChanged();
				}
				setEmptyStateVisible(false);
				mainHandler.postDelayed(new Runnable() {
					public void run() {
						pullRefreshList.setRefreshing();
					}
				}, 300);
			}
		});
	}

	@Override
	protected void initData() {
		setTitle(R.string.mine_passenger_flow_shop);

		pullRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
		pullRefreshList.setPullToRefreshOverScrollEnabled(false);

		// The search header is inflated without a parent and added to the list below; favorButton
		// is hidden on this screen.
		headerView = LayoutInflater.from(this).inflate(R.layout.shop_list_header_search, null);
		searchEdit = (XEditText) headerView.findViewById(R.id.fragment_shop_list_search_edit);
		favorButton = (ImageButton) headerView.findViewById(R.id.fragment_shop_list_favor_btn);
		favorButton.setVisibility(View.GONE);

		// 只允许下拉刷新
		pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 刷新更新时间
		pullRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
		// 设置是否禁用滑动到边缘再拉的效果
		pullRefreshList.setPullToRefreshOverScrollEnabled(false);

		listView = pullRefreshList.getRefreshableView();
		listView.setSelector(android.R.color.transparent);// 不设置点击item发黑
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		listView.setFadingEdgeLength(0);
		// 设置cacheColorHint透明，防止滑动时背景变黑
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setDivider(getResources().getDrawable(R.drawable.line));
		// 初始化头
		listView.addHeaderView(headerView);

		// 初始化页面数据
		shopAdapter = new PagedAdapter<FavorShop>(new HolderFactory<FavorShop>() {

			@Override
			public ItemHolder<FavorShop> createHolder() {

				return new ItemHolder<FavorShop>() {

					/**
					 * 列表item界面控件
					 */
					@ViewInject(R.id.list_item_flow_device_container)
					RelativeLayout containerLayout;
					@ViewInject(R.id.list_item_flow_device_name)
					TextView nameText;

					@Override
					public void bindData(int pos, final FavorShop itemData) {

						// A null item binds nothing. An empty name clears nameText.
						if (itemData != null) {
							String title = itemData.getName();
							if (!TextUtils.isEmpty(title)) {
								nameText.setText(title);
							} else {
								nameText.setText("");
							}

							// The listener is set on every bind so it captures the item now shown;
							// a shop with id 12 opens FlowActivity with INTENT_ID_TAG "S_12" and
							// INTENT_FROM_TAG "INTENT_FROM_DIR".
							containerLayout.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Bundle bundle = new Bundle();
									bundle.putString("INTENT_ID_TAG", "S_" + itemData.getId());
									bundle.putString("INTENT_FROM_TAG", "INTENT_FROM_DIR");
									openActivityWithExtras(FlowActivity.class, bundle);
								}
							});
						}
					}

					@Override
					public View createView(LayoutInflater layoutInflater) {

						// Injecting the holder's annotated fields here sets containerLayout and
						// nameText before bindData uses them.
						View convertView = layoutInflater.inflate(R.layout.list_item_flow_device, null);
						ViewInjector.inject(this, convertView);
						return convertView;
					}
				};
			}
		}, FlowDeviceActivity2.this);

		// setAdapter follows addHeaderView because older Android versions reject ListView headers
		// added after an adapter is set. The header takes list position 0, ahead of the shop rows.
		listView.setAdapter(shopAdapter);

		searchEdit.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The trimmed text is matched case-sensitively as a substring of each shop name:
				// "Mall" keeps "City Mall" but not "city mall", and surrounding spaces in the
				// search are ignored.
				String filterString = s.toString().trim();

				// Clearing first keeps matches from the previous keystroke from piling up.
				if (filteredShops != null && !filteredShops.isEmpty()) {
					filteredShops.clear();
				}

				// 空字符串匹配全部
				if (!TextUtils.isEmpty(filterString)) {
					// 始终在完整的店铺列表中筛选
					if (shops != null) {
						int len = shops.size();
						for (int i = 0; i < len; i++) {
							if (shops.get(i).getName().contains(filterString)) {
								filteredShops.add(shops.get(i));
							}
						}
					}
					if (shopAdapter != null) {
						shopAdapter.getList().clear();
						shopAdapter.getList().addAll(filteredShops);
						shopAdapter.notifyDataSetChanged();
					}

				} else {
					if (shopAdapter != null) {
						shopAdapter.getList().clear();
						if (shops != null) {
							shopAdapter.getList().addAll(shops);
						}
						shopAdapter.notifyDataSetChanged();
					}
				}

			}
		});

		// 已登录则自动刷新，否则跳转登录
		if (getCurrentUser() != null) {
			mainHandler.postDelayed(new Runnable() {
				public void run() {
					pullRefreshList.setRefreshing();
				}
			}, 500);
		} else {
			openActivity(LoginActivity.class);
		}
	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {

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
		
		// The keyboard is hidden using the header view, which holds the search field, so it does
		// not stay open after leaving the screen.
		if (headerView != null) {
			KeyboardUtils.hideKeyboard(FlowDeviceActivity2.this, headerView);
		}
	}

}
