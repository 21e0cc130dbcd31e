/*
 * Lists the user's shops, taken from a local database cache when its first row is dated today and
 * otherwise from the getUserShopList.action call, and opens a video screen for the shop that is
 * tapped. The callbacks in loadShops drive a StateView through its loading, content, empty and
 * retry states. A successful parse stores the list in shops and posts message 4097, and
 * handleMessage3 then stamps the date, rewrites the cache and fills the adapter. Tapping a row
 * calls loadDevices, which on code 24577 with a non-empty list stores the devices in the
 * application object and starts CruiseVideoActivity with the shop id.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.DateUtils;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.gson.BaseNetListData;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.result.ShopListObj;
import com.dallalix.teldatro.ui.adapter.ShopChooseAdapter;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.DividerItemDecoration;
import com.dallalix.teldatro.widgets.StateView;
import com.teldatro.framework.db.exception.DbException;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索门店页面
 */
public class ShopSearchActivity extends ToolbarActivity
{
    public static final String TAG = ShopSearchActivity.class.getSimpleName();

    @ViewInject(R.id.shop_search_edit)
    private LinearLayout searchEditView;

    @ViewInject(R.id.shop_search_list)
    private RecyclerView shopListView;

    @ViewInject(R.id.shop_search_stateview)
    private StateView stateView;

    /**
     * Also read by the item click listener, which looks up the tapped shop by position in the
     * adapter's current list.
     */
    private ShopChooseAdapter shopAdapter;

    /**
     * Never reassigned in this class, so every tap takes the device path.
     */
    private int searchType = TYPE_DEFAULT;

    public static final int REQUEST_SHOP_SELECT = 1001;

    /**
     * Shared by the cache read in initView, the request callbacks and handleMessage3; the failure
     * paths check it, so a list already on screen hides the retry view.
     */
    private List<ShopListObj> shops = new ArrayList<>();

