/*
 * Lists hand-over records in pages of pageSize rows fetched through m.b with "index" and "num"
 * parameters, with swipe-to-refresh, load-more on scroll, and reloads on a HandOverRefreshHolder
 * event or an OK result for request 0xC8. loadPage's callback parses the response with fastjson
 * into items, then sends 4097 (refresh) or 4098 (append) to mainHandler, where handleMessage3
 * replaces or extends the adapter's list. The scroll listener, the callback and the refresh paths
 * share offset, hasMore and loadingMore to keep at most one load-more in flight and to stop once
 * an empty page arrives.
 */
package com.dallalix.teldatro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.color.StringUtils;
import com.dallalix.teldatro.holder.HandOverRefreshHolder;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.gson.BaseNetListData;
import com.dallalix.teldatro.result.HandOverResult;
import com.dallalix.teldatro.ui.adapter.HandOverAdapter;
import com.dallalix.teldatro.ui.base.SwipeBaseActivity;
import com.dallalix.teldatro.widgets.DividerItemDecoration;
import com.dallalix.teldatro.widgets.StateView;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 交接班
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class HandOverActivity extends SwipeBaseActivity {

	@ViewInject(R.id.hand_over_stateview)
	StateView stateView;

	@ViewInject(R.id.hand_over_recyclerview)
	RecyclerView recyclerView;

	private HandOverAdapter adapter;

	// Holds only the rows of the latest response, handed from the callback to handleMessage3.
	private List<HandOverResult> items = new ArrayList<>();

	// Makes only the first onResume start the initial load.
	private boolean firstLoad = true;

	private static final int INITIAL_PAGE = 1;

	// Index of the first row of the last loaded page; it moves forward by pageSize on each
	// successful load-more.
	private int offset = 0;
	
	private int pageSize = 20;

	// Makes the scroll listener ignore the first time the last row is reported fully visible.
	private boolean skipFirstScroll = true;

	// Cleared when a load-more returns no rows; set again by any non-empty appended page or by a
	// swipe refresh.
	private boolean hasMore = true;

	// Set while a load-more request is in flight.
	private boolean loadingMore = false;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_hand_over;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	protected void initView() {

	}
	@Override
	protected void handleMessage3(Message msg) {
		switch (msg.what) {
		// A refresh replaces the whole list; an empty refresh shows the retry view instead.
		case 4097:
			if (!CollectionUtils.isEmpty(items)) {
				adapter.clearList();
				adapter.setList(items);
				adapter.notifyDataSetChanged();
			} else {
				stateView.showRetry();
			}
			break;
		// The first empty appended page shows a snackbar once and clears hasMore, which stops
		// further load-more from the scroll listener.
		case 4098:
			if (!CollectionUtils.isEmpty(items)) {
				adapter.getList().addAll(items);
				adapter.notifyDataSetChanged();
				hasMore = true;
			} else {
				if (hasMore) {
					SnackbarHelper.showSnackbar(toolbar, getString(R.string.hand_over_no_message));
					hasMore = false;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {
		setTitle(getString(R.string.btn_manage_jiaojieben));
		stateView.setEmptyResource(R.layout.view_empty_other);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter = new HandOverAdapter(this);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(createScrollListener(layoutManager));
	}
	@Override
	public void onSwipeRefresh() {
		super.onSwipeRefresh();
		// After the reset, the next load-more continues from row pageSize again.
		offset = 0;
		hasMore = true;
		loadPage(offset, pageSize, true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (firstLoad) {
			firstLoad = false;
			loadPage(offset, pageSize, true);
		}
	}

	// index is the first row to fetch and num the row count; isRefresh chooses replace (4097) or
	// append (4098) and decides whether loadingMore is released.
	private void loadPage(final int index, int num, final boolean isRefresh) {
		n requestParams = new n(this);
		if (getCurrentUser() != null) {
			requestParams.put("token", getCurrentUser().getToken());
		}
		requestParams.put("index", index);
		requestParams.put("num", num);
		m.b("getReminderBos.action", requestParams, new c_2() {
			@Override
			protected void onSuccess(Object t) {
				handleSuccess((String) t);
			}

			@Override
			public void onStart() {
				super.onStart();
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setRefreshing(true);
					}
				}, 200);
			}

			protected void handleSuccess(String responeStr) {
				super.onSuccess(responeStr);
				HandOverActivity.this.setRefreshing(false);
				// loadingMore is released on both success and failure, so the scroll listener can
				// try again.
				if (!isRefresh) {
					loadingMore = false;
				}
				BaseNetData<BaseNetListData<HandOverResult>> baseNetData = JSON.parseObject(responeStr, new TypeReference<BaseNetData<BaseNetListData<HandOverResult>>>() {
				});
				// On a failed result, only a refresh with nothing loaded yet switches to the empty
				// message, and offset is left unchanged.
				if (baseNetData == null || !StringUtils.isResultOk(baseNetData.getResult())) {
					if (isRefresh && CollectionUtils.isEmpty(items)) {
						stateView.showEmptyWithMsg(getString(R.string.hand_over_get_null));
					}
					return;
				}
				// offset advances only after a successful load-more; for example, offset 20
				// requests index 40 and becomes 40 here, while a failure leaves it at 20 so the
				// next scroll asks for the same page.
				if (!isRefresh) {
					offset = index;
				}
				if (items != null) {
					items.clear();
				}
				// items now refers to the new page's rows, which handleMessage3 reads on the main
				// thread.
				items = baseNetData.getData().getData();
				mainHandler.sendEmptyMessage(isRefresh ? 4097 : 4098);
			}
			@Override
			public void onFailure(int httpCode, String errorMessage) {
				super.onFailure(httpCode, errorMessage);
				HandOverActivity.this.setRefreshing(false);
				if (!isRefresh) {
					loadingMore = false;
				}
				SnackbarHelper.showSnackbar(toolbar, errorMessage);
			}
		});
	}
	@Override
	public void initEvents() {
		
	}
	RecyclerView.OnScrollListener createScrollListener(final LinearLayoutManager layoutManager) {
		RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// True when the last fully visible position is the adapter's last index, for
				// example 19 with 20 items.
				boolean canLoadMore = (layoutManager.findLastCompletelyVisibleItemPosition() >= adapter.getItemCount() - 1);
				// Bottom hits are ignored while a swipe refresh is running.
				if (!swipeRefreshLayout.isRefreshing() && canLoadMore) {
					if (!skipFirstScroll) {
						if (hasMore && !loadingMore) {
							loadingMore = true;
							// Asks for the page after the last loaded one; offset itself only
							// moves on success.
							loadPage(offset + pageSize, pageSize, false);
						}
					} else {
						skipFirstScroll = false;
					}
				}
			}
		};
		return onScrollListener;
	}
	@Override
	public void onClick(View v) {
		
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventMainThread(HandOverRefreshHolder event) {
		if (event != null) {
			// Reloads from row 0; with offset 40 and hasMore true, num is 60, and with hasMore
			// false it is 40.
			int num = hasMore ? offset+pageSize : offset;
			loadPage(0, num, true);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0x000000C8:
				// Same reload rule as onEventMainThread, applied when request 0xC8 returns OK.
				int num = hasMore ? offset+pageSize : offset;
				loadPage(0, num, true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {
		
	}
}
