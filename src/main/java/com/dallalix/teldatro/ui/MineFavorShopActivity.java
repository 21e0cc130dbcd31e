/*
 * Shows the signed-in user's favourite shops as a pull-to-refresh list grouped under first-letter
 * headers, with paging, favourite toggles and shortcuts to each shop's devices. initData builds
 * the section adapter and starts a refresh. A pull down resets to page 0 and a pull up advances
 * pageIndex; both call loadShops, whose success callback stores the page in remoteShopList and
 * totalCount and sends 4097 or 4098 to mainHandler. handleMessage3 then sorts and merges the page
 * into sourceDateList, refills the adapter and picks the pull mode. Row binding and every click
 * handler read sourceDateList by position, so it must hold the same items in the same order as the
 * adapter's data.
 */
package com.dallalix.teldatro.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.CharacterParser;
import com.dallalix.teldatro.color.FavorShopComparator;
import com.dallalix.teldatro.event.FavorShopAddedEvent;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.model.FavorShop;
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
import com.teldatro.framework.widgets.DrawableText;
import com.umeng.a.c_2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MineFavorShopActivity extends ToolbarActivity {

    /**
     * Key passed to every LogUtils.debug call and to both c_2 calls in onResume and onPause.
     */
    public static final String TAG = MineFavorShopActivity.class.getSimpleName();

    @ViewInject(R.id.mine_favor_shop_p2r_listview)
    private PullToRefreshListView shopListView;

    @ViewInject(R.id.none_all_container)
    private LinearLayout noneContainer;
    @ViewInject(R.id.none_all_refresh_btn)
    private Button refreshButton;

    private ListView listView;

    /**
     * Zero-based page number; loadShops turns it into a row offset, so page 2 with pageSize 45
     * requests index 90.
     */
    private int pageIndex = 0;
    /**
     * Rows requested per call, sent as "num"; it is also the step between page offsets.
     */
    private int pageSize = 45;
    /**
     * Total number of favourites reported by the last successful load; compared with the adapter
     * count to decide whether pulling up is still allowed.
     */
    private int totalCount = 0;

    /**
     * Created in initData, so it is null until then; onPullDownToRefresh checks it for null before
     * clearing it.
     */
    private MineFavorShopActivity.SectionAdapter<FavorShop> adapter = null;

    /**
     * Sorted, merged list that backs the rows: the adapter's data is refilled from it and
     * bindData, the section methods and the click handlers index into it by position.
     */
    List<FavorShop> sourceDateList = new ArrayList<>();

    /**
     * Latest page returned by the server; after a pull-up it is pointed at sourceDateList, until
     * the next successful load replaces it.
     */
    private List<FavorShop> remoteShopList = new ArrayList<>();

    private CharacterParser characterParser = null;
    private FavorShopComparator pinyinComparator = null;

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
        return R.layout.activity_mine_favor_shop;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both helpers are set up before any load can start, since sortShops uses them on every
        // result.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new FavorShopComparator();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Applies a finished load on the thread that processes mainHandler messages. Code 4097
     * replaces the whole list with the first page; code 4098 appends a later page. Any other code
     * is ignored.
     */
    @Override
    protected void handleMessage3(Message msg) {
        switch (msg.what) {
            // pull-down refresh finished
            case 4097:
                shopListView.onRefreshComplete();
                //排序
                if (remoteShopList == null || remoteShopList.isEmpty()) {
                    showEmptyView(true);
                } else {
                    // sortShops sorts remoteShopList in place and then copies it into
                    // sourceDateList, so the adapter is filled from the sorted copy.
                    sortShops(remoteShopList);

                    showEmptyView(false);

                    // The adapter's list is cleared and refilled rather than replaced, so rows
                    // stay in the same order as sourceDateList.
                    adapter.getData().clear();
                    adapter.getData().addAll(sourceDateList);
                    adapter.notifyDataSetChanged();
                }

                // Once every row is loaded only pull-down stays enabled; otherwise pull-up is
                // offered too. With totalCount 100 and 45 rows shown, the mode becomes BOTH.
                if (adapter.getCount() >= totalCount) {
                    shopListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    shopListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                break;

            // pull-up load finished
            case 4098:
                shopListView.onRefreshComplete();

                // The identity check keeps the list from being appended to itself when
                // remoteShopList still points at sourceDateList after an earlier pull-up, which
                // would double every row.
                if (sourceDateList != null && remoteShopList != null && remoteShopList != sourceDateList) {
                    sourceDateList.addAll(remoteShopList);
                }

                if (sourceDateList != null && !sourceDateList.isEmpty()) {
                    // From here the two fields name the same list, so sortShops sorts it in place
                    // and skips its copy step.
                    remoteShopList = sourceDateList;
                    //排序
                    sortShops(remoteShopList);

                    showEmptyView(false);

                    adapter.getData().clear();
                    adapter.getData().addAll(remoteShopList);
                    adapter.notifyDataSetChanged();
                }

                // Unlike the 4097 branch, the mode is only ever narrowed here; a page that still
                // leaves rows unloaded keeps the current mode.
                if (adapter.getCount() >= totalCount) {
                    shopListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Gives every shop a section letter and sorts the list by it. The list passed in is itself
     * modified, since tempListData ends up pointing at it, and an empty or null list is left
     * untouched.
     */
    private void sortShops(List<FavorShop> listData) {
        List<FavorShop> tempListData = new ArrayList<>();

        tempListData = listData;

        if (tempListData != null && !tempListData.isEmpty()) {

            int length = tempListData.size();

            for (int i = 0; i < length; i++) {
                // 汉字转换成拼音
                String pinyin = characterParser.convert(tempListData.get(i).getName());
                // Only the first character of the converted name counts: if convert returns
                // "zhangsan" the letter is "Z", and if it returns "3dshop" the letter falls back
                // to "#".
                String sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    tempListData.get(i).setSortLetter(sortString);
                } else {
                    tempListData.get(i).setSortLetter("#");
                }
            }

            // 根据a-z进行排序
            Collections.sort(tempListData, pinyinComparator);

            // the list may already be sourceDateList itself, which must not be cleared then
            if (sourceDateList != null && sourceDateList != tempListData) {
                sourceDateList.clear();
                sourceDateList.addAll(tempListData);
            }
        }
    }

    /**
     * 显示空视图
     */
    private void showEmptyView(boolean show) {
        // Each visibility is changed only when it is in the opposite state, so repeated calls with
        // the same argument do nothing.
        if (show) {
            if (noneContainer.getVisibility() == View.GONE) {
                noneContainer.setVisibility(View.VISIBLE);
            }
            if (shopListView.getVisibility() == View.VISIBLE) {
                shopListView.setVisibility(View.GONE);
            }
        } else {
            if (noneContainer.getVisibility() == View.VISIBLE) {
                noneContainer.setVisibility(View.GONE);
            }
            if (shopListView.getVisibility() == View.GONE) {
                shopListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wires the empty-view buttons and the two pull directions; the adapter does not exist yet,
     * which is why the pull-down handler checks it for null.
     */
    @Override
    protected void initView() {
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list is made visible again before refreshing, since the empty view hid it.
                showEmptyView(false);
                shopListView.setRefreshing();
            }

        });

        //防止穿透
        noneContainer.setOnClickListener(new View.OnClickListener() {

            // Consumes taps on the empty view so they don't reach the list behind it.
            @Override
            public void onClick(View v) {
            }

        });

        shopListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current time before the load starts.
                shopListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());

                // Old rows are dropped before the request goes out, so a failed refresh leaves an
                // empty list.
                if (sourceDateList != null && !sourceDateList.isEmpty()) {
                    sourceDateList.clear();
                }
                if (adapter != null) {
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                }

                // Restarting at page 0 means the next request uses offset 0.
                pageIndex = 0;

                loadShops(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number is advanced before the request; loadShops steps it back if the
                // call fails, so the next pull-up asks for the same page again.
                pageIndex++;

                loadShops(false);
            }

        });
    }

    /**
     * Configures the inner ListView, builds the adapter with its row holder and section lookups,
     * attaches it, and schedules the first refresh.
     */
    @Override
    protected void initData() {
        setTitle(R.string.title_mine_favor_shop);

        shopListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentTime());

        shopListView.setPullToRefreshOverScrollEnabled(false);

        // The pull-to-refresh widget wraps a plain ListView, which takes the styling and the
        // adapter.
        listView = shopListView.getRefreshableView();

        listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        listView.setSelector(android.R.color.transparent);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setFadingEdgeLength(0);

        listView.setDivider(null);
        listView.setDividerHeight(0);

        // The holder factory supplies one ItemHolder per row view; the anonymous subclass adds the
        // section lookups that bindData uses for the letter headers.
        adapter = new MineFavorShopActivity.SectionAdapter<FavorShop>(new HolderFactory<FavorShop>() {

            @Override
            public ItemHolder<FavorShop> createHolder() {
                return new ItemHolder<FavorShop>() {

                    @ViewInject(R.id.list_item_shop_container)
                    LinearLayout container;

                    @ViewInject(R.id.list_item_shop_letter)
                    TextView letterText;

                    @ViewInject(R.id.list_item_shop_name)
                    TextView nameText;

                    @ViewInject(R.id.list_item_shop_keliu)
                    TextView keliuText;

                    @ViewInject(R.id.list_item_shop_sales)
                    TextView salesText;

                    @ViewInject(R.id.list_item_shop_favor)
                    ImageButton favorButton;

                    @ViewInject(R.id.list_item_shop_video_container)
                    LinearLayout videoContainer;

                    @ViewInject(R.id.list_item_shop_video_01)
                    DrawableText video01;

                    @ViewInject(R.id.list_item_shop_video_02)
                    DrawableText video02;

                    @ViewInject(R.id.list_item_shop_video_more)
                    ImageView videoMore;

                    @Override
                    public void bindData(final int position, final FavorShop dataR) {
                        // A null item leaves every field as it was, except the row click listener
                        // set further down.
                        if (dataR != null) {
                            if (!TextUtils.isEmpty(dataR.getName())) {
                                nameText.setText(dataR.getName());
                            } else {
                                nameText.setText("");
                            }

                            String customers = dataR.getCustomers();
                            StringBuffer sbKeliu = new StringBuffer();
                            sbKeliu.append(getString(R.string.index_flow));
                            if (customers != null && !TextUtils.isEmpty(customers)) {
                                sbKeliu.append(customers);
                            } else {
                                sbKeliu.append(getString(R.string.flow_none));
                            }
                            // The label and value are joined and trimmed, then split into two
                            // colours at a fixed index.
                            String keliuStr = sbKeliu.toString().trim();
                            SpannableStringBuilder keliuSpannableStringBuilder = new SpannableStringBuilder(keliuStr.toString().trim());
                            // Characters 0 to 2 get the normal colour and the rest gets yellow, so
                            // this assumes the flow label fills exactly the first two characters;
                            // the sales text below splits at 3 instead.
                            keliuSpannableStringBuilder.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(R.color.shop_list_normal_color)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            keliuSpannableStringBuilder.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(R.color.main_text_yellow_color)), 2, keliuStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            keliuText.setText(keliuSpannableStringBuilder);

                            String totalSale = dataR.getTotalSale();
                            StringBuffer sbTotalSale = new StringBuffer();
                            sbTotalSale.append(getString(R.string.index_sales));
                            if (totalSale != null && !TextUtils.isEmpty(totalSale)) {
                                sbTotalSale.append(totalSale);
                            } else {
                                sbTotalSale.append(getString(R.string.flow_none));
                            }
                            String totalSaleStr = sbTotalSale.toString().trim();
                            SpannableStringBuilder salesSpannableStringBuilder = new SpannableStringBuilder(totalSaleStr);
                            salesSpannableStringBuilder.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(R.color.shop_list_normal_color)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            salesSpannableStringBuilder.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(R.color.main_text_yellow_color)), 3, totalSaleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            salesText.setText(salesSpannableStringBuilder);

                            // The section is the character code of the row's letter, so a row
                            // filed under "B" gives 66.
                            int section = adapter.getSectionForPosition(position);

                            // show the letter only on the first item of its section
                            if (position == adapter.getPositionForSection(section)) {
                                letterText.setVisibility(View.VISIBLE);
                                // With letters A, A, B, position 1 has section 65 whose first
                                // position is 0, so its header is hidden; position 2 has section
                                // 66 whose first position is 2, so "B" is shown.
                                letterText.setText(sourceDateList.get(position).getSortLetter());
                            } else {
                                letterText.setVisibility(View.GONE);
                            }

                            // The icon follows the favourite flag from the last load; it changes
                            // only after a toggle succeeds and the list reloads.
                            if (dataR.isFavored()) {
                                favorButton.setImageResource(R.drawable.videopark_collection_pressed);
                            } else {
                                favorButton.setImageResource(R.drawable.videopark_collection);
                            }

                            favorButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Taps for which isFastClick(2000L) returns true are dropped,
                                    // so a quick double tap sends one request.
                                    if (!KeyboardUtils.isFastClick(2000L)) {
                                        if (dataR.isFavored()) {
                                            // The flag is read from the bound item, but the id is
                                            // taken from sourceDateList at the same position,
                                            // which relies on the two lists staying in the same
                                            // order.
                                            unfavorShop(sourceDateList.get(position).getId());
                                        } else {
                                            favorShop(sourceDateList.get(position).getId());
                                        }
                                    }
                                }

                            });

                            // At most two device buttons are filled in; with more than two the
                            // "more" icon opens the full list.
                            List<Device> itemDevices = dataR.getDevices();

                            // status: 0 offline, 1 online; ptzEnable: 0 fixed camera, 1 ball machine
                            if (itemDevices != null && !itemDevices.isEmpty()) {
                                videoContainer.setVisibility(View.VISIBLE);

                                int videoCount = itemDevices.size();

                                // More than two devices: both buttons and the "more" icon are
                                // shown. Exactly two: both buttons, "more" hidden. One: only the
                                // first button.
                                if (videoCount > 2) {
                                    video02.setVisibility(View.VISIBLE);

                                    videoMore.setVisibility(View.VISIBLE);

                                    // Opens the shop's full device list, passing the shop id as a
                                    // string; an id of -1 opens nothing.
                                    videoMore.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if (sourceDateList.get(position).getId() != -1) {
                                                Bundle extras = new Bundle();
                                                extras.putString("INTENT_ROOT_ID_TAG", "" + sourceDateList.get(position).getId());
                                                openActivityWithExtras(MineIndexDeviceActivity.class, extras);
                                            }
                                        }

                                    });

                                    video01.setText(itemDevices.get(0).getName());
                                    video02.setText(itemDevices.get(1).getName());

                                    // Each button remembers the row and which device it shows, 0
                                    // or 1, which onDeviceClick later sends as the start position.
                                    video01.setOnClickListener(new MineFavorShopActivity.DeviceClickListener
                                            (position, 0));
                                    video02.setOnClickListener(new MineFavorShopActivity.DeviceClickListener
                                            (position, 1));

                                    // Icon and background are chosen from status and ptzEnable:
                                    // offline or online, each with a ball-machine or fixed-camera
                                    // icon. Values other than 0 and 1 match no branch, so nothing
                                    // is set.
                                    if (itemDevices.get(0).getStatus() == 0) {

                                        if(itemDevices.get(0).getPtzEnable() == 1){

                                            video01.setDrawableResource(R.drawable.shoplist_ballmachine_offline);
                                            video01.setBackgroundResource(R.drawable
                                                    .shop_list_item_video_bg_offline_selector);
                                        }else if(itemDevices.get(0).getPtzEnable() == 0){

                                            video01.setDrawableResource(R.drawable.shoplist_offline);
                                            video01.setBackgroundResource(R.drawable
                                                    .shop_list_item_video_bg_offline_selector);

                                        }
                                    } else if (itemDevices.get(0).getStatus() == 1) {

                                        if(itemDevices.get(0).getPtzEnable() == 1){

                                        video01.setDrawableResource(R.drawable.shoplist_ballmachine_online);
                                        video01.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);

                                        }else if(itemDevices.get(0).getPtzEnable() == 0){

                                            video01.setDrawableResource(R.drawable.shoplist_online);
                                            video01.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);

                                        }
                                    }

                                    // Same choice as for the first device, applied to the second
                                    // button.
                                    if (itemDevices.get(1).getStatus() == 0) {

                                        if(itemDevices.get(1).getPtzEnable() == 1){
                                            video02.setDrawableResource(R.drawable.shoplist_ballmachine_offline);
                                            video02.setBackgroundResource(R.drawable
                                                    .shop_list_item_video_bg_offline_selector);

                                        }else if(itemDevices.get(1).getPtzEnable() == 0){

                                            video02.setDrawableResource(R.drawable.shoplist_offline);
                                            video02.setBackgroundResource(R.drawable
                                                    .shop_list_item_video_bg_offline_selector);

                                        }
                                    } else if (itemDevices.get(1).getStatus() == 1) {

                                        if(itemDevices.get(1).getPtzEnable() == 1){

                                            video02.setDrawableResource(R.drawable.shoplist_ballmachine_online);
                                            video02.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);

                                        }else if(itemDevices.get(1).getPtzEnable() == 0){

                                            video02.setDrawableResource(R.drawable.shoplist_online);
                                            video02.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);

                                        }
                                    }
                                } else {
                                    // INVISIBLE rather than GONE keeps the space of the "more"
                                    // icon in the layout.
                                    videoMore.setVisibility(View.INVISIBLE);
                                    // This branch is reached only with one or two devices, so
                                    // anything other than 1 here means exactly two.
                                    if (videoCount != 1) {
                                        video02.setVisibility(View.VISIBLE);

                                        video01.setText(itemDevices.get(0).getName());
                                        video02.setText(itemDevices.get(1).getName());

                                        video01.setOnClickListener(new MineFavorShopActivity.DeviceClickListener
                                                (position, 0));
                                        video02.setOnClickListener(new MineFavorShopActivity.DeviceClickListener
                                                (position, 1));

                                        if (itemDevices.get(0).getStatus() == 0) {

                                            if(itemDevices.get(0).getPtzEnable() == 1){

                                                video01.setDrawableResource(R.drawable.shoplist_ballmachine_offline);
                                                video01.setBackgroundResource(R.drawable
                                                        .shop_list_item_video_bg_offline_selector);
                                            }else if(itemDevices.get(0).getPtzEnable() == 0){

                                                video01.setDrawableResource(R.drawable.shoplist_offline);
                                                video01.setBackgroundResource(R.drawable
                                                        .shop_list_item_video_bg_offline_selector);
                                            }
                                        } else if (itemDevices.get(0).getStatus() == 1) {

                                            if(itemDevices.get(0).getPtzEnable() == 1){

                                                video01.setDrawableResource(R.drawable.shoplist_ballmachine_online);
                                                video01.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);

                                            }else if(itemDevices.get(0).getPtzEnable() == 0){

                                                video01.setDrawableResource(R.drawable.shoplist_online);
                                                video01.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);

                                            }
                                        }

                                        if (itemDevices.get(1).getStatus() == 0) {

                                            if(itemDevices.get(1).getPtzEnable() == 1){

                                                video02.setDrawableResource(R.drawable.shoplist_ballmachine_offline);
                                                video02.setBackgroundResource(R.drawable
                                                        .shop_list_item_video_bg_offline_selector);
                                            }else if(itemDevices.get(1).getPtzEnable() == 0){

                                                video02.setDrawableResource(R.drawable.shoplist_offline);
                                                video02.setBackgroundResource(R.drawable
                                                        .shop_list_item_video_bg_offline_selector);
                                            }
                                        } else if (itemDevices.get(1).getStatus() == 1) {

                                            if(itemDevices.get(1).getPtzEnable() == 1){

                                                video02.setDrawableResource(R.drawable.shoplist_ballmachine_online);
                                                video02.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);
                                            }else if(itemDevices.get(1).getPtzEnable() == 0){

                                                video02.setDrawableResource(R.drawable.shoplist_online);
                                                video02.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);

                                            }
                                        }

                                    } else {
                                        // With a single device the second button is hidden but
                                        // keeps its space, so the first button stays where it
                                        // would be with two.
                                        video02.setVisibility(View.INVISIBLE);

                                        video01.setText(itemDevices.get(0).getName());

                                        video01.setOnClickListener(new MineFavorShopActivity.DeviceClickListener
                                                (position, 0));

                                        if (itemDevices.get(0).getStatus() == 0) {

                                            if(itemDevices.get(0).getPtzEnable() == 1){

                                                video01.setDrawableResource(R.drawable.shoplist_ballmachine_offline);
                                                video01.setBackgroundResource(R.drawable
                                                        .shop_list_item_video_bg_offline_selector);
                                            }else if(itemDevices.get(0).getPtzEnable() == 0){

                                                video01.setDrawableResource(R.drawable.shoplist_offline);
                                                video01.setBackgroundResource(R.drawable
                                                        .shop_list_item_video_bg_offline_selector);
                                            }
                                        } else if (itemDevices.get(0).getStatus() == 1) {

                                            if(itemDevices.get(0).getPtzEnable() == 1){

                                                video01.setDrawableResource(R.drawable.shoplist_ballmachine_online);
                                                video01.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);
                                            }else if(itemDevices.get(0).getPtzEnable() == 0){

                                                video01.setDrawableResource(R.drawable.shoplist_online);
                                                video01.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A shop with no devices, or a null device list, hides the whole
                                // video strip.
                                videoContainer.setVisibility(View.GONE);
                            }
                        }


                        // Set for every row, including a null item, and reads the shop from
                        // sourceDateList at the row's position.
                        container.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Bundle extras = new Bundle();
                                // The whole FavorShop is passed as a Parcelable to the detail
                                // screen.
                                extras.putParcelable("INTENT_PARCEL_TAG", sourceDateList.get(position));
                                openActivityWithExtras(MendianActivity.class, extras);
                            }

                        });
                    }

                    @Override
                    public View createView(LayoutInflater layoutInflater) {
                        // Passing null as the parent inflates the row without attaching it;
                        // ViewInjector then fills the holder's @ViewInject fields from that view.
                        View convert = layoutInflater.inflate(R.layout.list_item_shop, null);

                        ViewInjector.inject(this, convert);

                        return convert;
                    }
                };
            }
        }, this) {

            // No section labels are supplied; the headers drawn in bindData come from the two
            // lookups below.
            @Override
            public Object[] getSections() {
                return null;
            }

            // Returns the first row whose sort letter begins with the given character code, or -1
            // if none does. It relies on sortShops having set a non-empty letter on every row.
            @Override
            public int getPositionForSection(int sectionIndex) {
                int index = -1;
                int listSize = sourceDateList.size();
                for (int i = 0; i < listSize; i++) {
                    // The char is compared directly with the int section code, so section 66
                    // matches a row filed under "B".
                    char firstChar = sourceDateList.get(i).getSortLetter().toUpperCase(Locale.getDefault
                            ()).charAt(0);
                    if (firstChar == sectionIndex) {
                        index = i;
                        break;
                    }
                }

                return index;
            }

            // Returns the character code of the row's sort letter, or -1 when the list is empty,
            // the position is past its end, or the letter is null or empty.
            @Override
            public int getSectionForPosition(int position) {
                int sectionIndex = -1;

                // An out-of-range position returns -1 instead of throwing, since the adapter's
                // data and sourceDateList can briefly differ in size.
                if (sourceDateList == null || sourceDateList.isEmpty() || position >= sourceDateList.size()) {
                    return sectionIndex;
                }

                String sortLetter = sourceDateList.get(position).getSortLetter();

                if (sortLetter == null || TextUtils.isEmpty(sortLetter)) {
                    sectionIndex = -1;
                } else {
                    // "#" gives 35, so shops outside A to Z form one shared section.
                    sectionIndex = sortLetter.toUpperCase(Locale.getDefault()).charAt(0);
                }

                return sectionIndex;
            }
        };

        // The adapter starts empty; rows only appear once the first load has gone through
        // handleMessage3.
        listView.setAdapter(adapter);

        // The first load starts 500 ms after setup, through the same setRefreshing call used by
        // the refresh button.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                shopListView.setRefreshing();
            }

        }, 500);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }

    /**
     * Joins the paged adapter with SectionIndexer so one object serves rows and section lookups;
     * the abstract section methods are supplied by the anonymous subclass in initData.
     */
    abstract class SectionAdapter<T> extends PagedAdapter<T> implements SectionIndexer {

        public SectionAdapter(HolderFactory<T> viewHolderCreator, Context context) {
            super(viewHolderCreator, context);
        }
    }

    /**
     * Calls c_2.a with TAG here and c_2.b with the same TAG in onPause, so the two calls share one
     * key.
     */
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
     * Holds the row position and device index fixed when the button is bound, so the click reports
     * the device shown at that moment.
     */
    private class DeviceClickListener implements View.OnClickListener {

        private int position;
        private int clickPos;

        public DeviceClickListener(final int position, final int clickPos) {
            super();
            this.position = position;
            this.clickPos = clickPos;
        }

        @Override
        public void onClick(View v) {
            onDeviceClick(position, clickPos);
        }
    }

    /**
     * Copies every device of the chosen shop into a new list, sets each one's display name to its
     * own name, stores the list on the application and starts playback at the tapped index with
     * the shop's name and id.
     */
    private void onDeviceClick(int position, int clickPos) {
        List<Device> listDvcs = new ArrayList<Device>();

        // The shop's device list is assumed non-null here; only rows with a non-empty list get
        // these listeners.
        int count = sourceDateList.get(position).getDevices().size();

        if (count != 0) {
            for (int i = 0; i < count; i++) {
                Device dvc = sourceDateList.get(position).getDevices().get(i);
                String dvcName = dvc.getName();
                dvc.setRealShowName(dvcName);
                listDvcs.add(dvc);
            }
        }

        // The device list travels through the application object, while the extras carry only the
        // start index and shop details.
        getBaseApplication().setDevices(listDvcs);

        Bundle extras = new Bundle();
        // clickPos is 0 or 1 and indexes into the list stored above, so it points at the same
        // device that the button showed.
        extras.putInt("INTENT_TAG_POS", clickPos);
        extras.putString("INTENT_TAG_FROM", "INTENT_FROM_MINE");

        extras.putString("INTENT_SHOP_NAME", sourceDateList.get(position).getName());
        extras.putInt("INTENT_SHOP_ID", sourceDateList.get(position).getId());

        // The start of playback goes through the network check rather than opening the player
        // directly.
        playVideoWithNetworkCheck(this, extras);
    }

    /**
     * Removes a shop from the favourites. Both parameters are strings, and the token is read
     * without a null check on the current user, unlike loadShops.
     */
    private void unfavorShop(int id) {
        n params = new n(this);
        params.put("id", String.valueOf(id));
        params.put("token", getCurrentUser().getToken());

        // The response arrives in onSuccess as a String and is handed to handleResponse; transport
        // errors only reach onFailure, which logs them.
        m.b("deleteFavorShop.action", params, new
                com.caoustc.okhttplib.a.a.c_2() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResponse((String) data);
                    }

                    public void handleResponse(String response) {
                        LogUtils.debug(TAG, response);

                        ApiResponse<BaseOperateEntity> responseData = ResponseParser.getInstance()
                                .parseBaseOperateEntity(response);

                        // 24577: success, 24578: failure
                        if (responseData.getStatusCode() == 24577) {
                            LogUtils.debug(TAG, "un favor success.");

                            shopListView.setRefreshing();

                        } else if (responseData.getStatusCode() == 24578) {
                            // An INVALID_TOKEN failure ends the session: the user is logged out, a
                            // LogoutEvent is posted and the login screen is opened. Any other
                            // failure is only logged.
                            if (responseData.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                                getBaseApplication().logout();

                                EventBus.getDefault().post(new LogoutEvent());

                                openActivity(LoginActivity.class);
                            } else {
                                LogUtils.debug(TAG, "un favor failure.");
                            }
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(int statusCode, String error) {
                        LogUtils.debug(TAG, "code --> " + statusCode + " msg --> " + error);
                    }

                });
    }

    /**
     * Adds a shop to the favourites, with the same parameters, response handling and token failure
     * path as unfavorShop.
     */
    private void favorShop(int id) {
        n params = new n(this);
        params.put("id", String.valueOf(id));
        params.put("token", getCurrentUser().getToken());

        m.b("addFavorShop.action", params, new
                com.caoustc.okhttplib.a.a.c_2() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResponse((String) data);
                    }

                    public void handleResponse(String response) {
                        LogUtils.debug(TAG, response);

                        ApiResponse<BaseOperateEntity> responseData = ResponseParser.getInstance()
                                .parseBaseOperateEntity(response);

                        // 24577: success, 24578: failure
                        if (responseData.getStatusCode() == 24577) {
                            LogUtils.debug(TAG, "add favor success.");

                            // Only adding a favourite posts FavorShopAddedEvent; removing one
                            // posts nothing.
                            EventBus.getDefault().post(new FavorShopAddedEvent());

                            // A successful toggle reloads the list from page 0 so the icons show
                            // the server's new state.
                            shopListView.setRefreshing();

                        } else if (responseData.getStatusCode() == 24578) {

                            if (responseData.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                                getBaseApplication().logout();

                                EventBus.getDefault().post(new LogoutEvent());

                                openActivity(LoginActivity.class);
                            } else {
                                LogUtils.debug(TAG, "add favor failure.");
                            }
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(int statusCode, String error) {
                        LogUtils.debug(TAG, "code --> " + statusCode + " msg --> " + error);
                    }

                });
    }

    /**
     * Requests one page of favourites; isDown picks which message the success path sends, so the
     * page either replaces the list (4097) or is appended (4098).
     */
    private void loadShops(final boolean isDown) {
        n params = new n(this);
        // The server takes a row offset, not a page number: pageIndex 1 sends index 45 and num 45.
        params.put("index", String.valueOf(pageIndex * pageSize));
        params.put("num", String.valueOf(pageSize));
        // The token is only added when a user is signed in; otherwise the request goes out with
        // index and num alone.
        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser().getToken());
        }

        m.b("getFavorShopList.action", params, new
                com.caoustc.okhttplib.a.a.c_2() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResponse((String) data);
                    }

                    public void handleResponse(String response) {
                        LogUtils.debug(TAG, response);

                        // Only status 24577 is treated as success here; every other status goes to
                        // the else branch.
                        ApiResponse<FavorShop> responseData = ResponseParser.getInstance().parseFavorShopList(response);

                        if (responseData.getStatusCode() == 24577) {
                            // The list and total are stored before the message is sent, so
                            // handleMessage3 reads the page that this response carried.
                            remoteShopList = responseData.getResponseEntity().getList();
                            totalCount = responseData.getResponseEntity().getTotal();

                            // Nothing is touched on the list directly here; the view updates
                            // happen when mainHandler's message is handled.
                            if (isDown) {
                                mainHandler.sendEmptyMessage(4097);
                            } else {
                                mainHandler.sendEmptyMessage(4098);
                            }
                        } else {
                            // On a non-success status, the server message is shown, a pull-up steps the
                            // index back and the refresh indicator is stopped, since no handler message will be sent.
                            KeyboardUtils.showToast(MineFavorShopActivity.this, responseData.getResponseEntity()
                                    .getMessage());

                            if (!isDown) {
                                pageIndex--;
                            }
                            shopListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    // A transport failure leaves the current rows as they are; only the page
                    // number is stepped back and the refresh indicator stopped.
                    @Override
                    public void onFailure(int statusCode, String error) {
                        LogUtils.debug(TAG, "code --> " + statusCode + " msg --> " + error);

                        // Undoes the increment made in onPullUpToRefresh, so pageIndex 2 goes back
                        // to 1 and a retry asks for the same offset.
                        if (!isDown) {
                            pageIndex--;
                        }
                        shopListView.onRefreshComplete();
                    }

                });
    }
}
