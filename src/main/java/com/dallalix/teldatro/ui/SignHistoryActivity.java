/*
 * Shows the current user's check-ins in a plain list. initData sets the title and passes
 * getSignList.action, the params and a callback to m.b; the callback's onSuccess hands the body on
 * as a String to handleResponse. That method parses it with ResponseParser only for its status
 * code and message, and on the success code reads the records again from the raw JSON into
 * JSONObject rows for SignHistoryAdapter. A failure or any other status ends in a toast and leaves
 * the list as it was. Rows read each field with optString, so a missing key shows as empty text.
 */
package com.dallalix.teldatro.ui;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.SignInfor;
import com.dallalix.teldatro.ui.adapter.BaseListAdapter;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到记录: the current user's check-ins from getSignList.action, newest as the server orders
 * them, each with its time, place, address and picture.
 */
public class SignHistoryActivity extends ToolbarActivity {

    private static final String TAG = SignHistoryActivity.class.getSimpleName();

    // A toolbar over one list, as the resolution setting screen has.
    @ViewInject(R.id.device_resolution_setting_list_view)
    private ListView listView;

    private SignHistoryAdapter adapter;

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
        return R.layout.activity_device_resolution_setting;
    }

    @Override
    protected void initView() {
        adapter = new SignHistoryAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        setTitle(R.string.sign_flow);
        loadSignList();
    }

    private void loadSignList() {
        n params = new n(this);
        // With no current user the params go out without token and userId.
        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser().getToken());
            params.put("userId", getCurrentUser().getId());
        }
        m.b("getSignList.action", params, new c_2() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object response) {
                // The Object is cast to String; a body of any other type would throw here.
                handleResponse((String) response);
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
                // Only a fixed toast is shown; the code and message go to the log alone.
                KeyboardUtils.showToast(SignHistoryActivity.this, "连接失败");
            }

            public void handleResponse(String response) {
                LogUtils.debug(TAG, response);
                ApiResponse<SignInfor> apiResponse = ResponseParser.getInstance().parseSignInforList(response);
                // Only this status fills the list; any other shows the message the server sent.
                if (apiResponse.getStatusCode() == 24577) {
                    // SignInfor carries no fields, so the rows are read from data.data directly.
                    adapter.setItems(readRecords(response));
                } else {
                    KeyboardUtils.showToast(SignHistoryActivity.this, apiResponse.getResponseEntity().getMessage());
                }
            }
        });
    }

    private List<JSONObject> readRecords(String response) {
        List<JSONObject> records = new ArrayList<>();
        try {
            // Expects {"data":{"data":[...]}}. A missing inner array gives an empty list; a
            // missing outer "data" or a bad element throws, is logged, and returns the rows
            // gathered so far.
            JSONArray array = new JSONObject(response).getJSONObject("data").optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    records.add(array.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            LogUtils.error(TAG, e.toString());
        }
        return records;
    }

    /**
     * One row per check-in: the picture, "time  place" and the address below it.
     */
    private static class SignHistoryAdapter extends BaseListAdapter<JSONObject> {

        SignHistoryAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Reuses the row layout of the address list: a picture, a name line and an address
                // line.
                convertView = getLayoutInflater().inflate(R.layout.list_item_sign_address, null);
                holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.addressText = (TextView) convertView.findViewById(R.id.tv_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject record = getItems().get(position);
            // Time and place are joined by two spaces; with poiName missing the line is the time
            // followed by two spaces.
            holder.nameText.setText(record.optString("signTime") + "  " + record.optString("poiName"));
            holder.addressText.setText(record.optString("address"));
            String picUrl = record.optString("picUrl");
            // Visibility is set in both branches because a recycled row may still carry the last
            // row's state.
            if (!TextUtils.isEmpty(picUrl)) {
                holder.image.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(activity, picUrl, holder.image);
            } else {
                holder.image.setVisibility(View.GONE);
            }
            return convertView;
        }

        private static class ViewHolder {
            ImageView image;
            TextView nameText;
            TextView addressText;
        }
    }

    @Override
    protected void handleMessage3(Message msg) {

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
}
