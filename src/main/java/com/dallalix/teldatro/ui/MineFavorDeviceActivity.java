/*
 * Loads a paged grid of devices, either a favourites list or a cruise list, picked by an intent
 * extra that also sets the title and the request endpoint. A pull-down or a retry loads the first
 * page and a pull-up loads the next one. requestDeviceList sends the request and, on a good
 * status, writes the total and the page into shared fields, then posts a message; handleMessage3
 * moves that page into the adapter and sets the pull mode. Tapping a device stores the adapter's
 * list on the application object before opening playback or the cruise screen. An EventBus
 * OperationType event starts a new refresh.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.gson.BaseNetEntityData;
import com.dallalix.teldatro.holder.OperationType;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.ui.adapter.DeviceGridAdapter;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.StateView;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshGridView;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * @Description 设备收藏 轮询
 */
public class MineFavorDeviceActivity extends ToolbarActivity {

    /**
     * Also used as the intent extra key under which initData reads the list type, and as the log
     * tag.
     */
    public static final String TAG = MineFavorDeviceActivity.class.getSimpleName();

    /**
     * Possible values of type; any other value leaves requestUrl null and the title unset.
     */
    public static final int TYPE_FAVOR = 1001;
    public static final int TYPE_CRUISE = 1002;


    private int type = TYPE_FAVOR;

    /**
     * Zero-based page counter; the request offset is pageIndex * pageSize, so page 2 asks for
     * index 90 with num 45.
     */
    private int pageIndex = 0;
    private int pageSize = 45;
    /**
     * Total from the last good response, compared with the adapter count to decide whether more
     * pages remain.
     */
    private int totalCount = 0;
    /**
     * A value of -1 means no rootId parameter is sent; the value is also passed on as
     * INTENT_SHOP_ID.
     */
    private int rootId = -1;

    private String requestUrl;

    @ViewInject(R.id.mine_favor_device_p2r_gridview)
    private PullToRefreshGridView pullToRefreshGridView;

    @ViewInject(R.id.mine_favor_device_stateview)
    private StateView stateView;

    private DeviceGridAdapter adapter;

