/*
 * Shows a two-page favorites screen: a pager holds a video page and a user page, and a two-button
 * segment group in the header is kept in step with it. Checking a segment jumps the pager to that
 * page. Selecting a page, for example by swiping since paging is enabled, checks the matching
 * segment. Both switch statements must therefore use the same index-to-button mapping. initData
 * installs the page listener, and initListeners sets up the header, pager and adapter and then
 * checks the video segment. Each time onVisible runs it posts onResumeEvent on the default
 * EventBus.
 */
package com.dallalix.teldatro.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.ui.adapter.FavorPagerAdapter;
import com.dallalix.teldatro.ui.base.BaseFragment;
import com.dallalix.teldatro.ui.favoruser.FavorUserFragment;
import com.dallalix.teldatro.ui.favoruser.FavorVideoFragment;
import com.dallalix.teldatro.widgets.HeaderLayout;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.NoneScrollPager;

import java.util.ArrayList;
import java.util.List;

public class FavorFragment extends BaseFragment {
	public static final String tag = FavorFragment.class.getSimpleName();
	/**
	 * This list is built for each FavorFragment instance, so every instance gets its own pages.
	 * Its order sets the page positions used in both switch statements
	 * below.
	 */
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

	{
		fragments.add(new FavorVideoFragment());
		fragments.add(new FavorUserFragment());
	}

	@ViewInject(R.id.common_header_layout)
	private HeaderLayout headerLayout;

	@ViewInject(R.id.favor_container)
	private NoneScrollPager viewPager;

	/**
	 * Posted by onVisible as a plain String event on the default EventBus, so any receiver gets
	 * exactly this text.
	 */
	public static final String onResumeEvent = "FragmentFavorOnResume";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_favor, container, false);
	}

	@Override
	protected void initData() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position 0 is FavorVideoFragment and position 1 is FavorUserFragment, following
				// the list order; any other position leaves the segment as it was.
				switch (position) {
				case 0:
					headerLayout.getSegmentGroup().check(R.id.header_layout_segment_video);
					break;
				case 1:
					headerLayout.getSegmentGroup().check(R.id.header_layout_segment_user);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void initListeners() {
		initHeader();
		viewPager.setPagingEnabled(true);
		// With two pages the limit is 1, so the page beside the current one stays created; a limit
		// of size minus one keeps every page alive.
		viewPager.setOffscreenPageLimit(fragments.size() - 1);
		viewPager.setAdapter(new FavorPagerAdapter(getChildFragmentManager(), fragments));
		// initHeader has already installed the checked-change listener, so checking the video
		// button here runs that listener and sends the pager to page 0.
		headerLayout.getSegmentGroup().check(R.id.header_layout_segment_video);
	}

	private void initHeader() {
		headerLayout.resotreDefaultViews();
		headerLayout.initBackSegmentStyle();
		headerLayout.setOnHeaderClickListener(new HeaderLayout.onHeaderClickListener() {
			
			@Override
			public void onTitleClick() {
				
			}
			
			@Override
			public void onRightImgBtnClick() {
				
			}
			
			@Override
			public void onRightButtonClick() {
				
			}
			
			@Override
			public void onLeftImgBtnClick() {
				// The back image button finishes the whole host activity, not just this fragment.
				FavorFragment.this.getActivity().finish();
			}
			
			@Override
			public void onLeftDtClick() {}
			
			@Override
			public void onLeftButtonClick() {
				
			}
			
			@Override
			public void onDoubleClick() {
				
			}
			
			@Override
			public void onRightDtClick() {
				
			}
			
			@Override
			public void onCenterDtClick() {
				
			}
		});
		headerLayout.getSegmentGroup().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.header_layout_segment_video:
					// Passing false turns off smooth scrolling, so the pager jumps straight to the
					// page.
					viewPager.setCurrentItem(0, false);
					break;
				case R.id.header_layout_segment_user:
					viewPager.setCurrentItem(1, false);
					break;
				}
			}
		});
	}

	@Override
	protected void onVisible() {
		LogUtils.debug(tag, "onRealResume");
		org.greenrobot.eventbus.EventBus.getDefault().post(onResumeEvent);
	}

	@Override
	protected void onInvisible() {
		LogUtils.debug(tag, "onRealPause");
	}

	@Override
	public void onNetworkChanged(NetworkState.NetType netType) {
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void handleMessage4(Message msg) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		com.umeng.a.c_2.a("MainFavor");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.c_2.b("MainFavor");
	}
}
