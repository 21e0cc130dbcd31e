/*
 * Settings screen with two rows: a switch stored as boolean "WifiKey" in the "TELDATRO_APP.prefs"
 * preferences, and a row that shows the cache size and clears it when tapped. initData builds each
 * row from a SettingItem placed in its own SettingItemGroup with an item view. It also computes
 * the size shown in the subtitle and restores the switch from preferences. initView wires the
 * switch to write the preference and the clear row to a background job. That job deletes three
 * storage directories and Glide's disk cache, then posts back to the main handler to reset the
 * subtitle.
 */
package com.dallalix.teldatro.ui;

import android.os.Message;
import android.view.View;

import com.bumptech.glide.Glide;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.settingview.SettingButton;
import com.teldatro.framework.settingview.model.SettingItem;
import com.teldatro.framework.settingview.model.SettingItemGroup;
import com.teldatro.framework.settingview.item.BasicItemViewH;
import com.teldatro.framework.settingview.item.SwitchItemView;
import com.teldatro.framework.util.FileUtil;
import com.teldatro.framework.util.PreferenceUtil;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.umeng.a.c_2;

import java.io.File;
import java.text.DecimalFormat;

/**
 * @desc 系统设置页面
 */
public class SettingActivity extends ToolbarActivity{
    public static final String TAG = SettingActivity.class.getSimpleName();
    @ViewInject(R.id.setting_wifi_btn)
    private SettingButton wifiButton;
    @ViewInject(R.id.setting_clear_cache_btn)
    private SettingButton clearCacheButton;
    /**
     * Reused in initData for both rows; afterwards these fields hold the cache row's item and
     * group.
     */
    private SettingItem itemInfo = null;
    private SettingItemGroup itemAdapter = null;

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public boolean showTitle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected void initView() {
        // Every toggle writes the new state at once; no other step saves it.
        wifiButton.setOnSettingButtonSwitchListener(new SettingButton.SwitchListener() {
            @Override
            public void onSwitchChanged(boolean check) {
                if(check) {
                    PreferenceUtil.getPreferences("TELDATRO_APP.prefs").put(SettingActivity.this, "WifiKey", true);
                } else {
                    PreferenceUtil.getPreferences("TELDATRO_APP.prefs").put(SettingActivity.this, "WifiKey", false);
                }

            }
        });
        this.clearCacheButton.setOnSettingButtonClickListener(new SettingButton.ClickListener() {
            @Override
            public void onClick() {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File cacheFiles = new File(Constants.StoragePaths.cacheDir);
                        // Each directory is deleted only if it exists, so a repeat tap on an
                        // already cleared cache skips the deletes.
                        if(cacheFiles.exists()) {
                            FileUtil.delete(cacheFiles);
                        }

                        File tempFiles = new File(Constants.StoragePaths.tempDir);
                        if(tempFiles.exists()) {
                            FileUtil.delete(tempFiles);
                        }

                        File imagesFiles = new File(Constants.StoragePaths.imagesDir);
                        if(imagesFiles.exists()) {
                            FileUtil.delete(imagesFiles);
                        }

                        Glide.get(SettingActivity.this).clearDiskCache();
                        // The subtitle is changed through mainHandler because views may only be
                        // touched on the UI thread.
                        SettingActivity.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Writes the literal "0" rather than a DecimalFormat result, so
                                // after clearing the row shows "0" where initData would show
                                // "0.00".
                                SettingActivity.this.clearCacheButton.setSubtitle(String.format(SettingActivity.this.getString(R.string.setting_cache_now), new Object[]{"0"}));
                            }
                        });
                    }
                })).start();
            }
        });
    }

    @Override
    protected void initData() {
        this.setTitle(R.string.title_setting);
        this.itemInfo = new SettingItem();
        this.itemInfo.setTitle(this.getString(R.string.setting_is_wifi_play));
        this.itemAdapter = new SettingItemGroup();
        this.itemAdapter.addItem(this.itemInfo);
        this.itemAdapter.setItemView(new SwitchItemView(this));
        this.wifiButton.setAdapter(this.itemAdapter);
        // Always prints two decimals: 3.14159 becomes "3.14" and 0 becomes "0.00".
        DecimalFormat df = new DecimalFormat("##0.00");
        double fileSize = 0.0D;
        File cacheFile = FileUtil.getFile(Constants.StoragePaths.externalStorageRoot + Constants.StoragePaths.cacheDir);
        // With no cache file, fileSize stays 0.0 and the row reads "0.00".
        if(cacheFile != null && cacheFile.exists()) {
            fileSize = FileUtil.getFileSize(cacheFile);
        }

        this.itemInfo = new SettingItem();
        this.itemInfo.setTitle(this.getString(R.string.setting_clear_cache));
        this.itemInfo.setSubtitle(String.format(this.getString(R.string.setting_cache_now), new Object[]{df.format(fileSize)}));
        this.itemAdapter = new SettingItemGroup();
        this.itemAdapter.addItem(this.itemInfo);
        this.itemAdapter.setItemView(new BasicItemViewH(this));
        this.clearCacheButton.setAdapter(this.itemAdapter);
        this.clearCacheButton.setArrowVisible(false);
        // With no stored value the default is true, so on first launch the switch appears checked.
        if(((Boolean)PreferenceUtil.getPreferences("TELDATRO_APP.prefs").get(this, "WifiKey", Boolean.valueOf(true))).booleanValue()) {
            this.wifiButton.setChecked(true);
        } else {
            this.wifiButton.setChecked(false);
        }

    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        c_2.a(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.b(TAG);
    }
}
