/*
 * Hosts a CruiseShopFragment for the shop whose id arrives in the "id" extra, or -1 when the extra
 * is missing. The commit menu item stays hidden until the fragment calls onReady, and pressing it
 * asks the fragment to submit, with quick repeats ignored. Both toolbar back and the hardware back
 * key open a confirmation dialog instead of closing, and only its positive button finishes the
 * screen.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.ui.fragment.CruiseShopFragment;
import com.dallalix.teldatro.widgets.MaterialDialog;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;

/**
 * Describe:开始巡店界面
 */
public class CruiseShopChangeActivity extends ToolbarActivity
{
    // fragment
    private CruiseShopFragment cruiseFragment;

    // 提交按钮,在完全初始化完毕之后开启
    private MenuItem actionCommitItem;

    // 退出对话框
    private MaterialDialog quitDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cruise_shop_change;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    /**
     * Returns false so toolbar back never closes the screen directly; the dialog decides.
     */
    @Override
    public boolean canFinishOnBack() {
        showQuitDialog();
        return false;
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData()
    {
        setTitle(R.string.btn_manage_xianxun);
        // 获取intent中的选择门店的信息
        int shopId = getIntent().getIntExtra("id", -1);
        // onPictureRequested opens the photo screen with a shared-element transition, and onReady
        // reveals the commit item.
        cruiseFragment = CruiseShopFragment.newInstance(shopId, 0, new CruiseShopFragment.CruiseShopCallBack()
        {
            @Override
            public void onPictureRequested(View viewById, String sharedElement, Bundle bundle) {
                startActivityWithSharedElement(viewById,
                                               sharedElement,
                                               CruiseShopPhotoActivity.class,
                                               bundle);
            }

            // Relies on onCreateOptionsMenu having already set actionCommitItem; before that the
            // field is null.
            @Override
            public void onReady() {
                // 提交按钮显示
                actionCommitItem.setVisible(true);
            }
        });
        addFragment(R.id.cruise_shop_fragment_container, cruiseFragment, false);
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

    /**
     * The dialog is created on first use and reused, and its message and buttons are set again on
     * each call. Cancel only dismisses; commit dismisses and finishes.
     */
    private void showQuitDialog()
    {
        if (quitDialog == null)
        {
            quitDialog = new MaterialDialog(this);
        }
        quitDialog.setMessage(getString(R.string.cruise_video_quit_confirm))
            .setCancelable(true)
            .setNegativeButton(R.string.cancel, new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    quitDialog.dismiss();
                }
            })
            .setPositiveButton(R.string.commit, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    quitDialog.dismiss();
                    finish();
                }
            });
        quitDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes back (returns true) so the system does not finish the screen; all other keys go
        // to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            showQuitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_right, menu);
        actionCommitItem = menu.findItem(R.id.action_commit);
        // Hidden at first; onReady shows it once the fragment is ready.
        actionCommitItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handle = true;
        switch (item.getItemId())
        {
            case R.id.action_commit:
                // When isFastDoubleClick(600L) reports a quick repeat, the press is ignored, which
                // keeps a double tap from submitting twice.
                if (!KeyboardUtils.isFastDoubleClick(600L))
                {
                    cruiseFragment.submitCheck();
                }
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }

        return handle;
    }
}
