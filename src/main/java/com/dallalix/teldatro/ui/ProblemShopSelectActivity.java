/*
 * Lets the user pick one shop from their shop list and passes the choice back through EventBus.
 * initView calls loadShopList, which shows the loading container and sends a token (when a current
 * user exists) and containDevice 0 with the getUserShopList.action name. On a 24577 status the
 * returned list replaces shopList, the entry whose id equals selectedShopId is marked checked, and
 * message 4097 goes to mainHandler. handleMessage3 installs a ShopAdapter for what 4097 when the
 * list is non-empty. Tapping a row checks only that row, then submitSelection posts a
 * FavorShopHolder and finishes; a failed call shows the empty container, whose refresh button
 * reloads.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caoustc.okhttplib.a.a.c_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.holder.FavorShopHolder;
import com.dallalix.teldatro.model.FavorShop;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 问题上报提交选择门店消息页面
 *
 * @类名 ProblemShopSelectActivity.java
 */
@SuppressWarnings({"FieldCanBeLocal", "MismatchedReadAndWriteOfArray"})
public class ProblemShopSelectActivity extends ToolbarActivity {
    public static final String TAG = ProblemShopSelectActivity.class.getSimpleName();

    // Reads the outer shopList field on every call, so it always reflects the list that
    // handleResponse assigned last; rows keep their ViewHolder in the view tag.
    private class ShopAdapter extends BaseAdapter {
        class ViewHolder {
            TextView nameText;
            ImageView checkedIcon;
        }

        private LayoutInflater inflater = null;
        /**
         * Shared by all getView calls and only holds the holder of the row currently being bound,
         * so it must be set before any row fields are touched.
         */
        private ViewHolder holder = null;

        public ShopAdapter() {
            inflater = LayoutInflater.from(ProblemShopSelectActivity.this);
        }

        @Override
        public int getCount() {
            return shopList.isEmpty() ? 0 : shopList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its ViewHolder as its tag; a new row is inflated,
            // given the R.dimen.dp55 height at full width, and tagged before binding.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(
                        R.layout.list_item_dvc_resolution_setting, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.list_item_dvc_resolution_setting_name);
                holder.checkedIcon = (ImageView) convertView
                        .findViewById(R.id.list_item_dvc_resolution_setting_checked);
                AbsListView.LayoutParams lps = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getResources()
                        .getDimensionPixelSize(R.dimen.dp55));
                convertView.setLayoutParams(lps);
                convertView.setTag(holder);
            }
            if (!shopList.isEmpty()) {
                FavorShop itemData = shopList.get(position);
                if (itemData != null) {
                    holder.nameText.setText(itemData.getName());
                    if (itemData.isChecked()) {
                        holder.checkedIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkedIcon.setVisibility(View.GONE);
                    }
                }
            }
            // The listener is set on the row view and replaced on every bind, so its captured
            // position matches the row now shown. Tapping row 2 of 4, for example, leaves only
            // index 2 checked, redraws the list, then submits, which closes the page.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int size = shopList.size();
                    for (int i = 0; i < size; i++) {
                        if (position == i) {
                            shopList.get(i).setChecked(true);
                        } else {
                            shopList.get(i).setChecked(false);
                        }
                    }
                    notifyDataSetChanged();
                    submitSelection();
                }
            });
            return convertView;
        }
    }

    public static final String SHOP_ID_EXTRA = "INTENT_SHOP_ID";

    // Stays -1 when the intent has no extras; with extras but no INTENT_SHOP_ID key, Bundle.getInt
    // returns 0 instead.
    private int selectedShopId = -1;

    @ViewInject(R.id.problem_category_select_list_view)
    private ListView shopListView = null;

    @ViewInject(R.id.none_all_container)
    private LinearLayout noneAllContainer = null;

    @ViewInject(R.id.none_all_refresh_btn)
    private Button noneAllRefreshBtn = null;

    @ViewInject(R.id.common_loading_container)
    private LinearLayout loadingContainer = null;

    // Replaced as a whole by a successful load and may become null if the response carries no
    // list, which is why the readers in handleMessage3 and handleResponse check for null before
    // use.
    private List<FavorShop> shopList = new ArrayList<FavorShop>();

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
        return R.layout.activity_problem_category_select;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read before super.onCreate runs, so selectedShopId is already set when the
        // base setup executes.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedShopId = bundle.getInt(SHOP_ID_EXTRA);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleMessage3(Message msg) {
        switch (msg.what) {
            case 4097:
                // Only a non-null, non-empty list gets an adapter; an empty successful result
                // installs no new adapter and does not show the empty container.
                if (shopList != null && !shopList.isEmpty()) {
                    shopListView.setAdapter(new ShopAdapter());
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void initEvents() {
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

            }
        });
    }

    @Override
    protected void initView() {
        setTitle("选择门店");
        noneAllRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the empty container and shows the list view again before the retry starts.
                showEmptyView(false);
                loadShopList();
            }
        });
        loadShopList();
    }

    @Override
    public void initData() {
    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {
    }

    // Posts the first checked shop; if no entry is checked, the holder carries null. The choice is
    // returned only through this event, and the page finishes right after posting.
    private void submitSelection() {
        int size = shopList.size();
        FavorShop checkedShop = null;
        for (int i = 0; i < size; i++) {
            if (shopList.get(i).isChecked()) {
                checkedShop = shopList.get(i);
                break;
            }
        }
        EventBus.getDefault().post(new FavorShopHolder(checkedShop));
        finish();
    }

    private void showEmptyView(boolean on) {
        if (on) {
            noneAllContainer.setVisibility(View.VISIBLE);
            shopListView.setVisibility(View.GONE);
        } else {
            noneAllContainer.setVisibility(View.GONE);
            shopListView.setVisibility(View.VISIBLE);
        }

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

    private void loadShopList() {
        loadingContainer.setVisibility(View.VISIBLE);
        // The token is added only when a current user exists; containDevice is always 0 in this
        // request.
        n params = new n(this);
        if (getCurrentUser() != null) {
            params.a("token", getCurrentUser().getToken());
        }
        params.a("containDevice", 0);

        m.b("getUserShopList.action", params, new c_2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object obj) {
                final String response = (String) obj;
                handleResponse(response);
            }

            public void handleResponse(String response) {
                LogUtils.debug(TAG, response);
                ApiResponse<FavorShop> responseData = ResponseParser.getInstance()
                        .parseFavorShopList(response);
                // Only status 24577 counts as success; any other status shows the server message
                // as a toast and leaves shopList unchanged.
                if (responseData.getStatusCode() == 24577) {
                    shopList = responseData.getResponseEntity().getDataList();
                    if (shopList != null && !shopList.isEmpty()) {
                        int size = shopList.size();
                        for (int i = 0; i < size; i++) {
                            // Marks just the entry matching selectedShopId; with the default -1,
                            // no entry is checked unless one has id -1.
                            if (shopList.get(i).getId() == selectedShopId) {
                                shopList.get(i).setChecked(true);
                            } else {
                                shopList.get(i).setChecked(false);
                            }
                        }
                    }
                    mainHandler.sendEmptyMessage(4097);
                } else {
                    KeyboardUtils.showToast(ProblemShopSelectActivity.this, responseData
                            .getResponseEntity().getMessage());
                }
                // The loading container is hidden on both the success and the error-status paths;
                // onFailure hides it as well and also shows the empty container.
                loadingContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                LogUtils.debug(TAG, "code --> " + statusCode + " msg --> " + error_msg);
                loadingContainer.setVisibility(View.GONE);
                showEmptyView(true);
            }
        });
    }
}
