/*
 * Lists the current user's manual-capture tasks in a RecyclerView wrapped by a StateView. Every
 * load goes through initSwipeRefresh, which passes "getUserHandCaptureTask.action" and the token
 * to m.b. It runs on the first onResume, on swipe refresh, on retry, on a HandCaptureRefreshEvent
 * and when request 200 returns RESULT_OK. A successful reply is parsed with fastjson into
 * captureTasks, and message 4097 lets handleMessage3 show the rows or an empty message. A failure
 * shows the retry view and a snackbar.
 */
package com.dallalix.teldatro.ui;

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
import com.caoustc.okhttplib.util.ListUtils;
import com.caoustc.okhttplib.util.StringUtils;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.gson.BaseNetListData;
import com.dallalix.teldatro.holder.HandCaptureRefreshEvent;
import com.dallalix.teldatro.result.HandCaptureResult;
import com.dallalix.teldatro.ui.adapter.HandCaptureAdapter;
import com.dallalix.teldatro.ui.base.SwipeBaseActivity;
import com.dallalix.teldatro.widgets.DividerItemDecoration;
import com.dallalix.teldatro.widgets.StateView;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手动抓拍任务列表
 */
public class HandCaptureActivity extends SwipeBaseActivity {

	@ViewInject(R.id.hand_capture_stateview)
	StateView stateView;
	@ViewInject(R.id.hand_capture_recyclerview)
	RecyclerView recyclerView;

	private HandCaptureAdapter adapter;

	/**
	 * Replaced by a new list on every accepted reply; handleMessage3 hands it to the adapter.
	 */
	private List<HandCaptureResult> captureTasks = new ArrayList<>();

	/**
	 * Makes onResume load only on the first resume; later resumes keep the current list.
	 */
	private boolean firstLoad = true;

	@Override
	protected int getLayoutId() {

		return R.layout.activity_hand_capture;
	}

	@Override
	protected void handleMessage3(Message msg) {

		switch (msg.what) {
		case 4097:
			// Empty or null tasks show the no-task message; otherwise the content view returns and
			// the adapter is cleared before taking the new list.
			if (!ListUtils.isEmpty(captureTasks)) {
				stateView.showContent();

				adapter.clearList();
				adapter.setList(captureTasks);
				adapter.notifyDataSetChanged();
			} else {
				stateView.showEmptyWithMsg(getString(R.string.hand_capture_no_task));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Registration here is paired with unregister in onDestroy, so events stop arriving once
		// the activity is gone.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initEvents() {

	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {

	}

	@Override
	protected void initView() {

		stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
			@Override
			public void onRetryClick() {

				// The retry view is swapped back to content before reloading.
				stateView.showContent();
				initSwipeRefresh();
			}
		});
	}

	@Override
	protected void initData() {

		setTitle(getString(R.string.hand_capture_title));
		stateView.setEmptyResource(R.layout.view_empty_other);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter = new HandCaptureAdapter(this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onSwipeRefresh() {

		super.onSwipeRefresh();
		initSwipeRefresh();
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (firstLoad) {
			firstLoad = false;
			initSwipeRefresh();
		}

	}

	/**
	 * Despite its name this runs on an EventBus background thread, per ThreadMode.BACKGROUND; any
	 * non-null event starts a reload.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventMainThread(HandCaptureRefreshEvent event) {

		if (event != null) {
			initSwipeRefresh();
		}
	}

	private void initSwipeRefresh() {

		n params = new n(this);
		if (getCurrentUser() != null) {
			params.put("token", getCurrentUser().getToken());
		}
		m.b("getUserHandCaptureTask.action", params, new c_2() {

			@Override
			protected void onSuccess(Object obj) {

				handleResult((String) obj);
			}

			@Override
			public void onStart() {

				super.onStart();
				// The spinner is switched on 200 ms after the request starts.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {

						setRefreshing(true);
					}
				}, 200);
			}

			protected void handleResult(String obj) {

				// Reached only from onSuccess. It stops the spinner and accepts the reply when it
				// parses and StringUtils.isOk passes its result. A rejected reply shows the
				// null-task message directly, without going through 4097.
				super.onSuccess(obj);
				setRefreshing(false);
				BaseNetData<BaseNetListData<HandCaptureResult>> data = JSON.parseObject(obj, new TypeReference<BaseNetData<BaseNetListData<HandCaptureResult>>>() {});

				if (data != null && StringUtils.isOk(data.getResult())) {

					captureTasks = new ArrayList<>();
					// Filled with a copy of the parsed list. A null or empty list is turned
					// into the empty message by the 4097 handler.
					List<HandCaptureResult> parsed = data.getData().getData();
					if (parsed != null) {
						captureTasks.addAll(parsed);
					}

					mainHandler.sendEmptyMessage(4097);

				} else {
					stateView.showEmptyWithMsg(getString(R.string.hand_capture_task_null));
				}
			}

			@Override
			public void onFailure(int failureCode, String msg) {

				// A failure stops the spinner, offers retry and shows the failure message in a
				// snackbar on the toolbar.
				super.onFailure(failureCode, msg);
				setRefreshing(false);
				stateView.showRetry();
				SnackbarHelper.showSnackbar(toolbar, msg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 200 with RESULT_OK reloads; any other result is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				initSwipeRefresh();
				break;
			default:
				break;
			}
		}
	}
}
