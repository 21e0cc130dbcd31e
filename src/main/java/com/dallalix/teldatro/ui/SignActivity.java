/*
 * Runs a sign-in screen that shows the date, time and weekday taken when the screen opens, the
 * current user, and a fixed map centred on a one-shot fix from the AMap location client. With this
 * activity set as the map's location source, enabling my-location makes the map call activate, and
 * onLocationChanged then fills poiName, address, latitude and longitude. Picking a place in
 * LocationSearchActivity overwrites these through onActivityResult and showPoiInfo. The commit
 * button passes these values with signTime to SignToServerActivity, and the menu opens
 * SignHistoryActivity. The sign count is reloaded and animated on every resume, and MapView
 * lifecycle calls are forwarded from the matching activity callbacks.
 */
package com.dallalix.teldatro.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.SignTimes;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.rise.RiseNumberTextView;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SignActivity extends ToolbarActivity implements AMapLocationListener, LocationSource {

    /**
     * Key under which onActivityResult reads the chosen PoiItem from the returned intent.
     */
    public static final String EXTRA_POI_ITEM = "INTENT_POIITEM";
    /**
     * Keys for the bundle that the commit button passes to SignToServerActivity.
     */
    public static final String EXTRA_SIGN_TIME = "INTENT_SIGN_TIME";
    public static final String EXTRA_SIGN_ADDRESS = "INTENT_SIGN_ADDRESS";
    public static final String EXTRA_SIGN_POINAME = "INTENT_SIGN_POINAME";
    public static final String EXTRA_SIGN_LATITUDE = "INTENT_SIGN_LATITUDE";
    public static final String EXTRA_SIGN_LONGITUDE = "INTENT_SIGN_LONGITUDE";
    /**
     * Request code for opening LocationSearchActivity; onActivityResult does not check it.
     */
    public static final int REQUEST_SELECT_POI = 0x0001;

    private String TAG = SignActivity.class.getSimpleName();
    private AMap aMap = null;
    /**
     * Starts at 0,0 and takes the coordinates of each successful fix.
     */
    private LatLonPoint latLonPoint = new LatLonPoint(0, 0);
    /**
     * Zoom used both for the first camera move and for every camera animation to a marker.
     */
    private float zoomLevel = 17;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Set only between activate and deactivate; onLocationChanged ignores any fix that arrives
     * while it is null.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private AMapLocation aMapLocation;
    private PoiItem poiItem;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    /**
     * Values sent on commit; poiName, address, latitude and longitude stay null or 0 until a fix
     * or a chosen place sets them.
     */
    private String signDate;
    private String signTime;
    private String weekDay;
    private String poiName;
    private String address;
    private double latitude;
    private double longitude;

    @ViewInject(R.id.activity_sign_title)
    private TextView titleView;
    @ViewInject(R.id.activity_sign_address)
    private TextView addressView;
    @ViewInject(R.id.activity_sign_select)
    private TextView selectView;
    @ViewInject(R.id.activity_sign_time)
    private TextView timeView;
    @ViewInject(R.id.activity_sign_data)
    private TextView dateView;
    @ViewInject(R.id.activity_sign_week)
    private TextView weekView;
    @ViewInject(R.id.activity_sign_user)
    private TextView userView;
    @ViewInject(R.id.activity_sign_signtime)
    private RiseNumberTextView signTimesView;
    @ViewInject(R.id.activity_sign_usericon)
    private ImageView userIcon;
    @ViewInject(R.id.activity_sign_commit)
    private AppCompatButton commitButton;
    private MapView mapView;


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
        return R.layout.activity_sign;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mapView = (MapView) findViewById(R.id.activity_sign_mapView);
        // MapView needs its lifecycle calls forwarded, starting with onCreate and the saved state,
        // before initSignInfo asks it for the map.
        mapView.onCreate(savedInstanceState);

        initSignInfo();


    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Reloaded on every resume, so the count refreshes after returning from another screen
        // such as SignToServerActivity.
        loadSignNum();

    }


    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // deactivate is called directly here so the location client is stopped and destroyed along
        // with the map, before the base class finishes destruction.
        mapView.onDestroy();
        deactivate();
        super.onDestroy();
    }

    private void initSignInfo() {
        // The null check keeps initMap from running more than once for the same map.
        if (aMap == null) {
            aMap = mapView.getMap();
            initMap();
        }
        dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        // Date and time are captured once, when the screen is created; commit sends this signTime,
        // not the time of the tap.
        signDate = dateFormat.format(new Date());
        dateView.setText(signDate);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        signTime = timeFormat.format(new Date());
        timeView.setText(signTime);
        weekDay = getWeekDay();
        weekView.setText(weekDay);
        userView.setText(getCurrentUser().getShowName());
        String picUrl = getCurrentUser().getThumbUrl();
        if (!TextUtils.isEmpty(picUrl)) {
            ImageLoader.loadImage(this, getCurrentUser().getThumbUrl(), userIcon);
        }
    }

    private void initMap() {
        // With this activity as location source, enabling my-location below makes the map call
        // activate; gestures and on-screen controls are disabled so the user cannot move the view.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setAllGesturesEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        aMap.getUiSettings().setLogoPosition(2);
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected void initView() {
        // onLocationChanged enables this button after a successful fix; the values sent are the
        // latest from that fix or from a place picked afterwards.
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_SIGN_TIME, signTime);
                bundle.putString(EXTRA_SIGN_ADDRESS, address);
                bundle.putString(EXTRA_SIGN_POINAME, poiName);
                bundle.putDouble(EXTRA_SIGN_LATITUDE, latitude);
                bundle.putDouble(EXTRA_SIGN_LONGITUDE, longitude);
                openActivityWithExtras(SignToServerActivity.class, bundle);
            }
        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.sign_title);
        // Shows 0 until the reply from loadSignNum animates the real count.
        signTimesView.withNumber(0).start();
    }

    /**
     * Without a current user the params stay empty; the handler treats status 24577 as success and
     * shows the reply's message for any other status.
     */
    private void loadSignNum() {

        n params = new n();
        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser().getToken());
            params.put("userId", getCurrentUser().getId());
        }
        m.b("getSignNum.action", params, new c_2() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
                KeyboardUtils.showToast(SignActivity.this, "连接失败");
            }

            public void handleResponse(String response) {

                LogUtils.debug(TAG, response);
                ApiResponse<SignTimes> apiResponse = ResponseParser.getInstance().parseSignTimes(response);
                if (apiResponse.getStatusCode() == 24577) {
                    SignTimes mSignTimes = apiResponse.getResponseEntity().getData();
                    // Integer.valueOf needs signNum to be a decimal integer string; the view then
                    // counts up to that number over 800 ms.
                    signTimesView.withNumber(Integer.valueOf(mSignTimes.getSignNum())).setDuration(800L).start();
                } else {
                    KeyboardUtils.showToast(SignActivity.this, apiResponse.getResponseEntity().getMessage());

                }

            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_right, menu);
        menu.findItem(R.id.action_commit).setTitle(R.string.sign_flow);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The shared right-hand menu item, retitled in onCreateOptionsMenu, opens the sign
            // history; every other item is passed to the base class.
            case R.id.action_commit:
                openActivity(SignHistoryActivity.class);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        // Fixes are ignored once deactivate has cleared the listener; error code 0 means success,
        // and any other code is only logged.
        if (locationChangedListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                latLonPoint.setLatitude(aMapLocation.getLatitude());
                latLonPoint.setLongitude(aMapLocation.getLongitude());
                LogUtils.debug(TAG, aMapLocation.toString());
                this.aMapLocation = aMapLocation;
                // clear removes the previous marker so only one is shown, and the 0.5, 0.5 anchor
                // centres the icon on the fix.
                aMap.clear();
                aMap.addMarker(new MarkerOptions()
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory
                                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                        R.drawable.qd_location)))
                        .position(
                                new LatLng(this.aMapLocation.getLatitude(), this.aMapLocation
                                        .getLongitude())));
                aMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(new LatLng(this.aMapLocation.getLatitude(), this.aMapLocation.getLongitude()), zoomLevel), 2000, null);
                poiName = this.aMapLocation.getPoiName();
                titleView.setText(poiName);
                // The parts are joined with no separators; for example province P, city C,
                // district D, street S and number N give PCDSN.
                address = this.aMapLocation.getProvince() + this.aMapLocation.getCity() + this.aMapLocation.getDistrict() + this.aMapLocation.getStreet() + this.aMapLocation.getStreetNum();
                addressView.setText(address);
                latitude = this.aMapLocation.getLatitude();
                longitude = this.aMapLocation.getLongitude();
                // The place picker becomes usable only after the first successful fix.
                selectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openActivityForResult(LocationSearchActivity.class, REQUEST_SELECT_POI);
                    }
                });
                commitButton.setEnabled(true);
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                LogUtils.error(TAG, errText);
            }

        }
    }

    /**
     * Replaces the fix marker and values with the chosen PoiItem, so commit sends the picked
     * place; its address joins province, city, area name and snippet with no separators.
     */
    private void showPoiInfo() {
        if (poiItem != null) {
            aMap.clear();
            latitude = poiItem.getLatLonPoint().getLatitude();
            longitude = poiItem.getLatLonPoint().getLongitude();
            aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.qd_location)))
                    .position(
                            new LatLng(latitude, longitude)));
            aMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel), 2000, null);
            poiName = poiItem.getTitle();
            titleView.setText(poiName);
            address = poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet();
            addressView.setText(address);
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Stored before the permission check so the fix requested after approval passes the
        // listener check in onLocationChanged.
        locationChangedListener = onLocationChangedListener;
        checkPermissions("示例应用正在请求访问定位权限", new BaseActivity.PermissionCallback() {

            @Override
            public void onPermissionGranted() {
                // The null check creates at most one client; a repeated activate keeps the
                // existing one running.
                if (locationClient == null) {
                    locationClient = new AMapLocationClient(SignActivity.this);
                    locationOption = new AMapLocationClientOption();
                    locationOption.setNeedAddress(true);
                    // One-shot, uncached, high-accuracy mode with address data asks for a single
                    // fresh fix that includes the province, city and street fields read in
                    // onLocationChanged.
                    locationOption.setOnceLocation(true);
                    // The listener and options are set before startLocation so the first fix
                    // reaches onLocationChanged under these options.
                    locationClient.setLocationListener(SignActivity.this);
                    // 设置为高精度定位模式
                    locationOption.setLocationCacheEnable(false);
                    locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    locationClient.setLocationOption(locationOption);
                    locationClient.startLocation();
                }
            }

            @Override
            public void onPermissionDenied() {
                ToastHelper.showToastInActivity(SignActivity.this, "您禁止了打开定位权限");
            }
        }, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public void deactivate() {
        // Clearing the listener makes any late fix be ignored, and nulling the client lets a later
        // activate build a new one.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked; any returned intent holding a PoiItem under
        // EXTRA_POI_ITEM replaces the shown place.
        if (data != null) {
            poiItem = data.getParcelableExtra(EXTRA_POI_ITEM);
            if (poiItem != null) {
                showPoiInfo();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Calendar numbers days from 1 for Sunday to 7 for Saturday, and each number maps to one
     * Chinese character; for example, DAY_OF_WEEK 2 becomes 一 and the method returns 星期一.
     */
    public String getWeekDay() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }
        return "星期" + mWay;
    }
}
