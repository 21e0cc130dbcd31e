/*
 * Lets the user pick a check-in place. initData asks AMap for a single high-accuracy fix, and
 * onLocationChanged keeps its city and runs a radius search whose results fill the list. Tapping
 * the header text opens SearchPopWindow; a keyword it submits is searched in the kept city, its
 * results go back to the popup through setList, and the popup's onPoiListReady returns the first
 * item. A list tap only marks a row, and the commit menu item returns the marked one; either way
 * returnPoi sets RESULT_OK with the PoiItem and finishes.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.ui.adapter.SignAddressAdapter;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.SearchPopWindow;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.LogUtils;

import java.util.List;

/**
 * 选择签到地点: lists the places around the current position, nearest first, and searches places
 * by name in the city through SearchPopWindow. The chosen place goes back to SignActivity as a
 * PoiItem under SignActivity.EXTRA_POI_ITEM.
 */
public class LocationSearchActivity extends ToolbarActivity implements AMapLocationListener {

    private static final String TAG = LocationSearchActivity.class.getSimpleName();

    /**
     * 周边搜索半径(米)
     */
    private static final int SEARCH_RADIUS = 1000;

    /**
     * How SearchPopWindow hands on what the user types and the place he picks.
     */
    public interface SearchListener {
        void onKeywordSubmitted(String keyword);

        /**
         * This screen uses only the first item of the list it is handed.
         */
        void onPoiListReady(List<PoiItem> poiItems);
    }

    @ViewInject(R.id.device_resolution_setting_list_view)
    private ListView listView;

    private TextView searchView;
    private SignAddressAdapter adapter;
    private SearchPopWindow searchPopWindow;
    private AMapLocationClient locationClient;
    /**
     * Empty until a fix arrives; both searches pass it as the query city, so a keyword search made
     * before the fix goes out with "".
     */
    private String city = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_resolution_setting;
    }

    @Override
    protected void initView() {
        setTitle(R.string.sign_title);
        searchView = new TextView(this);
        searchView.setText(R.string.hint_input_search);
        int padding = getResources().getDimensionPixelSize(R.dimen.common_margin_header);
        searchView.setPadding(padding, padding, padding, padding);
        // The search text sits in the list as a header, which shifts every item position by the
        // header count.
        listView.addHeaderView(searchView);
        adapter = new SignAddressAdapter(this);
        listView.setAdapter(adapter);

        searchPopWindow = new SearchPopWindow(this, new SearchListener() {
            @Override
            public void onKeywordSubmitted(String keyword) {
                searchByKeyword(keyword);
            }

            @Override
            public void onPoiListReady(List<PoiItem> poiItems) {
                // The popup's pick is returned at once, without going through the list's
                // selection.
                returnPoi(poiItems.get(0));
            }
        });

        searchView.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With one header, position 1 is adapter item 0; a tap on the header gives -1 and
                // is ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0) {
                    adapter.setSelectedPosition(index);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // SignActivity opens this screen only after a fix, so the location permission is there.
        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // The address is asked for so that getCity has a value; one fix then stops, and the cache
        // is turned off so a cached position is not used.
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        option.setLocationCacheEnable(false);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        // Null-checked because initData may not have run; nulled so the client is released only
        // once.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        // Closes the popup so it is not left showing over a finished screen.
        searchPopWindow.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_right, menu);
        menu.findItem(R.id.action_commit).setTitle(R.string.commit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_commit) {
            // Nothing chosen: the screen stays.
            int selected = adapter.getSelectedPosition();
            // The range check turns away -1, the value after each new nearby result, and any index
            // past the end of a shorter list.
            if (selected >= 0 && selected < adapter.getCount()) {
                returnPoi(adapter.getItems().get(selected));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == searchView) {
            searchPopWindow.show(toolbar);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return;
        }
        // A non-zero code is a failed fix: the code and text go to the log and a toast, and the
        // list stays empty.
        if (aMapLocation.getErrorCode() != 0) {
            String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
            LogUtils.error(TAG, errText);
            ToastHelper.showToast(this, errText);
            return;
        }
        // Kept for keyword searches, which have no bound of their own.
        city = aMapLocation.getCity();
        searchNearby(new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
    }

    /**
     * 周边地点, into the list.
     */
    private void searchNearby(LatLonPoint center) {
        // Empty keyword and type with a bound: the search is by area only.
        PoiSearch poiSearch = new PoiSearch(this, new PoiSearch.Query("", "", city));
        poiSearch.setBound(new PoiSearch.SearchBound(center, SEARCH_RADIUS));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                if (rCode == PoiSearch.SUCCESS && result != null) {
                    // The selection is reset because an old index would point at a different place
                    // in the new list.
                    adapter.setSelectedPosition(-1);
                    adapter.setItems(result.getPois());
                    adapter.notifyDataSetChanged();
                } else {
                    LogUtils.error(TAG, "周边搜索失败 " + rCode);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rCode) {

            }
        });
        // Asynchronous; the result comes back in onPoiSearched.
        poiSearch.searchPOIAsyn();
    }

    /**
     * 关键字搜索 in the city, into the search popup.
     */
    private void searchByKeyword(String keyword) {
        // No bound here, so the keyword is searched over the whole city.
        PoiSearch poiSearch = new PoiSearch(this, new PoiSearch.Query(keyword, "", city));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                if (rCode == PoiSearch.SUCCESS && result != null) {
                    // Keyword results go to the popup, never into the main list.
                    searchPopWindow.setList(result.getPois());
                } else {
                    LogUtils.error(TAG, "关键字搜索失败 " + rCode);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rCode) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    private void returnPoi(PoiItem poiItem) {
        Intent data = new Intent();
        data.putExtra(SignActivity.EXTRA_POI_ITEM, poiItem);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType newNetType) {

    }
}
