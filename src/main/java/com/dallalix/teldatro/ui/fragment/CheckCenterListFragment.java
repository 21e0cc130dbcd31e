/*
 * Shows a paged list of check tasks fetched from getCheckTaskRecords.action. Pull-down reloads the
 * first page and pull-up appends the next. The refresh listener picks the page and calls
 * loadRecords, whose callback stores totalCount and records in fields and posts a message.
 * handleMessage4 then copies records into the adapter and sets the pull mode by comparing the row
 * count with totalCount. Loads start through setRefreshing: from onViewCreated, the retry button,
 * setCheckMyself or an EmptyHolderE event. Tapping a row opens SenceActivity with the task id and
 * state.
 */
package com.dallalix.teldatro.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.dallalix.teldatro.holder.EmptyHolderE;
import com.dallalix.teldatro.model.CheckingCenterData;
import com.dallalix.teldatro.ui.SenceActivity;
import com.dallalix.teldatro.ui.listener.CheckItemListener;
import com.dallalix.teldatro.ui.base.BaseFragment;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckCenterListFragment extends BaseFragment implements CheckItemListener {
    private static final String LOG_TAG = CheckCenterListFragment.class.getSimpleName();

    // containers
    @ViewInject(R.id.fragment_check_center_p2r_listview)
    private PullToRefreshListView refreshListView;

    // empty
    @ViewInject(R.id.none_all_container)
    private LinearLayout emptyContainer;
    @ViewInject(R.id.none_all_refresh_btn)
    private Button retryButton;

    // data
    private int pageIndex = 0;
    /**
     * Rows per page; loadRecords sends pageIndex * pageSize as the offset, so pageIndex 2 asks for
     * 10 rows starting at row 20.
     */
    private int pageSize = 10;
    /**
     * Total rows reported by the last successful response; once the adapter holds this many,
     * pull-up is switched off.
     */
    private int totalCount = 0;
    // children
    private boolean initialLoaded = false;
    private ListView listView = null;
    private PagedAdapter<CheckingCenterData> adapter = null;
    /**
     * Rows of the latest successful page, written by the network callback and read by
     * handleMessage4; each response replaces it rather than adding to it.
     */
    private List<CheckingCenterData> records = new ArrayList<CheckingCenterData>();

    //参数
    private int checkMyself = 0;
    /**
     * Sent as the "state" parameter; the default -1 leaves the parameter out of the request.
     */
    private int stateFilter = -1;


    /**
     * The given id becomes the state filter sent with every request of this instance.
     */
    public static CheckCenterListFragment newInstance(Activity mContext, int mCategoryId) {
        CheckCenterListFragment checkCenterListFragment = new CheckCenterListFragment();
        checkCenterListFragment.stateFilter = mCategoryId;
        return checkCenterListFragment;

    }

    /**
     * Only a changed value starts a reload, and the view must already be injected, since
     * refreshListView is used directly.
     */
    public void setCheckMyself(int checkMyself) {
        if (this.checkMyself != checkMyself) {
            this.checkMyself = checkMyself;
            refreshListView.setRefreshing();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void handleMessage4(Message message) {

        switch (message.what) {
            // 下拉刷新成功，加载第一页
            case 4097:
                // Clears any rows the adapter still holds, so the first page is never appended to
                // older rows.
                if (adapter.getItems() != null && !adapter.getItems().isEmpty()) {
                    adapter.getItems().clear();
                }
                // A null or empty page leaves the adapter empty, which then brings up the empty
                // view below.
                if ((records != null) && !records.isEmpty()) {
                    adapter.getItems().addAll(records);
                    adapter.notifyDataSetChanged();
                }
                refreshListView.onRefreshComplete();
                // With every row loaded only pull-down stays on; otherwise pull-up is enabled as
                // well. Example: totalCount 25 with 10 rows loaded gives BOTH, with 25 rows it
                // gives PULL_FROM_START.
                if (adapter.getCount() >= totalCount) {
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                showEmptyView(adapter.getCount() == 0);
                break;
            // 上拉加载成功，加载第N页
            case 4098:
                // Appends the next page to the rows already shown.
                if ((records != null) && !records.isEmpty()) {
                    adapter.getItems().addAll(records);
                    adapter.notifyDataSetChanged();
                }
                refreshListView.onRefreshComplete();
                // This case only turns pull-up off; it is turned back on by the 4097 case after a
                // later first-page load.
                if (adapter.getCount() >= totalCount) {
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the list for the empty container with its retry button, or back again; each view is
     * changed only when it is not already in the wanted state.
     */
    private void showEmptyView(boolean isShow) {
        if (isShow) {
            if (emptyContainer.getVisibility() == View.GONE) {
                emptyContainer.setVisibility(View.VISIBLE);
            }
            if (refreshListView.getVisibility() == View.VISIBLE) {
                refreshListView.setVisibility(View.GONE);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_center_list, container, false);
    }


    @Override
    protected void initData() {
        // Retry hides the empty view so the list is on screen again, then refreshes the same way
        // as the first load.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmptyView(false);
                initialLoaded = true;
                refreshListView.setRefreshing();
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉时加载第一页的数据
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Rows are cleared at once, so the list is empty during the request and a failed
                // first-page load leaves no stale rows.
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
                refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        DateUtil.getCurrentDateTime());
                // Page 0 gives offset 0, and loadRecords(true) routes the result to the replacing
                // 4097 path.
                pageIndex = 0;
                loadRecords(true);
            }

            // 上拉加时加载第N页的数据
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request, and rolled back when the request fails.
                pageIndex++;
                // false routes the result to message 4098, the appending path.
                loadRecords(false);
            }
        });
    }

    @Override
    protected void initListeners() {
        refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtil.getCurrentDateTime());
        refreshListView.setPullToRefreshOverScrollEnabled(false);
        // listView
        listView = refreshListView.getRefreshableView();
        // Transparent cache hint and selector with no dividers or fading edge, so each row's look
        // comes only from its item layout.
        listView.setCacheColorHint(getResources().getColor(
                android.R.color.transparent));
        listView.setSelector(android.R.color.transparent);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setFadingEdgeLength(0);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // adapter
        adapter = new PagedAdapter<CheckingCenterData>(new HolderFactory<CheckingCenterData>() {
            @Override
            public ItemHolder<CheckingCenterData> createHolder() {
                // Each holder inflates list_item_check_center and injects its four views; bindData
                // rewrites all of them for the row being shown.
                return new ItemHolder<CheckingCenterData>() {
                    @ViewInject(R.id.list_item_check_center_container)
                    private RelativeLayout containerLayout;
                    @ViewInject(R.id.list_item_check_center_title)
                    private TextView titleText;
                    @ViewInject(R.id.list_item_check_center_checkuser)
                    private TextView checkUserText;
                    @ViewInject(R.id.list_item_check_center_status)
                    private TextView statusText;

                    @Override
                    public View createView(LayoutInflater layoutInflater) {
                        View container = layoutInflater.inflate(
                                R.layout.list_item_check_center, null, false);
                        ViewInjector.inject(this, container);
                        return container;
                    }

                    @Override
                    public void bindData(int position, final CheckingCenterData itemData) {
                        // The listener is set again on every bind so it captures this row's data
                        // rather than the row a recycled view showed before.
                        containerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("INTENT_TASK_ID_TAG", itemData.getId());
                                // The state goes as a string, so state 1 is sent as "1".
                                bundle.putString("INTENT_TASK_STATUS_TAG", "" + itemData.getState());
                                openActivityWithExtras(SenceActivity.class, bundle);
                            }
                        });
                        // An empty name sets "" so a recycled row does not keep the previous
                        // title.
                        if (!TextUtils.isEmpty(itemData.getName())) {
                            titleText.setText(itemData.getName());
                        } else {
                            titleText.setText("");
                        }
                        // The line appears only when the user has a non-empty user name, while the
                        // text itself uses the show name.
                        if (itemData.getUser() != null && !TextUtils.isEmpty(itemData.getUser().getUserName())) {
                            checkUserText.setText(getString(R.string.inspection_staff) + ":" + itemData.getUser().getShowName());
                        } else {
                            checkUserText.setText("");
                        }
                        int status = itemData.getState();
                        // Only states 0 and 1 set text and colour: 0 in red, 1 in green.
                        switch (status) {
                            case 0:
                                statusText.setText(getString(R.string.no_inspection));
                                statusText.setTextColor(Color.parseColor("#FF0000"));
                                break;
                            case 1:
                                statusText.setText(getString(R.string.complete_already));
                                statusText.setTextColor(Color.parseColor("#579A08"));
                                break;
                        }

                    }
                };
            }
        }, getActivity());
        // 装配
        listView.setAdapter(adapter);
        setCheckMyself(checkMyself);


    }

    @Override
    protected void onVisible() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view starts the initial load. initialLoaded keeps the retry path from doing
        // it again, and onDestroyView resets it so a recreated view loads again.
        if (!initialLoaded) {
            initialLoaded = true;
            refreshListView.setRefreshing();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        initialLoaded = false;
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onNetworkChanged(NetworkState.NetType netType) {

    }

    @Override
    public void loadData() {

    }


    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy; onEventMainThread receives EmptyHolderE events
        // only while registered.
        EventBus.getDefault().register(this);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any non-null EmptyHolderE triggers a refresh on the main thread; the event's contents are
     * not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyHolderE event) {
        if (event != null) {
            refreshListView.setRefreshing();
        }
    }

    /**
     * Builds the paged request and routes the result: isDown true means a first-page load answered
     * by message 4097, false an appended page answered by 4098.
     */
    private void loadRecords(final boolean isDown) {
        n params = new n();
        // Offset, not page number: pageIndex 3 with pageSize 10 sends index 30 and num 10.
        params.a("index", String.valueOf(pageIndex * pageSize));
        params.a("num", String.valueOf(pageSize));
        // The token is added only when a user is available.
        if (getUser2() != null)
            params.a("token", getUser2().getToken());
        if (stateFilter != -1) {
            params.a("state", String.valueOf(stateFilter));
        }

        params.a("checkMyself", checkMyself);


        m.b("getCheckTaskRecords.action", params, new c_2() {

            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onStart() {
            }


            public void handleResult(String responseString) {
                LogUtils.debug(LOG_TAG, responseString);
                ApiResponse<CheckingCenterData> responseData = ResponseParser.getInstance().parseCheckingCenterList(responseString);
                // Only this status stores the rows and totalCount; both fields are set before the
                // message is posted because handleMessage4 reads them.
                if (responseData.getStatusCode() == 24577) {
                    totalCount = responseData.getResponseEntity().getTotalCount();
                    records = responseData.getResponseEntity().getRecords();
                    if (isDown) {
                        handler.sendEmptyMessage(4097);
                    } else {
                        handler.sendEmptyMessage(4098);
                    }
                } else {
                    KeyboardUtils
                            .showToast(activity, responseData.getResponseEntity().getMessage());
                    // Stops the spinner without touching the adapter. The empty view shows when
                    // no rows are left, as after a pull-down clear.
                    refreshListView.onRefreshComplete();
                    showEmptyView(adapter.getCount() == 0);
                    // A failed pull-up undoes its increment so the next pull-up asks for the same
                    // page again.
                    if (!isDown) {
                        pageIndex--;
                    }
                }
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                LogUtils.debug(LOG_TAG, "code --> " + failureCode + " msg --> "
                        + msg);
                refreshListView.onRefreshComplete();
                if (!isDown) {
                    pageIndex--;
                }
                // Any failure, first page or later, replaces the list with the empty container and
                // its retry button.
                showEmptyView(true);
            }
        });
    }

}