    /**
     * Holds only the most recent page and is replaced by each good response; the adapter keeps the
     * accumulated items.
     */
    private List<Device> devices = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_favor_device;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netState) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void handleMessage3(Message msg) {
        // Messages are sent from requestDeviceList, and each case reads the devices and totalCount
        // fields written just before the send.
        switch (msg.what){
            // first page loaded
            case 4097:
                // First page: setItems replaces the grid contents. With a total of 40 and a page
                // size of 45, the count 40 >= 40 allows pull-down only; with a total of 100, 45 <
                // 100 gives BOTH.
                pullToRefreshGridView.onRefreshComplete();
                adapter.setItems(devices);
                if (adapter.getCount() >= totalCount){
                    pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else {
                    pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // The empty view is updated only on a first-page load, because an appended page
                // cannot make the list empty.
                updateEmptyState(adapter.getCount() == 0);
                break;

            // next page loaded
            case 4098:
                pullToRefreshGridView.onRefreshComplete();
                if (adapter != null){
                    // The page is appended to the existing items. The mode can only narrow here;
                    // it goes back to BOTH only on a later first-page load.
                    adapter.appendItems(devices);
                    if (adapter.getCount() >= totalCount){
                        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Swaps between the state view's empty message, whose text depends on type, and the grid. The
     * visibility checks skip setting a value that is already in place.
     */
    private void updateEmptyState(boolean isShow){
        if (isShow){
            stateView.showEmptyWithMsg(type == TYPE_FAVOR ? getString(R.string.favor_device_none) : getString(R.string.cruise_device_none));
            if (pullToRefreshGridView.getVisibility() == View.VISIBLE){
                pullToRefreshGridView.setVisibility(View.GONE);
            }
        }else {
            stateView.showContent();
            if (pullToRefreshGridView.getVisibility() == View.GONE){
                pullToRefreshGridView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initView() {
        // Pull-down resets pageIndex before requesting, and pull-up increments it first; the error
        // paths decrement it again so the same page is asked for on the next pull-up.
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                pullToRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentDateTime());
                pageIndex = 0;
                requestDeviceList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                pageIndex ++;
                requestDeviceList(false);
            }
        });



        // Retry requests with isDown true, so its result replaces the grid instead of being
        // appended.
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                requestDeviceList(true);
            }
        });
    }

    @Override
    protected void initData() {
        // Missing extras fall back to TYPE_FAVOR and to -1 for rootId.
        type = getIntent().getIntExtra(TAG, TYPE_FAVOR);
        rootId = getIntent().getIntExtra("INTENT_ROOT_ID_TAG", -1);
        switch (type) {
            case TYPE_FAVOR:
                setTitle(R.string.title_device_favor);
                requestUrl = "getFavorList.action";
                break;

            case TYPE_CRUISE:
                setTitle(R.string.title_device_list);
                requestUrl = "getUserDevices.action";
                break;

            default:
                break;
        }

        pullToRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentDateTime());
        pullToRefreshGridView.setPullToRefreshOverScrollEnabled(false);

        // The adapter receives the screen width in pixels. For favourites a tap opens video at the
        // tapped position; for the cruise type a tap opens the cruise screen for the whole list,
        // whatever the position.
        adapter = new DeviceGridAdapter(this, getResources().getDisplayMetrics().widthPixels, new DeviceGridAdapter.OnDeviceClickListener() {
            @Override
            public void onClick(int position, View traceView) {
                switch (type) {
                    case TYPE_FAVOR:
                        openVideoAt(position);
                        break;

                    case TYPE_CRUISE:
                        openCruiseAll();
                        break;

                    default:
                        break;
                }
            }
        });
        pullToRefreshGridView.setAdapter(adapter);

        // The first refresh is scheduled 500 ms later only when a user exists, because
        // requestDeviceList reads the user's token without a null check; otherwise the login
        // screen opens and nothing is requested.
        if (getCurrentUser() != null){
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshGridView.setRefreshing();
                }
            }, 500);
        }else {
            openActivity(LoginActivity.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events arrive only while the
        // activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OperationType event) {
        if (event != null) {
            pullToRefreshGridView.setRefreshing();
        }
    }


    /**
     * Builds a new list from the adapter items and sets each device's real show name to its name,
     * then stores the list on the application. The position and an origin tag go to the playback
     * helper, so the position indexes that stored list. An empty adapter stores an empty list.
     */
    private void openVideoAt(int position) {
        List<Device> listDvcs = new ArrayList<Device>();
        int size = adapter.getCount();
        if (size != 0) {
            for (Device dvc: adapter.getItems()){
                String dvcName = dvc.getName();
                dvc.setRealShowName(dvcName);
                listDvcs.add(dvc);
            }
        }

        getBaseApplication().setDevices(listDvcs);

        Bundle extras = new Bundle();
        extras.putInt("INTENT_TAG_POS", position);
        extras.putString("INTENT_TAG_FROM", "INTENT_FROM_MINE");

        playVideoWithNetworkCheck(this, extras);
    }


    private void openCruiseAll(){
        // With no items a snackbar is shown and nothing opens; otherwise the adapter's own item
        // list is stored on the application and rootId is passed on.
        if (adapter.getCount() <= 0){
            SnackbarHelper.showSnackbar(toolbar, getString(R.string.no_device_info));
        }else {
            getBaseApplication().setDevices(adapter.getItems());
            Bundle bundle = new Bundle();
            bundle.putInt("INTENT_SHOP_ID", rootId);
            openActivityWithExtras(CruiseVideoActivity.class, bundle);
        }
    }


    /**
     * isDown is true for a first-page load that replaces the grid and false for a next-page load
     * that appends; it picks the message sent and whether pageIndex is rolled back on error.
     */
    private void requestDeviceList(final boolean isDown){
        n params = new n(this);
        params.a("token", getCurrentUser().getToken());
        // The offset is counted in items, not pages: pageIndex 1 sends index 45.
        params.a("index", String.valueOf(pageIndex * pageSize));
        params.a("num", String.valueOf(pageSize));
        if (rootId != -1){
            // rootId is sent only when the intent supplied one.
            params.a("rootId", rootId);
        }

        m.b(requestUrl, params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                LogUtils.debug(TAG, response);
                ApiResponse<Device> responseData = ResponseParser.getInstance().parseDeviceList(response);

                // Only status 24577 is taken as success, and only then are totalCount and devices
                // overwritten.
                if ( responseData.getStatusCode()  == 24577) {
                    totalCount = responseData.getResponseEntity().getTotalCount();
                    devices = responseData.getResponseEntity().getList();

                    // The message code tells the handler whether to replace or append the page.
                    if (isDown){
                        mainHandler.sendEmptyMessage(4097);
                    }else {
                        mainHandler.sendEmptyMessage(4098);
                    }
                }else {
                    // On a bad status no handler message is sent, so the shown list stays as it
                    // was. The refresh indicator is stopped and a pull-up steps the index back.
                    if (!isDown){
                        pageIndex --;
                    }
                    SnackbarHelper.showSnackbar(pullToRefreshGridView, responseData.getResponseEntity().getMessage());
                    pullToRefreshGridView.onRefreshComplete();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                LogUtils.debug(TAG,  "code --> " + errorCode + " msg --> " + msg);
                // Network failure rolls back the same way as a bad status, so a pull-up can retry
                // the page; the refresh indicator is stopped so the grid can be pulled again.
                if (!isDown){
                    pageIndex --;
                }
                SnackbarHelper.showSnackbar(pullToRefreshGridView, msg);
                pullToRefreshGridView.onRefreshComplete();
            }
        });
    }


    private void requestDeviceInfo(final String id, View traceView){
        n params = new n(this);
        if (getCurrentUser() != null){
            params.a("token", getCurrentUser().getToken());
        }
        params.a("id", id);

        showLoadingWithCancelRequest(getString(R.string.alarm_start_video), "getDeviceInfo.action", params, false);

        m.b("getDeviceInfo.action", params, new com.caoustc.okhttplib.a.a.c_2() {

            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected void handleResponse(String response) {

                BaseNetData<BaseNetEntityData<Device>> data = JSON.parseObject(response,new TypeReference<BaseNetData<BaseNetEntityData<Device>>>() {});

                dismissLoading();

                if (data != null && data.getResult().equals("ok")) {
                    Device mDevice = data.getData().getData();

                    if (mDevice == null) {
                        SnackbarHelper.showSnackbar(pullToRefreshGridView,
                                getString(R.string.problem_operate_video_error));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("INTENT_SHOP_ID", rootId);
                        bundle.putString("INTENT_DEVICE_ID", id);
                        bundle.putSerializable("DEVICE_POSITION", mDevice);
                        openActivityWithExtras(CruiseVideoActivity.class, bundle);
                    }
                } else {
                    SnackbarHelper.showSnackbar(pullToRefreshGridView,
                            getString(R.string.problem_operate_video_error));
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissLoading();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.a.c_2.a(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.c_2.b(TAG);
    }
}
