/*
 * Shows the signed-in user's shops in a pull-to-refresh list, grouped by the first pinyin letter
 * of each name, with a tag filter, a city filter, a favored-only toggle and a favor button on each
 * row. Shops come first from the local database in loadLocalFavors and later from the pull-down
 * request in requestShopList; both paths store them in allShops and send message 4097, whose
 * handler calls showAllList or showFavorList. Those hand a list to loadShopsAsync, which sorts it
 * on an io thread and may rewrite the database table in sortAndCacheShops. Back on the main thread
 * it stores the result in favorCache or favorShops, points currentShops at that list and rebinds
 * the adapter. showingFavor picks which list is shown, savedToDb decides whether a sorted list is
 * written back, and EventBus events call setRefreshing or, on logout, reset the filters and clear
 * the list.
 */
package com.dallalix.teldatro.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.CharacterParser;
import com.dallalix.teldatro.color.FavorShopComparator;
import com.dallalix.teldatro.color.ShopDbHelper;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.holder.CityHolder;
import com.dallalix.teldatro.holder.DeviceChangedEvent;
import com.dallalix.teldatro.holder.LoginEvent;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.holder.OperationType;
import com.dallalix.teldatro.holder.ShopChangedEvent;
import com.dallalix.teldatro.model.City;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.model.FavorShop;
import com.dallalix.teldatro.model.ShopCategory;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.LoginActivity;
import com.dallalix.teldatro.ui.adapter.ShopListAdapter;
import com.dallalix.teldatro.ui.base.BaseFragment;
import com.dallalix.teldatro.widgets.CityInfoPopWindow;
import com.dallalix.teldatro.widgets.InfoPopWindow;
import com.dallalix.teldatro.widgets.ShopSearchPopWindow;
import com.dallalix.teldatro.widgets.StupidHeaderLayout;
import com.teldatro.framework.db.exception.DbException;
import com.teldatro.framework.db.query.DbSelector;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshListView;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 我的商铺 页面
 * 
 * @see BaseFragment
 */

public class ShopListFragment extends BaseFragment {
	
	/**
	 * Used only as the anchor view when the search pop-up is shown.
	 */
	@ViewInject(value=R.id.shop_header_none)
	private View noShopView;
	
	private static final String TAG = ShopListFragment.class.getSimpleName();
	
	/**
	 * Pull-to-refresh wrapper around the list; listView is its inner ListView, and the rest of the
	 * fragment calls setRefreshing on it after changing a filter or the login state.
	 */
	@ViewInject(value = R.id.fragment_shop_list_p2r_listview)
	private PullToRefreshListView shopListView;
	
	// 无数据显示
	@ViewInject(value=R.id.none_all_container)
	private LinearLayout noneAllContainer;
	@ViewInject(value=R.id.none_all_refresh_btn)
	private Button noneAllRefreshButton;
	
	// 未登录显示
	@ViewInject(value=R.id.none_login_container)
	private LinearLayout noneLoginContainer;
	@ViewInject(value=R.id.none_login_go_btn)
	private Button noneLoginGoButton;
	
	
	@ViewInject(value=R.id.shop_header_layout)
	private StupidHeaderLayout headerLayout;
	
	@ViewInject(value=R.id.fragment_shop_list_side_bar)
	private SideBar sideBar;
	@ViewInject(value=R.id.fragment_shop_list_letter_show)
	private TextView letterShowView;
	
	/**
	 * True while only favored shops are shown. It is set before the async sort starts, and
	 * loadShopsAsync reads it when the result arrives to decide whether favorShops or favorCache
	 * receives the list.
	 */
	private boolean showingFavor = false;
	
	private static final int MESSAGE_ID = 10001;
	
	@ViewInject(value=R.id.fragment_shop_list_search_btn)
	private AppCompatTextView searchButton;
	
	/**
	 * Kept across onCreateView calls so the layout is inflated only once.
	 */
	private View rootView;
	
	/** 商铺（不带过滤器）listview*/
	private ListView listView = null;
	/** 商铺适配器 */
	private ShopListAdapter adapter = null;
	/** 当前商铺列表数据*/
	private List<FavorShop> currentShops = new ArrayList<>();
	/** 商铺信息列表 */
	private List<FavorShop> allShops = new ArrayList<FavorShop>();
	/** 收藏商铺数据 */
	private List<FavorShop> favorShops = new ArrayList<FavorShop>();
	/** 全部商铺缓存数据*/
	private List<FavorShop> favorCache = new ArrayList<FavorShop>();
	
