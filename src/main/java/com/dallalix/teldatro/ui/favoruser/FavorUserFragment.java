/*
 * Shows the users that the logged-in user follows as a paged pull-to-refresh list, fetched with
 * the getUserFollowees.action request. Pull gestures reset or advance pageIndex and call
 * loadFollowees. Its callback stores totalCount and userList, then sends message 4097 (replace) or
 * 4098 (append). handleMessage4 applies that message to FavorUserAdapter and decides whether
 * pull-up stays enabled. Login, logout and follow-change events from EventBus, together with
 * onVisible, switch the screen between the login prompt, the empty state and the list, and tapping
 * a row opens MineActivity for that user's id.
 */
package com.dallalix.teldatro.ui.favoruser;

import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.dallalix.teldatro.holder.FollowChangedEvent;
import com.dallalix.teldatro.holder.LoginEvent;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.LoginActivity;
import com.dallalix.teldatro.ui.MineActivity;
import com.dallalix.teldatro.ui.base.BaseFragment;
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

public class FavorUserFragment extends BaseFragment {

    public static final String TAG = FavorUserFragment.class.getSimpleName();

    @ViewInject(R.id.fragment_favor_user_p2r_listview)
    private PullToRefreshListView refreshListView;

    @ViewInject(R.id.none_all_container)
    private LinearLayout emptyContainer;

    @ViewInject(R.id.none_all_refresh_btn)
    private Button emptyRefreshButton;

    @ViewInject(R.id.none_login_container)
    private LinearLayout loginContainer;

    @ViewInject(R.id.none_login_go_btn)
    private Button loginGoButton;

    /**
     * Zero-based page number; the request offset is pageIndex * pageSize. A pull-down resets it to
     * 0, a pull-up increments it, and a failed or rejected pull-up decrements it back.
     */
    private int pageIndex = 0;
    private int pageSize = 45;
    /**
     * Total reported by the last successful response, compared with the adapter's row count to
     * decide whether more pages remain.
     */
    private int totalCount = 0;

    private ListView innerListView = null;
    private FavorUserAdapter adapter = null;

    /**
     * Holds only the most recent page and is replaced on each success; the adapter copies its
     * entries into its own list, so replacing it never changes rows already shown.
     */
    private List<User> userList = new ArrayList<>();

    @Override
    public void onClick(View v) {
    }

    /**
     * Applies the result that loadFollowees' callback sends through handler: 4097 follows a
     * pull-down and replaces all rows, 4098 follows a pull-up and appends them.
     */
    @Override
    protected void handleMessage4(Message msg) {
        switch (msg.what) {
            case 4097:
                adapter.setData(userList);
                refreshListView.onRefreshComplete();
                // Once every row is loaded, only pull-down stays enabled. With totalCount 100 and
                // pageSize 45, counts of 45 and 90 keep BOTH, and the third page brings the count
                // to 100, which turns pull-up off.
                if (adapter.getCount() >= totalCount) {
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // The empty state is only rechecked after a full reload, since appendData only
                // ever adds rows.
                updateEmptyState(adapter.getCount() == 0 ? true : false);
                break;

            case 4098:
                adapter.appendData(userList);
                refreshListView.onRefreshComplete();
                if (adapter.getCount() >= totalCount) {
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Swaps between the empty container and the list, changing each visibility only when it
     * differs from the target.
     */
    private void updateEmptyState(boolean isShow) {
        if (isShow) {
            if (this.emptyContainer.getVisibility() == View.GONE) {
                this.emptyContainer.setVisibility(View.VISIBLE);
            }
            if (this.refreshListView.getVisibility() == View.VISIBLE) {
                this.refreshListView.setVisibility(View.GONE);
            }
        } else {
            if (this.emptyContainer.getVisibility() == View.VISIBLE) {
                this.emptyContainer.setVisibility(View.GONE);
            }
            if (this.refreshListView.getVisibility() == View.GONE) {
                this.refreshListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favor_user, container, false);
    }

    @Override
    protected void initData() {
        this.loginGoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(LoginActivity.class);
            }
        });

        this.emptyRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is made visible again before the refresh starts, so the refresh does
                // not run hidden behind the empty container.
                updateEmptyState(false);
                refreshListView.setRefreshing();
            }
        });

