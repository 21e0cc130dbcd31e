/*
 * Runs a three-level category picker: main categories, their sub-items (details), and the rules
 * under a chosen detail. Loading cascades. loadCategories, started from initView, leads through
 * handleMessage3 to selecting the first category and loading its details, and then to selecting
 * the first detail and loading its rules. Each network callback only stores data and sends a
 * message to mainHandler, and handleMessage3 fills the adapters. Details and rules are cached per
 * parent id, so list clicks reuse earlier responses instead of refetching. The confirm menu item
 * posts a RulesHolder with the selected detail and the checked rules, then finishes.
 */
package com.dallalix.teldatro.ui;

import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.holder.RulesHolder;
import com.dallalix.teldatro.result.ProblemCategoryDetailResult;
import com.dallalix.teldatro.result.ProblemCategoryDetailRulesResult;
import com.dallalix.teldatro.result.ProblemCategoryResult;
import com.dallalix.teldatro.result.listobj.ProblemCategoryDetailListObj;
import com.dallalix.teldatro.result.listobj.ProblemCategoryDetailRulesListObj;
import com.dallalix.teldatro.result.listobj.ProblemCategoryListObj;
import com.dallalix.teldatro.result.obj.RulesObj;
import com.dallalix.teldatro.ui.adapter.ProblemCategoryAdapter;
import com.dallalix.teldatro.ui.adapter.ProblemCategoryDetailAdapter;
import com.dallalix.teldatro.ui.adapter.ProblemCategoryDetailRulesAdapter;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.StateView;
import com.dallalix.teldatro.widgets.SwipeItemLayout;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ProblemCategoryActivity extends ToolbarActivity{
	/**
	 * Used as the log tag and as the page name in the onResume/onPause tracking calls.
	 */
	public static final String TAG = ProblemCategoryActivity.class.getSimpleName();
	/**
	 * Message codes 0, 1 and 2 that handleMessage3 switches on, one per level.
	 */
	private final static int MSG_CATEGORY_LOADED = 0;
	private final static int MSG_DETAIL_LOADED = MSG_CATEGORY_LOADED + 1;
	private final static int MSG_RULES_LOADED = MSG_DETAIL_LOADED + 1;

	@ViewInject(R.id.problem_category_list_layout_stateView)
	private StateView categoryStateView;
	@ViewInject(R.id.problem_category_list_view_detail_stateView)
	private StateView detailStateView;
	@ViewInject(R.id.problem_category_list_view_detail_rules_state)
	private StateView rulesStateView;
	@ViewInject(R.id.problem_category_list_view)
	private ListView categoryListView;
	@ViewInject(R.id.problem_category_list_view_detail)
	private ListView detailListView;
	@ViewInject(R.id.problem_category_list_view_detail_rules)
	private ListView rulesListView;
	@ViewInject(R.id.problem_category_list_swipe_layout)
	private SwipeItemLayout swipeLayout;
	/**
	 * Ids whose children are currently shown. The retry listeners reload with them, and
	 * loadDetails compares its argument against selectedCategoryId.
	 */
	private String selectedCategoryId;
	private String selectedDetailId;
	
	/**
	 * Hold what the adapters were last filled from. The detail click handler reads details to turn
	 * a clicked position into an id.
	 */
	private List<ProblemCategoryListObj> categories = new ArrayList<ProblemCategoryListObj>();
	private List<ProblemCategoryDetailListObj> details = new ArrayList<ProblemCategoryDetailListObj>();;
	private List<ProblemCategoryDetailRulesListObj> rules = new ArrayList<ProblemCategoryDetailRulesListObj>();;
	
	// 分类
	private ProblemCategoryAdapter categoryAdapter = null;
	private ProblemCategoryDetailAdapter detailAdapter = null;
	private ProblemCategoryDetailRulesAdapter rulesAdapter = null;
	
	/**
	 * Keyed by category id. A missing key means not yet loaded and triggers a request. A cached
	 * empty list means the category has no details and is shown as empty without a request.
	 */
	private Map<String,List<ProblemCategoryDetailListObj>> detailCache = new HashMap<String, List<ProblemCategoryDetailListObj>>();
	/**
	 * Keyed by detail id, with the same missing-versus-empty meaning as detailCache.
	 */
	private Map<String,List<ProblemCategoryDetailRulesListObj>> rulesCache = new HashMap<String, List<ProblemCategoryDetailRulesListObj>>();
	
	@Override
	public boolean showTitle() {
		return true;
	}
	
	@Override
	public boolean showBackButton() {
		return true;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_problem_category;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void handleMessage3(Message msg) {
		switch (msg.what) {
		// Runs once the first-level list is stored. The first category becomes selected and its
		// details are requested, and an empty list shows the empty state instead.
		case MSG_CATEGORY_LOADED:{
			if (!CollectionUtils.isEmpty(categories)) {
				categoryStateView.showContent();
				categoryAdapter.clearItems();
				categoryAdapter.addItems(categories);
				categoryAdapter.setSelectedPosition(0);
				categoryAdapter.notifyDataSetChanged();
				// Setting detail position 0 before details arrive lets submitSelection accept the
				// first detail once loaded. Until then the count is 0, so position 0 is past it
				// and the selection is rejected.
				detailAdapter.setSelectedPosition(0);
				selectedCategoryId = categories.get(0).getId();
				loadDetails(selectedCategoryId);
			}else{
				categoryStateView.showEmpty();
			}
			break;
		}
		case MSG_DETAIL_LOADED:{
			if (!CollectionUtils.isEmpty(details)) {
				detailStateView.showContent();
				detailAdapter.clearItems();
				detailAdapter.addItems(details);
				detailAdapter.notifyDataSetChanged();
				// The first detail's id drives the rules request. With no details, rules are not
				// requested at all.
				selectedDetailId = details.get(0).getId();
				loadRules(selectedDetailId);
			}else{
				detailStateView.showEmpty();
			}
			break;
		}
		case MSG_RULES_LOADED:{
			if (!CollectionUtils.isEmpty(rules)) {
				rulesStateView.showContent();
				rulesAdapter.clearItems();
				rulesAdapter.addItems(rules);
				rulesAdapter.notifyDataSetChanged();
			}else{
				// An empty rules list shows a dedicated message rather than the plain empty state.
				rulesStateView.showEmptyWithMsg(R.string.problem_rules_none);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The retry listeners reload their level using the current selection. The list click handlers
	 * switch the selection and serve cached data when present.
	 */
	@Override
	protected void initEvents() {
		 
		//一级分类
		categoryStateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {			
			@Override
			public void onRetryClick() {
				//重新加载一级分类 自然就会加载2,3级分类
				loadCategories();
			}
		});
		//二级分类
		detailStateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {			
			@Override
			public void onRetryClick() {
				//重新加载二级分类
				loadDetails(selectedCategoryId);
			}
		});
		//三级分类
		rulesStateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {			
			@Override
			public void onRetryClick() {
				//重新加载三级分类
				loadRules(selectedDetailId);
			}
		});
		//一级分类
		categoryListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking the already selected category does nothing.
				if (position != categoryAdapter.getSelectedPosition()) {
					categoryAdapter.setSelectedPosition(position);
					// -1 forces a fresh detail pick in the new category before submitSelection
					// accepts.
					detailAdapter.setSelectedPosition(-1);
					categoryAdapter.notifyDataSetChanged();
					selectedCategoryId = categories.get(position).getId();
					// The rules pane is closed and swiping disabled when the category changes. A
					// detail click reopens it.
					if (swipeLayout.isOpened()) {
						swipeLayout.closeWithAnim();
					}
					//禁止水平滑动
					swipeLayout.setSwipeAble(false);
					//加载二级分类
					if(detailCache.get(selectedCategoryId) == null){
						// No cache entry yet, so this fetches. The response is cached even if the
						// user has moved to another category by the time it arrives.
						loadDetails(selectedCategoryId);
					}else{
						// A cached empty list shows the empty details page and clears the rules
						// pane.
						if(detailCache.get(selectedCategoryId).size() == 0){
							//没有二级分类 展示空页面
							detailStateView.showEmpty();
							rulesAdapter.clearItems();
							rulesAdapter.notifyDataSetChanged();
						}else{
							//会缓存 便于后续点击的时候 直接拿缓存数据
							details = detailCache.get(selectedCategoryId);
							// From cache, details is reassigned so later detail clicks resolve
							// positions against this category's list.
							detailStateView.showContent();
							detailAdapter.clearItems();
							detailAdapter.addItems(detailCache.get(selectedCategoryId));
							detailAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
		detailListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
				// Re-clicking the selected detail skips the reload but still falls through to
				// reopen the rules pane.
				if (position != detailAdapter.getSelectedPosition()) {
					//更新选择项
					detailAdapter.setSelectedPosition(position);
					detailAdapter.notifyDataSetChanged();
					//去掉选中项
					clearRulesChecked(rulesCache.get(selectedDetailId));
					// Just above, the previous detail's cached rules were unchecked before its id
					// is replaced, so coming back to it from cache shows no old checks.
					selectedDetailId = details.get(position).getId();
					//加载三级分类
					if(rulesCache.get(selectedDetailId) == null){
						loadRules(selectedDetailId);
					}else{
						// A cached empty list shows the no-rules message and clears the rules
						// pane.
						if(rulesCache.get(selectedDetailId).size() == 0){
							//没有三级分类 展示空页面
							rulesStateView.showEmptyWithMsg(R.string.problem_rules_none);
							rulesAdapter.clearItems();
							rulesAdapter.notifyDataSetChanged();
						}else{
							//会缓存 便于后续点击的时候 直接拿缓存数据
							rules = rulesCache.get(selectedDetailId);
							// From cache, rules is reassigned to match what the adapter now shows.
							rulesStateView.showContent();
							rulesAdapter.clearItems();
							rulesAdapter.addItems(rulesCache.get(selectedDetailId));
							rulesAdapter.notifyDataSetChanged();
						}
					}
				}
							
				// Any detail click reopens a closed rules pane, re-enabling the horizontal swipe
				// that a category change turned off.
				if (swipeLayout.isClosed()) {
					//允许水平滑动
					swipeLayout.setSwipeAble(true);
					swipeLayout.openWithAnim();
				}				
			}
		});
	}

	@Override
	protected void initView() {
		setTitle(R.string.title_select_category);
		categoryAdapter = new ProblemCategoryAdapter(ProblemCategoryActivity.this);
		categoryListView.setAdapter(categoryAdapter);
		
		detailAdapter = new ProblemCategoryDetailAdapter(ProblemCategoryActivity.this);
		detailListView.setAdapter(detailAdapter);
		
		rulesAdapter = new ProblemCategoryDetailRulesAdapter(ProblemCategoryActivity.this);
		rulesListView.setAdapter(rulesAdapter);
		
		loadCategories();
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_right, menu);	
		menu.findItem(R.id.action_commit).setTitle(R.string.btn_ok_none_space);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_commit: {
			submitSelection();
			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void initData() {
	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {
	}

	private void submitSelection(){					
		// -1 means no detail was chosen in the current category; a position past the shown
		// details means none has been loaded for it.
		if (detailAdapter.getSelectedPosition() == -1 || detailAdapter.getSelectedPosition() >= detailAdapter.getCount()) {
			KeyboardUtils.showHint(ProblemCategoryActivity.this,"请选择分类小项");
			return;
		}		
		// Only rules marked checked in the adapter's current items are collected, with the
		// description used as the name. No checked rules gives an empty list, and the selection is
		// still submitted.
		List<RulesObj> lisRulesObjsTemp = new ArrayList<RulesObj>();
		List<ProblemCategoryDetailRulesListObj> tempList = rulesAdapter.getItems();
		if (!CollectionUtils.isEmpty(tempList)) {
			//获取选中的rules
			for(ProblemCategoryDetailRulesListObj obj: tempList){
				if(obj.getHasChecked()){
					RulesObj tempRulesObj = new RulesObj();
					tempRulesObj.setId(obj.getId());
					tempRulesObj.setName(obj.getDescription());
					lisRulesObjsTemp.add(tempRulesObj);
				}
			}
		}
		//选择的分类小项
		RulesObj rulesObj = detailAdapter.getSelectedRule();
		// Subscribers receive the chosen detail together with the checked rules, and the screen
		// then closes.
		RulesHolder rulesHolder = new RulesHolder(rulesObj, lisRulesObjsTemp);
		EventBus.getDefault().post(rulesHolder);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts page tracking, paired with the stop call in onPause.
		com.umeng.a.c_2.a(TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.c_2.b(TAG);
	}
	/**
	 * Resets hasChecked on the given items. Those are the cached objects themselves, so any list
	 * sharing them loses its checks too.
	 */
	private void clearRulesChecked(List<ProblemCategoryDetailRulesListObj> tempList) {
		if (!CollectionUtils.isEmpty(tempList)) {
			//清除选中状态
			for(ProblemCategoryDetailRulesListObj obj: tempList){
				obj.setHasChecked(false);
			}
		}
	}
	
	/**
	 * Shows the loading state and requests the first level. On success the list is stored and
	 * MSG_CATEGORY_LOADED lets handleMessage3 update the UI. An unsuccessful result or a failure
	 * shows the retry state.
	 */
	private void loadCategories() {
		n params = new n(ProblemCategoryActivity.this);
		if (getCurrentUser() != null) {
			params.put("token", getCurrentUser().getToken());
		}
		//显示正在加载
		categoryStateView.showLoading();
		m.b("getMainItemsByEnterpriseId.action", params, new a_2<ProblemCategoryResult>() {
			@Override
			public void onSuccess(ProblemCategoryResult result) {
				handleResult(result);
			}
			
			public void handleResult(ProblemCategoryResult result){
				super.onSuccess(result);
				LogUtils.debug(TAG, result.toString());
				if(result.isSucceed(ProblemCategoryActivity.this)){
					// Unwraps the response's inner list before storing it.
					categories = result.getData().getData();;
					mainHandler.sendEmptyMessage(MSG_CATEGORY_LOADED);
				}else{
					categoryStateView.showRetry();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				LogUtils.debug(TAG, "code --> " + errorCode + " msg --> " + msg);
				categoryStateView.showRetry();
			}
		});
	}
	
	private void loadDetails(String mainItemId) {
		n params = new n(ProblemCategoryActivity.this);
		if (getCurrentUser() != null) {
			params.put("token", getCurrentUser().getToken());
		}
		// The category id travels under this parameter name.
		params.put("parentViewShopId", mainItemId);
		//显示正在加载
		detailStateView.showLoading();
		m.b("getSubItemsByMainItemId.action", params, new a_2<ProblemCategoryDetailResult>() {
			@Override
			public void onSuccess(ProblemCategoryDetailResult result) {
				handleResult(result);
			}
			
			public void handleResult(ProblemCategoryDetailResult result){
				super.onSuccess(result);
				LogUtils.debug(TAG, result.toString());
				// The result is cached before the selection check, so a response for a category
				// the user has left is kept for later clicks but not shown.
				if(result.isSucceed(ProblemCategoryActivity.this)){
					//缓存cache
					detailCache.put(mainItemId,result.getData().getData());
					// Only the currently selected category's details are shown.
					if(mainItemId.equals(selectedCategoryId)){
						details = detailCache.get(mainItemId);
						mainHandler.sendEmptyMessage(MSG_DETAIL_LOADED);
					}
				}else{
					detailStateView.showRetry();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				LogUtils.debug(TAG, "code --> " + errorCode + " msg --> " + msg);
				detailStateView.showRetry();
			}
		});
	}
	
	private void loadRules(String subViewShop) {
		n params = new n(ProblemCategoryActivity.this);
		if (getCurrentUser() != null) {
			params.put("token", getCurrentUser().getToken());
		}
		// The detail id travels under this parameter name.
		params.put("dbViewShopId", subViewShop);
		//显示正在加载
		rulesStateView.showLoading();
		m.b("getDetailedRules.action", params, new a_2<ProblemCategoryDetailRulesResult>() {
			@Override
			public void onSuccess(ProblemCategoryDetailRulesResult result) {
				handleResult(result);
			}
			
			public void handleResult(ProblemCategoryDetailRulesResult result){
				super.onSuccess(result);
				LogUtils.debug(TAG, result.toString());
				if(result.isSucceed(ProblemCategoryActivity.this)){
					// Stored as the current rules and cached under the detail id, then
					// MSG_RULES_LOADED fills the rules pane.
					rules = result.getData().getData();
					rulesCache.put(subViewShop,rules);
					mainHandler.sendEmptyMessage(MSG_RULES_LOADED);
				}else{
					rulesStateView.showRetry();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				LogUtils.debug(TAG, "code --> " + errorCode + " msg --> " + msg);
				// Retry on this pane calls loadRules again with selectedDetailId.
				rulesStateView.showRetry();
			}
		});
	}



}
