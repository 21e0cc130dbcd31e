/*
 * Feeds a ViewPager from the list of BaseFragment pages it is given, returning each page by
 * position. A null list counts as zero pages. The list reference is held rather than copied, so
 * the caller's later changes show on the next count.
 */
package com.dallalix.teldatro.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dallalix.teldatro.ui.base.BaseFragment;

import java.util.List;

/**
 * Pages through a fixed list of fragments, one page each, in list order.
 */
public class FavorPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    public FavorPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
