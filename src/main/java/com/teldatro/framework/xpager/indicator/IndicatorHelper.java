/*
 * Links a FixedIndicatorView and a ViewPager in both directions. A tapped tab turns the pager with
 * animation. Pager callbacks pass scroll offsets to the indicator, mark the selected tab and
 * report the previous and new page to PageChangeListener. When scrolling stops, the indicator is
 * reset to the pager's current page. setAdapter gives one PagerAdapter to both sides: the
 * indicator builds its tabs from getTabView, and the pager gets fragments through the inner
 * FragmentPagerAdapter. preItem is the helper's only state of its own and changes only on page
 * selection.
 */
package com.teldatro.framework.xpager.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ties a {@link FixedIndicatorView} to a ViewPager of fragments: tabs and pages come from one
 * adapter, a tapped tab turns the pager, and the tabs follow the pager.
 */
public class IndicatorHelper {

	/**
	 * Told when the pager settles on another page.
	 */
	public interface PageChangeListener {
		void onPageChanged(int preItem, int currentItem);
	}

	/**
	 * Gives the tab view and the fragment of each page.
	 */
	public static abstract class PagerAdapter {
		/**
		 * Created with the PagerAdapter, so getFragmentAdapter returns the same instance on every
		 * call.
		 */
		private final FragmentAdapter fragmentAdapter;

		public PagerAdapter(FragmentManager fragmentManager) {
			fragmentAdapter = new FragmentAdapter(fragmentManager);
		}

		public abstract int getTabCount();

		public abstract View getTabView(int position, View convertView, ViewGroup container);

		public abstract Fragment getFragment(int position);

		public FragmentAdapter getFragmentAdapter() {
			return fragmentAdapter;
		}

		public class FragmentAdapter extends FragmentPagerAdapter {
			private final FragmentManager fragmentManager;

			FragmentAdapter(FragmentManager fragmentManager) {
				super(fragmentManager);
				this.fragmentManager = fragmentManager;
			}

			@Override
			public Fragment getItem(int position) {
				// Page contents and page count come from the outer abstract methods, so tabs and
				// pages share positions and count.
				return getFragment(position);
			}

			@Override
			public int getCount() {
				return getTabCount();
			}

			/**
			 * @return the fragment the pager holds for this page, or before the pager has added
			 *         it, the adapter's fragment for that page
			 */
			public Fragment findFragment(int viewPagerId, int position) {
				// FragmentPagerAdapter tags the fragments it adds as "android:switcher:" + pager
				// id + ":" + item id; for pager id 5 and item id 2 the tag is
				// "android:switcher:5:2".
				Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:" + viewPagerId + ":"
						+ getItemId(position));
				// Falls back to getFragment, whose result may not be the instance the pager shows.
				return fragment != null ? fragment : getItem(position);
			}
		}
	}

	private final FixedIndicatorView indicatorView;
	private final ViewPager viewPager;
	private PagerAdapter adapter;
	private PageChangeListener pageChangeListener;
	private int preItem;

	public IndicatorHelper(FixedIndicatorView indicatorView, ViewPager viewPager) {
		this.indicatorView = indicatorView;
		this.viewPager = viewPager;
		// Seeded from the pager, so the first reported change has a correct previous page.
		preItem = viewPager.getCurrentItem();
		indicatorView.setOnItemSelectedListener(new FixedIndicatorView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(View selectItemView, int select, int preSelect) {
				// The tab index is used as the page index directly.
				IndicatorHelper.this.viewPager.setCurrentItem(select, true);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// positionOffset runs from 0 to 1 toward position + 1; the pixel offset is not
				// used.
				IndicatorHelper.this.indicatorView.onPageScrolled(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				IndicatorHelper.this.indicatorView.setCurrentItem(position);
				// Read before being overwritten, so a move from page 0 to page 2 reports (0, 2).
				int previous = preItem;
				preItem = position;
				if (pageChangeListener != null) {
					pageChangeListener.onPageChanged(previous, position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// setCurrentItem zeroes the indicator's scroll offset, so a leftover partial
					// offset is cleared once the pager settles.
					IndicatorHelper.this.indicatorView.setCurrentItem(IndicatorHelper.this.viewPager.getCurrentItem());
				}
			}
		});
	}

	public void setAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		indicatorView.setAdapter(adapter);
		// The pager gets only the inner fragment adapter; the indicator uses the outer adapter for
		// its tabs.
		viewPager.setAdapter(adapter.getFragmentAdapter());
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public void setOnPageChangeListener(PageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setCurrentItem(int item, boolean anim) {
		viewPager.setCurrentItem(item, anim);
		// Also set directly, because the pager raises onPageSelected only when the page actually
		// changes.
		indicatorView.setCurrentItem(item);
	}

	public int getViewPagerId() {
		// findFragment needs this id to build a fragment's tag.
		return viewPager.getId();
	}
}
