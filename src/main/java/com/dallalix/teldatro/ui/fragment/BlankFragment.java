/*
 * Overrides eight callbacks from BaseFragment and its interfaces, all with empty bodies, so this
 * fragment adds no data loading, listeners, message handling or reaction to network or visibility
 * changes of its own.
 */
package com.dallalix.teldatro.ui.fragment;

import android.os.Message;
import android.view.View;

import com.dallalix.teldatro.ui.base.BaseFragment;
import com.teldatro.framework.network.NetworkState;

public class BlankFragment extends BaseFragment {
    @Override
    protected void handleMessage4(Message msg) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onNetworkChanged(NetworkState.NetType netType) {

    }

    @Override
    public void loadData() {

    }
}
