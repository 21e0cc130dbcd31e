/*
 * Shows a paged, pull-to-refresh list of unhandled alarms, with a popup on the toolbar title that
 * filters by alarm category and a delete action that sends one alarm's id to handleAlarm.action.
 * initData loads the categories, binds AlarmAdapter and starts a refresh. Each pull calls
 * loadAlarms, whose success callback stores totalCount and the page, then posts 4097 or 4098 for
 * handleMessage3 to merge into the adapter. pageIndex, alarmTypeId and alarmList are shared
 * between the pull listeners, loadAlarms and handleMessage3. EventBus registration in onCreate is
 * paired with unregistering in onDestroy, and an AlarmRefreshEvent restarts the refresh.
 */
package com.dallalix.teldatro.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 报警列表
 *
 */
public class AlarmListActivity extends ToolbarActivity {

    /**
     * Message code for deleting a row; handleMessage3 reads the adapter position from arg1.
     */
    public static final int ACTION_DELETE = 1;
    @ViewInject(R.id.activity_alarm_list)
    private PullToRefreshListView pullToRefreshList;
    @ViewInject(R.id.none_all_container)
    private LinearLayout noneAllContainer;
    @ViewInject(R.id.none_all_refresh_btn)
    private Button noneAllRefreshButton;
    private String logTag = "AlarmListActivity";
    private AlarmAdapter alarmAdapter;
    private View popupView = null;
    private ListView popupListView = null;
    private PopupWindow popupWindow = null;
    private CategoryAdapter popupAdapter = null;
    /**
     * Popup entries: index 0 is the "all" entry with id 0, then one entry per loaded category, so
     * a popup position indexes this list directly.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * Category filter; 0 matches the "all" entry and is left out of the request parameters.
     */
    private int alarmTypeId = 0;
    /**
     * Raw category list from the last successful category load; categories is rebuilt from it.
     */
    private List<AlarmInfor> alarmTypeList = new ArrayList<>();
    private ListView refreshableListView = null;
    /**
     * Zero-based page number: reset on pull-down, advanced on pull-up and stepped back when a
     * pull-up fails.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Total alarm count from the last successful page; once the adapter holds this many rows,
     * pull-up is switched off.
     */
    private int totalCount = 0;
    /**
     * Replaced, not merged, by each successful page response.
     */
    private List<AlarmInfor> alarmList = new ArrayList<>();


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
        // Paired with unregister in onDestroy; without it onEventMainThread would receive no
        // AlarmRefreshEvent.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleMessage3(Message msg) {
        switch (msg.what) {
            case ACTION_DELETE:
                // 设置无权限
                if (!hasPrivilege("ALARM_DEL")) {
                    KeyboardUtils.showToast(AlarmListActivity.this,getString(R.string.privileges_none));
                    return;
                }
                // arg1 carries the adapter position of the row to handle.
                int position = msg.arg1;
                handleAlarm(position);
                break;
            // Refresh result: the adapter's rows are replaced by the fetched page, and a null or
            // empty page shows the empty view instead of the list.
            case 4097:
                if (alarmAdapter != null && !alarmAdapter.getItems().isEmpty()) {
                    alarmAdapter.getItems().clear();
                }
                if (alarmList != null && !alarmList.isEmpty()) {
                    alarmAdapter.getItems().addAll(alarmList);
                    alarmAdapter.notifyDataSetChanged();
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }

                pullToRefreshList.onRefreshComplete();
                // Pull-up stays on only while rows remain: with totalCount 25 and pageSize 10, the
                // first page gives 10 < 25 so BOTH, and after the third page 25 >= 25 leaves only
                // pull-down.
                if (alarmAdapter.getCount() >= totalCount) {
                    pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
                }
                break;
            // Load-more result: the page is appended; an empty page leaves the current rows and
            // views as they are.
            case 4098:
                if (alarmList != null && !alarmList.isEmpty()) {
                    alarmAdapter.getItems().addAll(alarmList);
                    alarmAdapter.notifyDataSetChanged();
                    showEmptyView(false);
                }
                pullToRefreshList.onRefreshComplete();

                if (alarmAdapter.getCount() >= totalCount) {
                    pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
                }
                break;
            // Only swaps in the empty view; refresh completion and mode are not touched here.
            case 4099:
                showEmptyView(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // Tapping the title toggles the category popup and turns its arrow icon up; the popup's
        // dismiss listener turns it back down. Until initPopupWindow has run, popupWindow is null
        // and taps do nothing.
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.issue_sort_up, 0);
                        popupWindow.showAsDropDown(toolbar, 0, 0);
                        popupWindow.update();
                    }
                }
            }
        });

        noneAllRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAlarms(true);
            }
        });

        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 0 and clears the visible rows before loading.
                pageIndex = 0;
                alarmAdapter.getItems().clear();
                alarmAdapter.notifyDataSetChanged();
                loadAlarms(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page; the failure paths in loadAlarms undo this
                // increment.
                pageIndex++;
                loadAlarms(false);
            }
        });

        pullToRefreshList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any change of scroll state closes rows the adapter has left open.
                alarmAdapter.closeOpenedItems();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.category_all);
        // The category load and the first alarm load are started independently; the popup is built
        // only when the category callback returns.
        loadCategories();

        pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentDateTime());
        pullToRefreshList.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshableListView = pullToRefreshList.getRefreshableView();
        // The adapter is given mainHandler, the handler whose messages reach handleMessage3.
        alarmAdapter = new AlarmAdapter(this, mainHandler);
        refreshableListView.setAdapter(alarmAdapter);
        pullToRefreshList.setRefreshing();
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_right, menu);
        // The shared right-hand menu is relabelled "all"; choosing it opens AlarmListAllActivity.
        menu.findItem(R.id.action_commit).setTitle(R.string.all);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            case R.id.action_commit:
                openActivity(AlarmListAllActivity.class);
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * Shows either the list or the empty container, never both; the empty container holds the
     * retry button that calls loadAlarms(true).
     */
    private void showEmptyView(boolean show) {
        if (show) {
            pullToRefreshList.setVisibility(View.GONE);
            noneAllContainer.setVisibility(View.VISIBLE);
        } else {
            pullToRefreshList.setVisibility(View.VISIBLE);
            noneAllContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Built from categories, so it runs only from the category callback, on success or failure;
     * after a failure categories may be empty and the popup has no rows. Each call creates a new
     * popup and adapter, starting with row 0 selected.
     */
    private void initPopupWindow() {
        popupView = LayoutInflater.from(this).inflate(R.layout.pop_window_shop, null);
        popupListView = (ListView) popupView.findViewById(R.id.shop_enterprise_category_list_view);
        popupAdapter = new CategoryAdapter();
        popupAdapter.setSelectedPosition(0);
        popupListView.setAdapter(popupAdapter);
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupAdapter.setSelectedPosition(position);
                popupAdapter.notifyDataSetChanged();
                popupWindow.dismiss();

                // The popup position indexes categories directly; picking the "all" entry at 0
                // sets alarmTypeId back to 0 and drops the filter.
                alarmTypeId = categories.get(position).getId();
                setTitle(categories.get(position).getName());
                pullToRefreshList.setRefreshing();
            }
        });

        popupWindow = new PopupWindow(popupView, getResources().getDisplayMetrics().widthPixels, KeyboardUtils.getListViewHeight(popupListView));
        // 设置动画效果
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // 点击其他地方消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.issue_sort_down, 0);
            }
        });
    }

    /**
     * Lists categories for the popup and highlights the row at selectedPosition; getItem returns
     * the position, not the Category.
     */
    private class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private int selectedPosition;

        public CategoryAdapter() {
            this.inflater = LayoutInflater.from(AlarmListActivity.this);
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
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_shop_popupwindow2, null);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.list_item_shop_popupwindow_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // An empty name clears the text left from a recycled row.
            if (!TextUtils.isEmpty(categories.get(position).getName())) {
                viewHolder.nameText.setText(categories.get(position).getName());
            } else {
                viewHolder.nameText.setText("");
            }

            // Only the selected row gets the highlight colour; the others are set back to black so
            // a recycled row does not keep it.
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
     * mRefreshFlag decides whether a successful page replaces the list (4097) or is appended
     * (4098), and whether a failure must undo the pull-up's pageIndex increment.
     */
    private void loadAlarms(final boolean mRefreshFlag) {
        n params = new n(this);

        // 分页信息
        params.a("index", String.valueOf(pageIndex * pageSize));
        // The offset is pageIndex * pageSize: for pageIndex 2 and pageSize 10, index is "20" and
        // num is "10".
        params.a("num", String.valueOf(pageSize));
        // 只显示未处理报警
        params.a("unhandled", 1);
        if (getCurrentUser() != null) {
            params.a("token", getCurrentUser().getToken());
        }
        // alarmType is added only when a category other than "all" is chosen.
        if (alarmTypeId != 0) {
            params.a("alarmType", alarmTypeId);
        }

        m.b("getAlarms.action", params, new c_2() {
            @Override
            public void onSuccess(String data) {
                LogUtils.debug(logTag, data);

                ApiResponse<AlarmInfor> responseData = ResponseParser.getInstance().parseAlarmInforList(data);
                // Any other status shows the entity's message and ends the pull animation without
                // posting a message, so the list is left as it was.
                if (responseData.getStatusCode() == 24577) {
                    totalCount = responseData.getResponseEntity().getTotalCount();
                    alarmList = responseData.getResponseEntity().getDataList();

                    // The view update runs in handleMessage3 through mainHandler. alarmList holds
                    // only the latest page until then: 4097 replaces the list with it, 4098
                    // appends it.
                    if (mRefreshFlag) {
                        mainHandler.sendEmptyMessage(4097);
                    } else {
                        mainHandler.sendEmptyMessage(4098);
                    }
                } else {
                    KeyboardUtils.showToast(AlarmListActivity.this,responseData.getResponseEntity().getMessage());
                    if (!mRefreshFlag) {
                        pageIndex--;
                    }
                    pullToRefreshList.onRefreshComplete();
                }
            }

            @Override
            public void onStart() {
                // Hides the empty view when the request starts, so the list and its pull header
                // are visible while loading.
                showEmptyView(false);
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                LogUtils.debug(logTag, "code --> " + failureCode + " msg --> " + msg);
                // Only a failed pull-up rolls pageIndex back, so the next pull-up asks for the
                // same page again.
                if (!mRefreshFlag) {
                    pageIndex--;
                }
                pullToRefreshList.onRefreshComplete();
            }
        });
    }

    /**
     * Rebuilds categories with the "all" entry first, then builds the popup; a failure still
     * builds it from whatever categories holds, while a response that fails isSucceed builds none.
     */
    private void loadCategories() {
        n params = new n(this);

        if (getCurrentUser() != null) {
            params.a("token", getCurrentUser().getToken());
        }

        m.b("getAlarmCategory.action", params, new a_2<AlarmCategroyResult>() {
            @Override
            public void onSuccess(AlarmCategroyResult data) {
                if (data.isSucceed(AlarmListActivity.this)) {
                    alarmTypeList = data.getData().getData();

                    categories.clear();
                    categories.add(0, new Category(0,getString(R.string.category_all)));

                    for (int i = 0;i < alarmTypeList.size();i++) {
                        // Indexes shift by one to follow the "all" entry: loaded category 0 goes
                        // to position 1.
                        categories.add(i+1,new Category(alarmTypeList.get(i).getId(),alarmTypeList.get(i).getName()));
                    }

                    initPopupWindow();

                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int failureCode, String msg) {
                LogUtils.debug(logTag, "code --> " + failureCode + " msg --> " + msg);

                initPopupWindow();

            }
        });
    }

    /**
     * Reads the alarm id at position before the call, and the success callback removes that same
     * position from the adapter; showLoading in onStart is closed by dismissLoading on success and
     * failure.
     */
    private void handleAlarm(final int position) {
        n params = new n(this);

        int alarId = alarmAdapter.getItems().get(position).getId();

        if (getCurrentUser() != null) {
            params.a("token", getCurrentUser().getToken());
        }
        params.a("alarmId", alarId);

        m.b("handleAlarm.action", params, new a_2<AlarmInforResult>() {
            @Override
            public void onSuccess(AlarmInforResult data) {
                if (data.isSucceed(AlarmListActivity.this)) {
                    alarmAdapter.getItems().remove(position);
                    alarmAdapter.notifyDataSetChanged();
                    KeyboardUtils.showToast(AlarmListActivity.this, getResources().getString(R.string.btn_cancle_alarm));
                    alarmAdapter.closeOpenedItems();
                }
                // Runs whether or not isSucceed passes, so the loading indicator never stays up
                // after a response.
                dismissLoading();
            }

            @Override
            public void onStart() {
                showLoading(getResources().getString(R.string.message_submit_ing));
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                dismissLoading();
                LogUtils.debug(logTag, "code --> " + failureCode + " msg --> " + msg);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = true;
        // Presses by a second finger are consumed and reported as handled; every other action goes
        // through the normal dispatch.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            default:
                flag = super.dispatchTouchEvent(ev);
                break;
        }
        return flag;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlarmRefreshEvent event) {
        // An AlarmRefreshEvent posted elsewhere reloads the list, delivered on the main thread.
        pullToRefreshList.setRefreshing();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