	/** 汉字 - 拼音转换器 */
	private CharacterParser characterParser = null;
	/** 汉字比较器*/
	private FavorShopComparator localStore = null;
	/** 行政区域 码 */
	private String zipCode = null;
	/** 标签过滤关键字 */
	private String tagFilter = null;
	
	/* ---------------- 弹出列表定义 ------------------ */
	private List<ShopCategory> categories = new ArrayList<ShopCategory>();
	/** 标签弹出列表*/
	private InfoPopWindow categoryPopWindow = null;
	/** 城市弹出列表*/
	private CityInfoPopWindow cityPopWindow = null;
	/** 有过滤条件搜索列表 */
	private ShopSearchPopWindow searchPopWindow = null;
	
	/**
	 * Gates the database rewrite in sortAndCacheShops: loadLocalFavors sets it to true so rows
	 * just read are not written back, and a successful fetch sets it to the tagged flag.
	 */
	private boolean savedToDb = false;
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Handles the messages this fragment sends to handler from worker threads and network
	 * callbacks, so list and view changes are made in one place.
	 */
	@Override
	protected void handleMessage4(Message msg) {
		switch (msg.what) {
			// Sent by requestShopList when the server returns a code other than 24577; obj carries
			// the server's message text.
			case 2:
				KeyboardUtils.showMessage(activity, msg.obj.toString());
				shopListView.onRefreshComplete();
				break;
			// Sent by cancelFavor while the favor list is shown; currentShops has already been
			// updated there, so only a rebind is needed.
			case 5:
				refreshAdapter();
				break;
			// Sent after cached rows are loaded and after a successful fetch. For example, with
			// showingFavor true and three shops of which one is favored, showFavorList sorts and
			// shows just that one.
			case 4097:// 成功后
				if(allShops!=null && (!allShops.isEmpty())) {
					setEmptyVisible(false);
					if(showingFavor) { // 显示收藏列表
						showFavorList();
					} else {// 显示所有列表
						showAllList();
					}
				} else {
					// No shops at all: shows the container with the refresh button in place of the
					// list.
					setEmptyVisible(true);
				}
				// 停止刷新
				shopListView.onRefreshComplete();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Gives each shop a sort letter, sorts the passed list in place and returns a new list holding
	 * the same shop objects in that order. Because the objects are shared, a flag changed on an
	 * item in the returned list is also seen through the source list.
	 */
	private List<FavorShop> sortShopList(List<FavorShop> sourceDateList) {
		List<FavorShop> list = new ArrayList<FavorShop>();
		try {
			if(sourceDateList!=null && !sourceDateList.isEmpty()) {
				for(FavorShop initData:sourceDateList) {
					String pinyin = characterParser.getPinyin(initData.getName());
					// A name whose pinyin is "shangpu" gets "S"; an empty pinyin gives "", which
					// fails the A–Z test and falls through to "#", as does a pinyin starting with
					// a digit.
					String sortString = TextUtils.isEmpty(pinyin) ? "" : pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
					if(sortString.matches("[A-Z]")) {
						initData.setSortLetter(sortString);
					} else {
						initData.setSortLetter("#");
					}
				}
				// 根据a-z进行排序源数据
				Collections.sort(sourceDateList);// 排序
				list.addAll(sourceDateList);
			}
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return list;
		
	}
	
	/**
	 * The list and the no-data container are never both visible: each branch shows one and hides
	 * the other.
	 */
	private void setEmptyVisible(boolean isShow) {
		if(isShow) {
			noneAllContainer.setVisibility(View.VISIBLE);
			shopListView.setVisibility(View.GONE);
		} else {
			noneAllContainer.setVisibility(View.GONE);
			shopListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns the same root view on every call; it is detached from any earlier parent first,
	 * because Android refuses to add a view that already has a parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if(rootView==null) {
			rootView = inflater.inflate(R.layout.fragment_shop_list, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent!=null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	/**
	 * Wires the click, side-bar and pull-down listeners; the list view and adapter themselves are
	 * set up in initListeners.
	 */
	@Override
	protected void initData() {
		noneLoginGoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(LoginActivity.class);
			}
		});
		
		// 1. side bar 滑动字母改变回调事件
		// 根据字母滑动筛选商铺数据
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String v) {
				// The adapter is created in initListeners, so touches on the side bar before that
				// are ignored.
				if (adapter != null) {
					String upperString = v.toUpperCase(Locale.getDefault());
					int position = adapter.getPositionForSection(upperString.charAt(0));

					// -1 means no row starts with that letter, so the scroll position is left
					// unchanged.
					if (position != -1) {
						listView.setSelection(position);
					}
				}
			}
		});
		
		// 2.商铺列表上下刷新回调
		shopListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 顶部下拉刷新回调
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 执行加载逻辑
				requestCategories();
				// 更新刷新时间
				shopListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
				// Reads tagFilter and zipCode as they are at this moment, so a filter changed just
				// before setRefreshing is applied to this request.
				requestShopList();
				
			}
			
			// The mode is set to PULL_FROM_START in initListeners, so only the pull-down callback
			// is used.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 无任何响应
			}
		});
		
		// 3.刷新数据按钮
		noneAllRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties the adapter and shows the list before the delayed refresh, so stale rows
				// are not visible while the new data loads.
				if(adapter!=null){
					adapter.clearItems();
					adapter.notifyDataSetChanged();
				}
				setEmptyVisible(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						shopListView.setRefreshing();
					}
				}, 300);
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pop-up opens only after a full-list load has filled favorCache; it is given
				// allShops and anchored at noShopView.
				if(favorCache!=null && (favorCache.size()>0)){
					searchPopWindow.setList(allShops);
					searchPopWindow.show(noShopView);
				}
			}
		});
		
	}
	
	/**
	 * When hiding the not-logged-in view, noneAllContainer is left as it is, so setEmptyVisible
	 * stays in control of it.
	 */
	private void setNoneLoginVisible(boolean isShow) {
		if(isShow) {
			headerLayout.setVisibility(View.GONE);
			noneLoginContainer.setVisibility(View.VISIBLE);
			noneAllContainer.setVisibility(View.GONE);
		} else {
			headerLayout.setVisibility(View.VISIBLE);
			noneLoginContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void initListeners() {
		// Starts with the "all" text, which requestShopList treats as no tag filter.
		tagFilter = getString(R.string.all);
		// 登录状态显示布局
		if(getUser2()!=null) {
			setNoneLoginVisible(false);
		} else {
			setNoneLoginVisible(true);
		}
		headerLayout.initLeftDtRightDtStyle(
				R.drawable.arrow_down, R.drawable.arrow_down, getString(R.string.national), getString(R.string.all));
		
		headerLayout.setOnHeaderClickListener(new StupidHeaderLayout.onHeaderClickListener() {
			
			@Override
			public void onLeftDtClick() { // 城市过滤器
				// cityPopWindow exists only if a user was logged in when initPopWindows ran;
				// otherwise a click on the city control does nothing.
				if(cityPopWindow!=null) {
					if(cityPopWindow.isShowing()) {
						cityPopWindow.dismiss();
					} else {
						headerLayout.setLeftDtDrawable(R.drawable.arrow_down_pressed);
						cityPopWindow.refreshShow(headerLayout, getUser2().getToken());
					}
				}
			}
			
			@Override
			public void onRightDtClick() { // 标签过滤器
				// categoryPopWindow is always created in initPopWindows, so no null check is made
				// here.
				if(categoryPopWindow.isShowing()) {
					categoryPopWindow.dismiss();
				} else {
					headerLayout.setRightDtDrawable(R.drawable.arrow_down_pressed);
					categoryPopWindow.show(headerLayout);
				}
			}
			
			@Override
			public void onDoubleClick() {
			}
			
			@Override
			public void onFavorClick(boolean isFavorChecked) {
				
				// favorCache is filled only by a full-list load, so the toggle does nothing until
				// shops have been shown at least once.
				if (favorCache==null || favorCache.size() <= 0) {
					return; // 无需切换收藏和全部状态
				}
				// The list is rebuilt only when the requested view differs from the one shown.
				if (isFavorChecked) { // 显示收藏店铺列表
					if (!showingFavor) {
						showFavorList();
					} // 否则不用刷新
				} else { // 显示所有店铺列表
					if (showingFavor) {
						showAllList();
					} // 否则不用刷新
				}
			}
			
			@Override
			public void onSearchClick() { // 点击搜索回调
				
			}

		});
		
		shopListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		shopListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
		shopListView.setPullToRefreshOverScrollEnabled(false);
		// The inner ListView is what the side bar scrolls and the adapter is attached to.
		listView = shopListView.getRefreshableView();
		listView.setSelector(android.R.color.transparent);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setFadingEdgeLength(0);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// Row positions match currentShops because refreshAdapter adds currentShops to the adapter
		// in order, which is why onFavor indexes it with clickPos.
		adapter = new ShopListAdapter(getActivity(), true, new ShopListAdapter.ActionListener() {

			@Override
			public void onVideo(FavorShop favorShop, int clickPos) {
				openDeviceList(favorShop, clickPos);
			}

			@Override
			public void onFavor(int id, ImageButton mIb,int clickPos) {
				if ((currentShops == null) || (currentShops.size() == 0)) {
					return;
				}
				if (currentShops.get(clickPos).isFavored()) {
					cancelFavor(id, mIb);
				} else {
					addFavor(id, mIb,clickPos);
				}
			}
		});
		listView.setAdapter(adapter);
		
		// While a letter is touched, it is displayed in letterShowView.
		sideBar.setTextView(letterShowView);

		// Pop-ups are built before loadLocalFavors starts, and the adapter is already attached,
		// because the cached rows end in refreshAdapter.
		initPopWindows();
		loadLocalFavors();
	}
	
	/**
	 * Called each time the fragment becomes visible, so a new search pop-up replaces the previous
	 * one. On dismiss, the adapter is rebuilt from currentShops.
	 */
	private void initSearchPopWindow() {
		searchPopWindow = new ShopSearchPopWindow(getActivity());
		searchPopWindow.setListener(new ShopSearchPopWindow.IShopSearchListener() {
			
			@Override
			public void onDismiss() {
				if(adapter!=null) {
					adapter.clearItems();
					if (!CollectionUtils.isEmpty(currentShops)) {
						adapter.addItems(currentShops);
					}
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onVideo(FavorShop favorShop, int clickPos) {
				openDeviceList(favorShop, clickPos);
			}
			
			@Override
			public void onFavor(int id, ImageButton mIb, int clickPos) {
				
				if (!CollectionUtils.isEmpty(allShops)) {
					// clickPos is a row of the search results: the touched shop is found by its id.
					for (FavorShop shop : allShops) {
						if (shop.getId() == id) {
							if (shop.isFavored()) {
								cancelFavor(id, mIb);
							} else {
								addFavor(id, mIb, clickPos);
							}
							break;
						}
					}
				}
			}
		});
	}
	
	/**
	 * Copies the shop's devices with their display name set to their own name and stores them on
	 * the app object. It then builds the extras for playback; the shop id is sent twice, as an int
	 * and as a string.
	 */
	private void openDeviceList(FavorShop favorShop, int clickPos) {
		List<Device> listDvcs = new ArrayList<Device>();
		int size = favorShop.getDevices().size();
		if (size != 0) {
			for ( int i = 0; i < size; i++) {
				Device dvc = favorShop.getDevices().get(i);
				String dvcName = dvc.getName();
				dvc.setRealShowName(dvcName);
				listDvcs.add(dvc);
			}
		}
		getBaseApp().setDevices(listDvcs);
		Bundle extras = new Bundle();
		extras.putInt("INTENT_TAG_POS", clickPos);
		extras.putString("INTENT_SHOP_NAME", favorShop.getName());
		extras.putInt("INTENT_SHOP_ID", favorShop.getId());
		extras.putString("INTENT_ROOT_ID_TAG", "" + favorShop.getId());
		// clickPos is also used as an index into the shop's device list, so the shop must have a
		// device at that index.
		extras.putString("INTENT_DEVICE_ID", favorShop.getDevices().get(clickPos).getId());
		extras.putString("INTENT_TAG_FROM", "INTENT_FROM_MINE");
		playVideoWithNetworkCheck(extras);
	}
	
	/**
	 * Puts an "all" category at index 0 ahead of any server tags, and sets up the tag and city
	 * pop-ups.
	 */
	private void initPopWindows() {
		categories.add(0, new ShopCategory(100, 10000, getString(R.string.all)));
		categoryPopWindow = new InfoPopWindow(getActivity(), categories);
		categoryPopWindow.setListener(new InfoPopWindow.IPopWindowActionListener() {
			
			@Override
			public void onGetInfoItem(int position) {
				// A new tagFilter changes the tag parameter of the next request; a tagged fetch
				// also keeps its result out of the database through savedToDb.
				tagFilter = categories.get(position).getTagName();
				headerLayout.setRightDtText(tagFilter);
				setEmptyVisible(false);
				shopListView.setRefreshing();// 开始刷新，同时进行过滤
			}
			
			@Override
			public void onDismiss() {
				headerLayout.setRightDtDrawable(R.drawable.arrow_down);
			}
		});
		
		// The city pop-up's item callback does nothing here; a city choice is handled by the
		// CityHolder subscriber.
		User user = getUser2();
		if(user!=null) {
			cityPopWindow = new CityInfoPopWindow(getActivity(), user.getToken(), new CityInfoPopWindow.IPopWindowActionListener() {
				
				@Override
				public void onGetInfoItem(int position) {
				}
				
				@Override
				public void onDismiss() {
					headerLayout.setLeftDtDrawable(R.drawable.arrow_down);
				}
			});
		}
	}
	
	/**
	 * 请求商铺列表
	 */
	private void requestShopList() {
		// Builds the parameters from the current filters and login state, then passes them with a
		// callback to m.b under the action name. A successful reply is parsed on a new thread, and
		// the result goes back through handler.
		n shopParams = new n();
		
		// tagged is true only for a non-empty tag other than the "all" text; it is final so the
		// callback can use it when the reply arrives.
		final boolean tagged = null != tagFilter
				&& (!TextUtils.isEmpty(tagFilter))
				&& (!tagFilter.equals(getString(R.string.all)));
		if (tagged) {
			shopParams.a("tag", tagFilter);
		}
		// 控制城市列表筛选的根据
		if (null != zipCode
				&& (!TextUtils.isEmpty(zipCode))) {
			shopParams.a("zipCode", zipCode);
		}
		if(getUser2()!=null) {
			shopParams.a("token", getUser2().getToken());
		}
		
		// When rows are already shown, the refresh indicator is stopped after 3000 ms whether or
		// not a reply has come; with an empty list it stays until the reply is handled.
		if(currentShops.size()!=0) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					shopListView.onRefreshComplete();				
				}
			}, 3000L);
		}
		LogUtils.debug(TAG, "kaishi zhixing huoqu");
		m.b("getUserShopList.action", shopParams, new c_2() {
			@Override
			protected void onSuccess(Object responseBody) {
				handleSuccess((String) responseBody);
			}
			
			protected void handleSuccess(final String result) {
				super.onSuccess(result);
				// Parsing runs on a separate thread, and allShops is replaced there; view updates
				// wait for message 4097 on handler.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						LogUtils.debug(TAG, "kaishi zhixing huoqudao");
						ApiResponse<FavorShop> response = ResponseParser.getInstance().parseFavorShopList(result);
						
						// Any code other than 24577 is reported through message 2 using the
						// server's message text.
						if (24577 == response.getCode()) {
							allShops = response.getData().getList();
							LogUtils.debug(TAG, "kaishi zhixing jiexiwancheng");
							// Clearing the flag lets the next sort write this fresh server list to
							// the database, unless a tag filtered it. Data loaded from the database
							// sets it to true instead, so it is not written back.
							savedToDb = tagged;
							handler.sendEmptyMessage(4097);
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = response.getData().getMessage();
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
			
			// A failed request shows the message and stops the refresh indicator, leaving the
			// current list as it is.
			@Override
			public void onFailure(int failureCode, String msg) {
				super.onFailure(failureCode, msg);
				LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
				ToastHelper.showToast(getActivity(), msg);
				shopListView.onRefreshComplete();// 停止刷新
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}
	
	/**
	 * 请求企业设置的标签
	 */
	private void requestCategories() {
		// Sends the token only when logged in. If the call fails, it is only logged and the
		// previous categories stay.
		n tagsParams = new n();
		if(getUser2()!=null) {
			tagsParams.a("token", getUser2().getToken());
		}
		tagsParams.a("enterpriseId", String.valueOf("83"));
		m.b("getEnterpriseTags.action", tagsParams, new c_2() {
			@Override
			public void onSuccess(Object responseBody) {
				handleSuccess((String) responseBody);
			}
			
			public void handleSuccess(final String result) {
				LogUtils.debug(TAG, result);
				ApiResponse<ShopCategory> response = ResponseParser.getInstance().parseShopCategoryList(result);
				if (24577 == response.getCode()) {
					// Clearing and re-adding "all" at index 0 keeps position 0 meaning no tag
					// filter after each reload.
					categories.clear();
					categories.add(0, new ShopCategory(100, 10000, getString(R.string.all)));
					categories.addAll(response.getData().getList());
					categoryPopWindow.refresh(categories);
				}
			}
			
			@Override
			public void onFailure(int failureCode, String msg) {
				LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
			}
			
			@Override
			public void onStart() {
				
			}
		});
	}
	
	/**
	 * Requires a logged-in user, since the token is read without a null check. On success it
	 * updates the row icon, favorShops, favorCache and the database row.
	 */
	private void cancelFavor(final int id, final ImageButton mIb) {
		n unFavorParams = new n();
		unFavorParams.a("id", id);// 商铺id
		unFavorParams.a("token", getUser2().getToken());
		m.b("deleteFavorShop.action", unFavorParams, new c_2() {
			@Override
			public void onSuccess(Object responseBody) {
				handleSuccess((String) responseBody);
			}
			
			public void handleSuccess(final String result) {
				LogUtils.debug(TAG, result);
				ApiResponse<BaseOperateEntity> response = ResponseParser.getInstance().parseBaseOperateEntity(result);
				if (24577 == response.getCode()) { // 取消收藏成功
					LogUtils.debug(TAG, "un favor success.");
					mIb.setImageResource(R.drawable.videopark_collection);
					if(favorShops!=null) {
						for(int i=0; i< favorShops.size(); i++) {
							if(favorShops.get(i).getId() == id) {
								favorShops.remove(i);
								break;
							}
						}
						// While the favor list is shown, currentShops is the same object as
						// favorShops, so the removal above has already changed it; message 5
						// rebinds the adapter.
						if(showingFavor) { // 当前显示列表
							currentShops = favorShops;
							handler.sendEmptyMessage(5);
						}
						// Items in favorCache are the same objects held in allShops, so clearing
						// the flag here also keeps the shop out of the next showFavorList.
						for(int i=0; i< favorCache.size(); i++) {
							if(favorCache.get(i).getId() == id) {
								favorCache.get(i).setFavored(false);
								break;
							}
						}
					}
					// The database row is updated on its own thread; if no row has this id,
					// nothing is written.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								FavorShop data = database.findFirst(DbSelector.from(FavorShop.class).where("id", "=", id));
								if (data != null) {
									data.setFavored(false);
									database.update(data);
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
							
						}
					}).start();
				} else if (24578 == response.getCode()) {
					// An INVALID_TOKEN reply logs the user out and posts LogoutEvent, which this
					// fragment also receives and uses to reset its list, then opens the login
					// screen.
					if (response.getData().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
						getBaseApp().logout();
						EventBus.getDefault().post(new LogoutEvent());
						openActivity(LoginActivity.class);
					} else {
						LogUtils.debug(TAG, "un favor failure.");
					}
				}
			}
			
			@Override
			public void onFailure(int failureCode, String msg) {
				LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
				ToastHelper.showToast(getActivity(), msg);
			}
			
			@Override
			public void onStart() {
				
			}
		});
	}
	
	/**
	 * Like cancelFavor, this needs a logged-in user. On success the icon and cached flags are
	 * updated, but the adapter is not rebuilt here.
	 */
	private void addFavor(final int id, final ImageButton mIb,final int index) {
		n favorParams = new n();
		favorParams.a("id", id);// 商铺id
		favorParams.a("token", getUser2().getToken());
		m.b("addFavorShop.action", favorParams, new c_2() {
			@Override
			public void onSuccess(Object responseBody) {
				handleSuccess((String) responseBody);
			}
			
			public void handleSuccess(final String result) {
				LogUtils.debug(TAG, result);
				ApiResponse<BaseOperateEntity> response = ResponseParser.getInstance().parseBaseOperateEntity(result);
				if (24577 == response.getCode()) { // 添加收藏成功
					LogUtils.debug(TAG, "add favor success.");
					mIb.setImageResource(R.drawable.videopark_collection_pressed);
					
					// The shop is added to favorShops only if favorCache holds its id; it is
					// appended at the end and is sorted again on the next showFavorList.
					for(int i=0;i<favorCache.size();i++) {
						if(favorCache.get(i).getId()==id) {
							favorCache.get(i).setFavored(true);
							favorShops.add(favorCache.get(i));
							break;
						}
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							
							try {
								FavorShop data = database.findFirst(DbSelector.from(FavorShop.class).where("id", "=", id));
								if (data != null) {
									data.setFavored(true);
									database.update(data);
								}
							} catch (DbException e) {
								e.printStackTrace();
								Log.d(TAG, "kaishi dianji shoucang genxinyichang");
							}
						}
					}).start();
					
				} else if (24578 == response.getCode()) {
					if ( response.getData().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
						getBaseApp().logout();
						EventBus.getDefault().post(new LogoutEvent());
						openActivity(LoginActivity.class);
					} else {
						LogUtils.debug(TAG, "add favor failure.");
					}
				}
			}
			
			@Override
			public void onFailure(int failureCode, String msg) {
				LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
				ToastHelper.showToast(getActivity(), msg);
			}
			
			@Override
			public void onStart() {
				
			}
		});
	}
	
	/**
	 * The pinyin parser must exist before any sort runs. Registering with EventBus here is paired
	 * with unregistering in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		characterParser = CharacterParser.getInstance();
		localStore = new FavorShopComparator();
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onVisible() {
		
		// Runs only while visibleToUser is true and then clears it, so a later call does nothing
		// until the flag is set again. The refresh starts 100 ms later and only for a logged-in
		// user.
		if (visibleToUser) {
			initSearchPopWindow();
			if(getUser2()!=null) {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						shopListView.setRefreshing();
					}
				}, 100);
			}
			visibleToUser = false;
		}
		
	}
	
	@Override
	protected void onInvisible() {
	}
	
	@Override
	public void onNetworkChanged(NetworkState.NetType networkType) {// 网络变化的回调
		// 加载本地数据的过程无需判网络
	}
	
	@Override
	public void loadData() {
		// 这里的网络数据请求都统一执行在显示界面之后
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LoginEvent empty) {
		if (empty != null) {
			setNoneLoginVisible(false);
			shopListView.setRefreshing();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(OperationType operationType) {
		if(operationType!=null) {
			setNoneLoginVisible(false);
			shopListView.setRefreshing();
		}
	}
	
	/**
	 * 接受城市切换的EventBus响应
	 * @param cityHolder
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CityHolder cityHolder) {
		if(cityHolder!=null) {
			City city = cityHolder.getCity();
			headerLayout.setLeftDtText(city.getText());
			if(city.getId()!=-1) {
				zipCode = String.valueOf(city.getId());
			} else {
				zipCode = null;
			}
			shopListView.setRefreshing();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ShopChangedEvent z) {
		if (null != z) {
			setNoneLoginVisible(false);
			shopListView.setRefreshing();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DeviceChangedEvent z) {
		if (null != z) {
			setNoneLoginVisible(false);
			shopListView.setRefreshing();
		}
	}
	
	/**
	 * Resets filters, header texts and the favor toggle to their defaults, and shows the
	 * not-logged-in view. The categories list, including the "all" entry, stays empty until
	 * requestCategories fills it again.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LogoutEvent empty) {
		if (empty != null) {
			// currentShops is the same object as favorCache or favorShops, whichever was shown
			// last, so that list is emptied too.
			currentShops.clear();
			if (!CollectionUtils.isEmpty(allShops))
				allShops.clear();
			categories.clear();
			tagFilter = getString(R.string.all);
			headerLayout.setRightDtText(tagFilter);
			headerLayout.setLeftDtText(getString(R.string.national));
			showingFavor = false;
			headerLayout.setSegmentGroupFavor(false);
			adapter.clearItems();
			adapter.notifyDataSetChanged();
			setNoneLoginVisible(true);
		}
	}
	
	/**
	 * Picks the favored shops from allShops in their current order; the sort happens in
	 * loadShopsAsync. Because it passes a new list rather than allShops, this path never writes to
	 * the database.
	 */
	private void showFavorList() {
		showingFavor = true;
		List<FavorShop> tempListData = new ArrayList<>();
		for(int i=0;i<allShops.size();i++) {
			if(allShops.get(i).isFavored()) {
				tempListData.add(allShops.get(i));
			}
		}
		loadShopsAsync(tempListData);
	}
	
	/**
	 * Passes allShops itself, which is the identity sortAndCacheShops checks before writing, and
	 * which sortShopList reorders in place.
	 */
	private void showAllList() {
		showingFavor = false;
		loadShopsAsync(allShops);
	}
	
	/**
	 * The adapter is always cleared first, so an empty or null currentShops leaves an empty list
	 * on screen.
	 */
	private void refreshAdapter() {
		if (CollectionUtils.isEmpty(currentShops)) {
			adapter.clearItems();
			adapter.notifyDataSetChanged();
		} else {
			adapter.clearItems();
			adapter.addItems(currentShops);
			adapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Reads every stored shop on an io thread, replaces allShops there, and delivers it on the
	 * main thread. An empty table or a DbException posts nothing, so the list stays empty until a
	 * fetch arrives.
	 */
	private void loadLocalFavors() {
		Observable.create(new Observable.OnSubscribe<List<FavorShop>>() {
			@Override
			public void call(Subscriber<? super List<FavorShop>> subscriber) {
				try {
					List<FavorShop> shopDta = database.findAll(DbSelector.from(FavorShop.class));
					allShops = ShopDbHelper.fromDbList(shopDta);
					subscriber.onNext(allShops);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<List<FavorShop>>() {
				@Override
				public void call(List<FavorShop> list) {
					if(list!=null && list.size()>0) {
						savedToDb = true;
						handler.sendEmptyMessage(4097);
					}
				}
			});
		
	}
	
	/**
	 * Sorting runs on an io thread and the result is applied on the main thread. The target field
	 * follows showingFavor as it is at delivery time, not when the call was made.
	 */
	private void loadShopsAsync(final List<FavorShop> shopList) {
		Observable.create(new Observable.OnSubscribe<List<FavorShop>>() {
			@Override
			public void call(Subscriber<? super List<FavorShop>> subscriber) {
				List<FavorShop> list = sortAndCacheShops(shopList);
				subscriber.onNext(list);
			}
		}).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<List<FavorShop>>() {
				@Override
				public void call(List<FavorShop> list) {
					if(list!=null) {
						if(showingFavor) { // 收藏列表
							favorShops = list;
							currentShops = favorShops;
						} else {// 全部列表
							favorCache = list;
							currentShops = favorCache;
						}
						refreshAdapter();
						shopListView.onRefreshComplete();
					}
				}
			});
	}
	
	/**
	 * Runs on the io thread started by loadShopsAsync, so any database rewrite also happens off
	 * the main thread.
	 */
	private List<FavorShop> sortAndCacheShops(List<FavorShop> shopList) {
		List<FavorShop> list = sortShopList(shopList);
		List<FavorShop> dataList = ShopDbHelper.toDbList(list);
		// The table is wiped and rewritten only when savedToDb is false, the full list is sorted and
		// no city filter is set, so a filtered result never replaces the full cached list. savedToDb is set to true
		// even when the write throws, so a failed write is not retried until the next successful
		// fetch resets the flag.
		if (!savedToDb && (dataList!=null) && (zipCode==null) && (shopList == allShops)) {
			try {
				database.deleteAll(FavorShop.class);
				database.saveAll(dataList);
			} catch ( Exception e) {
				e.printStackTrace();
			}
			savedToDb = true;
		}
		return list;
	}

}
