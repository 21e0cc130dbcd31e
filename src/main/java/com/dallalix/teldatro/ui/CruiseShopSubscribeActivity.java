/*
 * Lets the user choose which shops to follow and saves that choice to the server. initData reads
 * the current selection from the "list" extra and then loads every shop with
 * "getParentViewShopList.action". When the list arrives, message 4097 splits the shops into
 * selected and unselected by case-insensitive id match and builds a two-column grid that can be
 * dragged. The save menu item stays hidden until that grid exists. Saving sends the adapter's
 * selected ids joined by commas, posts a SubscribeEntityGroup event and, through message 4098,
 * shows a dialog that closes the screen.
 */
package com.dallalix.teldatro.ui;

import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.gson.BaseNetListData;
import com.dallalix.teldatro.holder.SubscribeEntityGroup;
import com.dallalix.teldatro.subscribe.SubscribeEntity2;
import com.dallalix.teldatro.subscribe.ShopDragCallback;
import com.dallalix.teldatro.ui.adapter.SubscribeAdapter;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.MaterialDialog;
import com.dallalix.teldatro.widgets.StateView;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CruiseShopSubscribeActivity extends ToolbarActivity {
	
	@ViewInject(R.id.cruise_shop_parent_stateview)
	private StateView						stateView;
	
	@ViewInject(R.id.cruise_shop_parent_list)
	private RecyclerView					recyclerView;
	
	private SubscribeAdapter				adapter;
	
	/**
	 * Kept so message 4097 can show the save item if the menu was built before the list loaded.
	 */
	private MenuItem						commitMenuItem;
	
	/**
	 * Replaced in initData by the "list" extra, which may be null. The 4097 branch replaces null
	 * with an empty list.
	 */
	private List<SubscribeEntity2>	selectedShops	= new ArrayList<>();	
	/**
	 * Filled only in message 4097 with shops from allShops whose id matches no selected shop. It
	 * is added to and never cleared.
	 */
	private List<SubscribeEntity2>	unselectedShops	= new ArrayList<>();
	/**
	 * Replaced with the server's list when the load returns "ok".
	 */
	private List<SubscribeEntity2>	allShops		= new ArrayList<>();	
	
	@Override
	public boolean showBackButton() {
		return true;
	}
	
	
	@Override
	public boolean showTitle() {
		return true;
	}
	
	
	@Override
	public boolean canFinishOnBack() {
		return true;
	}
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_cruise_shop_parent;
	}
	
	
	@Override
	protected void handleMessage3(Message msg) {
		switch (msg.what) {
			
			// Sent once the shop list has loaded. The grid is built whenever the loaded list is
			// non-empty; an empty or missing selection starts with no shops selected. Otherwise
			// the empty state shows.
			case 4097:
				
				if ( !CollectionUtils.isEmpty(allShops)) {
					if (selectedShops == null) {
						selectedShops = new ArrayList<>();
					}
					
					// Example: all = {A, B, C} and selected = {b} gives unselected = {A, C},
					// because ids are compared without regard to case.
					for (SubscribeEntity2 shop : allShops) {
						if ( !containsShop(shop, selectedShops)) {
							unselectedShops.add(shop);
						}
					}
					final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
					recyclerView.setLayoutManager(layoutManager);
					recyclerView.setItemAnimator(new DefaultItemAnimator());
					
					// The touch helper is attached to the list and also handed to the adapter.
					ShopDragCallback callback = new ShopDragCallback();
					ItemTouchHelper helper = new ItemTouchHelper(callback);
					helper.attachToRecyclerView(recyclerView);
					
					// The adapter gets both lists. The click listener does nothing.
					adapter = new SubscribeAdapter(this, helper, selectedShops, unselectedShops);
					adapter.setOnShopItemClickListener(new SubscribeAdapter.OnShopItemClickListener() {
						
						@Override
						public void onItemClick(View v, int position) {
							
						}
					});
					
					
					// View types 1 and 3 take one column, every other type spans the whole row
					layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						
						@Override
						public int getSpanSize(int position) {
							int itemType = adapter.getItemViewType(position);
							return ((itemType == 3) || (itemType == 1)) ? 1 : 2;
						}
					});
					
					recyclerView.setAdapter(adapter);
					
					// onCreateOptionsMenu hides this item, so saving is only reachable once the
					// grid has been built. The list may arrive before the menu is made, which then
					// shows the item itself.
					if (commitMenuItem != null) {
						commitMenuItem.setVisible(true);
					}
				} else {
					stateView.showEmpty();
				}
				
				break;
			
			// Sent after a successful save. The dialog cannot be cancelled, so its button is the
			// only way to close the screen from here.
			case 4098:
				final MaterialDialog	materialDialog = new MaterialDialog(this);
				
				materialDialog.setMessage(getString(R.string.cruise_shop_subscribe_success))
							  .setCancelable(false)
							  .setPositiveButton(R.string.commit, new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									materialDialog.dismiss();
									// Finishes with the activity transition once the user
									// confirms.
									ActivityCompat.finishAfterTransition(CruiseShopSubscribeActivity.this);
								}
							});
				materialDialog.show();
				break;
			
			default:
				break;
		}
	}
	
	
	@Override
	protected void initView() {
		
	}
	
	
	@Override
	protected void initData() {
		setTitle(R.string.cruise_shop_subscribe_title);
		// The extra is cast unchecked to a list. Loading starts at once, so this must be set
		// before message 4097 reads it.
		selectedShops = (List<SubscribeEntity2>) getIntent().getSerializableExtra("list");
		loadShops();
	}
	
	
	@Override
	public void initEvents() {
		
	}
	
	
	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {
	}
	
	
	@Override
	public void onClick(View v) {
		
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_right, menu);
		commitMenuItem = menu.findItem(R.id.action_commit);
		commitMenuItem.setTitle(R.string.problem_operate_save);
		// Hidden until message 4097 has built the adapter.
		commitMenuItem.setVisible(adapter != null);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.action_commit:
				if ( adapter != null) {
					// Saves what the adapter reports as selected, which may differ from the extra
					// after the user edits. Nothing is sent when no adapter exists or nothing is
					// selected.
					if ( !CollectionUtils.isEmpty(adapter.getSelectedShops())) {
						saveShops(adapter.getSelectedShops());
					}
				}
				break;
			
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
		
	}
	
	/**
	 * Linear search that returns true on the first case-insensitive id match. An empty list gives
	 * false.
	 */
	private boolean containsShop(SubscribeEntity2 shop, List<SubscribeEntity2> shops) {
		boolean contains = false;
		for (SubscribeEntity2 s : shops) {
			if ( shop.getId().equalsIgnoreCase(s.getId())) {
				return true;
			}
			
		}
		return contains;
	}
	
	
	private void loadShops() {
		n params = new n(this);
		if (getCurrentUser() != null) {
			params.put("token", getCurrentUser().getToken());
		}
		
		m.b("getParentViewShopList.action", params, new c_2() {
			
			
			@Override
			public void onStart() {
				super.onStart();
				// Shows the loading state while the shop list is fetched.
				stateView.showLoading();
			}
			
			
			@Override
			protected void onSuccess(Object object) {
				String result = (String) object;
				handleResult(result);
				
			}
			
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// Both a failed request and a result other than "ok" end in the retry state.
				stateView.showRetry();
			}
			
			
			protected void handleResult(String response) {
				
				super.onSuccess(response);
				BaseNetData<BaseNetListData<SubscribeEntity2>> resultData = JSON.parseObject(response,
						new TypeReference<BaseNetData<BaseNetListData<SubscribeEntity2>>>() {});
				
				if (resultData != null && resultData.getResult().equals("ok")) {
					// Takes the inner list from the nested reply, then switches to content and
					// asks the main handler to build the grid.
					allShops = resultData.getData().getData();
					stateView.showContent();
					mainHandler.sendEmptyMessage(4097);
				} else {
					stateView.showRetry();
				}
				
			}
		});
	}
	
	
	/**
	 * Example: shops with ids "a", "b" and "c" produce "a,b,c". A single shop skips the loop and
	 * gives just its id, with no comma. Nothing is sent for an empty list.
	 */
	private void saveShops(final List<SubscribeEntity2> shops) {
		
		n params = new n(this);
		if (getCurrentUser() != null) {
			params.put("token", getCurrentUser().getToken());
		}
		
		if (!CollectionUtils.isEmpty(shops)) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < shops.size() - 1; i++) {
				sb.append(shops.get(i).getId());
				sb.append(",");
			}
			sb.append(shops.get(shops.size() - 1).getId());
			final String parentViewShopIds = sb.toString();
			
			params.put("parentViewShopIds", parentViewShopIds);
			
			
			// The loading dialog is keyed to the same action name as the request that follows.
			showLoadingWithCancelRequest(getString(R.string.dialog_upload_message),
					"saveUserParentViewShopList.action",
					params,
					false);
			
			m.b("saveUserParentViewShopList.action", params, new c_2() {
				
				
				@Override
				public void onStart() {
					super.onStart();
				}
				
				
				@Override
				protected void onSuccess(Object object) {
					String result = (String) object;
					handleResult(result);
					
				}
				
				
				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
					dismissLoading();
					// On failure the loading dialog is closed and the error text is shown in a
					// snackbar on the list.
					SnackbarHelper.showSnackbar(recyclerView, strMsg);
				}
				
				
				protected void handleResult(String response) {
					
					super.onSuccess(response);
					BaseNetData<BaseNetListData<SubscribeEntity2>> resultData = JSON.parseObject(response,
							new TypeReference<BaseNetData<BaseNetListData<SubscribeEntity2>>>() {});
					dismissLoading();
					if (resultData != null && resultData.getResult().equals("ok")) {
						// Posts the joined ids and the list object that was saved, before the
						// success dialog is shown.
						EventBus.getDefault().post(new SubscribeEntityGroup(parentViewShopIds, shops));
						mainHandler.sendEmptyMessage(4098);
					} else {
						// When the reply cannot be parsed, the generic failure string is shown
						// instead of the result.
						SnackbarHelper.showSnackbar(recyclerView, resultData != null ? resultData.getResult()
								: getString(R.string.dialog_fail_message));
					}
					
				}
			});
		}
	}
}
