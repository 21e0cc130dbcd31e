/*
 * Shows the logged-in user's favourited video shares in a pull-to-refresh list, and lets each row
 * drop the favourite or open comments, a profile or the player. Every load goes through the
 * refresh listener set in initData. A pull-down asks for records from offset 0 and replaces the
 * rows, while a pull-up asks from the current row count and appends. The parsed page passes
 * through the shared parkers field to handleMessage4 as code 4097 or 4098, and the reported
 * totalCount decides whether pulling up stays enabled. EventBus events for login, logout, resume
 * and favourite changes switch between the no-login view, the empty view and the list, and can
 * start a reload.
 */
package com.dallalix.teldatro.ui.favoruser;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.holder.LoginEvent;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.holder.OperationType;
import com.dallalix.teldatro.holder.TagHolder;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.model.Parker;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.CommentsActivity;
import com.dallalix.teldatro.ui.LoginActivity;
import com.dallalix.teldatro.ui.MineActivity;
import com.dallalix.teldatro.ui.base.BaseFragment;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshListView;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.DrawableText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavorVideoFragment extends BaseFragment {
    public static final String TAG = FavorVideoFragment.class.getSimpleName();

    @ViewInject(R.id.fragment_favor_video_p2r_listview)
    private PullToRefreshListView pullListView;

    @ViewInject(R.id.none_login_container)
    private LinearLayout noneLoginContainer;

    @ViewInject(R.id.none_login_go_btn)
    private Button  noneLoginButton;

    @ViewInject(R.id.none_all_container)
    private LinearLayout noneAllContainer;

    @ViewInject(R.id.none_all_refresh_btn)
    private Button noneAllRefreshButton;

    /**
     * Reset to 0 and incremented by the refresh listener, but no request reads it; the offset sent
     * comes from the adapter's row count instead.
     */
    private int pageIndex   = 0;
    /**
     * Used as the number of records per request.
     */
    private int pageSize    = 45;

    /**
     * Total record count from the last response that reached the 24577 branch in loadFavorList;
     * comparing it with the adapter's row count tells whether more pages remain.
     */
    private int totalCount    = 0;
    private ListView listView              = null;
    private FavorVideoAdapter adapter = null;
    /**
     * Holds only the latest page parsed in loadFavorList's callback, not the whole list.
     * handleMessage4 copies its elements into the adapter's own list.
     */
    private List<Parker> parkers = new ArrayList<>();

    @Override
    public void onClick(View v) {

    }

    /**
     * Handles the two codes loadFavorList's callback sends. For example, with totalCount 100 and
     * pageSize 45, the first load (4097) shows 45 rows and enables both directions. A pull-up from
     * offset 45 gives 90 rows. A pull-up from offset 90 brings the last 10, so 100 >= 100 and only
     * pull-down remains.
     */
    @Override
    protected void handleMessage4(Message msg) {
        switch (msg.what){
            case 4097:
                adapter.setItems(parkers);
                pullListView.onRefreshComplete();
                if(adapter.getCount() >= totalCount){
                    pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // The empty view is decided only after a full replace, so an append that brings no
                // rows never hides a list that already has some.
                showEmptyView(adapter.getCount()==0);
                break;
            case 4098:
                adapter.appendItems(parkers);
                pullListView.onRefreshComplete();
                // An append can only turn pull-up off, never back on; a later pull-down (4097)
                // sets the mode to BOTH again if rows are still missing.
                if(adapter.getCount() >= totalCount){
                    pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the empty container and the list in opposite states. Each view changes only when it is
     * in exactly the opposite state, so a view left INVISIBLE is not touched.
     */
    private void showEmptyView(boolean isShow){
        if(isShow){
            if(noneAllContainer.getVisibility() == View.GONE){
                noneAllContainer.setVisibility(View.VISIBLE);
            }
            if(pullListView.getVisibility() == View.VISIBLE){
                pullListView.setVisibility(View.GONE);
            }
        }else{
            if(noneAllContainer.getVisibility() == View.VISIBLE){
                noneAllContainer.setVisibility(View.GONE);
            }
            if(pullListView.getVisibility() == View.GONE){
                pullListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favor_video, container, false);
    }

    @Override
    protected void initData() {
        //去登陆按钮
        noneLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(LoginActivity.class);
            }
        });

        // The empty view is hidden first so the list is visible while it refreshes.
        noneAllRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmptyView(false);
                pullListView.setRefreshing();
            }
        });

        // These are the only callers of loadFavorList, so every load here starts from the list's
        // refreshing state.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
                // Resetting to 0 restarts paging; the request starts from offset 0, and the result
                // replaces the whole list.
                pageIndex = 0;
                loadFavorList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The index is advanced before the request is sent; the offset is taken from the
                // number of rows already shown.
                pageIndex++;
                loadFavorList(false);
            }
        });
    }

    @Override
    public void initListeners() {
        // Delegates straight to loadData, so the list setup runs wherever the base fragment calls
        // initListeners.
        loadData();
    }

    /**
     * Builds the adapter and sets up the inner ListView. handleMessage4, showNoLoginView and
     * openPlayer all dereference adapter or listView, so this must run before any of them.
     */
    @Override
    public void loadData() {
        LogUtils.debug(TAG,"initViews");
        pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
        pullListView.setPullToRefreshOverScrollEnabled(false);

        listView = pullListView.getRefreshableView();
        // Transparent cache hint and selector, with dividers and fading edges removed, so the list
        // draws no default highlights or separators between rows.
        listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        listView.setSelector(android.R.color.transparent);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setFadingEdgeLength(0);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        adapter = new FavorVideoAdapter();
        listView.setAdapter(adapter);

        // The list loads by itself when the view opens only in the app with this package name and
        // with a user logged in; otherwise it waits for an event or a pull.
        if(activity.getPackageName().equalsIgnoreCase("com.dallalix.teldatro.trendy") && getUser2() != null) {
            pullListView.setRefreshing();
        }

    }

    @Override
    protected void onVisible() {
        LogUtils.debug(TAG,"onRealResume");
    }

    @Override
    protected void onInvisible() {
        LogUtils.debug(TAG,"onRealPause");
    }


    @Override
    public void onNetworkChanged(NetworkState.NetType type) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy, so the subscriber methods
        // below receive events for the whole life of the fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads when another screen posts a TagHolder whose tag differs from this fragment's TAG.
     * The favor click below posts TagHolder(TAG), so the fragment skips its own post and does not
     * reload the list it has just edited.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final TagHolder holder) {
        if (holder != null) {
            if(!holder.getTag().equalsIgnoreCase(TAG)) {
                if(getUser2() != null) {
                    pullListView.setRefreshing();
                    // Clearing visibleToUser keeps the FragmentFavorOnResume handler, which checks
                    // it, from starting a second refresh right after this one.
                    visibleToUser = false;
                }
            }
        }
    }


    /**
     * Any non-null OperationType event reloads the list when a user is logged in; the event's
     * content is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final OperationType holder) {
        if (holder != null) {
            if(getUser2() != null) {
                pullListView.setRefreshing();
                visibleToUser = false;
            }
        }
    }

    /**
     * Acts only on the string FragmentFavorOnResume, compared case-insensitively, and only while
     * visibleToUser is set. With a user logged in it shows the list and refreshes, otherwise it
     * shows the no-login view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final String event) {
        LogUtils.debug(TAG,"onEvent");
        if (event != null) {
            if (!TextUtils.isEmpty(event)) {
                if (event.equalsIgnoreCase("FragmentFavorOnResume")) {
                    if(visibleToUser){
                        User user = getUser2();
                        if (user != null) {
                            showNoLoginView(false);
                            pullListView.setRefreshing();
                            visibleToUser = false;
                        }else{
                            showNoLoginView(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * After login the token from getUser2() is available, so the list can be shown and refreshed.
     * If getUser2() still returns null, the no-login view stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final LoginEvent holder) {
        if (holder != null) {
            User user = getUser2();
            if (user != null) {
                showNoLoginView(false);
                pullListView.setRefreshing();
                visibleToUser = false;
            }else{
                showNoLoginView(true);
            }
        }
    }

    /**
     * Only the visibility changes on logout; the adapter keeps its rows until the next replace.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final LogoutEvent holder) {
        if (holder != null) {
            showNoLoginView(true);
        }
    }


    /**
     * Hides or shows both the pull-to-refresh wrapper and its inner ListView, and on hiding also
     * clears the empty container. Showing again does not restore the empty container;
     * handleMessage4 decides that after the next load.
     */
    private void showNoLoginView(boolean isShow){
        if(isShow){
            if(noneLoginContainer.getVisibility() == View.GONE){
                noneLoginContainer.setVisibility(View.VISIBLE);
            }
            if(pullListView.getVisibility() == View.VISIBLE){
                pullListView.setVisibility(View.GONE);
            }

            if(listView.getVisibility() == View.VISIBLE){
                listView.setVisibility(View.GONE);
            }

            if(noneAllContainer.getVisibility() == View.VISIBLE){
                noneAllContainer.setVisibility(View.GONE);
            }
        }else{
            if(noneLoginContainer.getVisibility() == View.VISIBLE){
                noneLoginContainer.setVisibility(View.GONE);
            }

            if(listView.getVisibility() == View.GONE){
                listView.setVisibility(View.VISIBLE);
            }

            if(pullListView.getVisibility() == View.GONE){
                pullListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs after the row has already been removed from the adapter, so the outcome only changes
     * the login state: the 24577 branch just logs it, and other failures are logged without
     * restoring the row.
     */
    private void cancelFavor(int id){
        n params =new n();
        params.a("id", String.valueOf(id));
        // Needs a logged-in user, since the token is read from getUser2() without a null check;
        // the favor click checks this before calling.
        params.a("token", getUser2().getToken());

        m.b("deleteFavor.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object object) {
                String content = (String)object;
                handleResponse(content);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                LogUtils.debug(TAG, "code --> " + errorCode + " msg --> " + msg);
            }

            public void handleResponse(String result) {
                LogUtils.debug(TAG, result);
                ApiResponse<BaseOperateEntity> responseData = ResponseParser.getInstance().parseBaseOperateEntity(result);
                if(responseData.getStatusCode() == 24577) {
                    LogUtils.debug(TAG, "un favor success.");
                }else if(responseData.getStatusCode() == 24578){
                    // An INVALID_TOKEN message logs out, posts LogoutEvent, which this fragment
                    // also receives and shows the no-login view, and then opens the login screen.
                    if (responseData.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                        getBaseApp().logout();
                        EventBus.getDefault().post(new LogoutEvent());
                        openActivity(LoginActivity.class);
                    }else {
                        LogUtils.debug(TAG, "un favor failure.");
                    }
                }
            }
        });
    }

    //打开播放器
    private void openPlayer(int position) {
        // Builds the device list from every adapter row in order, so the position passed in points
        // at the same device in the list given to setDevices.
        List<Device> listDvcs = new ArrayList<>();
        int size = adapter.getCount();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                Device dvc = adapter.getItems().get(i).getDevice();
                String showName = adapter.getItems().get(i).getName();
                String dvcName = dvc.getName();
                // The label shown in the player is the share's own name, falling back to the
                // device's name when the share name is empty.
                if (TextUtils.isEmpty(showName)) {
                    dvc.setRealShowName(dvcName);
                } else {
                    dvc.setRealShowName(showName);
                }
                listDvcs.add(dvc);
            }
        }
        getBaseApp().setDevices(listDvcs);
        Bundle extras = new Bundle();
        extras.putInt("INTENT_TAG_POS", position);
        // The INTENT_FROM_PARK tag goes to playVideoWithNetworkCheck together with the position.
        extras.putString("INTENT_TAG_FROM", "INTENT_FROM_PARK");
        playVideoWithNetworkCheck(extras);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.a.c_2.a("MainFavorVideo");
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.c_2.b("MainFavorVideo");
    }

    //获取收藏列表
    private void loadFavorList(final boolean isDown){
        // The page size sent is pageSize (45) whatever the direction.
        n params =new n();
        // The server takes a record offset, not a page number: a pull-down asks from offset 0,
        // and a pull-up asks from the number of rows already shown.
        params.a("index", String.valueOf(isDown ? 0 : adapter.getCount()));
        params.a("num", String.valueOf(pageSize));
        // The token is read from getUser2() without a null check, so a load needs a logged-in
        // user.
        params.a("token", getUser2().getToken());

        m.b("getFavorList.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object object) {
                String content = (String)object;
                handleResponse(content);
            }

            // Ending the refresh here stops the list from staying in its refreshing state after an
            // error; the 24577 branch ends it later in handleMessage4.
            @Override
            public void onFailure(int errorCode, String msg) {
                LogUtils.debug(TAG, "code --> " + errorCode + " msg --> " + msg);
                pullListView.onRefreshComplete();
            }

            public void handleResponse(String result) {
                LogUtils.debug(TAG, result);
                ApiResponse<Parker> responseData = ResponseParser.getInstance().parseParkerList(result);
                if(responseData.getStatusCode() == 24577){
                    // totalCount and parkers are written on the callback's thread and read in
                    // handleMessage4 after the message arrives, so they must be set before sending
                    // the code.
                    totalCount = responseData.getResponseEntity().getTotalCount();
                    parkers = responseData.getResponseEntity().getList();
                    if(isDown){
                        handler.sendEmptyMessage(4097);
                    }else{
                        handler.sendEmptyMessage(4098);
                    }
                }else if(responseData.getStatusCode() == 24578){
                    // On INVALID_TOKEN the refresh is ended before logout and navigation. Any
                    // other message in this branch is shown as a toast.
                    if (responseData.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                        pullListView.onRefreshComplete();
                        getBaseApp().logout();
                        EventBus.getDefault().post(new LogoutEvent());
                        openActivity(LoginActivity.class);
                    }else{
                        KeyboardUtils.showToast(activity,responseData.getResponseEntity().getMessage());
                        pullListView.onRefreshComplete();
                    }
                }
            }
        });
    }

    /**
     * Keeps its own list of Parker rows, filled by copying from the lists passed in, and binds
     * each row to the list_item_video_park layout through a ViewHolder.
     */
    private class FavorVideoAdapter extends BaseAdapter{
        private List<Parker> items = null;
        private LayoutInflater inflater = null;
        private ViewHolder holder = null;

        @Override
        public Object getItem(int position) {
            return getItemEntity(position);
        }
        public FavorVideoAdapter() {
            items = new ArrayList<Parker>();
            inflater = LayoutInflater.from(activity);
        }
        /**
         * Clears, then copies each element in order. A null list leaves the adapter empty, and
         * notifyDataSetChanged runs in every case.
         */
        public void setItems(List<Parker> items) {
            if (!this.items.isEmpty()) {
                this.items.clear();
            }
            if (items != null) {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    addItem(items.get(i));
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Adds to the end of the current rows; a null list adds nothing but still notifies the
         * view.
         */
        public void appendItems(List<Parker> items) {
            if (items != null) {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    addItem(items.get(i));
                }
            }
            notifyDataSetChanged();
        }

        private void addItem(Parker item) {
            this.items.add(item);
        }

        public List<Parker> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.isEmpty() ? 0 : items.size();
        }

        public BaseOperateEntity getItemEntity(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * New rows inflate the layout and cache their child views in a ViewHolder stored as the
         * view's tag. Recycled rows reuse that holder and are reset before binding.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_video_park, null);
                holder = new ViewHolder();
                holder.userName = (TextView)convertView.findViewById(R.id.list_item_video_park_user_name);
                holder.signature = (TextView)convertView.findViewById(R.id.list_item_video_park_signature);
                holder.shareName = (TextView)convertView.findViewById(R.id.list_item_video_park_share_name);
                holder.shareDistance = (TextView)convertView.findViewById(R.id.list_item_video_park_share_distance);
                holder.shareDescription = (TextView)convertView.findViewById(R.id.list_item_video_park_share_description);
                holder.avatar = (ImageView)convertView.findViewById(R.id.list_item_video_park_avatar);
                holder.image = (ImageView)convertView.findViewById(R.id.list_item_video_park_image);
                holder.favor = (DrawableText)convertView.findViewById(R.id.list_item_video_park_favor);
                holder.comment = (DrawableText)convertView.findViewById(R.id.list_item_video_park_comment);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
                // Without the reset, a recycled row would keep the previous item's text and images
                // until the new ones are bound or loaded.
                resetHolder(holder);
            }
            if(!items.isEmpty()){
                final Parker itemData = items.get(position);
                if(itemData != null){
                    holder.userName.setText(itemData.getUser().getUserName());

                    if (!TextUtils.isEmpty(itemData.getUser().getDescription())) {
                        holder.signature.setText(itemData.getUser().getDescription());
                    } else {
                        // An empty user description falls back to the mine_signature string; an
                        // empty share name falls back to the device name.
                        holder.signature.setText(getString(R.string.mine_signature));
                    }

                    if(!TextUtils.isEmpty(itemData.getName())){
                        holder.shareName.setText(itemData.getName());
                    }else{
                        holder.shareName.setText(itemData.getDevice().getName());
                    }

                    com.dallalix.teldatro.model.Location location = itemData.getDevice().getLocation();
                    if(!TextUtils.isEmpty(itemData.getDescription())){
                        holder.shareDescription.setVisibility(View.VISIBLE);
                        holder.shareDescription.setText(itemData.getDescription());
                    }else{
                        holder.shareDescription.setVisibility(View.GONE);
                    }

                    holder.comment.setText(String.valueOf(itemData.getDevice().getCommentsCount()));
                    holder.comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle extras = new Bundle();
                            extras.putString("INTENT_TAG_ID", itemData.getDevice().getId());
                            openActivityWithExtras(CommentsActivity.class,extras);
                        }
                    });
                    // hasFavored 0 shows the plain collection icon and 1 shows the pressed one.
                    if(itemData.getHasFavored() == 0){
                        holder.favor.setDrawableResource(R.drawable.videopark_collection);
                    }else if(itemData.getHasFavored() == 1){
                        holder.favor.setDrawableResource(R.drawable.videopark_collection_pressed);
                    }

                    int oldFavorCount = itemData.getDevice().getFavorCount();

                    holder.favor.setText(String.valueOf(oldFavorCount));
                    // With a user logged in, the row is removed at once, the server delete is
                    // started, and a TagHolder is posted for other subscribers. If that was the
                    // last row, the empty view replaces the list. Without a user, the login screen
                    // opens instead.
                    holder.favor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(getUser2() != null){
                                // position is the one captured when this row was bound;
                                // notifyDataSetChanged rebinds the rows so later clicks use fresh
                                // positions.
                                items.remove(position);
                                FavorVideoAdapter.this.notifyDataSetChanged();
                                cancelFavor(itemData.getId());
                                EventBus.getDefault().post(new TagHolder(TAG));
                                if(items.isEmpty()){
                                    showEmptyView(true);
                                }
                            }else{
                                openActivity(LoginActivity.class);
                            }
                        }
                    });

                    String avatarUrl = itemData.getUser().getThumbUrl();
                    ImageLoader.loadImage(getActivity(),avatarUrl,R.drawable.videopark_face,holder.avatar);

                    holder.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle extras = new Bundle();
                            extras.putString("MINE_INTENT_TAG_FROM", "INTENT_FROM_OTHER");
                            // The user id is read from items at click time rather than from the
                            // captured itemData.
                            extras.putInt("MINE_INTENT_TAG_ID", items.get(position).getUser().getId());
                            openActivityWithExtras(MineActivity.class,extras);
                        }
                    });

                    String imageUrl = itemData.getDevice().getThumbUrl();
                    ImageLoader.loadImage(getActivity(),imageUrl,R.drawable.video_image_default,holder.image);

                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // openPlayer rebuilds the device list from all rows, so this position
                            // selects the tapped row's device.
                            openPlayer(position);
                        }
                    });

                }
            }
            return convertView;
        }

        /**
         * The avatar goes back to the default face and the image is cleared, matching the
         * placeholders used while ImageLoader loads the new ones.
         */
        private void resetHolder(ViewHolder holder) {
            holder.avatar.setImageResource(R.drawable.videopark_face);
            holder.image.setImageBitmap(null);
            holder.userName.setText("");
            holder.signature.setText("");
            holder.shareName.setText("");
            holder.shareDistance.setText("");
            holder.shareDescription.setText("");
            holder.comment.setText("");
            holder.favor.setText("");
        }

        class ViewHolder {
            TextView userName;
            TextView signature;
            TextView shareName;
            TextView shareDistance;
            TextView shareDescription;
            ImageView avatar;
            ImageView image;
            DrawableText comment;
            DrawableText favor;
        }
    }

}
