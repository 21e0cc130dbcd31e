/*
 * Shows one store's passenger-flow summary and a seven-point chart, and opens FlowDetailActivity
 * for whichever metric is tapped. initView sets the default title and calls loadFlowData, which
 * puts the token and an optional trimmed device id into an n and passes it with
 * "getPeopleCount.action" to m.b. The String given to the callback's onSuccess is parsed; on
 * status 24577 it replaces flowData and flowChartList, fills the metric views and runs
 * updateChart. flowData's name and the deviceId field are shared with every click listener, so
 * detail screens get whatever the last reply and the trimming left there. Rotation switches
 * between a full-screen chart and a portrait layout where the chart takes a third of the height.
 */
package com.dallalix.teldatro.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.gson.BaseFlowListEntity;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.model.FlowChartData;
import com.dallalix.teldatro.model.FlowData;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.charts.model.Axis;
import com.teldatro.framework.charts.model.AxisValue;
import com.teldatro.framework.charts.model.Line;
import com.teldatro.framework.charts.model.LineChartData;
import com.teldatro.framework.charts.model.PointValue;
import com.teldatro.framework.charts.model.ValueShape;
import com.teldatro.framework.charts.view.LineChartView;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.rise.RiseNumberTextView;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.umeng.a.c_2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FlowActivity extends ToolbarActivity {

    /**
     * Extra key for the raw device id; loadFlowData may later replace the field with the id's
     * second underscore-separated segment.
     */
    public static final String INTENT_ID_TAG = "INTENT_ID_TAG";

    /**
     * Extra key whose value is compared, ignoring case, with INTENT_FROM_FIRST and INTENT_FROM_DIR
     * to decide whether the store-switch menu item may appear.
     */
    public static final String INTENT_FROM_TAG = "INTENT_FROM_TAG";

    public static final String INTENT_FROM_FIRST = "INTENT_FROM_FIRST";

    public static final String INTENT_FROM_DIR = "INTENT_FROM_DIR";

    public static final String TAG = FlowActivity.class.getSimpleName();

    private MenuItem settingMenuItem;

    @ViewInject(R.id.flow_shop_in)
    private RiseNumberTextView inNumberView;

    @ViewInject(R.id.flow_shop_in_container)
    private LinearLayout inLayout;

    @ViewInject(R.id.flow_money_in)
    private RiseNumberTextView totalMoneyView;

    @ViewInject(R.id.flow_money_in_container)
    private LinearLayout inMoneyLayout;

    @ViewInject(R.id.flow_shop_in_rate)
    private TextView inRateView;

    @ViewInject(R.id.flow_shop_in_rate_container)
    private LinearLayout inRateLayout;

    @ViewInject(R.id.flow_transaction)
    private TextView transactionView;

    @ViewInject(R.id.flow_transaction_container)
    private LinearLayout transactionLayout;

    @ViewInject(R.id.flow_bags_of_rate)
    private TextView bagsRateView;

    @ViewInject(R.id.flow_bags_of_rate_container)
    private LinearLayout bagsRateLayout;

    @ViewInject(R.id.flow_conversion_rate)
    private TextView conversionRateView;

    @ViewInject(R.id.flow_conversion_rate_container)
    private LinearLayout conversionRateLayout;

    @ViewInject(R.id.flow_charts)
    private LineChartView flowChartView;

    @ViewInject(R.id.flow_data_layout)
    private LinearLayout flowDataLayout;

    /**
     * Null when the launching intent carries no INTENT_FROM_TAG; the menu item is then never
     * shown.
     */
    private String fromType = null;

    /**
     * Starts as the INTENT_ID_TAG extra and is overwritten by loadFlowData with its second
     * segment, so detail screens opened later receive the trimmed id.
     */
    private String deviceId = null;

    /**
     * Holds an empty FlowData until a 24577 reply arrives; the click listeners read its name, so a
     * tap before then passes whatever the empty object returns.
     */
    private FlowData flowData = new FlowData();

    /**
     * Replaced wholesale by the reply's list; fillChartValues and buildChartAxes read only its
     * first seven entries.
     */
    private List<FlowChartData> flowChartList = new ArrayList<>();

    private LineChartData mLineChartData;

    private int lineCount = 1;

    private int pointCount = 7;

    /**
     * Sized from lineCount and pointCount when the object is built, so changing either later does
     * not resize it; fillChartValues writes only row 0.
     */
    private float[][] values = new float[lineCount][pointCount];

    /**
     * Filled by buildChartLines and handed as is to the LineChartData built in updateChart.
     */
    private List<Line> lines = new ArrayList<>();

    /**
     * axisX becomes the chart's top axis and axisY the bottom one; only axisY receives the day
     * labels.
     */
    private Axis axisX = new Axis();

    private Axis axisY = new Axis();

    /**
     * axisY2 and axisY3 become the left and right axes and are the only ones given grid lines.
     */
    private Axis axisY2 = new Axis();

    private Axis axisY3 = new Axis();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_flow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are copied into the fields before super.onCreate runs; without a bundle both
        // fields stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromType = extras.getString(INTENT_FROM_TAG);
            deviceId = extras.getString(INTENT_ID_TAG);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected void initEvents() {
        // Each tile opens FlowDetailActivity with its own type constant plus the current store
        // name and deviceId; the detail screen uses the type for its header label and as the
        // "type" request value.
        inLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Bundle extras = new Bundle();
                extras.putInt(FlowDetailActivity.INTENT_TYPE_TAG, FlowDetailActivity.IN_SHOP_RATE);
                extras.putString(FlowDetailActivity.INTENT_TITLE_TAG, flowData.getName());
                extras.putString(FlowDetailActivity.INTENT_ID_TAG, deviceId);
                openActivityWithExtras(FlowDetailActivity.class, extras);
            }
        });

        inMoneyLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Bundle extras = new Bundle();
                extras.putInt(FlowDetailActivity.INTENT_TYPE_TAG, FlowDetailActivity.TRANSACTION_FLOW);
                extras.putString(FlowDetailActivity.INTENT_TITLE_TAG, flowData.getName());
                extras.putString(FlowDetailActivity.INTENT_ID_TAG, deviceId);
                openActivityWithExtras(FlowDetailActivity.class, extras);
            }
        });

        inRateLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Bundle extras = new Bundle();
                extras.putInt(FlowDetailActivity.INTENT_TYPE_TAG, FlowDetailActivity.AVERAGE_ORDER_AMOUNT);
                extras.putString(FlowDetailActivity.INTENT_TITLE_TAG, flowData.getName());
                extras.putString(FlowDetailActivity.INTENT_ID_TAG, deviceId);
                openActivityWithExtras(FlowDetailActivity.class, extras);
            }
        });

        transactionLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Bundle extras = new Bundle();
                extras.putInt(FlowDetailActivity.INTENT_TYPE_TAG, FlowDetailActivity.CONVERSION_RATE);
                extras.putString(FlowDetailActivity.INTENT_TITLE_TAG, flowData.getName());
                extras.putString(FlowDetailActivity.INTENT_ID_TAG, deviceId);
                openActivityWithExtras(FlowDetailActivity.class, extras);
            }
        });

        bagsRateLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Bundle extras = new Bundle();
                extras.putInt(FlowDetailActivity.INTENT_TYPE_TAG, FlowDetailActivity.AVERAGE_GUEST_PRICE);
                extras.putString(FlowDetailActivity.INTENT_TITLE_TAG, flowData.getName());
                extras.putString(FlowDetailActivity.INTENT_ID_TAG, deviceId);
                openActivityWithExtras(FlowDetailActivity.class, extras);
            }
        });

        conversionRateLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Bundle extras = new Bundle();
                extras.putInt(FlowDetailActivity.INTENT_TYPE_TAG, FlowDetailActivity.BUY_RATE);
                extras.putString(FlowDetailActivity.INTENT_TITLE_TAG, flowData.getName());
                extras.putString(FlowDetailActivity.INTENT_ID_TAG, deviceId);
                openActivityWithExtras(FlowDetailActivity.class, extras);
            }
        });

        // Tapping the chart opens the FREQ_OF_OCCURRENCE detail.
        flowChartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putInt(FlowDetailActivity.INTENT_TYPE_TAG, FlowDetailActivity.FREQ_OF_OCCURRENCE);
                extras.putString(FlowDetailActivity.INTENT_TITLE_TAG, flowData.getName());
                extras.putString(FlowDetailActivity.INTENT_ID_TAG, deviceId);
                openActivityWithExtras(FlowDetailActivity.class, extras);
            }
        });

    }

    @Override
    public void initData() {

    }

    @Override
    protected void initView() {
        setTitle(R.string.mine_passenger_flow);
        // The default title set just above stays unless the reply carries a non-empty store name.
        loadFlowData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_setting, menu);
        settingMenuItem = menu.findItem(R.id.action_setting);
        settingMenuItem.setIcon(R.drawable.change_store_selector);
        // Starts hidden; handleResponse shows it only for INTENT_FROM_FIRST with more than one
        // shop.
        settingMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The store-switch item opens FlowDeviceActivity; every other item id is passed to the
            // base class.
            case R.id.action_setting:
                openActivity(FlowDeviceActivity.class);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean showTitle() {
        return true;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is read from the current resources rather than from newConfig; any value
        // other than landscape or portrait leaves the layout unchanged.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                setLandscapeLayout();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                setPortraitLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Turns on full screen and the no-limits flag, sizes the chart to the whole display in pixels
     * and hides the data block and toolbar; setPortraitLayout reverses each of these steps.
     */
    private void setLandscapeLayout() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(screenWidth, screenHeight);
        flowChartView.setLayoutParams(lps);
        flowDataLayout.setVisibility(android.view.View.GONE);
        toolbar.setVisibility(android.view.View.GONE);
        flowChartView.setVisibility(android.view.View.VISIBLE);
    }

    private void setPortraitLayout() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // The chart gets one third of the display height, for example 640 px on a 1920 px tall
        // display, with integer division dropping any remainder.
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(screenWidth, screenHeight / 3);
        flowChartView.setLayoutParams(lps);
        flowDataLayout.setVisibility(android.view.View.VISIBLE);
        toolbar.setVisibility(android.view.View.VISIBLE);
        flowChartView.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * The order matters: values must be filled before the lines copy them, and lines and axes must
     * exist before LineChartData is built from them and given to the view.
     */
    private void updateChart() {
        fillChartValues();
        buildChartLines();
        buildChartAxes();
        mLineChartData = new LineChartData(lines);
        mLineChartData.setBaseValue(Float.NEGATIVE_INFINITY);
        mLineChartData.setAxisXTop(axisX);
        // The axis held in axisY carries the day labels along the bottom, while axisX at the top
        // was given null values.
        mLineChartData.setAxisXBottom(axisY);
        mLineChartData.setAxisYLeft(axisY2);
        mLineChartData.setAxisYRight(axisY3);
        mLineChartData.setValueLabelTextSize(10);
        flowChartView.setLineChartData(mLineChartData);
        flowChartView.setZoomEnabled(false);
    }

    /**
     * Requires at least seven entries in flowChartList; the first seven are copied in list order
     * into row 0 of values.
     */
    private void fillChartValues() {
        for (int i = 0; i < 7; ++i) {
            values[0][i] = flowChartList.get(i).getValue();
        }
    }

    /**
     * For each row, builds points whose x is the column index 0 to 6 and whose y is the stored
     * value, then styles the line as a cubic curve with circle points and value labels.
     */
    private void buildChartLines() {
        for (int i = 0; i < lineCount; ++i) {
            List<PointValue> pointValues = new ArrayList<PointValue>();
            for (int j = 0; j < pointCount; ++j) {
                pointValues.add(new PointValue(j, values[i][j]));
            }
            Line line = new Line(pointValues);
            line.setColor(Color.parseColor("#04BAFE"));
            line.setShape(ValueShape.CIRCLE);
            line.setFilled(false);
            line.setHasLabels(true);
            line.setCubic(true);
            line.setHasLines(true);
            line.setHasPoints(true);
            line.setStrokeWidth(3);
            lines.add(line);
        }
    }

    private void buildChartAxes() {

        axisX.setHasSeparationLine(true);
        axisY.setHasSeparationLine(true);
        axisY2.setHasSeparationLine(true);
        axisY3.setHasSeparationLine(true);
        axisY2.setHasLines(true);
        axisY3.setHasLines(true);
        axisX.setValues((List<AxisValue>) null);

        List<AxisValue> axisXValues = new ArrayList<AxisValue>();

        for (int i = 0; i < 7; ++i) {
            String key = flowChartList.get(i).getKey();
            // Each label's x equals its point index, so the i-th key sits under the i-th chart
            // point.
            axisXValues.add(new AxisValue(i, key.toCharArray()));
        }

        axisY.setValues(axisXValues);
    }

    /**
     * Loads the overview for the current user's token. The id is added only when deviceId is
     * non-empty and has a second underscore-separated segment.
     */
    private void loadFlowData() {
        n params = new n(this);
        params.put("token", getCurrentUser().getToken());
        if (deviceId != null && !TextUtils.isEmpty(deviceId)) {
            // For example "a_b_c" splits into three parts and deviceId becomes "b"; because the
            // field itself is overwritten, a later call on "b" finds no underscore and adds no
            // "id".
            String[] dvcIds = deviceId.split("_");
            if (dvcIds.length > 1) {
                deviceId = dvcIds[1];
                LogUtils.debug(TAG, "deviceId ---> " + deviceId);
                params.put("id", deviceId);
            }

        }
        m.b("getPeopleCount.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            public void onSuccess(Object response) {
                // The response object is cast to String before parsing.
                handleResponse((String) response);
            }

            public void handleResponse(String result) {
                LogUtils.debug(TAG, result);
                ApiResponse<BaseFlowListEntity<FlowChartData>> responseData = ResponseParser.getInstance().parseFlowChartList(result);
                // Status 24577 applies the reply and 24578 is handled as an error below; any other
                // status only reaches setPortraitLayout.
                if (responseData.getStatusCode() == 24577) {
                    flowData = responseData.getResponseEntity().getEntity().getData();
                    flowChartList = responseData.getResponseEntity().getEntity().getList();
                    int shopCount = flowData.getShopCount();
                    // INTENT_FROM_FIRST shows the item only with more than one shop,
                    // INTENT_FROM_DIR always hides it, and any other value leaves it as it was.
                    if (fromType != null && !TextUtils.isEmpty(fromType)) {
                        if (fromType.equalsIgnoreCase(INTENT_FROM_FIRST)) {
                            if (shopCount > 1) {
                                settingMenuItem.setVisible(true);
                            } else {
                                settingMenuItem.setVisible(false);
                            }
                        } else if (fromType.equalsIgnoreCase(INTENT_FROM_DIR)) {
                            settingMenuItem.setVisible(false);
                        }

                    }
                    String name = flowData.getName();
                    // An empty store name keeps the default title set in initView.
                    if (!TextUtils.isEmpty(name)) {
                        setTitle(name);
                    }
                    inNumberView.withNumber(flowData.getCountIn()).start();
                    // The (int) cast drops any fractional part of the sales figure before it is
                    // shown.
                    totalMoneyView.withNumber((int) flowData.getSales()).start();
                    inRateView.setText(flowData.getInRate());
                    transactionView.setText(flowData.getKedanjia());
                    bagsRateView.setText(flowData.getTidai());
                    conversionRateView.setText(flowData.getZhuanhua());
                    updateChart();
                } else if (responseData.getStatusCode() == 24578) {
                    // An "INVALID_TOKEN" message, compared ignoring case, logs the user out, posts
                    // a LogoutEvent and opens LoginActivity; any other message is shown as a
                    // toast.
                    if (responseData.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                        getBaseApplication().logout();
                        EventBus.getDefault().post(new LogoutEvent());
                        openActivity(LoginActivity.class);
                    } else {
                        KeyboardUtils.showToast(FlowActivity.this, responseData.getResponseEntity().getMessage());
                    }
                }
                // Runs after every parsed reply whatever its status, so the portrait layout is
                // applied even when no data was filled in.
                setPortraitLayout();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                // Failures are only logged; the screen keeps its default title and unfilled views.
                LogUtils.debug(TAG, "code --> " + statusCode + " msg --> " + errorMessage);
            }
        });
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
