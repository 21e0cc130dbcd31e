/*
 * Shows a paged, pull-to-refresh list of alarms, filtered by a category picked from a drop-down
 * under the toolbar title. initView builds the list adapter and starts the category load, and
 * initEvents wires the listeners and calls setRefreshing. The pull-down handler resets paging and
 * calls loadAlarms(true); the pull-up handler advances pageIndex and calls loadAlarms(false). The
 * loadAlarms callbacks store totalCount and fetchedAlarms, then post 4097 (replace rows) or 4098
 * (append rows) to mainHandler, so handleMessage3 updates the adapter and pull mode on that
 * handler. MSG_DELETE_ALARM messages carry a row index in arg1, and an EventBus AlarmRefreshEvent
 * restarts the refresh.
 */
package com.dallalix.teldatro.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caoustc.okhttplib.a.a_2;
import com.caoustc.okhttplib.a.a.c_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.holder.AlarmRefreshEvent;
import com.dallalix.teldatro.model.AlarmInfor;
import com.dallalix.teldatro.model.Category;
import com.dallalix.teldatro.result.AlarmCategroyResult;
import com.dallalix.teldatro.result.AlarmInforResult;
import com.dallalix.teldatro.ui.adapter.AlarmAdapter;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshBase.Mode;
import com.teldatro.framework.p2r.PullToRefreshBase.OnRefreshListener2;
import com.teldatro.framework.p2r.PullToRefreshListView;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlarmListAllActivity extends ToolbarActivity {
    @ViewInject(R.id.activity_alarm_list)
    private PullToRefreshListView refreshListView;
    @ViewInject(R.id.none_all_container)
    private LinearLayout emptyContainer;
    @ViewInject(R.id.none_all_refresh_btn)
    private Button refreshButton;
    /**
     * Holds the displayed rows; handleMessage3, the scroll listener and deleteAlarm all read its
     * item list, and it stays null until initView runs.
     */
    private AlarmAdapter mAdapter;
    private String TAG3 = "AlarmListAllActivity";

    /**
     * The four popup fields stay null until loadCategories succeeds and calls initPopupWindow.
     */
    private View popupView = null;
    private ListView categoryListView = null;
    private PopupWindow categoryPopup = null;
    private CategoryAdapter categoryAdapter = null;

    /**
     * Row 0 is the "all" entry with id 0, followed by the loaded categories in their returned
     * order; CategoryAdapter and the item click index straight into this list.
     */
    private List<Category> categories = new ArrayList<Category>();
    /**
     * Zero means no filter: loadAlarms then leaves the alarmType parameter out.
     */
    private int alarmType = 0;
    /**
     * Receives the category result's item list, which loadCategories only reads to build
     * categories.
     */
    private List<AlarmInfor> alarms = new ArrayList<>();

    private ListView listView = null;

    /**
     * Zero-based page number; the request offset is pageIndex * pageSize, so page 3 asks for index
     * 30 with num 10.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Total reported by the last successful alarm response; handleMessage3 compares the adapter's
     * row count against it to decide whether load-more stays enabled.
     */
    private int totalCount = 0;
    /**
     * Written by the loadAlarms callback and read by handleMessage3, it holds only the most recent
     * page, not the accumulated rows.
     */
    private List<AlarmInfor> fetchedAlarms = new ArrayList<AlarmInfor>();

    public static final int MSG_DELETE_ALARM = 0x1;

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public boolean showTitle() {
        return true;
    }

    @Override
    public boolean hasTitleSortIcon() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarmlist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration here is paired with the unregister in onDestroy, so onEventMainThread only
        // receives events while the activity exists.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleMessage3(Message msg) {
        switch (msg.what) {
            case MSG_DELETE_ALARM:
                // arg1 is taken as an index into mAdapter's current item list.
                int position = msg.arg1;
                deleteAlarm(position);
                break;
            case 4097:
                // 4097 answers a refresh, so old rows are cleared and replaced by the first page
                // rather than appended.
                if (mAdapter != null && !mAdapter.getItems().isEmpty()) {
                    mAdapter.getItems().clear();
                }
                if (null != fetchedAlarms && !fetchedAlarms.isEmpty()) {
                    mAdapter.getItems().addAll(fetchedAlarms);
                    mAdapter.notifyDataSetChanged();
                    showEmptyState(false);
                } else {
                    showEmptyState(true);
                }
                refreshListView.onRefreshComplete();
                // Example: 20 rows shown with totalCount 25 gives BOTH, so pull-up can fetch more;
                // 30 rows against 25 gives PULL_FROM_START only, which stops further load-more
                // requests.
                if (mAdapter.getCount() >= totalCount) {
                    refreshListView.setMode(Mode.PULL_FROM_START);
                } else {
                    refreshListView.setMode(Mode.BOTH);
                }
                break;
            case 4098:
                if (null != fetchedAlarms && !fetchedAlarms.isEmpty()) {
                    mAdapter.getItems().addAll(fetchedAlarms);
                    mAdapter.notifyDataSetChanged();
                    showEmptyState(false);
                } else {
                    // An empty appended page keeps the list visible when earlier rows exist; the
                    // empty container appears only when no rows are loaded at all.
                    showEmptyState(mAdapter.getItems().isEmpty());
                }
                refreshListView.onRefreshComplete();
                if (mAdapter.getCount() >= totalCount) {
                    refreshListView.setMode(Mode.PULL_FROM_START);
                } else {
                    refreshListView.setMode(Mode.BOTH);
                }
                break;
            // Request failure with no rows loaded shows the empty container, whose button reloads
            // from the current page.
            case 4099:
                showEmptyState(mAdapter.getItems().isEmpty());
                break;
            default:
                break;
        }
    }

    @Override
    protected void initEvents() {
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the categories load, categoryPopup is null and tapping the title does
                // nothing.
                if (categoryPopup != null) {
                    if (categoryPopup.isShowing()) {
                        categoryPopup.dismiss();
                    } else {
                        // The up arrow marks the open drop-down; the popup's dismiss listener
                        // swaps it back to the down arrow.
                        toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.issue_sort_up, 0);
                        categoryPopup.showAsDropDown(toolbar, 0, 0);
                        categoryPopup.update();
                    }
                }
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // reload data
                loadAlarms(true);
            }
        });
        refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the page and clearing the rows first means the following 4097 message
                // fills the list with page 0 only.
                pageIndex = 0;
                mAdapter.getItems().clear();
                mAdapter.notifyDataSetChanged();
                loadAlarms(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The advance is undone in loadAlarms when the request fails or returns a
                // non-matching status, so the next pull-up retries the same page.
                pageIndex++;
                loadAlarms(false);
            }
        });
        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any change of scroll state calls closeOpenedItems, the same call deleteAlarm
                // makes after removing a row.
                mAdapter.closeOpenedItems();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        // The first load starts here, once the refresh listener is set.
        refreshListView.setRefreshing();
    }

    @Override
    protected void initView() {
        // The "all" title matches row 0 of the category list, which initPopupWindow marks as
        // selected.
        setTitle(R.string.category_all);
        // Category loading finishes asynchronously, so the popup exists only once its callback has
        // succeeded.
        loadCategories();
        refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getNowTime());
        refreshListView.setPullToRefreshOverScrollEnabled(false);
        // BOTH is only the starting mode; after each load handleMessage3 narrows it to
        // PULL_FROM_START once every row is shown.
        refreshListView.setMode(Mode.BOTH);
        listView = refreshListView.getRefreshableView();
        // The adapter receives the same mainHandler that the load callbacks post to.
        mAdapter = new AlarmAdapter(AlarmListAllActivity.this, mainHandler);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType type) {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * The list and the empty container are always shown exclusively: true hides the list and shows
     * the container with its refresh button.
     */
    private void showEmptyState(boolean flag) {
        if (flag) {
            refreshListView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            refreshListView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化选择分类弹出框
     */
    private void initPopupWindow() {
        popupView = LayoutInflater.from(AlarmListAllActivity.this).inflate(R.layout.pop_window_shop, null);
        categoryListView = (ListView) popupView.findViewById(R.id.shop_enterprise_category_list_view);
        categoryAdapter = new CategoryAdapter();
        // Row 0 ("all") starts selected, matching the title set in initView.
        categoryAdapter.setSelectedPosition(0);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected row is recorded before dismissing so that it is highlighted the
                // next time the popup opens.
                categoryAdapter.setSelectedPosition(position);
                categoryAdapter.notifyDataSetChanged();
                categoryPopup.dismiss();
                // Picking row 0 sets alarmType to 0, which removes the filter; any other row
                // filters by that category's id.
                alarmType = categories.get(position).getId();
                setTitle(categories.get(position).getName());
                // setRefreshing restarts loading under the new filter, following the same path as
                // the first load.
                refreshListView.setRefreshing();
            }
        });

        // The popup spans the screen width, and its height comes from the category list's measured
        // height, so it is sized for the rows present when it is built.
        categoryPopup = new PopupWindow(popupView, getResources().getDisplayMetrics().widthPixels,
                KeyboardUtils.getListViewHeight(categoryListView));
        // 设置PopupWindow进入和退出动画
        categoryPopup.setAnimationStyle(R.style.PopupAnimation);

        // 点击外部消失
        categoryPopup.setOutsideTouchable(true);
        // 设置可以获取焦点
        categoryPopup.setFocusable(true);
        // 设置可以点击
        categoryPopup.setTouchable(true);
        // 设置PopupWindow弹出窗体的背景
        categoryPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.issue_sort_down, 0);
            }
        });
    }

    /**
     * 获取当前分类下的告警
     *
     * @param mRefreshFlag 标示是刷新还是加载更多
     */
    private void loadAlarms(final boolean mRefreshFlag) {
        n params = new n(this);
        // The offset is in rows, not pages: pageIndex 2 with pageSize 10 sends index 20.
        params.a("index", String.valueOf(pageIndex * pageSize));
        params.a("num", String.valueOf(pageSize));

        // The token is added only when a user is present; otherwise the parameters go without it.
        if (getCurrentUser() != null) {
            params.a("token", getCurrentUser().getToken());
        }
        // With the "all" category (id 0) no alarmType is sent.
        if (alarmType != 0) {
            params.a("alarmType", alarmType);
        }

        m.b("getAlarms.action", params, new c_2() {
            @Override
            public void onSuccess(Object object) {
                handleResponse((String) object);
            }

            private void handleResponse(String object) {
                LogUtils.debug(TAG3, object);
                ApiResponse<AlarmInfor> responseData = ResponseParser.getInstance().parseAlarmInforList(object);
                // Only a response carrying this status code updates totalCount and fetchedAlarms;
                // any other status shows the response message as a toast and leaves the rows
                // unchanged.
                if (responseData.getStatusCode() == 0x6001) {
                    totalCount = responseData.getResponseEntity().getTotalCount();
                    fetchedAlarms = responseData.getResponseEntity().getList();
                    // The flag decides between replacing rows (4097) and appending them (4098).
                    if (mRefreshFlag) {
                        mainHandler.sendEmptyMessage(4097);
                    } else {
                        mainHandler.sendEmptyMessage(4098);
                    }
                } else {
                    KeyboardUtils.showToast(AlarmListAllActivity.this, responseData.getResponseEntity().getMessage());
                    refreshListView.onRefreshComplete();
                    if (!mRefreshFlag) {
                        // Example: a pull-up moves pageIndex from 2 to 3; a rejected response sets
                        // it back to 2, so offset 30 is requested again on the next pull-up.
                        pageIndex--;
                    }
                }
            }

            @Override
            public void onStart() {
                // Hides the empty container at the start of each load so the list is visible while
                // it refreshes.
                showEmptyState(false);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.debug(TAG3, "code --> " + code + " msg --> " + msg);
                refreshListView.onRefreshComplete();
                if (!mRefreshFlag) {
                    pageIndex--;
                }
                // 4099 shows the empty container only if no rows are loaded, leaving existing rows
                // in place after a failure.
                mainHandler.sendEmptyMessage(4099);
            }
        });
    }

    /**
     * 获取所有的类别信息
     */
    private void loadCategories() {
        n params = new n(this);
        if (getCurrentUser() != null) {
            params.a("token", getCurrentUser().getToken());
        }
        m.b("getAlarmCategory.action", params, new a_2<AlarmCategroyResult>() {
            @Override
            public void onSuccess(AlarmCategroyResult object) {
                handleCategories((AlarmCategroyResult) object);
            }

            private void handleCategories(AlarmCategroyResult object) {
                if (object.isSucceed(AlarmListAllActivity.this)) {
                    // The category result's item list supplies the id and name of each category.
                    alarms = object.getData().getData();
                    categories.clear();
                    Category category = new Category(0, getString(R.string.category_all));
                    // Example: three returned categories give four rows, with "all" at position 0
                    // and returned item i at position i + 1.
                    categories.add(0, category);
                    for (int i = 0; i < alarms.size(); i++) {
                        Category category2 = new Category(alarms.get(i).getId(), alarms.get(i).getName());
                        categories.add(i + 1, category2);
                    }
                    // The popup is rebuilt on every successful category load, and the new adapter
                    // starts with row 0 selected.
                    initPopupWindow();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.debug(TAG3, "code --> " + code + " msg --> " + msg);
            }
        });
    }

    /**
     * 分类的适配器
     */
    private class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        /**
         * Index of the highlighted row, set from initPopupWindow and from the item click listener.
         */
        private int selectedPosition;
        ViewHolder viewHolder;

        public CategoryAdapter() {
            inflater = LayoutInflater.from(AlarmListAllActivity.this);
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @Override
        public int getCount() {
            return categories != null ? categories.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a Category; the click listener reads
            // categories directly instead of calling this.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_shop_popupwindow2, null);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.list_item_shop_popupwindow_name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (!TextUtils.isEmpty(categories.get(position).getName())) {
                viewHolder.nameText.setText(categories.get(position).getName());
            }

            // The selected row uses the yellow theme color and every other row uses opaque black,
            // so a recycled view always gets its color reset.
            if (position == selectedPosition) {
                viewHolder.nameText.setTextColor(getResources().getColor(R.color.main_text_yellow_color));
            } else {
                viewHolder.nameText.setTextColor(Color.parseColor("#FF000000"));
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
        }
    }

    /**
     * 删除告警信息
     */
    private void deleteAlarm(final int position) {
        n params = new n(this);
        // The id is read from the adapter's item list at the time the message is handled, and the
        // same position is reused to remove the row on success.
        final int alarId = mAdapter.getItems().get(position).getId();
        if (getCurrentUser() != null) {
            params.a("token", getCurrentUser().getToken());
        }
        params.a("alarmId", alarId);

        m.b("handleAlarm.action", params, new a_2<AlarmInforResult>() {
            @Override
            public void onSuccess(AlarmInforResult object) {
                handleDeleteResult((AlarmInforResult) object);
            }

            private void handleDeleteResult(AlarmInforResult object) {
                if (object.isSucceed(AlarmListAllActivity.this)) {
                    // The row is removed only when the result reports success; otherwise the list
                    // stays as it was.
                    mAdapter.getItems().remove(position);
                    mAdapter.notifyDataSetChanged();
                    KeyboardUtils.showToast(AlarmListAllActivity.this,
                            AlarmListAllActivity.this.getResources().getString(R.string.btn_cancle_alarm));
                    mAdapter.closeOpenedItems();
                }
                // The loading dialog shown in onStart is closed after both a handled result and a
                // failure.
                dismissLoading();
            }

            @Override
            public void onStart() {
                showLoading(AlarmListAllActivity.this.getResources().getString(R.string.message_submit_ing));
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissLoading();
                LogUtils.debug(TAG3, "code --> " + code + " msg --> " + msg);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking removes the pointer-index bits so that a second finger going down matches
        // ACTION_POINTER_DOWN whichever pointer it is.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // 屏蔽掉两点触摸事件
                return true;
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlarmRefreshEvent event) {
        // An AlarmRefreshEvent reloads the list under the current category filter, using the same
        // path as a user refresh.
        refreshListView.setRefreshing();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before destruction stops events from reaching an activity that has
        // finished.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
