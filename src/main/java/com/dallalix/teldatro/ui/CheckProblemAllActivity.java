/*
 * Shows check problems in a paged pull-to-refresh list, with a dropdown under the toolbar title
 * that filters them by classify. initData builds the list adapter and the popup, then after 500 ms
 * loads the classifies and starts the refresh indicator. The refresh listener sets pageIndex and
 * calls loadProblems, whose callback stores totalCount and problems in fields and posts 4097
 * (pull-down) or 4098 (pull-up) to mainHandler. handleMessage3 then replaces or appends the
 * adapter rows and picks the pull mode from the row count. Choosing a classify, pressing the retry
 * button or receiving a ProblemRefreshEvent each start the refresh indicator again.
 */
package com.dallalix.teldatro.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.event.ProblemRefreshEvent;
import com.dallalix.teldatro.model.Category;
import com.dallalix.teldatro.model.CheckProblemData;
import com.dallalix.teldatro.model.ProblemClassify;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.image.ImageLoader;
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
import com.umeng.a.c_2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckProblemAllActivity extends ToolbarActivity {

    public static final String TAG = CheckProblemAllActivity.class.getSimpleName();

    /**
     * Popup state: categories backs both CategoryAdapter and the item-click lookup, and once
     * initPopupWindow has run, index 0 holds the "all" entry with id 100.
     */
    private View popupContentView = null;
    private PopupWindow popupWindow = null;
    private ListView shopCategoryListView = null;
    private CategoryAdapter categoryAdapter = null;
    private List<Category> categories = new ArrayList<>();

    // 100 stands for "all classifies"; no classify filter is sent then
    private int problemClassifyId = 100;
    /**
     * Counts pages, not rows; loadProblems multiplies it by pageSize, so pageIndex 3 requests rows
     * from offset 30.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Total reported by the last successful load, compared with the adapter's row count to decide
     * whether pull-up loading stays on.
     */
    private int totalCount = 0;

    @ViewInject(R.id.check_problem_p2r_listview)
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Not injected: initData takes it from pullToRefreshListView.getRefreshableView().
     */
    private ListView listView;
    @ViewInject(R.id.none_all_container)
    private LinearLayout noneAllContainer;
    @ViewInject(R.id.none_all_refresh_btn)
    private Button noneAllRefreshBtn;

    /**
     * problemAdapter owns the rows on screen, while problems holds only the last page received,
     * which handleMessage3 copies in.
     */
    private PagedAdapter<CheckProblemData> problemAdapter = null;
    private List<CheckProblemData> problems = new ArrayList<CheckProblemData>();

    @Override
    public boolean hasTitleSortIcon() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_problem_all;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach only a live activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProblemRefreshEvent event) {
        if (event != null) {
            pullToRefreshListView.setRefreshing();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds the classify dropdown. initData runs it before the delayed loadClassifies, whose
     * callback uses categoryAdapter, shopCategoryListView and popupWindow.
     */
    private void initPopupWindow() {
        // Id 100 equals problemClassifyId's default, so choosing this entry leaves
        // problemClassifyId out of the loadProblems parameters.
        categories.add(0, new Category(100, getString(R.string.all)));
        popupContentView = LayoutInflater.from(CheckProblemAllActivity.this).inflate(R.layout.pop_window_shop, null);
        shopCategoryListView = (ListView) popupContentView.findViewById(R.id.shop_enterprise_category_list_view);
        categoryAdapter = new CategoryAdapter();
        // Row 0 is highlighted to match the "all" title that initData sets.
        categoryAdapter.setSelectedPosition(0);
        shopCategoryListView.setAdapter(categoryAdapter);
        shopCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the row and closes the popup, then stores the classify id and title
                // before refreshing, so the next loadProblems already sends the new filter. The
                // empty state is hidden first so the list and its indicator are visible.
                categoryAdapter.setSelectedPosition(position);
                categoryAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
                problemClassifyId = categories.get(position).getId();
                setTitle(categories.get(position).getName());
                showEmptyState(false);
                pullToRefreshListView.setRefreshing();
            }
        });

        // Width is the full screen width and height is measured from the list while it holds only
        // the "all" row; loadClassifies resizes it once rows arrive.
        popupWindow = new PopupWindow(popupContentView, getResources().getDisplayMetrics().widthPixels, KeyboardUtils.getListViewHeight(shopCategoryListView));
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Together with outside-touchable and focusable, a background drawable lets taps outside
        // the popup dismiss it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the arrow to point down. initView sets it to up when showing, so the
                // arrow follows the popup whether it closes through an item choice, a title tap or
                // an outside tap.
                toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.issue_sort_down, 0);
            }
        });
    }

    /**
     * Resets categories to just the "all" entry, then fetches the classify list. The clear and
     * re-add run only when the list is not empty; after initPopupWindow it already holds that
     * entry.
     */
    private void loadClassifies() {
        if (categories != null && !categories.isEmpty()) {
            categories.clear();
            categories.add(0, new Category(100, getString(R.string.all)));
        }
        n params = new n(this);
        // The token is sent only when a current user exists.
        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser().getToken());
        }
        m.b("getProblemClassify.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            public void onSuccess(Object response) {
                handleResult((String) response);
            }

            public void handleResult(String result) {
                LogUtils.debug(TAG, result);
                ApiResponse<Category> responseData = ResponseParser.getInstance().parseCategoryList(result);
                // Only code 24577 is handled here; other codes change nothing and leave just the
                // log line.
                if (responseData.getCode() == 24577) {
                    // New classifies are appended after "all", so popup positions stay equal to
                    // indexes in categories.
                    categories.addAll(responseData.getData().getList());
                    categoryAdapter.notifyDataSetChanged();
                    // Caps the height at a third of the screen: on a 1920 px tall screen the popup
                    // is at most 640 px and the list scrolls inside it.
                    popupWindow.setHeight(Math.min(KeyboardUtils.getListViewHeight(shopCategoryListView), getResources().getDisplayMetrics().heightPixels / 3));
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int failureCode, String msg) {
                // On failure the popup keeps only the "all" entry.
                LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
            }
        });
    }

    @Override
    protected void handleMessage3(Message message) {
        // Runs on mainHandler after loadProblems posts its result; 4097 means a pull-down (replace
        // rows) and 4098 a pull-up (append rows).
        switch (message.what) {
            case 4097:
                pullToRefreshListView.onRefreshComplete();
                // Clearing before addAll makes a pull-down show only the first page of the current
                // filter.
                problemAdapter.getList().clear();
                problemAdapter.getList().addAll(problems);
                problemAdapter.notifyDataSetChanged();
                // With 20 rows and totalCount 20, only pull-down stays enabled; with 10 of 25,
                // both directions stay enabled so the next page can be pulled up.
                if (problemAdapter.getCount() >= totalCount) {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // The empty state is checked only after a pull-down, since a pull-up only adds
                // rows.
                showEmptyState(problemAdapter.getCount() == 0);
                break;
            case 4098:
                pullToRefreshListView.onRefreshComplete();
                // Appends the new page to the existing rows. This branch only turns pull-up off;
                // it never switches the mode back to BOTH.
                problemAdapter.getList().addAll(problems);
                problemAdapter.notifyDataSetChanged();
                if (problemAdapter.getCount() >= totalCount) {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Swaps between the empty container and the list. Each view changes only when it is in the
     * opposite state, so a view set to INVISIBLE is left as it is.
     */
    private void showEmptyState(boolean isShow) {
        if (isShow) {
            if (noneAllContainer.getVisibility() == View.GONE) {
                noneAllContainer.setVisibility(View.VISIBLE);
            }
            if (pullToRefreshListView.getVisibility() == View.VISIBLE) {
                pullToRefreshListView.setVisibility(View.GONE);
            }
        } else {
            if (noneAllContainer.getVisibility() == View.VISIBLE) {
                noneAllContainer.setVisibility(View.GONE);
            }
            if (pullToRefreshListView.getVisibility() == View.GONE) {
                pullToRefreshListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initView() {
        // Tapping the title toggles the classify popup. popupWindow stays null until initData
        // calls initPopupWindow, which the null check covers.
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.issue_sort_up, 0);
                        // Shows the popup directly below the toolbar with no offset.
                        popupWindow.showAsDropDown(toolbar, 0, 0);
                        popupWindow.update();
                    }
                }
            }
        });
        noneAllRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is shown again before refreshing, so the indicator is visible while the
                // reload runs.
                showEmptyState(false);
                pullToRefreshListView.setRefreshing();
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down updates the label, goes back to page 0 and loads with isDown true, so
                // the rows are replaced.
                pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
                pageIndex = 0;
                loadProblems(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up advances the page before loading; loadProblems steps it back if the load
                // fails or returns an error code.
                pageIndex++;
                loadProblems(false);
            }
        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.all);

        pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);

        // Configures the inner ListView, attaches a PagedAdapter whose holders bind one
        // CheckProblemData each, then builds the popup.
        listView = pullToRefreshListView.getRefreshableView();
        listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        listView.setSelector(android.R.color.transparent);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setFadingEdgeLength(0);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        problemAdapter = new PagedAdapter<>(new HolderFactory<CheckProblemData>() {
            @Override
            public ItemHolder<CheckProblemData> createHolder() {
                return new ItemHolder<CheckProblemData>() {

                    @ViewInject(R.id.list_item_check_problem_image)
                    ImageView imageView;
                    @ViewInject(R.id.list_item_check_problem_title)
                    TextView titleView;
                    @ViewInject(R.id.list_item_check_problem_category_name)
                    TextView categoryNameView;
                    @ViewInject(R.id.list_item_check_problem_user_name)
                    TextView userNameView;
                    @ViewInject(R.id.list_item_check_problem_source)
                    TextView sourceView;
                    @ViewInject(R.id.list_item_check_problem_date)
                    TextView dateView;
                    @ViewInject(R.id.list_item_check_problem_status)
                    TextView statusView;
                    @ViewInject(R.id.list_item_check_problem_container)
                    LinearLayout containerView;

                    @Override
                    public void bindData(int position, CheckProblemData itemData) {
                        // Missing or empty text fields are set to "" so a recycled row never shows
                        // the previous item's text.
                        if (itemData != null) {
                            if (!TextUtils.isEmpty(itemData.getDeptName())) {
                                titleView.setText(itemData.getDeptName());
                            } else {
                                titleView.setText("");
                            }
                            // A missing classify object is handled like an empty name.
                            ProblemClassify problemClassify = itemData.getProblemClassify();
                            String classifyName = null;
                            if (problemClassify != null) {
                                classifyName = problemClassify.getProblemClassifyName();
                            }
                            if (!TextUtils.isEmpty(classifyName)) {
                                categoryNameView.setText(classifyName);
                            } else {
                                categoryNameView.setText("");
                            }
                            if (!TextUtils.isEmpty(itemData.getCreateUserName())) {
                                userNameView.setText(itemData.getCreateUserName());
                            } else {
                                userNameView.setText("");
                            }
                            if (!TextUtils.isEmpty(itemData.getCreateTimeShow())) {
                                dateView.setText(itemData.getCreateTimeShow());
                            } else {
                                dateView.setText("");
                            }
                            // Source types 1 to 9 each have their own label. Any other value
                            // clears the source text.
                            switch (itemData.getSourceType()) {
                                case 1:
                                    sourceView.setText(R.string.btn_manage_check);
                                    break;
                                case 2:
                                    sourceView.setText(R.string.one_key_inspection);
                                    break;
                                case 3:
                                    sourceView.setText(R.string.image_capture);
                                    break;
                                case 4:
                                    sourceView.setText(R.string.manually_create);
                                    break;
                                case 5:
                                    sourceView.setText(R.string.online_evaluation);
                                    break;
                                case 6:
                                    sourceView.setText(R.string.picture_kuick);
                                    break;
                                case 7:
                                    sourceView.setText(R.string.give_an_alarm);
                                    break;
                                case 8:
                                    sourceView.setText(R.string.btn_manage_xianxun);
                                    break;
                                case 9:
                                    sourceView.setText(R.string.btn_manage_xianxun_video);
                                    break;
                                default:
                                    sourceView.setText("");
                                    break;
                            }
                            // Only statuses 5, 3 and 4 set a label and a color; the default branch
                            // changes neither.
                            switch (itemData.getStatus()) {
                                case 5:
                                    statusView.setText(R.string.pending_rectification);
                                    statusView.setTextColor(getResources().getColor(R.color.red));
                                    break;
                                case 3:
                                    statusView.setText(R.string.to_be_reviewed);
                                    statusView.setTextColor(getResources().getColor(R.color.telephone_text));
                                    break;
                                case 4:
                                    statusView.setText(R.string.completion_of_rectification);
                                    statusView.setTextColor(getResources().getColor(R.color.green));
                                    break;
                                default:
                                    break;
                            }
                            String imageUrl = itemData.getPictureUrl();
                            ImageLoader.loadImage(CheckProblemAllActivity.this, imageUrl, imageView);
                        }
                        // The listener is attached even when itemData is null. On click it reads
                        // the id from the adapter's list at the bound position rather than from
                        // itemData.
                        containerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (problemAdapter != null && problemAdapter.getList() != null && !problemAdapter.getList().isEmpty()) {
                                    Bundle extras = new Bundle();
                                    extras.putInt("INTENT_PROBLEM_ID", problemAdapter.getList().get(position).getId());
                                    // Opens ProblemOperateActivity with the row's id under
                                    // INTENT_PROBLEM_ID, using the row image as a shared element
                                    // named "picture".
                                    startActivityWithSharedElement(imageView, "picture", ProblemOperateActivity.class, extras);
                                }
                            }
                        });
                    }

                    @Override
                    public View createView(LayoutInflater layoutInflater) {
                        View convertView = layoutInflater.inflate(R.layout.list_item_check_problem, null);
                        // Injection fills the holder's @ViewInject fields from the inflated row
                        // before bindData uses them.
                        ViewInjector.inject(this, convertView);
                        return convertView;
                    }
                };
            }
        }, this);
        listView.setAdapter(problemAdapter);

        initPopupWindow();
        // Runs on mainHandler after 500 ms, after initPopupWindow has built what loadClassifies
        // needs; the refresh indicator then starts the first problem load.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadClassifies();
                pullToRefreshListView.setRefreshing();
            }
        }, 500);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType type) {

    }

    /**
     * Requests one page for the current classify. isDown selects whether the result replaces rows
     * or appends them, and whether a failure steps pageIndex back.
     */
    private void loadProblems(final boolean isDown) {
        n params = new n(this);
        // Sends a row offset and count: pageIndex 2 with pageSize 10 gives index 20 and num 10.
        params.put("index", String.valueOf(pageIndex * pageSize));
        params.put("num", String.valueOf(pageSize));
        params.put("isOperate", String.valueOf(-1));
        if (problemClassifyId != 100) {
            params.put("problemClassifyId", String.valueOf(problemClassifyId));
        }
        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser().getToken());
        }
        m.b("getProblems.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            public void onSuccess(Object response) {
                handleResult((String) response);
            }

            public void handleResult(String result) {
                LogUtils.debug(TAG, result);
                ApiResponse<CheckProblemData> responseData = ResponseParser.getInstance().parseCheckProblemList(result);
                if (responseData.getCode() == 24577) {
                    // The callback writes these fields and then posts a message, so handleMessage3
                    // reads them on mainHandler's thread.
                    totalCount = responseData.getData().getTotal();
                    problems = responseData.getData().getList();
                    if (isDown) {
                        mainHandler.sendEmptyMessage(4097);
                    } else {
                        mainHandler.sendEmptyMessage(4098);
                    }
                } else {
                    // On an error code the server's message is shown, a pull-up's page advance is
                    // undone and the indicator stops, while the existing rows stay as they are.
                    KeyboardUtils.showToast(CheckProblemAllActivity.this, responseData.getData().getMessage());
                    if (!isDown) {
                        pageIndex--;
                    }
                    pullToRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int failureCode, String msg) {
                LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
                // Network failures stop the indicator and undo a pull-up's page advance; the list
                // keeps its previous rows.
                if (!isDown) {
                    pageIndex--;
                }
                pullToRefreshListView.onRefreshComplete();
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

    /**
     * Renders the activity's categories list directly and marks the row at selectedPosition.
     */
    private class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private int selectedPosition;

        public CategoryAdapter() {
            inflater = LayoutInflater.from(CheckProblemAllActivity.this);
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
            // Returns the position, not the Category; the click handler reads categories by
            // position instead.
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
                viewHolder.textView = (TextView) convertView.findViewById(R.id.list_item_shop_popupwindow_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Empty names skip setText, so a recycled row keeps its earlier text.
            if (!TextUtils.isEmpty(categories.get(position).getName())) {
                viewHolder.textView.setText(categories.get(position).getName());
            }
            // The selected row is shown in the yellow main text color and every other row in
            // opaque black.
            if (position == selectedPosition) {
                viewHolder.textView.setTextColor(getResources().getColor(R.color.main_text_yellow_color));
            } else {
                viewHolder.textView.setTextColor(Color.parseColor("#FF000000"));
            }
            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }
}
