/*
 * Shows the signed-in user's devices in a pull-to-refresh grid, fetched from the server in pages
 * of 45. A pull-down resets to the first page and replaces the grid's items, and a pull-up moves
 * to the next page and appends them. The network callback stores the total count and the fetched
 * page in fields, then posts a message so the handler updates the adapter and turns off pull-up
 * once the adapter holds the total. A toolbar button or the empty-state scan button slides a mode
 * bar in and out, and its two choices open the device setup help screen. Tapping a device hands
 * the adapter's list to the application object and starts playback at that position.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.holder.OperationType;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.ui.adapter.DeviceGridAdapter;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.animation.AnimationHelper;
import com.teldatro.framework.animation.AnimationType;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The root id read from the intent limits which devices are requested, and it is forwarded to the
 * setup and playback screens opened from here.
 */
public class MineDeviceActivity extends ToolbarActivity {

    public static final String TAG = MineDeviceActivity.class.getSimpleName();
    /**
     * Extra key used both to read the root id in onCreate and to pass it on, so the opened screens
     * read it back under the same key.
     */
    public static final String ROOT_ID_TAG = "INTENT_ROOT_ID_TAG";

    @ViewInject(R.id.none_device_container)
    private LinearLayout noneDeviceContainer;

    @ViewInject(R.id.none_device_scan)
    private ImageButton noneDeviceScan;

    @ViewInject(R.id.mine_device_p2r_gridview)
    private PullToRefreshGridView gridView;

    @ViewInject(R.id.select_mode_bar)
    private LinearLayout selectModeBar = null;

    @ViewInject(R.id.select_mode_bar_line_btn)
    private LinearLayout selectModeBarLineBtn = null;

    @ViewInject(R.id.select_mode_bar_wifi_btn)
    private LinearLayout selectModeBarWifiBtn = null;

    @ViewInject(R.id.select_bg_layout)
    private LinearLayout selectBgLayout = null;

    private ImageView toolbarRightBtn;

    /**
     * Zero-based page number, so the request offset is pageIndex * pageSize: page 2 starts at item
     * 90. A pull-up increments it before loading, and each failure path decrements it again, so
     * the same page is asked for on the next pull-up.
     */
    private int pageIndex = 0;

    private int pageSize = 45;

    /**
     * Total reported by the last successful response; the handler compares it with the adapter's
     * count to decide whether another page can be pulled up.
     */
    private int totalCount = 0;

    private String rootId = null;

    private String shopName;

    private DeviceGridAdapter adapter = null;

    /**
     * Holds only the page from the most recent successful response, not the whole list; the
     * adapter accumulates the pages shown.
     */
    private List<Device> devices = new ArrayList<>();

    /**
     * Lets toggleModeBar choose between showing and hiding. hideModeBar clears it whichever way it
     * is reached, including the background tap and the back key.
     */
    private boolean modeBarVisible = false;

    /**
     * Built in initData; the in animation turns the button from 0 to 45 degrees and the out
     * animation from -45 back to 0, each held at its end angle.
     */
    private RotateAnimation rotateInAnimation = null;

