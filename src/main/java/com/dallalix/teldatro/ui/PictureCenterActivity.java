/*
 * Shows a picture browser that pages through getPhotoList.action results in two views: a
 * pull-to-refresh list of folders and a sticky-header grid of pictures grouped by day. Pull
 * gestures call loadPictures or loadMorePictures. Their callbacks store the total and the page in
 * fields, then post a message that handleMessage3 turns into adapter updates, pull modes and the
 * empty view. pathStack and the DirectoryLayout breadcrumb hold the folders entered, with a root
 * entry added first by initData. navigateToFolder and onBackPressed walk back through them and
 * reload the list, while isGridMode picks the view and the page counter each request uses.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.caoustc.okhttplib.a.a.c_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.model.Pictures;
import com.dallalix.teldatro.model.ShakeCheckEntity;
import com.dallalix.teldatro.ui.adapter.PictureGridAdapter;
import com.dallalix.teldatro.ui.adapter.PictureTimeComparator;
import com.dallalix.teldatro.ui.adapter.PictureDirAdapter;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshListView;
import com.teldatro.framework.p2r.PullToRefreshStickyGridView;
import com.teldatro.framework.stickyheaders.grid.StickyGridHeadersGridView;
import com.teldatro.framework.widgets.DirectoryLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 图片中心
 */
public class PictureCenterActivity extends ToolbarActivity {

    /**
     * Used as the log tag for every response and failure, and passed to the calls in onResume and
     * onPause.
     */
    public static final String TAG = PictureCenterActivity.class.getSimpleName();

    /**
     * Codes posted to mainHandler by the request callbacks after they have stored their data;
     * handleMessage3 switches on them to update the matching view.
     */
    private static final int MSG_LIST_REFRESH = 0x1001;
    private static final int MSG_LIST_LOAD_MORE = 0x1002;
    private static final int MSG_GRID_REFRESH = 0x1003;
    private static final int MSG_GRID_LOAD_MORE = 0x1004;

    /**
     * Breadcrumb of entered folders; each entry is added with a folder id as its tag, and a click
     * on one passes that tag to navigateToFolder.
     */
    @ViewInject(R.id.pictures_center_dir_layout)
    private DirectoryLayout dirLayout;
    @ViewInject(R.id.pictures_center_p2r_listview)
    private PullToRefreshListView pullListView;
    @ViewInject(R.id.pictures_center_p2r_sticky_gridview)
    private PullToRefreshStickyGridView pullGridView;

    /**
     * Empty view shown instead of both pull views when a refresh yields nothing or a refresh
     * request fails.
     */
    @ViewInject(R.id.none_all_container)
    private LinearLayout noneContainer;
    @ViewInject(R.id.none_all_refresh_btn)
    private Button noneRefreshBtn;

    private ListView listView;
    private StickyGridHeadersGridView gridView;

    /**
     * A request asks for pageSize items starting at offset pageIndex * pageSize, so with pageSize
     * 10 the page at index 2 starts at offset 20.
     */
    private int pageSize = 10;
    /**
     * The list and the grid keep separate page counters and totals, so paging one view leaves the
     * other's position untouched.
     */
    private int listPageIndex = 0;
    private int gridPageIndex = 0;
    private int listTotal = 0;
    private int gridTotal = 0;

    /**
     * Id of the folder being shown; the value "DEVICE_LIST" marks the root, for which requests
     * send no parentId.
     */
    private String currentFolderId = null;
    private PictureDirAdapter listAdapter = null;
    private PictureGridAdapter gridAdapter = null;
    /**
     * Folders entered so far, root first; navigateToFolder searches it from the newest entry to
     * turn a breadcrumb tag back into its Pictures entry.
     */
    private List<Pictures> pathStack = new ArrayList<Pictures>();
    /**
     * Each holds only the latest page returned by a request, replaced by every successful
     * response, and is handed to its adapter in handleMessage3.
     */
    private List<Pictures> listPictures = new ArrayList<Pictures>();
    private List<Pictures> gridPictures = new ArrayList<Pictures>();
    /**
     * sectionCounter and sectionMap live as long as the activity, so a day keeps the same section
     * number across refreshes and load-more calls; numbering starts at 1.
     */
    private int sectionCounter = 1;
    /**
     * Photo URLs of the grid data in sorted order, rebuilt from scratch by each assignSections
     * call.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private Map<String, Integer> sectionMap = new HashMap<String, Integer>();

    /**
     * isGridMode chooses both the visible view and the request branch; hasFolders comes from the
     * last list response and isRootLevel tells whether the root is shown, and together they decide
     * breadcrumb visibility.
     */
    private boolean isGridMode = false;
    private boolean hasFolders = false;
    private boolean isRootLevel = true;

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public boolean showTitle() {
        return true;
    }