    public static final int TYPE_DEFAULT = 1002;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_shop_search;
    }

    @Override
    protected void handleMessage3(Message msg)
    {
        // 4097 is posted by the success path of loadShops after shops has been replaced.
        switch (msg.what)
        {
            case 4097:
                stateView.showContent();

                if (!CollectionUtils.isEmpty(shops))
                {
                    // Only the first row carries the date. initView reads that row alone to
                    // decide whether the cache is still usable.
                    shops.get(0).setDate(DateUtils.getCurrentDate());
                    try
                    {
                        // Deleting before saving leaves the table holding exactly the latest list;
                        // a failure is only printed and the list is still shown.
                        appDb.deleteAll(ShopListObj.class);
                        appDb.saveAll(shops);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    shopAdapter.setList(shops);
                    shopAdapter.notifyDataSetChanged();
                }
                else
                {
                    // An empty server list shows the empty state with a message and leaves the
                    // saved cache as it was.
                    stateView.showEmptyWithMsg(getString(R.string.shop_search_none));
                }
                break;
        }
    }

    @Override
    protected void initEvents()
    {
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener()
        {
            @Override
            public void onRetryClick()
            {
                loadShops();
            }
        });

        searchEditView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                // "type" carries TYPE_DEFAULT, and "picture" is the transition name of the shared
                // element.
                bundle.putInt("type", ShopSearchActivity.this.TYPE_DEFAULT);
                startActivityWithSharedElement(searchEditView, "picture", ShopChooseSearchActivity.class, bundle);
            }
        });
    }

    @Override
    protected void initView()
    {
        setTitle(R.string.shop_choose_title);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1);

        shopListView.setLayoutManager(layoutManager);
        shopListView.addItemDecoration(dividerItemDecoration);
        shopListView.setItemAnimator(new DefaultItemAnimator());
        shopAdapter = new ShopChooseAdapter(this, false, new ShopChooseAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                //如果是默认类型，加载该门店设备并打开视频页面
                if (searchType == TYPE_DEFAULT)
                {

                    // Uses the id of the shop at the tapped position.
                    loadDevices(shopAdapter.getList().get(position).getId());

                }

            }

        });
        shopListView.setAdapter(shopAdapter);

        try
        {
            // If the read throws, shops keeps its initial empty list, so the check below fetches
            // from the server.
            shops = appDb.findAll(ShopListObj.class);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }

        // The second isEmpty check is always false once the first passes. The cache is used when
        // it is non-empty and compareDates of its first row's date against today is 0.
        // Otherwise the list is fetched.
        if (!CollectionUtils.isEmpty(shops) && (CollectionUtils.isEmpty(shops) || DateUtils.compareDates(shops.get(0).getDate(), DateUtils.getCurrentDate()) == 0))
        {
            // Today's cache is shown without any request.
            shopAdapter.setList(shops);
            shopAdapter.notifyDataSetChanged();
        }
        else
        {
            loadShops();
        }
    }

    @Override
    public void initData()
    {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType)
    {

    }

    @Override
    public void onClick(View v)
    {

    }

    private void loadShops()
    {
        // The token is added only when a user is present; containDevice is always 0.
        n requestParams = new n(this);

        if (getCurrentUser() != null)
        {
            requestParams.addParam("token", getCurrentUser().getToken());
        }
        requestParams.addParam("containDevice", 0);

        m.b("getUserShopList.action", requestParams, new c_2()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                // The StateView shows loading until a success or failure path switches it back to
                // content.
                stateView.showLoading();
            }

            @Override
            protected void onSuccess(Object data)
            {
                handleShopsResponse((String) data);
            }

            // fastjson parses the nested generic type through TypeReference; "ok" is compared
            // without regard to case. On success only the list is stored and 4097 posted, so all
            // UI work for that case happens in handleMessage3.
            protected void handleShopsResponse(String response)
            {
                super.onSuccess(response);
                BaseNetData<BaseNetListData<ShopListObj>> shopListData = JSON.parseObject(response, new TypeReference<BaseNetData<BaseNetListData<ShopListObj>>>()
                {
                });
                if (shopListData != null && shopListData.getResult().equalsIgnoreCase("ok"))
                {
                    shops = shopListData.getData().getData();
                    mainHandler.sendEmptyMessage(4097);
                }
                else
                {
                    stateView.showContent();
                    // A failed parse keeps any list already shown and offers retry only when there
                    // is nothing to show.
                    if (CollectionUtils.isEmpty(shops))
                    {
                        SnackbarHelper.showSnackbar(shopListView, getString(R.string.loading_internet_fail_message));
                        stateView.showRetry();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg)
            {
                super.onFailure(errorNo, strMsg);

                LogUtils.debug(TAG, "code --> " + errorNo + " " +
                        "msg --> " + strMsg);

                // The server message is always shown here, unlike the parse-failure path, which
                // shows a message only when the list is empty.
                SnackbarHelper.showSnackbar(shopListView, strMsg);

                stateView.showContent();

                if (CollectionUtils.isEmpty(shops))
                {
                    stateView.showRetry();
                }
            }
        });
    }


    /**
     * A shopId of -1 leaves out rootId. The loading dialog is tied to the same action name and
     * params, and both the success and failure paths dismiss it.
     */
    private void loadDevices(final int shopId)
    {
        n requestParams = new n(this);
        requestParams.addParam("token", getCurrentUser().getToken());
        if (shopId != -1)
        {
            requestParams.addParam("rootId", shopId);
        }
        showLoadingWithCancelRequest(getString(R.string.alarm_start_video), "getUserDevices.action", requestParams, false);
        m.b("getUserDevices.action", requestParams, new c_2()
        {
            @Override
            public void onSuccess(Object data)
            {
                handleDevicesResponse((String) data);
            }

            public void handleDevicesResponse(String response)
            {
                LogUtils.debug(TAG, response);

                dismissLoading();

                ApiResponse<Device> apiResponse = ResponseParser.getInstance().parseDeviceList(response);
                // Only code 24577 counts as success; any other code shows the message from the
                // result.
                if (apiResponse.getCode() == 24577)
                {
                    List<Device> devices = apiResponse.getResult().getList();
                    if (CollectionUtils.isEmpty(devices))
                    {
                        SnackbarHelper.showSnackbar(toolbar, "未获取到设备信息，请重新加载...");
                    }
                    else
                    {
                        // The device list goes through the application object, and only the shop
                        // id travels in the extras.
                        getBaseApplication().setDevices(devices);
                        Bundle extras = new Bundle();
                        extras.putInt("INTENT_SHOP_ID", shopId);
                        openActivityWithExtras(CruiseVideoActivity.class, extras);
                    }

                }
                else
                {
                    SnackbarHelper.showSnackbar(toolbar, apiResponse.getResult().getMessage());
                }
            }

            // Left empty without calling super, so the StateView is not touched during this
            // request; the dialog alone shows progress.
            @Override
            public void onStart()
            {

            }

            @Override
            public void onFailure(final int errorNo, final String strMsg)
            {

                LogUtils.debug(TAG, "code --> " + errorNo + " " +
                        "msg --> " + strMsg);

                dismissLoading();

                // The failure message is shown on the toolbar, because this screen's list stays as
                // it is.
                SnackbarHelper.showSnackbar(toolbar, strMsg);
            }
        });
    }


}
