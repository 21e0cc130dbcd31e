/*
 * Lets the user search shops by name and then either hands the chosen shop to other components
 * over EventBus or loads that shop's devices and opens the cruise video screen. initData loads the
 * shop list from the local database and fetches it from the server when the cache is empty or was
 * stamped on an earlier day. A successful fetch replaces the shops field and posts message 4097,
 * so handleMessage3 rewrites the cache. initView wires a debounced text stream that filters shops
 * into favorShops for the adapter, and the "type" extra read in initConfig selects what a click
 * does.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.DateUtils;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.color.StringUtils;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.gson.BaseNetListData;
import com.dallalix.teldatro.holder.ShopListHolder;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.result.ShopListObj;
import com.dallalix.teldatro.ui.adapter.ShopChooseAdapter;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.dallalix.teldatro.widgets.DividerItemDecoration;
import com.dallalix.teldatro.widgets.StateView;
import com.teldatro.framework.db.exception.DbException;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.XEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShopChooseSearchActivity extends BaseActivity {
	
	public static final String TAG = ShopChooseSearchActivity.class.getSimpleName();

	/**
	 * Entry types passed in the "type" intent extra: TYPE_FAVOR posts the clicked shop over
	 * EventBus, TYPE_DEVICES requests that shop's devices.
	 */
	public static final int TYPE_FAVOR = 0x3e9;
	public static final int TYPE_DEVICES = 0x3ea;
	
	/**
	 * 输入框
	 */
	@ViewInject(R.id.shop_choose_search_edit)
	private XEditText searchEdit;
	
	/**
	 * 取消按钮
	 */
	@ViewInject(R.id.shop_choose_search_cancel)
	private TextView cancelView;
	
	/**
	 * 列表
	 */
	@ViewInject(R.id.shop_choose_search_list)
	private RecyclerView shopList;
	
	/**
	 * 状态控制
	 */
	@ViewInject(R.id.shop_choose_search_stateview)
	private StateView stateView;
	
	/**
	 * 列表Adapter
	 */
	private ShopChooseAdapter adapter;
	
	/**
	 * 当前入口类型
	 */
	private int type = TYPE_FAVOR;

	/**
	 * Full shop list, filled from the database in initData and replaced by each successful server
	 * fetch; the search stream always filters this field.
	 */
	private List<ShopListObj> shops = new ArrayList<>();
	
	/**
	 * Filtered results currently shown by the adapter; favor-mode clicks index into it by
	 * position, so it must hold the same list the adapter displays.
	 */
	private List<ShopListObj> favorShops = new ArrayList<>();
	
	/**
	 * 初始化配置信息
	 */
	@Override
	protected void initConfig() {
		super.initConfig();
		setContentView(R.layout.activity_shop_choose_search);
		// A missing extra falls back to TYPE_FAVOR.
		type = getIntent().getIntExtra("type", TYPE_FAVOR);
		// Gives the search box a shared-element transition name, which finishAfterTransition on
		// cancel can animate back.
		ViewCompat.setTransitionName(searchEdit, "picture");
	}
	
	@Override
	protected void handleMessage3(Message msg) {
		
		switch (msg.what) {
		// Sent by requestShopList after a successful response, so the cache is written on the
		// handler rather than inside the network callback.
		case 4097:
			// 缓存门店列表并记录日期
			if(!CollectionUtils.isEmpty(shops)) {
				// Only the first entry carries the date; initData reads shops.get(0).getDate() to
				// judge staleness, so the stamp must stay on index 0.
				shops.get(0).setDate(DateUtils.getCurrentDate());
				try {
					// Deleting first makes the cache hold exactly the latest list instead of a
					// merge; a failure is only printed, and if it happens after deleteAll the next
					// launch finds no cache and fetches again.
					appDb.deleteAll(ShopListObj.class);
					appDb.saveAll(shops);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化界面
	 */
	@Override
	protected void initView() {
		
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityCompat.finishAfterTransition(ShopChooseSearchActivity.this);
			}
		});
		
		stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
			@Override
			public void onRetryClick() {
				// Retry simply reruns the full shop list fetch.
				requestShopList();
			}
		});
		
		// Each change waits for 600 ms without typing; the filter clears the shown results on
		// every change and drops queries that are empty after whitespace removal, and switchMap
		// discards a running search once a newer query arrives.
		RxTextView.textChanges(searchEdit.getXEditText())
				.debounce(600, TimeUnit.MILLISECONDS,AndroidSchedulers.mainThread())
				.subscribeOn(AndroidSchedulers.mainThread())
				.filter(new Func1<CharSequence, Boolean>() {
					@Override
					public Boolean call(CharSequence charSequence) {
						if(adapter != null) {
							adapter.clearList();
							adapter.notifyDataSetChanged();
							stateView.showContent();
						}
						// Removes all whitespace before the emptiness check, so a query of only
						// spaces clears the list and leaves the content view with nothing in it.
						return !StringUtils.isEmpty((CharSequence) charSequence.toString().replaceAll("\\s*", ""));
					}
				})
				.subscribeOn(Schedulers.io())
				.switchMap(new Func1<CharSequence, Observable<List<ShopListObj>>>() {
					@Override
					public Observable<List<ShopListObj>> call(CharSequence charSequence) {
						// Same stripping as the filter, so typing "a b" searches for names
						// containing "ab".
						final String key = charSequence.toString().replaceAll("\\s*", "");
						return Observable.create(new Observable.OnSubscribe<List<ShopListObj>>() {
							@Override
							public void call(Subscriber<? super List<ShopListObj>> subscriber) {
								// Reads shops as it is when the query runs, so a list fetched
								// later is only searched after the next text change.
								List<ShopListObj> shopObj = searchShops(key, shops);
								// Emits one value and never completes; switchMap unsubscribes it
								// when the next query comes.
								subscriber.onNext(shopObj);
							}
						});
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<ShopListObj>>() {
					@Override
					public void call(List<ShopListObj> s) {
						// searchShops returns null when there is no key or no shops, so null and
						// an empty match list both show the no-shop message.
						if(!CollectionUtils.isEmpty(s)) {
							if(adapter != null) {
								// favorShops is set to the exact list handed to the adapter,
								// keeping click positions aligned with what is shown.
								favorShops = s;
								adapter.clearList();
								adapter.setList(favorShops);
								adapter.notifyDataSetChanged();
								stateView.showContent();
							}
						} else {
							stateView.showEmptyWithMsg(getString(R.string.loading_shop_no));
						}
					}
				});
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		
		LinearLayoutManager llm = new LinearLayoutManager(this);
		DividerItemDecoration decor = new DividerItemDecoration(this, 1);
		
		shopList.setLayoutManager(llm);
		shopList.addItemDecoration(decor);
		shopList.setItemAnimator(new DefaultItemAnimator());
		// The second argument tells the adapter whether it is in favor mode.
		adapter = new ShopChooseAdapter(this, type == TYPE_FAVOR, new ShopChooseAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				if(type == TYPE_FAVOR) {
					EventBus.getDefault().post(new ShopListHolder(favorShops.get(position)));
				} else if(type == TYPE_DEVICES) {
					// Devices mode takes the shop id from the adapter's own list rather than from
					// favorShops.
					requestDevices(adapter.getList().get(position).getId());
				}
			}
		});
		shopList.setAdapter(adapter);
		
		try {
			// On DbException shops keeps its previous value, the empty list, which triggers a
			// fetch below.
			shops = appDb.findAll(ShopListObj.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// 无缓存或缓存已过期时重新请求
		if (CollectionUtils.isEmpty(shops)
				|| (!CollectionUtils.isEmpty(shops) &&
				DateUtils.daysBetween(shops.get(0).getDate(), DateUtils.getCurrentDate()) > 0)) {
			requestShopList();
		}
		
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyboardUtils.showSoftInput(ShopChooseSearchActivity.this, searchEdit.getXEditText());
			}
		}, 200);
	}
	
	/**
	 * 筛选数据
	 */
	private List<ShopListObj> searchShops(String key, List<ShopListObj> orginShops) {
		// Returns null rather than an empty list when the key is empty or there are no shops.
		if(!StringUtils.isEmpty((CharSequence) key) && !CollectionUtils.isEmpty(orginShops)) {
			List<ShopListObj> result = null;
			stateView.showLoading();
			result = new ArrayList<>();
			for(ShopListObj s : orginShops) {
				// Case-insensitive substring match: key "mall" matches a shop named "City Mall".
				if(s.getName().toLowerCase().contains(key.toLowerCase())) {
					result.add(s);
				}
			}
			return result;
		}
		return null;
	}
	
	/**
	 * 初始化事件
	 */
	@Override
	public void initEvents() {
		
	}

	/**
	 * 网络变化
	 */
	@Override
	public void onNetworkStateChanged(NetworkState.NetType type) {
		
	}

	@Override
	public void onClick(View view) {
		
	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		KeyboardUtils.hideSoftInput(this, searchEdit.getXEditText());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen leaves the foreground, including on cancel.
		hideKeyboard();
	}
	
	/**
	 * 请求门店列表
	 */
	private void requestShopList() {
		n shopParams = new n(this);
		// The token is sent only when a user is logged in; containDevice is always 0.
		if(getCurrentUser() != null) {
			shopParams.a("token", getCurrentUser().getToken());
		}
		shopParams.a("containDevice", 0);
		m.b("getUserShopList.action", shopParams, new c_2() {

			@Override
			protected void onSuccess(Object t) {
				handleResponse((String)t);
			}
			
			protected void handleResponse(String t) {
				super.onSuccess(t);
				BaseNetData<BaseNetListData<ShopListObj>> shopDatas = JSON.parseObject(t, new TypeReference<BaseNetData<BaseNetListData<ShopListObj>>>() {});
				// The result is compared with "ok" ignoring case; on success the new list replaces
				// shops but the results on screen stay until the next text change.
				if(shopDatas != null && shopDatas.getResult().equalsIgnoreCase("ok")) {
					shops = shopDatas.getData().getData();
					mainHandler.sendEmptyMessage(4097);
				} else {
					// On a rejected response the loading view is cleared, and the error plus retry
					// appear only when there is no list left to search.
					stateView.showContent();
					if(CollectionUtils.isEmpty(shops)) {
						SnackbarHelper.showSnackbar(shopList, getString(R.string.loading_internet_fail_message));
						stateView.showRetry();
					}
				}
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				LogUtils.debug(TAG, "code --> " + errorNo + " msg --> " + strMsg);
				SnackbarHelper.showSnackbar(shopList, strMsg);
				// Retry is offered only when no cached list exists; otherwise the old list stays
				// searchable.
				if(CollectionUtils.isEmpty(shops)) {
					stateView.showRetry();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// The StateView shows loading during the fetch.
				stateView.showLoading();
			}
		});
	}
	
	/**
	 * 请求该店铺下所有摄像头
	 */
	private void requestDevices(final int shopId) {
		n params = new n(this);
		if(getCurrentUser() != null) {
			params.a("token", getCurrentUser().getToken());
		}
		// A shopId of -1 sends the request without a rootId parameter.
		if (shopId != -1) {
			params.a("rootId", shopId);
		}
		// Shows a loading dialog tied to this request's action name and parameters; handleDevices
		// and onFailure both dismiss it.
		showLoadingWithCancelRequest(getString(R.string.alarm_start_video), "getUserDevices.action", params, false);
		m.b("getUserDevices.action", params, new c_2() {

			@Override
			public void onSuccess(Object t) {
				handleDevices((String)t);
			}
			
			public void handleDevices(String t) {
				LogUtils.debug(TAG, t);
				dismissLoading();
				ApiResponse<Device> deviceDatas = ResponseParser.getInstance().parseDeviceList(t);
				// 0x6001 is the status code this code treats as success; any other status shows
				// the server message.
				if (deviceDatas.getStatusCode() == 0x6001) {
					List<Device> deviceList = deviceDatas.getResponseEntity().getDataList();
					if (!CollectionUtils.isEmpty(deviceList)) {
						// The devices are stored on the application object and the shop id goes in
						// the extras before CruiseVideoActivity opens.
						getBaseApplication().setDevices(deviceList);
						Bundle extra = new Bundle();
						extra.putInt("INTENT_SHOP_ID", shopId);
						openActivityWithExtras(CruiseVideoActivity.class, extra);
					} else {
						SnackbarHelper.showSnackbar(shopList, "未获取到设备信息，请重新加载...");
					}
				} else {
					SnackbarHelper.showSnackbar(shopList, deviceDatas.getResponseEntity().getMessage());
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				LogUtils.debug(TAG, "code --> " + errorNo + " msg --> " + strMsg);
				dismissLoading();
				SnackbarHelper.showSnackbar(shopList, strMsg);
			}
		});
	}
}