    @Override
    public boolean canFinishOnBack() {
        onBackPressed();
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pictures_center;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs on the handler after a callback has set the fields it reads. Refresh cases replace the
     * adapter content and choose the pull mode afresh, while load-more cases only switch to
     * PULL_FROM_START once the total is reached and leave the current mode otherwise.
     */
    @Override
    protected void handleMessage3(Message msg) {
        switch (msg.what) {
            case MSG_LIST_REFRESH:
                pullListView.onRefreshComplete();
                // The breadcrumb appears when the page holds folders and is hidden only at the
                // root when it holds none, so inside a folder it stays visible for navigating
                // back.
                if (hasFolders) {
                    if (dirLayout.getVisibility() == View.GONE) {
                        dirLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isRootLevel && dirLayout.getVisibility() == View.VISIBLE) {
                        dirLayout.setVisibility(View.GONE);
                    }
                }
                listAdapter.setItems(listPictures);
                // Pull-up paging stays enabled only while fewer items are shown than the server
                // total: 10 shown of 25 gives BOTH, 25 of 25 gives PULL_FROM_START.
                if (listAdapter.getCount() >= listTotal) {
                    pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // A refresh with no items switches to the empty view; otherwise the view matching
                // isGridMode is shown.
                setEmptyState(listAdapter.getCount() != 0 ? false : true, isGridMode);
                break;
            case MSG_LIST_LOAD_MORE:
                pullListView.onRefreshComplete();
                // Load-more adds the new page after the items already shown instead of replacing
                // them.
                listAdapter.appendItems(listPictures);
                if (listAdapter.getCount() >= listTotal) {
                    pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                break;
            case MSG_GRID_REFRESH:
                pullGridView.onRefreshComplete();
                // A new adapter is built and attached on each grid refresh, so pages from an
                // earlier folder or refresh are dropped; assignSections sorts the page by time and
                // numbers each day before the items are added.
                gridAdapter = new PictureGridAdapter(this);
                gridView.setAdapter(gridAdapter);
                assignSections(gridPictures);
                gridAdapter.addItems(gridPictures);
                if (gridAdapter.getCount() >= gridTotal) {
                    pullGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    pullGridView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                setEmptyState(gridAdapter.getCount() != 0 ? false : true, isGridMode);
                break;
            case MSG_GRID_LOAD_MORE:
                pullGridView.onRefreshComplete();
                // After the items are set, the adapter's own list is sorted and renumbered in
                // place, then notifyDataSetChanged redraws the grid with its day headers.
                gridAdapter.setItems(gridPictures);
                assignSections(gridAdapter.getItems());
                gridAdapter.notifyDataSetChanged();
                if (gridAdapter.getCount() >= gridTotal) {
                    pullGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                break;
        }
    }

    /**
     * With isShow the empty view replaces both pull views; without it the empty view is hidden and
     * the list or the grid is shown according to isShowGrid.
     */
    private void setEmptyState(boolean isShow, boolean isShowGrid) {
        if (isShow) {
            noneContainer.setVisibility(View.VISIBLE);
            pullListView.setVisibility(View.GONE);
            pullGridView.setVisibility(View.GONE);
        } else {
            noneContainer.setVisibility(View.GONE);
            switchListOrGrid(isShowGrid);
        }
    }

    private void switchListOrGrid(boolean isShowGrid) {
        if (isShowGrid) {
            pullListView.setVisibility(View.GONE);
            pullGridView.setVisibility(View.VISIBLE);
        } else {
            pullListView.setVisibility(View.VISIBLE);
            pullGridView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        // The breadcrumb passes the tag of the clicked entry, which is the folder id it was added
        // with.
        dirLayout.setOnDirClickListener(new DirectoryLayout.OnDirClickListener() {
            @Override
            public void onClick(String tag) {
                navigateToFolder(tag);
            }
        });

        noneRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view is hidden first so the current view and its refresh indicator are
                // visible, then setRefreshing starts a pull-down refresh whose listener calls
                // loadPictures.
                if (isGridMode) {
                    setEmptyState(false, isGridMode);
                    pullGridView.setRefreshing();
                } else {
                    setEmptyState(false, isGridMode);
                    pullListView.setRefreshing();
                }

            }
        });

        // Both views share the same callbacks: pull down reloads the first page and pull up
        // fetches the next page, each routed by isGridMode at the time of the pull.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPictures(isGridMode);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMorePictures(isGridMode);
            }
        });
        pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyGridHeadersGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyGridHeadersGridView> refreshView) {
                loadPictures(isGridMode);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyGridHeadersGridView> refreshView) {
                loadMorePictures(isGridMode);
            }
        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entering a folder makes it the current folder, the application's current
                // picture, the newest pathStack entry and a new breadcrumb entry, all before any
                // reload starts.
                isRootLevel = false;
                // item positions count the list's header views, if any
                int index = position - listView.getHeaderViewsCount();
                List<Pictures> listData = listAdapter.getItems();
                getBaseApplication().setCurrentPicture(listData.get(index));
                currentFolderId = listData.get(index).getId();
                pathStack.add(getBaseApplication().getCurrentPicture());
                dirLayout.addDirectory(getBaseApplication().getCurrentPicture().getName(),
                        getBaseApplication().getCurrentPicture().getId());
                // A folder with child folders (flag 1) is reloaded as a list; one without (flag 0)
                // is shown as a grid, with the old grid data cleared first so the previous
                // folder's pictures are not shown while loading. Other flag values only update the
                // path.
                if (listData.get(index).getHasChildFolder() == 1) {
                    isGridMode = false;
                    switchListOrGrid(isGridMode);
                    pullListView.setRefreshing();
                } else if (listData.get(index).getHasChildFolder() == 0) {
                    if (gridPictures != null && !gridPictures.isEmpty()) {
                        gridPictures.clear();
                        if (gridAdapter != null) {
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                    isGridMode = true;
                    switchListOrGrid(isGridMode);
                    pullGridView.setRefreshing();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The root entry must be in pathStack and the breadcrumb before any navigation, because
        // navigateToFolder resolves tags only through pathStack.
        setTitle(R.string.btn_manage_picture);
        addRootPicture();
        // 网格模式
        pullGridView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentDateTime());
        pullGridView.setPullToRefreshOverScrollEnabled(false);
        // 列表模式
        pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentDateTime());
        pullListView.setPullToRefreshOverScrollEnabled(false);
        // The inner ListView gets a transparent selector and no dividers, fading edge or
        // overscroll; the pull wrapper's own overscroll is turned off above.
        listView = pullListView.getRefreshableView();
        listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        listView.setSelector(android.R.color.transparent);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setFadingEdgeLength(0);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listAdapter = new PictureDirAdapter(this);
        listView.setAdapter(listAdapter);
        int thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_center_thumbsize);
        int padding = getResources().getDimensionPixelSize(R.dimen.image_center_padding);
        // 网格模式
        gridView = pullGridView.getRefreshableView();
        gridView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        gridView.setSelector(android.R.color.transparent);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setFadingEdgeLength(0);
        // Three fixed columns of thumbnail width, spaced and padded by the same dimension, with no
        // top padding; day headers ignore the side padding.
        gridView.setNumColumns(3);
        gridView.setColumnWidth(thumbnailSize);
        gridView.setHorizontalSpacing(padding);
        gridView.setVerticalSpacing(padding);
        gridView.setPadding(padding, 0, padding, padding);
        gridView.setHeadersIgnorePadding(true);
        // Builds extras for PicModifyPagerActivity: the clicked position, the day from the first
        // ten characters of the item's createTime, and every picture of that day from the
        // adapter's items.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle extras = new Bundle();
                String day = ((Pictures) gridAdapter.getItems().get(position)).getCreateTime().substring(0, 10);
                extras.putString("INTENT_FROM", "INTENT_FROM_PICTURE_CENTER");
                extras.putInt("INTENT_IMAGE_POS", position);
                extras.putString("DAY", day);
                extras.putSerializable("INTENT_IMAGE_TAG", getPicturesByDay(day, gridAdapter.getItems()));
                openActivityWithExtras(PicModifyPagerActivity.class, extras);
            }
        });

        // Without a logged-in user nothing is loaded; the login screen opens and this activity
        // finishes. Otherwise the first list page loads through setRefreshing.
        if (getCurrentUser() != null) {
            pullListView.setRefreshing();
        } else {
            openActivityAndFinish(LoginActivity.class);
        }
    }

    /**
     * The root uses the fixed id "DEVICE_LIST", which loadPictures, onBackPressed and
     * navigateToFolder all compare against.
     */
    private void addRootPicture() {
        currentFolderId = "DEVICE_LIST";
        Pictures root = new Pictures();
        root.setId(currentFolderId);
        root.setName("图片");
        pathStack.add(root);
        dirLayout.addDirectory(root.getName(), root.getId());
    }

    /**
     * Keeps every picture whose createTime begins with the given ten-character day, compared
     * ignoring case, in list order, and converts each to a ShakeCheckEntity with its URL and id.
     * Integer.parseInt throws NumberFormatException when an id is not a decimal integer, and
     * substring throws when a createTime is shorter than ten characters.
     */
    private ArrayList<ShakeCheckEntity> getPicturesByDay(String day, List<Pictures> picture) {
        ArrayList<ShakeCheckEntity> buffer = new ArrayList<ShakeCheckEntity>();
        for (Pictures p : picture) {
            if (p.getCreateTime().substring(0, 10).equalsIgnoreCase(day)) {
                ShakeCheckEntity eachPic = new ShakeCheckEntity();
                eachPic.setUrl(p.getPhotoUrl());
                eachPic.setId(Integer.parseInt(p.getId()));
                buffer.add(eachPic);
            }
        }
        return buffer;
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }

    /**
     * At the root the activity finishes; otherwise it moves to the tag from getBackTag, or to the
     * root when the breadcrumb holds a single entry.
     */
    @Override
    public void onBackPressed() {
        if (currentFolderId.equals("DEVICE_LIST")) {
            finish();
        } else {
            String target = dirLayout.getBackTag();
            int count = dirLayout.getContainterChildCount();
            if (count == 1) {
                navigateToFolder("DEVICE_LIST");
            } else {
                navigateToFolder(target);
            }
        }
    }

    /**
     * Always returns to list mode, then searches pathStack from the newest entry for the target id
     * and makes the first match current; if nothing matches, currentFolderId stays as it was.
     * Reaching the root also clears the application's current picture, and the reload starts
     * through setRefreshing.
     */
    private void navigateToFolder(String target) {
        // 目录返回的时候，退回列表
        isGridMode = false;
        switchListOrGrid(isGridMode);
        if (!pathStack.isEmpty()) {
            int size = pathStack.size();
            for (int i = size - 1; i >= 0; i--) {
                String dvcId = pathStack.get(i).getId();
                if (target.equals(dvcId)) {
                    currentFolderId = pathStack.get(i).getId();
                    getBaseApplication().setCurrentPicture(pathStack.get(i));
                    break;
                }
            }
        }
        if (currentFolderId.equals("DEVICE_LIST")) {
            isRootLevel = true;
            getBaseApplication().setCurrentPicture((Pictures) null);
        }
        pullListView.setRefreshing();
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

    /**
     * 获取最新图片列表
     */
    private void loadPictures(final boolean isShowGrid) {
        // A refresh always restarts at page 0, offset 0. The grid and list branches differ only in
        // the counter, total and page field they set and the message they post.
        if (isShowGrid) {
            // 网格视图
            gridPageIndex = 0;
            n params = new n(this);
            params.a("token", getCurrentUser().getToken());
            params.a("index", String.valueOf((gridPageIndex) * pageSize));
            params.a("num", String.valueOf(pageSize));
            // parentId is sent only for a real folder id; the root request omits it, so the server
            // returns the top level.
            if (currentFolderId != null && !TextUtils.isEmpty(currentFolderId) && !currentFolderId.equalsIgnoreCase("DEVICE_LIST")) {
                params.a("parentId", currentFolderId);
            }
            m.b("getPhotoList.action", params, new c_2() {
                @Override
                public void onSuccess(Object responseBody) {
                    // The body is cast to String. On code 24577 the total and the page are stored
                    // and MSG_GRID_REFRESH is posted, so the grid is only touched in
                    // handleMessage3.
                    handleResult((String) responseBody);
                }

                @Override
                public void onStart() {

                }

                public void handleResult(String data) {
                    LogUtils.log(TAG, data);
                    ApiResponse<Pictures> response = ResponseParser.getInstance().parsePicturesList(data);
                    if (response.getCode() == 24577) {
                        gridTotal = response.getData().getTotal();
                        gridPictures = response.getData().getList();
                        mainHandler.sendEmptyMessage(MSG_GRID_REFRESH);
                    } else {
                        // On any other code the server's message is shown and the pull indicator
                        // stopped, leaving the grid as it was.
                        KeyboardUtils.showMessage(PictureCenterActivity.this, response.getData().getMessage());
                        pullGridView.onRefreshComplete();
                    }
                }

                @Override
                public void onFailure(int failureCode, String msg) {
                    LogUtils.log(TAG, "code --> " + failureCode + " msg --> " + msg);
                    // A network failure shows the empty view, whose refresh button starts the same
                    // request again.
                    setEmptyState(true, isShowGrid);
                    pullGridView.onRefreshComplete();
                }
            });
        } else {
            // 列表视图
            listPageIndex = 0;
            n params = new n(this);
            params.a("token", getCurrentUser().getToken());
            params.a("index", String.valueOf((listPageIndex) * pageSize));
            params.a("num", String.valueOf(pageSize));
            if (currentFolderId != null && !TextUtils.isEmpty(currentFolderId) && !currentFolderId.equalsIgnoreCase("DEVICE_LIST")) {
                params.a("parentId", currentFolderId);
            }
            m.b("getPhotoList.action", params, new c_2() {
                @Override
                public void onSuccess(Object responseBody) {
                    handleResult((String) responseBody);
                }

                @Override
                public void onStart() {

                }

                public void handleResult(String data) {
                    LogUtils.log(TAG, data);
                    ApiResponse<Pictures> response = ResponseParser.getInstance().parsePicturesList(data);
                    if (response.getCode() == 24577) {
                        listTotal = response.getData().getTotal();
                        listPictures = response.getData().getList();
                        // hasFolders is taken from this page and later decides whether the
                        // breadcrumb is shown.
                        hasFolders = ResponseParser.getInstance().hasFolderPictures(listPictures);
                        mainHandler.sendEmptyMessage(MSG_LIST_REFRESH);
                    } else {
                        KeyboardUtils.showMessage(PictureCenterActivity.this, response.getData().getMessage());
                        pullListView.onRefreshComplete();
                    }
                }

                @Override
                public void onFailure(int failureCode, String msg) {
                    LogUtils.log(TAG, "code --> " + failureCode + " msg --> " + msg);
                    setEmptyState(true, isShowGrid);
                    pullListView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * 获取历史图片列表
     */
    private void loadMorePictures(boolean isShowGrid) {
        // Moves the page counter forward before the request, so with pageSize 10 the page at index
        // 1 asks for offset 10. On an error code or a failure the counter is stepped back, so the
        // next pull-up requests the same page again.
        if (isShowGrid) {
            // 网格视图
            gridPageIndex += 1;
            n params = new n(this);
            params.a("token", getCurrentUser().getToken());
            params.a("index", String.valueOf((gridPageIndex) * pageSize));
            params.a("num", String.valueOf(pageSize));
            if (currentFolderId != null && !TextUtils.isEmpty(currentFolderId) && !currentFolderId.equalsIgnoreCase("DEVICE_LIST")) {
                params.a("parentId", currentFolderId);
            }
            m.b("getPhotoList.action", params, new c_2() {
                @Override
                public void onSuccess(Object responseBody) {
                    handleResult((String) responseBody);
                }

                @Override
                public void onStart() {

                }

                public void handleResult(String data) {
                    LogUtils.log(TAG, data);
                    ApiResponse<Pictures> response = ResponseParser.getInstance().parsePicturesList(data);
                    if (response.getCode() == 24577) {
                        // 无论分页有数据或无数据
                        gridTotal = response.getData().getTotal();
                        gridPictures = response.getData().getList();
                        mainHandler.sendEmptyMessage(MSG_GRID_LOAD_MORE);
                    } else {
                        gridPageIndex -= 1;
                        KeyboardUtils.showMessage(PictureCenterActivity.this, response.getData().getMessage());
                        pullGridView.onRefreshComplete();
                    }
                }

                @Override
                public void onFailure(int failureCode, String msg) {
                    LogUtils.log(TAG, "code --> " + failureCode + " msg --> " + msg);
                    // A failed page leaves the items already shown in place and only stops the
                    // indicator, unlike a failed refresh, which shows the empty view.
                    gridPageIndex -= 1;
                    pullGridView.onRefreshComplete();
                }
            });
        } else {
            // 列表视图
            listPageIndex += 1;
            n params = new n(this);
            params.a("token", getCurrentUser().getToken());
            params.a("index", String.valueOf((listPageIndex) * pageSize));
            params.a("num", String.valueOf(pageSize));
            if (currentFolderId != null && !TextUtils.isEmpty(currentFolderId) && !currentFolderId.equalsIgnoreCase("DEVICE_LIST")) {
                params.a("parentId", currentFolderId);
            }
            m.b("getPhotoList.action", params, new c_2() {
                @Override
                public void onSuccess(Object responseBody) {
                    handleResult((String) responseBody);
                }

                @Override
                public void onStart() {

                }

                public void handleResult(String data) {
                    LogUtils.log(TAG, data);
                    ApiResponse<Pictures> response = ResponseParser.getInstance().parsePicturesList(data);
                    if (response.getCode() == 24577) {
                        // 无论分页有数据或无数据
                        listTotal = response.getData().getTotal();
                        listPictures = response.getData().getList();
                        // hasFolders is updated here too, though only the refresh case of
                        // handleMessage3 reads it.
                        hasFolders = ResponseParser.getInstance().hasFolderPictures(listPictures);
                        mainHandler.sendEmptyMessage(MSG_LIST_LOAD_MORE);
                    } else {
                        listPageIndex -= 1;
                        KeyboardUtils.showMessage(PictureCenterActivity.this, response.getData().getMessage());
                        pullListView.onRefreshComplete();
                    }
                }

                @Override
                public void onFailure(int failureCode, String msg) {
                    LogUtils.log(TAG, "code --> " + failureCode + " msg --> " + msg);
                    listPageIndex -= 1;
                    pullListView.onRefreshComplete();
                }
            });
        }

    }

    /**
     * Sorts the list in place with PictureTimeComparator, rebuilds imageUrls in that order, then
     * gives each picture the section of its day, the first ten characters of createTime; a day
     * seen for the first time takes the next counter value. With an empty map, pictures from days
     * A, A and B get sections 1, 1 and 2, and a later call with a picture from day B reuses 2.
     */
    private void assignSections(List<Pictures> listData) {
        // The caller's list itself is reordered, including the adapter's own item list when passed
        // from the load-more case.
        Collections.sort(listData, new PictureTimeComparator());
        int size = listData.size();
        if (!imageUrls.isEmpty()) {
            imageUrls.clear();
        }
        for (int i = 0; i < size; i++) {
            imageUrls.add(listData.get(i).getPhotoUrl());
        }
        // pictures of the same day share one section header
        ListIterator<Pictures> iterator = listData.listIterator();
        while (iterator.hasNext()) {
            Pictures mGridItem = iterator.next();
            String timeId = mGridItem.getCreateTime().substring(0, 10);
            if (!sectionMap.containsKey(timeId)) {
                mGridItem.setSection(sectionCounter);
                sectionMap.put(timeId, sectionCounter);
                sectionCounter++;
            } else {
                int sampleSection = sectionMap.get(timeId);
                mGridItem.setSection(sampleSection);
            }
        }
    }

}
