/*
 * Shows the points of one shop in a pull-to-refresh list and returns the tapped point to the
 * caller. loadPresets submits the token and shop id under getPresetsBySingleStore.action. On
 * status 24577 its callback stores the parsed list in presets and posts 4097 for a pull-down or
 * 4098 for a pull-up to mainHandler. handleMessage3 switches on those codes and copies presets
 * into the adapter, either replacing or appending. Tapping a row sets RESULT_OK with the point's
 * id and name and finishes, and an empty list is swapped for an empty view with a refresh button.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.PresetsData;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.adapter.HolderFactory;
import com.teldatro.framework.adapter.ItemHolder;
import com.teldatro.framework.adapter.PagedAdapter;
import com.teldatro.framework.inject.ViewInjector;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshListView;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PresetUploadPointsActivity extends ToolbarActivity {

    private static final String TAG = PresetUploadPointsActivity.class.getSimpleName();
    
    /**
     * Key the caller uses for the shop id; its text differs from
     * PresetUploadActivity.EXTRA_SHOP_ID, so callers must use this constant.
     */
    public static final String EXTRA_SHOP_ID = "INTENT_SHOP_ID_TAG";
    
    /**
     * Result keys that PresetUploadActivity.onActivityResult reads back.
     */
    public static final String EXTRA_PRESET_ID = "INTENT_RESULT_PRESET_ID_TAG";
    public static final String EXTRA_PRESET_NAME = "INTENT_RESULT_PRESET_NAME_TAG";

    @ViewInject(R.id.activity_check_center_points_p2r_listview)
    private PullToRefreshListView refreshListView;
    @ViewInject(R.id.none_all_container)
    private LinearLayout emptyContainer;
    @ViewInject(R.id.none_all_refresh_btn)
    private Button refreshButton;
    @ViewInject(R.id.none_all_des)
    private TextView emptyDesc;

    private ListView listView = null;
    private PagedAdapter<PresetsData> adapter = null;
    /**
     * Holds the last parsed list; handleMessage3 copies from it into the adapter's own data, and
     * each successful load replaces this reference.
     */
    private List<PresetsData> presets = new ArrayList<PresetsData>();

    /**
     * -1 keeps depId out of the request.
     */
    private int shopId = -1;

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
        return R.layout.activity_check_center_points;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            shopId = extras.getInt(EXTRA_SHOP_ID);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void handleMessage3(Message msg) {
        // 4097 replaces the adapter contents and rechecks the empty view; 4098 only appends and
        // leaves the empty view as it is.
        switch (msg.what) {
            case 4097:
                if (adapter.getData() != null && !adapter.getData().isEmpty()) {
                    adapter.getData().clear();
                }

                if (adapter.getData() != null && !adapter.getData().isEmpty()) {
                    adapter.getData().clear();
                }

                // A null or empty result leaves the adapter cleared without notifyDataSetChanged,
                // and updateEmptyView then decides from adapter.getCount().
                if (presets != null && !presets.isEmpty()) {
                    adapter.getData().addAll(presets);
                    adapter.notifyDataSetChanged();
                }

                // Ends the pull indicator whether or not rows were added.
                refreshListView.onRefreshComplete();

                updateEmptyView(adapter.getCount() == 0, true);

                break;
            case 4098:
                if (presets != null && !presets.isEmpty()) {
                    adapter.getData().addAll(presets);
                    adapter.notifyDataSetChanged();
                }

                refreshListView.onRefreshComplete();

                break;
            default:
                break;
        }
    }
    
    /**
     * isShow swaps the list for the empty container, and loadSuccess picks between the no-points
     * text and the load-failed text; each visibility is changed only when it differs from the
     * target.
     */
    private void updateEmptyView(boolean isShow, boolean loadSuccess) {
        if (isShow) {
            if (emptyContainer.getVisibility() == View.GONE) {
                emptyContainer.setVisibility(View.VISIBLE);
            }
            if (refreshListView.getVisibility() == View.VISIBLE) {
                refreshListView.setVisibility(View.GONE);
            }
            if (loadSuccess) {
                emptyDesc.setText("没有点位~");
            } else {
                emptyDesc.setText("加载失败 请点击刷新~");
            }
        } else {
            if (emptyContainer.getVisibility() == View.VISIBLE) {
                emptyContainer.setVisibility(View.GONE);
            }
            if (refreshListView.getVisibility() == View.GONE) {
                refreshListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initView() {
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The list is made visible again before a refresh is started.
                updateEmptyView(false, true);
                refreshListView.setRefreshing();
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down stamps the header's last-updated label and reloads with isDown true,
                // which replaces the rows; pull-up reloads with isDown false, which appends.
                refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());

                loadPresets(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPresets(false);
            }
        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.title_points);

        refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
        refreshListView.setPullToRefreshOverScrollEnabled(false);
        // Only pulling from the start is enabled.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listView = refreshListView.getRefreshableView();
        // Transparent cache hint and selector, no over-scroll and no fading edge, with the divider
        // drawable between rows.
        listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        listView.setSelector(android.R.color.transparent);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setFadingEdgeLength(0);
        listView.setDivider(getResources().getDrawable(R.drawable.divider));

        adapter = new PagedAdapter<PresetsData>(new HolderFactory<PresetsData>() {
            @Override
            public ItemHolder<PresetsData> createHolder() {
                return new ItemHolder<PresetsData>() {
                    @ViewInject(R.id.list_item_check_center_points_container)
                    private RelativeLayout container;
                    @ViewInject(R.id.list_item_check_center_points_title)
                    private TextView titleView;
                    @ViewInject(R.id.list_item_check_center_points_status)
                    private TextView statusView;
                    @ViewInject(R.id.list_item_check_center_points_image)
                    private ImageView imageView;

                    @Override
                    public View createView(LayoutInflater inflater) {
                        View contentView = inflater.inflate(R.layout.list_item_check_center_points, null, false);
                        ViewInjector.inject(this, contentView);

                        return contentView;
                    }

                    @Override
                    public void bindData(int position, final PresetsData entity) {

                        // Each bind sets a fresh listener that captures this row's entity, so a
                        // recycled row returns the point it now shows.
                        container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle extras = new Bundle();
                                extras.putString(EXTRA_PRESET_NAME, entity.getPreName());
                                extras.putInt(EXTRA_PRESET_ID, entity.getId());
                                // The name and id become the result that PresetUploadActivity
                                // reads under REQUEST_CODE_PRESET.
                                setResult(RESULT_OK, new Intent().putExtras(extras));
                                finish();
                            }
                        });
                        // Empty names and URLs clear the view, so a reused row shows no earlier
                        // content.
                        if (!TextUtils.isEmpty(entity.getPreName())) {
                            titleView.setText(entity.getPreName());
                        } else {
                            titleView.setText("");
                        }
                        String standUrl = entity.getStandardUrl();
                        if (!TextUtils.isEmpty(standUrl)) {
                            ImageLoader.loadImage(PresetUploadPointsActivity.this, standUrl, imageView);
                        } else {
                            imageView.setImageDrawable(null);
                        }

                    }
                };
            }
        }, this);

        listView.setAdapter(adapter);

        // Puts the list into the refreshing state once the adapter is in place.
        refreshListView.setRefreshing();
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }

    private void loadPresets(final boolean isDown) {

        // Token and depId are added only when a user is signed in and a shop id was given; no page
        // value is sent, and isDown only decides which message is posted.
        n params = new n(this);
        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser().getToken());
        }
        if (shopId != -1) {
            params.put("depId", String.valueOf(shopId));
        }

        m.b("getPresetsBySingleStore.action", params, new c_2() {

            public void handleResult(String result) {
                LogUtils.debug(TAG, result);
                ApiResponse<PresetsData> responseData = ResponseParser.getInstance().parsePresetsList(result);
                if (responseData.getStatusCode() == 24577) {
                    // presets is replaced here and read later in handleMessage3, so the message
                    // must be sent after this assignment.
                    presets = responseData.getResponseEntity().getPresetsList();
                    if (isDown) {
                        mainHandler.sendEmptyMessage(4097);
                    } else {
                        mainHandler.sendEmptyMessage(4098);
                    }
                } else {
                    // On any other status the server's message is shown as a toast and the
                    // indicator stopped, and the adapter and empty view are left as they were.
                    KeyboardUtils.showToast(PresetUploadPointsActivity.this, responseData.getResponseEntity().getMessage());
                    refreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object t) {
                handleResult((String) t);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // A failure only logs and stops the indicator; it shows no toast and no empty
                // view.
                LogUtils.debug(TAG, "code --> " + statusCode + " msg --> " + error);
                refreshListView.onRefreshComplete();
            }
        });
    }
}
