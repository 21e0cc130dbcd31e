/*
 * Lets the user pick a shop near the device's location and keeps a short history of picked shops.
 * initData wires both lists, loads the saved history from appDb and asks for location permission.
 * Once permission is granted, an AMap client takes a fix, stores the coordinates and requests
 * nearby shops, and the parsed list reaches the UI through handler message 4097. Picks from the
 * list and ShopListHolder events from EventBus both go through onShopSelected, which updates the
 * in-memory history and rewrites the ShopListDb table. The location client and the EventBus
 * registration are released in onPause and onDestroy.
 */
package com.dallalix.teldatro.ui;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.ShopDbHelper;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.gson.BaseNetListData;
import com.dallalix.teldatro.holder.ShopListHolder;
import com.dallalix.teldatro.result.ShopListDb;
import com.dallalix.teldatro.result.ShopListObj;
import com.dallalix.teldatro.ui.adapter.BaseListAdapter;
import com.dallalix.teldatro.ui.adapter.ShopChooseAdapter;
import com.dallalix.teldatro.ui.adapter.ViewFinder;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.DividerItemDecoration;
import com.dallalix.teldatro.widgets.StateView;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.widgets.NoneScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopChooseActivity extends ToolbarActivity implements AMapLocationListener {
	@ViewInject(R.id.shop_choose_search_edit)
	private LinearLayout searchLayout;
	@ViewInject(R.id.shop_choose_location_layout)
	private FrameLayout locationLayout;
	@ViewInject(R.id.shop_choose_location_adress_icon)
	private ImageView locationIcon;
	@ViewInject(R.id.shop_choose_location_progress)
	private ProgressBar locationProgress;
	@ViewInject(R.id.shop_choose_location_adress)
	private TextView locationAddress;
	@ViewInject(R.id.shop_choose_loading)
	private StateView loadingState;
	@ViewInject(R.id.shop_choose_location_shop_list)
	private RecyclerView shopListView;
	@ViewInject(R.id.shop_choose_history_layout)
	private LinearLayout historyLayout;
	@ViewInject(R.id.shop_choose_history_list)
	private NoneScrollGridView historyGrid;
	@ViewInject(R.id.shop_choose_history_clear)
	private AppCompatCheckedTextView historyClear;
	
	/**
	 * Null until initData runs; handleMessage3 tests it, so a 4097 message that arrives earlier
	 * updates nothing.
	 */
	private ShopChooseAdapter shopAdapter;
	private HistoryAdapter historyAdapter;
	/**
	 * Holds the last successful fix from onLocationChanged and stays 0.0 until one arrives;
	 * requestNearbyShops, which the retry button also calls, sends whatever value it holds.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Replaced whole by each successful nearby-shops response; list taps index into it, so it must
	 * match what shopAdapter shows.
	 */
	private List<ShopListObj> shops = new ArrayList<ShopListObj>();
	/**
	 * Null until permission is granted and startLocation runs; the location-row click handler,
	 * onPause and onDestroy test it for that reason.
	 */
	public AMapLocationClient locationClient = null;
	public AMapLocationClientOption locationOption = null;
	/**
	 * In-memory copy of the ShopListDb table, oldest first; grid positions index into it, and
	 * onShopSelected saves it back whole.
	 */
	private List<ShopListDb> historyShops = new ArrayList<ShopListDb>();
	
	@Override
	public boolean showBackButton() {
		return true;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_shop_choose;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This registration lets ShopListHolder events reach onEventMainThread while the activity
		// exists; onDestroy undoes it.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void handleMessage3(Message message) {
		switch (message.what) {
			// requestNearbyShops posts 4097 after a successful response; a non-empty list shows
			// the content, while an empty one clears the adapter and shows the no-shops message.
			case 4097:
				if(shopAdapter != null){
					if(!CollectionUtils.isEmpty(shops)){
						loadingState.showContent();
						shopAdapter.clearList();
						shopAdapter.setList(shops);
						shopAdapter.notifyDataSetChanged();
					}else{
						shopAdapter.clearList();
						shopAdapter.notifyDataSetChanged();
						loadingState.showEmptyWithMsg(getString(R.string.loading_shop_none));
					}
				}
				break;
				
			default:
				break;
		}
	}
	
	@Override
	protected void initView() {
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityWithSharedElement(searchLayout, "picture",
						ShopChooseSearchActivity.class, null);
			}
		});
		locationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null client means permission was never granted, so this asks again; a grant
				// goes through startLocation, which creates the client and starts locating.
				if(locationClient == null){
					requestLocationPermission();
					return;
				}
				// The address row goes back to its loading look before the restart, because
				// onLocationChanged stops the client after every callback.
				locationAddress.setTextColor(getResources().getColor(R.color.message_blue));
				locationAddress.setText(R.string.shop_choose_location_loading);
				locationProgress.setVisibility(View.VISIBLE);
				locationIcon.setVisibility(View.GONE);
				locationClient.startLocation();
			}
		});
		historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Only the stored shop id is passed on; position indexes historyShops, which holds
				// the same items the adapter shows.
				Bundle extras = new Bundle();
				extras.putInt("id", historyShops.get(position).getId());
				openActivityWithExtras(CruiseShopChangeActivity.class, extras);
			}
		});
		loadingState.setOnRetryClickListener(new StateView.OnRetryClickListener() {
			@Override
			public void onRetryClick() {
				requestNearbyShops();
			}
		});
		historyClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// A failed delete is only logged; the list, the adapter and the history row
					// are cleared whether or not it succeeded.
					BaseActivity.appDb.deleteAll(ShopListDb.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				historyShops.clear();
				historyAdapter.clearItems();
				historyAdapter.notifyDataSetChanged();
				historyLayout.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void initData() {
		setTitle(R.string.shop_choose_title);
		locationAddress.setText(R.string.shop_choose_location_loading);
		locationProgress.setVisibility(View.VISIBLE);
		locationIcon.setVisibility(View.GONE);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		DividerItemDecoration decoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
		shopListView.setLayoutManager(layoutManager);
		shopListView.addItemDecoration(decoration);
		shopListView.setItemAnimator(new DefaultItemAnimator());
		shopAdapter = new ShopChooseAdapter(this, new ShopChooseAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Tapping a nearby shop only records it in the history.
				onShopSelected(shops.get(position));
			}
		});
		shopListView.setAdapter(shopAdapter);
		historyAdapter = new HistoryAdapter(this);
		historyGrid.setAdapter(historyAdapter);
		// Both adapters must be set before loadHistory, which fills historyAdapter, and before any
		// location result can post 4097.
		loadHistory();
		requestLocationPermission();
	}
	
	
	private void requestLocationPermission(){
		// All three location permissions are requested in one call; a denial only shows a snackbar
		// and leaves locationClient null, so a later tap on the location row asks again.
		checkPermissions("请求访问定位权限", new BaseActivity.PermissionCallback() {
			@Override
			public void onPermissionGranted() {
				startLocation();
			}

			@Override
			public void onPermissionDenied() {
				SnackbarHelper.showSnackbar(toolbar,"您禁止了打开定位权限");
			}
		}, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}
	
	private void startLocation(){
		// Each call builds a new client on the application context. setOnceLocation(false) with an
		// interval of 20 * 1000 = 20000 ms asks for repeated fixes, but onLocationChanged stops
		// the client after its first callback, so each start yields one result.
		locationClient = new AMapLocationClient(getApplicationContext());
		locationClient.setLocationListener(this);
		locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setNeedAddress(true);
		locationOption.setOnceLocation(false);
		locationOption.setWifiActiveScan(true);
		locationOption.setMockEnable(false);
		locationOption.setInterval(20 * 1000);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}
	
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if(aMapLocation != null) {
			// Error code 0 is AMap's success case, and only then are coordinates stored and shops
			// requested; a null result or any other code shows the error text and keeps the
			// previous coordinates.
			if(aMapLocation.getErrorCode() == 0){
				latitude = aMapLocation.getLatitude();
				longitude = aMapLocation.getLongitude();
				locationAddress.setTextColor(getResources().getColor(R.color.message_blue));
				locationAddress.setText(aMapLocation.getAddress());
				requestNearbyShops();
			}else {
				locationAddress.setTextColor(getResources().getColor(R.color.message_red));
				locationAddress.setText(R.string.shop_choose_location_error);
			}
		}else {
			locationAddress.setTextColor(getResources().getColor(R.color.message_red));
			locationAddress.setText(R.string.shop_choose_location_error);
		}
		// Runs on every outcome: the spinner is swapped back for the icon, and locating stays
		// stopped until the row is tapped again.
		locationProgress.setVisibility(View.GONE);
		locationIcon.setVisibility(View.VISIBLE);
		locationClient.stopLocation();
	}
	
	private void requestNearbyShops(){
		n params = new n(this);
		// The token is added only for a logged-in user; the coordinates are always sent.
		if(getCurrentUser() != null){
			params.put("token", getCurrentUser().getToken());
		}
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		m.b("getNearbyShops.action", params,
				new c_2() {
			@Override
			protected void onSuccess(Object o) {
				handleResult((String) o);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// The state view shows loading before the request goes out.
				loadingState.showLoading();
			}

			protected void handleResult(String s) {
				super.onSuccess(s);
				BaseNetData<BaseNetListData<ShopListObj>> result = JSON.parseObject(s,
						new TypeReference<BaseNetData<BaseNetListData<ShopListObj>>>() {
						});
				// Only a parsed result whose result field is "ok" replaces shops; any other
				// response keeps the old list and shows retry.
				if (result != null && result.getResult().equals("ok")) {
					shops = result.getData().getData();
					// The list itself is drawn in handleMessage3, reached through mainHandler, not
					// here.
					mainHandler.sendEmptyMessage(4097);
				}else{
					loadingState.showRetry();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String error_msg) {
				super.onFailure(statusCode, error_msg);
				loadingState.showRetry();
			}
		});
	}
	
	private void loadHistory(){
		try {
			// The findAll result replaces the list, and the history row is made visible only when
			// that list has entries; an exception is only logged, and the row keeps its current
			// visibility.
			historyShops = appDb.findAll(ShopListDb.class);
			if(!CollectionUtils.isEmpty(historyShops)){
				historyLayout.setVisibility(View.VISIBLE);
				historyAdapter.addItems(historyShops);
				historyAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onShopSelected(ShopListObj data){
		// If the conversion returns null, the whole history update is skipped.
		ShopListDb db = (ShopListDb) ShopDbHelper.toDb(ShopListDb.class, data);
		if(db != null){
			if(getCurrentUser() != null){
				db.setUserName(getCurrentUser().getUserName());
			}
			if(!CollectionUtils.isEmpty(historyShops)){
				for(ShopListDb shop : historyShops){
					// A shop already in the history ends the method early, so it is neither moved
					// nor saved again.
					if(shop.getId() == db.getId()){
						return;
					}
				}
				// keep at most six recent shops
				if(historyShops.size() == 6){
					// Removing index 0 drops the oldest pick; for example, history ids 1..6 plus a
					// pick of id 7 become 2..7.
					historyShops.remove(0);
				}
				historyShops.add(db);
			}else {
				historyShops = new ArrayList<ShopListDb>();
				historyShops.add(db);
			}
			try {
				// The table is cleared and rewritten from historyShops so the stored order matches
				// the in-memory order; a failure is only logged.
				appDb.deleteAll(ShopListDb.class);
				appDb.saveAll(historyShops);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!CollectionUtils.isEmpty(historyShops)){
				historyLayout.setVisibility(View.VISIBLE);
				historyAdapter.clearItems();
				historyAdapter.addItems(historyShops);
				historyAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ShopListHolder event) {
		if (event != null) {
			onShopSelected(event.getData());
		}
	}

	@Override
	public void initEvents() {
	
	}
	
	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {
	
	}
	
	@Override
	public void onClick(View view) {
	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops updates while the screen is hidden; the client is still null if permission was
		// never granted.
		if(locationClient != null){
			locationClient.stopLocation();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(locationClient != null){
			locationClient.onDestroy();
		}
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
	
	private class HistoryAdapter extends BaseListAdapter<ShopListDb> {
		/**
		 * Original text size in pixels, read from the first bound view; -1 marks it as not yet
		 * read.
		 */
		private float defaultNameSize = -1;
		
		public HistoryAdapter(Activity activity) {
			super(activity);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.item_history_grid, null);
			}
			TextView mName = (TextView) ViewFinder.find(convertView, R.id.item_drag_other_name);
			if(defaultNameSize < 0){
				defaultNameSize = mName.getTextSize();
			}
			ShopListDb obj = items.get(position);
			if(obj != null){
				mName.setText(obj.getName());
				// Names longer than 20 characters get 12 through setTextSize(float), which uses sp
				// units. Shorter names get the cached pixel size back through COMPLEX_UNIT_PX, so
				// a recycled view that was shrunk returns to its original size.
				if(obj.getName().length() > 20){
					mName.setTextSize(12.0f);
				}else{
					mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultNameSize);
				}
			}
			return convertView;
		}
	}
}