        this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down stamps the current time on the loading label and restarts from the
                // first page.
                refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
                pageIndex = 0;
                loadFollowees(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request because loadFollowees reads pageIndex to
                // compute the offset.
                pageIndex++;
                loadFollowees(false);
            }
        });
    }

    /**
     * Configures the inner ListView and creates the adapter; handleMessage4 dereferences adapter,
     * so this must have run before any load result arrives.
     */
    @Override
    protected void initListeners() {
        LogUtils.debug(TAG, "initViews");
        this.refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());
        this.refreshListView.setPullToRefreshOverScrollEnabled(false);

        innerListView = this.refreshListView.getRefreshableView();
        // Removes the inner list's cache hint, selector highlight, overscroll and fading edges;
        // overscroll on the outer view was already disabled above.
        innerListView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        innerListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.px01));
        innerListView.setSelector(android.R.color.transparent);
        innerListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        innerListView.setFadingEdgeLength(0);

        innerListView.setDivider(getResources().getDrawable(R.drawable.divider));
        adapter = new FavorUserAdapter();
        innerListView.setAdapter(adapter);
    }

    @Override
    protected void onVisible() {
        LogUtils.debug(TAG, "onRealResume");
        // Acts only while visibleToUser is true. After a refresh is started the flag is cleared,
        // so later onVisible calls do nothing while it stays false. With no user, the login prompt
        // is shown and the flag stays set, so the next visibility checks again.
        if (visibleToUser) {
            User user = this.getUser2();
            if (user != null) {
                this.updateLoginState(false);
                refreshListView.setRefreshing();
                visibleToUser = false;
            } else {
                this.updateLoginState(true);
            }
        }
    }

    @Override
    protected void onInvisible() {
        LogUtils.debug(TAG, "onRealPause");
    }

    @Override
    public void onNetworkChanged(NetworkState.NetType netType) {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriber methods below receive
        // events only between those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        if (event != null) {
            User user = this.getUser2();
            if (user != null) {
                this.updateLoginState(false);
                refreshListView.setRefreshing();
                visibleToUser = false;
            } else {
                this.updateLoginState(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowChangedEvent event) {
        if (event != null) {
            refreshListView.setRefreshing();
            visibleToUser = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent event) {
        if (event != null) {
            this.updateLoginState(true);
        }
    }

    /**
     * True shows the login prompt and hides the wrapper, the inner ListView and the empty
     * container. False restores both list views but leaves the empty container untouched for
     * handleMessage4 to decide.
     */
    private void updateLoginState(boolean isShow) {
        if (isShow) {
            if (this.loginContainer.getVisibility() == View.GONE) {
                this.loginContainer.setVisibility(View.VISIBLE);
            }
            if (this.refreshListView.getVisibility() == View.VISIBLE) {
                this.refreshListView.setVisibility(View.GONE);
            }
            if (this.innerListView.getVisibility() == View.VISIBLE) {
                this.innerListView.setVisibility(View.GONE);
            }
            if (this.emptyContainer.getVisibility() == View.VISIBLE) {
                this.emptyContainer.setVisibility(View.GONE);
            }
        } else {
            if (this.loginContainer.getVisibility() == View.VISIBLE) {
                this.loginContainer.setVisibility(View.GONE);
            }
            if (this.innerListView.getVisibility() == View.GONE) {
                this.innerListView.setVisibility(View.VISIBLE);
            }
            if (this.refreshListView.getVisibility() == View.GONE) {
                this.refreshListView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadFollowees(final boolean isDown) {
        n params = new n();
        // Offset is in rows, not pages: pageIndex 2 with pageSize 45 sends index "90" and num
        // "45".
        params.a("index", String.valueOf(pageIndex * pageSize));
        params.a("num", String.valueOf(pageSize));
        // This requires a logged-in user; callers only reach this path after a non-null
        // getUser2() check.
        params.a("userId", String.valueOf(this.getUser2().getId()));

        m.b("getUserFollowees.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            public void onSuccess(Object obj) {
                // The successful result is cast to String and parsed in handleResponse.
                handleResponse((String) obj);
            }

            public void handleResponse(String response) {
                LogUtils.debug(TAG, response);
                ApiResponse<User> responseData = ResponseParser.getInstance().parseUserPage(response);
                // Any other status shows the server message, undoes a pull-up's page advance and
                // stops the spinner. userList and totalCount keep their previous values.
                if (responseData.getStatusCode() == 0x6001) {
                    // Both fields are set before the message is sent, because handleMessage4 reads
                    // them when it handles 4097 or 4098.
                    totalCount = responseData.getData().getTotal();
                    userList = responseData.getData().getList();
                    if (isDown) {
                        handler.sendEmptyMessage(4097);
                    } else {
                        handler.sendEmptyMessage(4098);
                    }
                } else {
                    KeyboardUtils.showToast(activity, responseData.getData().getMessage());
                    if (!isDown) {
                        // Undoes the increment from onPullUpToRefresh, so the next pull-up
                        // requests the same page again.
                        pageIndex--;
                    }
                    refreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // Same rollback as a rejected status, but the error is only logged, with no toast.
                LogUtils.debug(TAG, "code --> " + statusCode + " msg --> " + error_msg);
                if (!isDown) {
                    pageIndex--;
                }
                refreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.a.c_2.a("MainFavorUser");
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.c_2.b("MainFavorUser");
    }

    private class FavorUserAdapter extends BaseAdapter {

        private List<User> items = null;
        private LayoutInflater inflater = null;
        /**
         * Scratch reference reassigned on every getView call; each row's own holder lives in its
         * view's tag.
         */
        private ViewHolder holder = null;

        public FavorUserAdapter() {
            items = new ArrayList<User>();
            inflater = LayoutInflater.from(activity);
        }

        /**
         * Clears and then copies; a null list leaves the adapter empty but still notifies, so the
         * list redraws blank.
         */
        public void setData(List<User> list) {
            if (!items.isEmpty()) {
                items.clear();
            }

            if (list != null) {
                int len = list.size();
                for (int i = 0; i < len; i++) {
                    addItem(list.get(i));
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Adds after existing rows; a null list changes nothing apart from the notify.
         */
        public void appendData(List<User> list) {
            if (list != null) {
                int len = list.size();
                for (int i = 0; i < len; i++) {
                    addItem(list.get(i));
                }
            }
            notifyDataSetChanged();
        }

        private void addItem(User item) {
            items.add(item);
        }

        @Override
        public int getCount() {
            return items.isEmpty() ? 0 : items.size();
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
            // New rows are inflated without a parent and get a holder stored in their tag;
            // recycled rows take their holder back and are reset first.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_favor_user, null);
                holder = new ViewHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.list_item_favor_user_name);
                holder.infoView = (TextView) convertView.findViewById(R.id.list_item_favor_user_info);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.list_item_favor_user_avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                this.resetHolder(holder);
            }

            User itemData = items.get(position);
            if (itemData != null) {
                // An empty name keeps the blank text set by resetHolder rather than the recycled
                // row's old name.
                if (!TextUtils.isEmpty(itemData.getUserName())) {
                    holder.nameView.setText(itemData.getUserName());
                }

                String videoCount = String.valueOf(itemData.getShares());
                String fansCount = String.valueOf(itemData.getFans());
                String midStr = getString(R.string.video) + "/";
                // With 12 videos and 5 fans, the first span covers offsets 0 to 2 and the second
                // covers 5 to 6. The second span lands on the fans count only when the video label
                // plus the slash is three characters long.
                String userInfo = (videoCount + midStr + fansCount + getString(R.string.fans)).trim();
                // Highlight the video count and the fans count
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(userInfo);
                spannableStringBuilder.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.main_text_yellow_color)), 0,
                        videoCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.main_text_yellow_color)), videoCount.length() + 3, videoCount.length()
                        + fansCount.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.infoView.setText(spannableStringBuilder);

                String avatarUrl = itemData.getThumbUrl();
                // collection_face serves as the placeholder image passed to ImageLoader for this
                // row's avatar.
                ImageLoader.loadImage(FavorUserFragment.this.getActivity(), avatarUrl, R.drawable.collection_face,
                        holder.avatarView);
            }

            // The listener is set again on every bind so that a recycled view opens the user at
            // its current position; the id is read from items at click time.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putString("MINE_INTENT_TAG_FROM", "INTENT_FROM_OTHER");
                    extras.putInt("MINE_INTENT_TAG_ID", items.get(position).getId());
                    openActivityWithExtras(MineActivity.class, extras);
                }
            });

            return convertView;
        }

        /**
         * Clears text and avatar so a recycled row shows nothing from its previous user when the
         * new item is null or has no name.
         */
        private void resetHolder(ViewHolder holder) {
            holder.avatarView.setImageResource(R.drawable.collection_face);
            holder.nameView.setText("");
            holder.infoView.setText("");
        }

        class ViewHolder {
            TextView nameView;
            TextView infoView;
            ImageView avatarView;
        }
    }
}
