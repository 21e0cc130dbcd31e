/*
 * Shows one metric's history as a list of horizontal bars. onCreate reads the type, title and
 * device id from the launching intent; initView picks the header label for the type and passes
 * token, id and type with "getPeopleCountDetail.action" to m.b. On status 24577 the reply's text
 * fills the header, and a non-empty list sets maxValue and attaches a FlowDetailAdapter whose rows
 * scale each bar against that maximum. An empty list or a failure switches to the no-data view.
 * The adapter reads flowList and maxValue from the activity, so both are set before it is
 * attached.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.gson.BaseFlowDetailEntity;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.model.FlowChartData;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.umeng.a.c_2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FlowDetailActivity extends ToolbarActivity {

    public static final String INTENT_TYPE_TAG = "INTENT_TYPE_TAG";

    public static final String INTENT_TITLE_TAG = "INTENT_TITLE_TAG";

    public static final String INTENT_ID_TAG = "INTENT_ID_TAG";

    /**
     * 进店人数
     */
    public static final int IN_SHOP_RATE = 0;

    /**
     * 销售额
     */
    public static final int TRANSACTION_FLOW = 1;

    /**
     * 进店率
     */
    public static final int AVERAGE_ORDER_AMOUNT = 2;

    /**
     * 提袋率
     */
    public static final int AVERAGE_GUEST_PRICE = 3;

    /**
     * 转化率
     */
    public static final int BUY_RATE = 4;

    /**
     * 客单价
     */
    public static final int CONVERSION_RATE = 5;

    /**
     * 客流
     */
    public static final int FREQ_OF_OCCURRENCE = 6;

    public static final String TAG = FlowDetailActivity.class.getSimpleName();

    @ViewInject(R.id.flow_detail_listview)
    private ListView flowListView;

    @ViewInject(R.id.flow_detail_none_data)
    private TextView noDataView;

    @ViewInject(R.id.flow_detail_top_title)
    private TextView topTitleView;

    @ViewInject(R.id.flow_detail_top_content)
    private TextView topContentView;

    /**
     * Stays 0, the IN_SHOP_RATE value, when the extra is absent, since Bundle.getInt returns 0 for
     * a missing key.
     */
    private int type = 0;

    private String mTitle = null;

    private String deviceId = null;

    private List<FlowChartData> flowList = new ArrayList<>();

    /**
     * Largest row value truncated to int and used as the full-width reference for bars; while it
     * is 0 bar widths are not recomputed.
     */
    private int maxValue = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_flow_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getInt(INTENT_TYPE_TAG);
            mTitle = extras.getString(INTENT_TITLE_TAG);
            deviceId = extras.getString(INTENT_ID_TAG);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initView() {
        // A null or empty title falls back to the generic detail title.
        setTitle(TextUtils.isEmpty(mTitle) ? getString(R.string.mine_passenger_flow_detail) : mTitle);
        // A type outside 0 to 6 leaves the header label as the layout defines it.
        switch (type) {
            case IN_SHOP_RATE:
                topTitleView.setText(R.string.average_people_into_shop);
                break;
            case TRANSACTION_FLOW:
                topTitleView.setText(R.string.average_income_in_january);
                break;
            case AVERAGE_ORDER_AMOUNT:
                topTitleView.setText(R.string.nearly_january_average_store_rate);
                break;
            case AVERAGE_GUEST_PRICE:
                topTitleView.setText(R.string.in_january_the_average_rate);
                break;
            case BUY_RATE:
                topTitleView.setText(R.string.near_january_average_transformation);
                break;
            case CONVERSION_RATE:
                topTitleView.setText(R.string.near_january_average_guest_unit_price);
                break;
            case FREQ_OF_OCCURRENCE:
                topTitleView.setText(R.string.near_january_average_passenger_flow);
                break;
            default:

                break;
        }
        n params = new n(this);
        params.put("token", getCurrentUser().getToken());
        params.put("id", deviceId);
        // The type is sent as its decimal string, for example "6" for FREQ_OF_OCCURRENCE, and
        // deviceId is sent as received, possibly null.
        params.put("type", String.valueOf(type));
        m.b("getPeopleCountDetail.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String result) {
                LogUtils.debug(TAG, result);
                ApiResponse<BaseFlowDetailEntity<FlowChartData>> responseData = ResponseParser.getInstance().parseFlowChartDetail(result);
                if (responseData.getStatusCode() == 24577) {
                    flowList = responseData.getResponseEntity().getEntity().getList();
                    String topContent = responseData.getResponseEntity().getEntity().getData();
                    // Missing or empty header text shows flow_none instead.
                    if (topContent != null && !TextUtils.isEmpty(topContent)) {
                        topContentView.setText(topContent);
                    } else {
                        topContentView.setText(R.string.flow_none);
                    }
                    // getMaxValue needs at least one entry, so it runs only on this branch, and
                    // before the adapter that reads maxValue is attached.
                    if (!CollectionUtils.isEmpty(flowList)) {
                        showEmptyState(false);
                        maxValue = getMaxValue();
                        flowListView.setAdapter(new FlowDetailAdapter());
                    } else {
                        showEmptyState(true);
                    }
                } else if (responseData.getStatusCode() == 24578) {
                    // An "INVALID_TOKEN" message, ignoring case, logs out, posts a LogoutEvent and
                    // opens LoginActivity; any other message becomes a toast.
                    if (responseData.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                        getBaseApplication().logout();
                        EventBus.getDefault().post(new LogoutEvent());
                        openActivity(LoginActivity.class);
                    } else {
                        KeyboardUtils.showToast(FlowDetailActivity.this, responseData.getResponseEntity().getMessage());
                    }
                }

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                LogUtils.debug(TAG, "code --> " + statusCode + " msg --> " + errorMessage);
                // A failed request shows the no-data view, which also sets the header text to
                // flow_none.
                showEmptyState(true);
            }
        });

    }

    @Override
    public void initData() {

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
    public void onClick(View v) {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }


    /**
     * Starts from the first entry and keeps the largest value, comparing each float value against
     * the running int maximum and truncating on update; for values 3.7, 9.2 and 5 it returns 9.
     * Requires a non-empty list.
     */
    public int getMaxValue() {
        int num = (int) flowList.get(0).getValue();
        int maxRate = 0;
        int size = flowList.size();
        for (int i = 0; i < size; ++i) {
            if (flowList.get(i).getValue() > num) {
                num = (int) flowList.get(i).getValue();
            }
        }
        maxRate = num;
        return maxRate;
    }

    /**
     * Switches between the list and the no-data text; showing the empty state also replaces the
     * header text with flow_none, overriding any text set from the reply.
     */
    private void showEmptyState(boolean isShow) {
        if (isShow) {
            if (flowListView.getVisibility() == View.VISIBLE) {
                flowListView.setVisibility(View.GONE);
            }
            if (noDataView.getVisibility() == View.GONE) {
                noDataView.setVisibility(View.VISIBLE);
            }
            topContentView.setText(R.string.flow_none);
        } else {
            if (flowListView.getVisibility() == View.GONE) {
                flowListView.setVisibility(View.VISIBLE);
            }
            if (noDataView.getVisibility() == View.VISIBLE) {
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each row shows a shortened key, the value as an integer and a bar whose width is
     * proportional to that value over maxValue.
     */
    private class FlowDetailAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        private ViewHolder holder = null;

        /**
         * Widest bar in pixels: display width minus the dp65 dimension; applyDimension with
         * COMPLEX_UNIT_PX returns that pixel size unchanged, so a 1080 px display and a 195 px
         * dimension give 885.
         */
        private int maxBarWidth = 0;

        /**
         * Kept across rows; when maxValue is 0 it is not recomputed, so the previous row's width,
         * or 0 for the first, is used.
         */
        private int barWidth = 0;

        public FlowDetailAdapter() {
            inflater = LayoutInflater.from(FlowDetailActivity.this);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            maxBarWidth = (int) (metrics.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp65), metrics));
        }

        @Override
        public int getCount() {
            return flowList.isEmpty() == true ? 0 : flowList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are not exposed as items; getView reads flowList directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated and tagged with a new holder only when no recycled view is
            // supplied; a recycled view reuses its tagged holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_flow_detail, null);
                holder = new ViewHolder();
                holder.timeView = (TextView) convertView.findViewById(R.id.list_item_flow_detail_time);
                holder.contentView = (TextView) convertView.findViewById(R.id.list_item_flow_detail_content);
                holder.progressView = (ImageView) convertView.findViewById(R.id.list_item_flow_detail_progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (!flowList.isEmpty()) {
                int count = (int) flowList.get(position).getValue();
                String time = flowList.get(position).getKey();
                // The key is cut to five characters and then before its first slash, so "12/05
                // 10:00" becomes "12/05" and then "12".
                if (time.length() > 5) {
                    time = time.substring(0, 5);
                }
                if (time.contains("/")) {
                    time = time.substring(0, time.indexOf("/"));
                }
                holder.timeView.setText(time);
                holder.contentView.setText(String.valueOf(count));
                if (maxValue != 0) {
                    // Multiplies before dividing in int arithmetic, so with maxBarWidth 885, count
                    // 45 and maxValue 90 the bar is 442 px.
                    barWidth = maxBarWidth * count / maxValue;
                }
                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(barWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                holder.progressView.setLayoutParams(lps);
                // The first row gets the distinct "now" background; all later rows share the other
                // one.
                if (position == 0) {
                    holder.progressView.setBackgroundResource(R.drawable.flow_detail_list_item_now_bg);
                } else {
                    holder.progressView.setBackgroundResource(R.drawable.flow_detail_list_item_other_bg);
                }
                // Bars narrower than half the widest width put the count just right of the bar;
                // wider bars align the count with the bar's right edge, inside it. With 885 px the
                // threshold is 442, so a 300 px bar has its label outside.
                if (barWidth < maxBarWidth / 2) {
                    RelativeLayout.LayoutParams leftLps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    leftLps.addRule(RelativeLayout.RIGHT_OF, R.id.list_item_flow_detail_progress);
                    leftLps.addRule(RelativeLayout.CENTER_VERTICAL);
                    leftLps.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp05);
                    leftLps.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp05);
                    holder.contentView.setLayoutParams(leftLps);
                } else {
                    RelativeLayout.LayoutParams rightLps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rightLps.addRule(RelativeLayout.ALIGN_RIGHT, R.id.list_item_flow_detail_progress);
                    rightLps.addRule(RelativeLayout.CENTER_VERTICAL);
                    rightLps.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp05);
                    rightLps.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp05);
                    holder.contentView.setLayoutParams(rightLps);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView timeView;

            TextView contentView;

            ImageView progressView;
        }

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
