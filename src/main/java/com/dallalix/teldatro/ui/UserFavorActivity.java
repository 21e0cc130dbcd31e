/*
 * Shows the user's favorites by placing a FavorFragment in a shared container during initConfig;
 * the other hooks do nothing.
 */
package com.dallalix.teldatro.ui;

import android.os.Message;
import android.view.View;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.dallalix.teldatro.ui.fragment.FavorFragment;
import com.teldatro.framework.network.NetworkState;

/**
 * 个人收藏界面
 *
 */
public class UserFavorActivity extends BaseActivity {

    @Override
    protected void initConfig() {
        super.initConfig();
        setContentView(R.layout.activity_common_fragment);
        // commitAllowingStateLoss lets the transaction commit even after state is saved, at the
        // cost that it may be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.common_fragment_container, new FavorFragment()).commitAllowingStateLoss();
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType newNetType) {

    }

    @Override
    public void onClick(View v) {

    }

}
