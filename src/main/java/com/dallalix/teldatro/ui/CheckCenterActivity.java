/*
 * Hosts two tabbed list pages and, for users with the CHECK_MANAGE privilege, a title dropdown
 * that switches both pages between two scopes. onCreate reads the privilege and the starting tab
 * from the intent. initData builds the tab titles and the CheckCenterListFragment pages, wires the
 * indicator, the pager and the page-change listener, selects the start tab and then builds the
 * popup. Picking a popup entry updates the title and passes the entry's id to both pages through
 * setCheckMyself. Each page change notifies the newly shown fragment through CheckItemListener.
 */
package com.dallalix.teldatro.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.Category;
import com.dallalix.teldatro.ui.listener.CheckItemListener;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.ui.fragment.CheckCenterListFragment;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.xpager.XViewPager;
import com.teldatro.framework.xpager.indicator.FixedIndicatorView;
import com.teldatro.framework.xpager.indicator.IndicatorHelper;
import com.teldatro.framework.xpager.indicator.slidebar.SlideBar;
import com.teldatro.framework.xpager.indicator.transition.ColorTransition;

import java.util.ArrayList;
import java.util.List;

/**
 * 点验中心界面
 */
public class CheckCenterActivity extends ToolbarActivity {
	
	/**
	 * Tab labels; their count also sets the number of pages, the off-screen page limit and the
	 * adapter's tab count.
	 */
	private String[] tabTitles;
	
	private IndicatorHelper indicatorHelper;
	
    @ViewInject(R.id.check_center_pager)
    private XViewPager viewPager;
    
    @ViewInject(R.id.check_center_indicator)
    private FixedIndicatorView indicatorView;
	
	/**
	 * Intent extra naming the tab to open first.
	 */
	public final static String POSITION_TAG_KEY = "INTENT_POSITION_TAG";
	
	/**
	 * Set from the CHECK_MANAGE privilege; it controls the title sort icon, whether the popup has
	 * a second entry and whether tapping the title opens the popup.
	 */
	private boolean hasManagePermission = false;
	
	//***************************************Popup Window********************************************
	
	private View popupView = null;
	private PopupWindow popupWindow= null;
	private ListView popupList = null;
	private PopupAdapter popupAdapter = null;
	/**
	 * Popup entries: entry 0 always, and entry 1 only with manage permission; each entry's id
	 * equals its position in this list.
	 */
	private List<Category> categories = new ArrayList<Category>();
	/**
	 * Id of the last picked popup entry; it stays 0 until the user picks one.
	 */
	private int selectedId = 0;

	private class PopupAdapter extends BaseAdapter{
		
		/**
		 * The row at this position is drawn in the highlight color, and every other row is drawn
		 * in black.
		 */
		private int selectedPosition;
		private LayoutInflater inflater = LayoutInflater.from(CheckCenterActivity.this);
		
		public PopupAdapter(){
			
		}
		
		public void setSelectedPosition(int position){
			selectedPosition = position;
		}

		@Override
		public int getCount() {
			return (categories != null? categories.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder viewHolder;
			if( null == convertView){
				viewHolder = new ItemHolder();
				convertView = inflater.inflate(R.layout.list_item_shop_popupwindow2, null);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.list_item_shop_popupwindow_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ItemHolder) convertView.getTag();
			}
			
			if(!TextUtils.isEmpty(categories.get(position).getName())){
				viewHolder.nameView.setText(categories.get(position).getName());
			}
			if(position == selectedPosition){
				viewHolder.nameView.setTextColor(getResources().getColor(R.color.main_text_yellow_color));
			}else{
				viewHolder.nameView.setTextColor(Color.parseColor("#FF000000"));
			}
			
			return convertView;
		}
		
		class ItemHolder{
			TextView nameView;
		}

	}
	
	//***********************************************************************************************
	
	private List<CheckCenterListFragment> pages = new ArrayList<CheckCenterListFragment>();
	
	private int startPosition = 0;

	@Override
	public boolean showBackButton() {
		return true;
	}
	
	@Override
    public boolean showTitle() {
        return true;
    }