    private RotateAnimation rotateOutAnimation = null;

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
        return R.layout.activity_mine_device_change;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void handleMessage3(Message msg) {
        // Both messages come from loadDevices only after devices and totalCount have been set, so
        // the adapter and grid mode are changed here rather than in the network callback.
        switch (msg.what) {
            // first page loaded
            case 4097:
                gridView.onRefreshComplete();
                toolbarRightBtn.clearAnimation();
                toolbarRightBtn.setVisibility(View.VISIBLE);
                // setItems replaces the contents, so a pull-down drops any pages appended earlier.
                adapter.setItems(devices);
                // With totalCount 100, a first page of 45 gives 45 < 100 and BOTH enables pull-up;
                // with totalCount 30 and 30 items, only pull-down remains.
                if (adapter.getCount() >= totalCount) {
                    gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    gridView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // An empty first page hides the grid and shows the scan container instead.
                showEmptyView(adapter.getCount() == 0 ? true : false);
                break;
            // next page loaded
            case 4098:
                gridView.onRefreshComplete();
                if (adapter != null) {
                    adapter.appendItems(devices);
                    // Mode is never set back to BOTH here, because appending can only raise the
                    // count toward the total.
                    if (adapter.getCount() >= totalCount) {
                        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
                break;
        }
    }

    /**
     * Visibility is changed only when it differs from the wanted state, so repeated calls leave
     * the views untouched.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            if (noneDeviceContainer.getVisibility() == View.GONE) {
                noneDeviceContainer.setVisibility(View.VISIBLE);
            }
            if (gridView.getVisibility() == View.VISIBLE) {
                gridView.setVisibility(View.GONE);
            }
        } else {
            if (noneDeviceContainer.getVisibility() == View.VISIBLE) {
                noneDeviceContainer.setVisibility(View.GONE);
            }
            if (gridView.getVisibility() == View.GONE) {
                gridView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initView() {
        // Tapping the dimmed background behind the mode bar closes the bar.
        selectBgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MineDeviceActivity.this.hideModeBar();
            }
        });

        selectModeBarLineBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MineDeviceActivity.this.hideModeBar();
                // The 300 ms delay matches the 300 ms slide-out and rotate animations that
                // hideModeBar starts, so the next screen opens after the bar has moved away.
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        int type = MineDeviceActivity.this.getCurrentUser().getUserType();
                        Bundle extras = new Bundle();
                        extras.putString("SCAN_INTENT_TAG_FROM", "SCAN_INTENT_FROM_MINE");
                        extras.putString("SCAN_INTENT_TAG_TO", "INTENT_TAG_TO_LINE");
                        // The root id is put in before the type check, so a type 1 user also
                        // passes it on, even when it is null.
                        extras.putString(ROOT_ID_TAG, rootId);
                        // User type 0 needs a non-empty root id and otherwise only gets a toast;
                        // type 1 opens the screen without that check; any other type does nothing.
                        switch (type) {
                            case 0:
                                if (rootId == null || TextUtils.isEmpty(rootId)) {
                                    KeyboardUtils.showToast(MineDeviceActivity.this, getString(R.string.failed_to_get_id));
                                } else {
                                    MineDeviceActivity.this.openActivityWithExtras(DeviceEnterModeHelpActivity.class, extras);
                                }
                                break;
                            case 1:
                                MineDeviceActivity.this.openActivityWithExtras(DeviceEnterModeHelpActivity.class, extras);
                                break;
                        }
                    }
                }, 300);
            }
        });

        selectModeBarWifiBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MineDeviceActivity.this.hideModeBar();
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        int type = MineDeviceActivity.this.getCurrentUser().getUserType();
                        Bundle extras = new Bundle();
                        extras.putString("SCAN_INTENT_TAG_FROM", "SCAN_INTENT_FROM_MINE");
                        extras.putString("SCAN_INTENT_TAG_TO", "INTENT_TAG_TO_WIFI");
                        switch (type) {
                            case 0:
                                if (rootId == null || TextUtils.isEmpty(rootId)) {
                                    KeyboardUtils.showToast(MineDeviceActivity.this, getString(R.string.failed_to_get_id));
                                } else {
                                    // Here the root id is added only in the type 0 branch, so the
                                    // type 1 extras for the wireless choice carry no root id.
                                    extras.putString(ROOT_ID_TAG, rootId);
                                    MineDeviceActivity.this.openActivityWithExtras(DeviceEnterModeHelpActivity.class, extras);
                                }
                                break;
                            case 1:
                                MineDeviceActivity.this.openActivityWithExtras(DeviceEnterModeHelpActivity.class, extras);
                                break;
                        }
                    }
                }, 300);
            }
        });

        noneDeviceScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleModeBar();
            }
        });

        // A pull-down resets to page zero and refreshes the last-updated label before loading; a
        // pull-up moves to the next page and loads with down set to false.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                gridView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
                pageIndex = 0;
                loadDevices(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                pageIndex ++;
                loadDevices(false);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDeviceClick(position);
            }
        });
    }

    /**
     * Without a signed-in user the bar is not toggled and the login screen opens instead.
     */
    private void toggleModeBar() {
        if (getCurrentUser() != null) {
            if (modeBarVisible) {
                hideModeBar();
            } else {
                showModeBar();
            }
        } else {
            openActivity(LoginActivity.class);
        }
    }

    @Override
    protected void initData() {
        setTitle(R.string.title_mine_device);
        toolbarRightBtn = (ImageView) findViewById(R.id.toolbar_right_btn);
        toolbarRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleModeBar();
            }
        });

        // Pivots at half the view's own width and height, so the button turns about its centre.
        rotateInAnimation = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateOutAnimation = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateInAnimation.setDuration(300);
        rotateOutAnimation.setDuration(300);
        rotateInAnimation.setFillAfter(true);
        rotateOutAnimation.setFillAfter(true);

        gridView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
        gridView.setPullToRefreshOverScrollEnabled(false);
        // The adapter is given the screen width in pixels.
        adapter = new DeviceGridAdapter(this, getResources().getDisplayMetrics().widthPixels);
        gridView.setAdapter(adapter);

        if (getCurrentUser() != null) {
            // The first load is started by putting the grid into its refreshing state after 500 ms
            // rather than by calling loadDevices directly; the event handler below does the same.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gridView.setRefreshing();
                }
            }, 500);
        } else {
            openActivity(LoginActivity.class);
        }
    }

    @Override
    public void initEvents() {
    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so rootId and shopName are already set when the
        // base class's onCreate runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            rootId = extras.getString(ROOT_ID_TAG);
            shopName = extras.getString("INTENT_SHOP_NAME");
            LogUtils.debug(TAG, "rootId -----------> " + rootId);
        }
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; a registered activity would otherwise stay
        // referenced by the default bus after it finishes.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any non-null OperationType event, whatever it holds, makes the grid refresh on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OperationType param) {
        if (param != null) {
            gridView.setRefreshing();
        }
    }

    /**
     * down is true for a reload from the first page and false for the next page. Without a
     * signed-in user the page step is undone and the spinner stopped, so the next pull-up asks for
     * the same page.
     */
    private void loadDevices(final boolean down) {
        if (getCurrentUser() == null) {
            if (!down) pageIndex--;
            gridView.onRefreshComplete();
            return;
        }
        n params = new n(this);
        params.a("token", getCurrentUser().getToken());
        // The index is an item offset, not a page number: pageIndex 1 sends index 45 with num 45.
        params.a("index", String.valueOf(pageIndex * pageSize));
        params.a("num", String.valueOf(pageSize));
        // A null, empty or DEVICE_LIST root id, the last compared ignoring case, means no rootId
        // is sent.
        if (rootId != null && !TextUtils.isEmpty(rootId) && !rootId.equalsIgnoreCase("DEVICE_LIST")) {
            params.a("rootId", rootId);
        }
        m.b("getUserDevices.action", params, new com.caoustc.okhttplib.a.a.c_2() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String data) {
                LogUtils.debug(TAG, data);
                ApiResponse<Device> response = ResponseParser.getInstance().parseDeviceList(data);
                // Only status 0x6001 counts as success; any other status shows the server message,
                // steps a pull-up's page back and stops the refresh spinner.
                if (response.getStatusCode() == 0x6001) {
                    // Both fields are set before the message is sent, since the handler reads them
                    // when it runs.
                    totalCount = response.getResponseEntity().getTotalCount();
                    devices = response.getResponseEntity().getList();

                    if (down) {
                        mainHandler.sendEmptyMessage(4097);
                    } else {
                        mainHandler.sendEmptyMessage(4098);
                    }
                } else {
                    KeyboardUtils.showToast(MineDeviceActivity.this, response.getResponseEntity().getMessage());
                    if (!down) pageIndex--;
                    gridView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                LogUtils.debug(TAG, "code --> " + statusCode + " msg --> " + error);
                // A transport failure is rolled back like a rejected status, but only logged, with
                // no toast.
                if (!down) pageIndex--;
                gridView.onRefreshComplete();
            }

        });
    }

    @Override
    public void onBackPressed() {
        // While the mode bar's background is showing, back closes the bar instead of leaving the
        // screen.
        if (selectBgLayout.getVisibility() == View.VISIBLE) {
            hideModeBar();
        } else {
            finish();
        }
    }

    /**
     * Each adapter item's shown name is reset to its plain name, and the whole list is stored in
     * the application object; position then indexes that same list, in grid order, to pick the
     * device id.
     */
    private void onDeviceClick(int position) {
        List<Device> listDvcs = new ArrayList<>();
        int size = adapter.getCount();
        if (size != 0) {
            for (Device dvc : adapter.getItems()) {
                String dvcName = dvc.getName();
                dvc.setRealShowName(dvcName);
                listDvcs.add(dvc);
            }
        }
        getBaseApplication().setDevices(listDvcs);
        Bundle extras = new Bundle();
        extras.putInt("INTENT_TAG_POS", position);
        extras.putString("INTENT_TAG_FROM", "INTENT_FROM_MINE");
        extras.putString("INTENT_SHOP_NAME", shopName);
        extras.putString(MineDeviceActivity.ROOT_ID_TAG, rootId);
        extras.putString("INTENT_DEVICE_ID", listDvcs.get(position).getId());
        // The shop id is added only when rootId parses as an integer; a null, empty or DEVICE_LIST
        // root id throws NumberFormatException and the extra is left out.
        try {
            extras.putInt("INTENT_SHOP_ID", Integer.valueOf(rootId));
        } catch (NumberFormatException e) {
            LogUtils.debug(TAG, "rootId is not numeric: " + rootId);
        }
        playVideoWithNetworkCheck(this, extras);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause under the same TAG key.
        com.umeng.a.c_2.a(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.c_2.b(TAG);
    }

    /**
     * Sets the flag first, restarts the rotate-in on the toolbar button, slides the bar down over
     * 300 ms and shows both the bar and its background.
     */
    private void showModeBar() {
        LogUtils.debug(TAG, "onModeBarVisible");
        modeBarVisible = true;
        toolbarRightBtn.clearAnimation();
        toolbarRightBtn.startAnimation(rotateInAnimation);
        AnimationHelper.with(AnimationType.SlideInDown).duration(300L).playOn(selectModeBar);
        selectModeBar.setVisibility(View.VISIBLE);
        selectBgLayout.setVisibility(View.VISIBLE);
    }

    private void hideModeBar() {
        LogUtils.debug(TAG, "onModeBarInvisible");
        modeBarVisible = false;
        toolbarRightBtn.clearAnimation();
        toolbarRightBtn.startAnimation(rotateOutAnimation);
        // Only the background is set to GONE here; the bar itself keeps its visibility and is
        // moved out of view by the slide-out animation.
        AnimationHelper.with(AnimationType.SlideOutUp).duration(300L).playOn(selectModeBar);
        selectBgLayout.setVisibility(View.GONE);
    }

}