	@Override
	public boolean hasTitleSortIcon() {
		return hasManagePermission;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_check_center;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hasManagePermission = hasPrivilege("CHECK_MANAGE");
		// A missing extra opens tab 0.
		startPosition = getIntent().getIntExtra(POSITION_TAG_KEY, 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void handleMessage3(Message msg) {
	}

	@Override
	protected void initView() {
		toolbarTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup opens only with manage permission and a non-zero check type on the
				// current user; otherwise tapping the title does nothing. Tapping again while the
				// popup is showing dismisses it.
				if (hasManagePermission && getCurrentUser().getCheckType() != 0) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					} else {
						// The arrow icon turns up while the popup is open, and the dismiss
						// listener turns it back down.
						toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.issue_sort_up, 0);
						popupWindow.showAsDropDown(toolbar, 0, 0);
						popupWindow.update();
					}
				}
			}
		});
	}

	@Override
	protected void initData() {
		setTitle(R.string.title_minecheck);
		
		tabTitles = new String[2];
		tabTitles[0] = getString(R.string.no_inspection);
		tabTitles[1] = getString(R.string.complete_already);
		for (int i = 0; i < tabTitles.length; i++) {
			// Each page is created with its tab index, 0 or 1.
			pages.add(CheckCenterListFragment.newInstance(this, i));
		}
		
		int selectColorId = R.color.check_center_selected_color;
		
		int unSelectColorId = R.color.check_center_unselected_color;
        indicatorView.setOnTransitionListener(
        		new ColorTransition()
                .build(this, selectColorId, unSelectColorId));  
		
		// The slide bar under the current tab uses the same selected color as the text transition.
		indicatorView.setSlideBar(new SlideBar(this, getResources().getColor(R.color.check_center_selected_color), 5));
		
		// The limit equals the page count, so with two tabs the pager keeps both pages alive.
		viewPager.setOffscreenPageLimit(tabTitles.length);
		
		indicatorHelper = new IndicatorHelper(indicatorView, viewPager);  
		indicatorHelper.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		indicatorHelper.setOnPageChangeListener(pageChangeListener);
		
		indicatorView.setCurrentItem(startPosition);
		indicatorHelper.setCurrentItem(startPosition, false);
		
		// The listener is called directly so the start page is notified even though no page change
		// happened. For startPosition 0, preItem is -1, which does no harm because the listener
		// only uses currentItem.
		pageChangeListener.onPageChanged(startPosition - 1, startPosition);
		
		initPopup();
	}

	@Override
	public void initEvents() {
	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {
	}
	
	private IndicatorHelper.PageChangeListener pageChangeListener = new IndicatorHelper.PageChangeListener() {
		@Override
		public void onPageChanged(int preItem, int currentItem) {
			// Looks up the fragment for currentItem through the adapter's fragment adapter and
			// casts it to CheckItemListener, so every page has to implement that interface.
			CheckItemListener listener = (CheckItemListener) indicatorHelper.getAdapter()
					.getFragmentAdapter().findFragment(indicatorHelper.getViewPagerId(), currentItem);
			listener.onItemSelected(currentItem);
		}
	};
	
	private void initPopup() {
		if (hasManagePermission) {
			// Entry ids match their positions, 0 and 1, so selectedId equals the picked position.
			categories.add(0, new Category(0, getString(R.string.title_minecheck)));
			categories.add(1, new Category(1, getString(R.string.title_allcheck)));
		} else {
			categories.add(0, new Category(0, getString(R.string.title_minecheck)));
		}
		
		popupView = LayoutInflater.from(this).inflate(R.layout.pop_window_shop, null);
		popupList = (ListView) popupView.findViewById(R.id.shop_enterprise_category_list_view);
		popupAdapter = new PopupAdapter();
		// Position 0 starts highlighted, matching the initial title.
		popupAdapter.setSelectedPosition(0);
		popupList.setAdapter(popupAdapter);
		popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupAdapter.setSelectedPosition(position);
				popupAdapter.notifyDataSetChanged();
				popupWindow.dismiss();
				// The picked id goes to both pages, and the title takes the entry's name.
				selectedId = categories.get(position).getId();
				setTitle(categories.get(position).getName());
				
				pages.get(0).setCheckMyself(selectedId);
				pages.get(1).setCheckMyself(selectedId);
			}
		});
		
		// The popup spans the full screen width, and its height comes from
		// KeyboardUtils.getListViewHeight over the list's rows.
		popupWindow= new PopupWindow(popupView, getResources().getDisplayMetrics().widthPixels, KeyboardUtils.getListViewHeight(popupList));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// Because it is outside-touchable, focusable and has a background, a tap elsewhere or the
		// back key dismisses it, which also resets the arrow.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.issue_sort_down, 0);
			}
		});
	}

	private class TabPagerAdapter extends IndicatorHelper.PagerAdapter{
		
		private LayoutInflater inflater = LayoutInflater.from(CheckCenterActivity.this);
		
		public TabPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getTabCount() {
			// One tab per title, so the tab count and the page count both come from tabTitles.
			return tabTitles.length;
		}
		
		@Override
		public View getTabView(int position, View convertView, ViewGroup container) {
		    if(convertView == null) {  
                // The tab layout's root has to be a TextView, because the cast below depends on
                // it.
                convertView = inflater.inflate(R.layout.indicator_text, container, false);
            }  
            
            TextView textView = (TextView) convertView;  
            textView.setText(tabTitles[position]);
            	
            return convertView;
		}

		@Override
		public Fragment getFragment(int position) {
			// Returns the same fragment instances held in pages, which the popup handler also
			// updates.
			return pages.get(position);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
