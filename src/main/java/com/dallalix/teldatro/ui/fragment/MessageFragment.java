/*
 * Shows the user's undone messages grouped by kind and keeps them current over a WebSocket. On
 * first display it loads all undone messages over HTTP, maps each message's objectType to a
 * numeric messageType, sorts the messages into groups, most headed by a placeholder item, and
 * redraws the list through handler message 4097. Socket text frames are parsed and reposted
 * through EventBus, so handleSocketMessage runs on the main thread, where it adds or removes
 * single items or shows a timed notice banner. Other EventBus events reconnect, clear or refresh
 * the fragment, a two-minute timer sends SYNC over the open socket, and onDestroy tears all of
 * this down.
 */
package com.dallalix.teldatro.ui.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ServerConfig;
import com.dallalix.teldatro.color.AppStateHelper;
import com.dallalix.teldatro.holder.MessageRefreshHolder;
import com.dallalix.teldatro.holder.MessageClearHolder;
import com.dallalix.teldatro.holder.WsMessageHolder;
import com.dallalix.teldatro.holder.ConnectionState;
import com.dallalix.teldatro.result.GetMessageResult;
import com.dallalix.teldatro.result.MessageResult;
import com.dallalix.teldatro.result.WSMessageResult;
import com.dallalix.teldatro.result.listobj.GetMessageListObj;
import com.dallalix.teldatro.ui.ProblemEditActivity;
import com.dallalix.teldatro.ui.adapter.MessageListAdapter;
import com.dallalix.teldatro.ui.base.BaseFragment;
import com.dallalix.teldatro.websocket.CallbackWebSocketClient;
import com.dallalix.teldatro.widgets.DividerItemDecoration;
import com.dallalix.teldatro.widgets.FlipShareView;
import com.dallalix.teldatro.widgets.ShareItem;
import com.dallalix.teldatro.widgets.StupidHeaderLayout;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

public class MessageFragment extends BaseFragment {

    @ViewInject(R.id.shop_header_layout)
    private StupidHeaderLayout headerLayout;
    @ViewInject(R.id.fragment_message_list)
    private RecyclerView messageListView;
    @ViewInject(R.id.fragment_message_none)
    private ScrollView emptyScrollView;
    @ViewInject(R.id.fragment_message_notice_layout)
    private LinearLayout noticeLayout;
    @ViewInject(R.id.fragment_message_notice)
    private TextView noticeText;
    @ViewInject(R.id.none_all_container)
    private LinearLayout noneContainer;
    @ViewInject(R.id.none_all_refresh_btn)
    private Button noneRefreshButton;

    public static final String TAG = MessageFragment.class.getSimpleName();

    /**
     * Server objectType values. mapMessageType turns the ones it lists into messageType codes, and
     * the three it does not list (PROBLEM_AVAILABLE_NOTIFY, DEPARTMENT_AVAILABLE_NOTIFY and
     * FEEDBACK_NOTIFY) are left unmapped.
     */
    private static final String CHECK_TASK_NOTIFY = "Check_Task_Notify";
    private static final String PROBLEM_CAPTURE_NOTIFY = "Problem_Capture_Notify";
    private static final String PROBLEM_FEEDBACK_NOTIFY = "Problem_FeedBack_Notify";
    private static final String PROBLEM_RECTIFY_NOT_NOTIFY = "Problem_Rectify_NOT_Notify";
    private static final String PROBLEM_CARBONCOPY_NOTIFY = "Problem_Carboncopy_Notify";
    private static final String DEVICE_ALERT_NOTIFY = "Device_Alert_Notify";
    private static final String CAPTURE_TASK_NOTIFY = "Capture_Task_Notify";
    private static final String PROBLEM_AVAILABLE_NOTIFY = "Problem_available_Notify";
    private static final String DEPARTMENT_AVAILABLE_NOTIFY = "Department_available_Notify";
    private static final String FEEDBACK_NOTIFY = "Feedback_Notify";
    private static final String HANDOVER_BOOK_NOTIFY = "Handover_Book_Notify";
    private static final String HANDOVER_BOOK_REPLY_NOTIFY = "Handover_Book_Reply_Notify";
    private static final String TRAINING_NOTIFY = "Training_Notify";

    private MessageListAdapter messageAdapter;
    private FlipShareView shareView;

    /**
     * Groups handed to the adapter. classifyMessages replaces this reference with
     * messageResult.getMessageList(), so after a load it is whatever list messageResult returns.
     */
    private List<List<GetMessageListObj>> messageGroups = new ArrayList<List<GetMessageListObj>>();
    /**
     * The current socket client, or null. Socket callbacks compare against it to tell whether the
     * closing client is still current, and setting it to null marks the socket as given up.
     */
    private CallbackWebSocketClient webSocketClient;
    private Subscription syncSubscription;

    /**
     * Text of the latest notice. handleSocketMessage stores it and message 4096 displays it.
     */
    private String noticeContent;

    /**
     * Holds the grouped items. Socket updates change it one item at a time, and the adapter is
     * refreshed from it per type.
     */
    private MessageResult messageResult = new MessageResult();

    private View rootView;

    // 各个模块的预设消息
    private GetMessageListObj taskNotice = new GetMessageListObj();          // 任务预设消息
    private GetMessageListObj problemNotice = new GetMessageListObj();       // 问题预设消息
    private GetMessageListObj alarmNotice = new GetMessageListObj();         // 离线预设消息
    private GetMessageListObj handOverNotice = new GetMessageListObj();      // 交接本预设消息

    /**
     * Makes onVisible's setup run only once in the fragment's life.
     */
    private boolean firstLoad = true;

    @Override
    protected void handleMessage4(Message msg) {
        switch (msg.what) {
            // Redraw after a load. With groups present, the empty and error views are hidden and
            // the adapter gets the whole list. With none, the adapter is emptied and the empty
            // view is shown.
            case 4097:
                if (messageAdapter != null) {
                    if (!CollectionUtils.isEmpty(messageGroups)) {
                        noneContainer.setVisibility(View.GONE);
                        emptyScrollView.setVisibility(View.GONE);
                        messageAdapter.clearList();
                        messageAdapter.setList(messageGroups);
                        messageAdapter.notifyDataSetChanged();
                    } else {
                        messageAdapter.clearList();
                        messageAdapter.notifyDataSetChanged();
                        emptyScrollView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With no adapter yet, only the empty view is shown.
                    emptyScrollView.setVisibility(View.VISIBLE);
                }

                break;
            case 4096:
                noticeText.setText(noticeContent);

                // The banner moves over 400 ms from a vertical offset equal to the height
                // difference back to 0. For example, a header 120 px high and a banner 40 px high
                // give a starting offset of 80 px.
                TranslateAnimation noticeTlt = new TranslateAnimation(0, 0, headerLayout.getHeight() - noticeLayout.getHeight(), 0);
                noticeTlt.setDuration(400);

                noticeLayout.setAnimation(noticeTlt);
                // The runnable below hides the banner after 30000 ms (30 s). Each notice cancels
                // the pending hide of the previous one, so every banner gets its full 30 s.
                noticeLayout.setVisibility(View.VISIBLE);
                /**
                 * 公告消息展示时间
                 */
                handler.removeCallbacksAndMessages(noticeLayout);
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        noticeLayout.setVisibility(View.GONE);
                    }
                }, noticeLayout, SystemClock.uptimeMillis() + 30000);
                break;
        }

    }

    @Override
    public void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated once and returned again on later calls, so the same view tree and
        // its state are reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message_change, container, false);
        }

        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initData() {

        noneRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error panel and retries the same load as the first display.
                noneContainer.setVisibility(View.GONE);
                loadUndoneMessages();
            }
        });
    }


    @Override
    protected void initListeners() {

        headerLayout.initRightMoreStyle(getString(R.string.tab_message));
        headerLayout.setOnHeaderClickListener(new StupidHeaderLayout.onHeaderClickListener() {
            @Override
            public void onLeftDtClick() {

            }

            // Each tap builds a new FlipShareView with a single item, so any item click means
            // creating a problem.
            @Override
            public void onRightDtClick() {

                // 添加右侧加号展示
                shareView = new FlipShareView.Builder(getActivity(), headerLayout.getRightAddBtn())
                        .addItem(new ShareItem(getString(R.string.message_pop_problem), 0xFF333333, Color.WHITE
                                , BitmapFactory.decodeResource(getResources(), R.drawable.gl_wtzx)))
                        .setBackgroundColor(0x60000000).setItemDuration(500)
                        .setSeparateLineColor(0x30000000).setAnimType(2).create();
                shareView.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Bundle bundle = new Bundle();
                        // Opens the problem editor with INTENT_SOURCE_TYPE 4. The clicked position
                        // is not checked because the menu has only one item.
                        bundle.putInt("INTENT_SOURCE_TYPE", 4);
                        openActivityWithExtras(ProblemEditActivity.class, bundle);
                    }

                    @Override
                    public void dismiss() {

                    }
                });
            }


            @Override
            public void onSearchClick() {

            }

            @Override
            public void onDoubleClick() {

            }

            @Override
            public void onFavorClick(boolean isCollected) {

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL);
        messageListView.setLayoutManager(layoutManager);
        // The line after the divider turns off change animations, so changed rows are redrawn in
        // place without the default cross-fade. The cast there relies on the default item animator
        // being a SimpleItemAnimator.
        messageListView.addItemDecoration(divider);
        ((SimpleItemAnimator) messageListView.getItemAnimator()).setSupportsChangeAnimations(false);
        messageAdapter = new MessageListAdapter(getActivity(), new MessageListAdapter.MessageListListener() {
            @Override
            public void onMessageDeleted() {
                // Shows the empty view once the adapter's list has no groups left. messageResult
                // is not touched here.
                if (messageAdapter.getList().size() == 0) {
                    emptyScrollView.setVisibility(View.VISIBLE);
                }
            }
        });
        messageListView.setAdapter(messageAdapter);
    }

    @Override
    public void onRefresh2() {
        super.onRefresh2();
        // 刷新获取数据
        messageAdapter.closeAllSwipes();
        loadUndoneMessages();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 初始化预设消息
     */
    private void initNoticeMessages() {
        // Each placeholder has id "-1", an empty creation time and its group's messageType, so
        // each of these four groups has an entry even when the server sends nothing for it.
        taskNotice.setCreateTime("");
        taskNotice.setContent(getString(R.string.hand_capture_no_task));
        taskNotice.setId("-1");
        taskNotice.setMessageType(2);

        problemNotice.setCreateTime("");
        problemNotice.setContent(getString(R.string.no_new_problem));
        problemNotice.setId("-1");
        problemNotice.setMessageType(4);

        alarmNotice.setCreateTime("");
        alarmNotice.setContent(getString(R.string.no_alarm_information));
        alarmNotice.setId("-1");
        alarmNotice.setMessageType(7);

        handOverNotice.setCreateTime("");
        handOverNotice.setContent(getString(R.string.view_your_work_cycle));
        handOverNotice.setId("-1");
        // Only the hand-over placeholder also gets objectId -1.
        handOverNotice.setObjectId(-1);
        handOverNotice.setMessageType(17);
    }

    /**
     * 重新连接Socket并刷新列表
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageRefreshHolder event) {
        // Closes the old client, opens a new socket and reloads the list.
        if (event != null) {
            closeWebSocket();
            connectWebSocket();
            noneContainer.setVisibility(View.GONE);
            loadUndoneMessages();
        }
    }

    /**
     * 关闭Socket并清空列表
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageClearHolder event) {
        // Drops the socket and all loaded data. The sync timer keeps running, but with no client
        // it sends nothing.
        if (event != null) {
            closeWebSocket();
            messageGroups.clear();
            messageResult.clearList();
            messageAdapter.clearList();
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Socket消息刷新
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WsMessageHolder event) {
        if (event != null) {
            // ThreadMode.MAIN delivers this on the main thread, so handleSocketMessage may update
            // views directly.
            handleSocketMessage(event.getResult());
        }
    }

    /**
     * 获取任务列表
     */
    private void loadUndoneMessages() {
        // The token is added only when a user is logged in. The request is sent either way.
        n params = new n(this);
        if (getUser2() != null) {
            params.put("token", getUser2().getToken());
        }
        // Asks for up to 10000 messages in one page, starting at index 0.
        params.put("index", 0);
        params.put("num", 10000);
        m.get("getUndoneMessages.action", params, new a_2<GetMessageResult>() {

            @Override
            protected void onSuccess(GetMessageResult t) {
                handleResult(t);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The spinner appears only if no answer arrives within 200 ms. The callback object
                // is the token, so removeCallbacksAndMessages(this) in either outcome cancels a
                // pending show.
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(true);
                    }
                }, this, SystemClock.uptimeMillis() + 200);
            }

            protected void handleResult(GetMessageResult result) {
                super.onSuccess(result);
                handler.removeCallbacksAndMessages(this);
                setRefreshing(false);
                // On success the items are grouped and the redraw goes through handler message
                // 4097. A failed result, like a network failure, shows the error panel with its
                // refresh button.
                if (result.isSucceed(getActivity())) {
                    classifyMessages(result.getData().getData());
                    handler.sendEmptyMessage(4097);
                } else {
                    noneContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                handler.removeCallbacksAndMessages(this);
                setRefreshing(false);
                noneContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 任务消息列表分类
     *
     * @param messageItems 任务消息列表
     */
    private void classifyMessages(List<GetMessageListObj> messageItems) {
        List<GetMessageListObj> taskItems = new ArrayList<>();
        List<GetMessageListObj> problemItems = new ArrayList<>();
        List<GetMessageListObj> alarmItems = new ArrayList<>();
        List<GetMessageListObj> handOverItems = new ArrayList<>();
        List<GetMessageListObj> liveItems = new ArrayList<>();
        List<GetMessageListObj> captureItems = new ArrayList<>();

        // Each of these groups starts with its placeholder, ahead of all real items. The live and
        // capture groups have no placeholder and can be empty.
        problemItems.add(problemNotice);
        taskItems.add(taskNotice);
        alarmItems.add(alarmNotice);
        handOverItems.add(handOverNotice);

        GetMessageListObj item;
        // Walks the server list from its end, so each group holds its items in reverse order. For
        // example, server items A, B, C of type 2 give the task group placeholder, C, B, A.
        for (int i = messageItems.size() - 1; i >= 0; i--) {

            item = messageItems.get(i);

            // 赋值消息类型属性
            mapMessageType(item);

            switch (item.getMessageType()) {
                case 2:
                    taskItems.add(item);
                    break;
                case 4:
                    problemItems.add(item);
                    break;
                case 7:
                    alarmItems.add(item);
                    break;
                case 18:
                    liveItems.add(item);
                    break;
                case 10:
                    captureItems.add(item);
                    break;
                case 17:
                    handOverItems.add(item);
                    break;
                // Any other messageType is left out of the list.
                default:
                    break;
            }
        }
        messageGroups.clear();
        messageResult.clearList();
        // Groups are handed over in the order task, problem, alarm, hand-over, live, capture.
        messageResult.setList(taskItems, problemItems, alarmItems, handOverItems, liveItems, captureItems);
        messageGroups = messageResult.getMessageList();
    }

    /**
     * 连接地址
     */
    private void connectWebSocket() {

        if (getUser2() != null) {
            String token = getUser2().getToken();
            // The authenticator header is the token, then " Android ", then this fixed version,
            // giving "<token> Android 1.0.1".
            String version = "1.0.1";

            Map<String, String> header = new HashMap<String, String>();
            header.put("authenticator", token + " Android " + version);
            String url = null;

            url = ServerConfig.getInstance().getBaseUrl()
                    .replace("service/", "")
                    .replace("https://", "wss://")
                    .replace("http://", "ws://") + "websocket";

            // Any current client is closed before a new one replaces it.
            closeWebSocket();
            // A one-element holder the listener can capture. It is filled once create returns,
            // which lets onClose tell whether the closing client is still the current one.
            final CallbackWebSocketClient[] self = new CallbackWebSocketClient[1];
            webSocketClient = CallbackWebSocketClient.create(url, header, new CallbackWebSocketClient.WebSocketListener() {
                @Override
                public void onOpen(org.java_websocket.handshake.ServerHandshake handshakedata) {
                    LogUtils.debug(TAG, "############ WebSocketClient connect ############");
                }

                @Override
                public void onMessage(String message) {
                    LogUtils.debug(TAG, message);
                    // Posting the parsed result through EventBus hands the handling to the
                    // MAIN-mode subscriber, which runs it on the main thread.
                    WSMessageResult result = JSON.parseObject(message, WSMessageResult.class);
                    WsMessageHolder holder = new WsMessageHolder();
                    holder.setResult(result);
                    EventBus.getDefault().post(holder);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    LogUtils.debug(TAG, "############ WebSocketClient close ############");
                    // Reconnects only if this client is still the current one and the app is in the
                    // foreground. With network it retries after 2000 ms. Without network the
                    // reference is dropped and a later ConnectionState event reconnects.
                    if (webSocketClient != null && webSocketClient == self[0] && AppStateHelper.isAppInForeground(getActivity())) {

                        if (!NetworkState.isNetworkConnected(getActivity())) {
                            webSocketClient = null;
                        } else {
                            webSocketClient = null;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    connectWebSocket();
                                }
                            }, 2000);
                        }

                    } else if (webSocketClient == self[0]) {
                        // In the background, a current client that closed is dropped without a
                        // retry. A client that is no longer current leaves the field as it is.
                        webSocketClient = null;
                    }
                }

                @Override
                public void onError(Exception ex) {
                    // Errors are only logged here.
                    LogUtils.debug(TAG, ex.getMessage());
                }
            });
            self[0] = webSocketClient;
            webSocketClient.connect();
        }
    }

    /**
     * 处理消息
     *
     * @param wsMsg
     */
    private void handleSocketMessage(WSMessageResult wsMsg) {

        // The socket item goes through the same type mapping as loaded items, so type selects the
        // matching adapter group.
        GetMessageListObj item = wsMsg.getMsg();

        mapMessageType(item);

        int type = item.getMessageType();

        // msgType 1000 adds an item, 1002 shows the item's content as a notice banner, and 1006
        // removes an item. Other codes are ignored.
        switch (wsMsg.getMsgType()) {
            case 1000:
                messageResult.addMessageItem(item);
                // Only the group for this item's type is refreshed in the adapter.
                messageAdapter.updateMessageList(messageResult.getMessageItem(type), type);
                if (emptyScrollView.getVisibility() == View.VISIBLE) {
                    emptyScrollView.setVisibility(View.GONE);
                }
                break;
            case 1002:
                noticeContent = item.getContent();
                handler.sendEmptyMessage(4096);
                break;
            case 1006:
                messageResult.removeItem(item);
                messageAdapter.updateMessageList(messageResult.getMessageItem(type), type);
                break;
            default:
                break;
        }
    }

    /**
     * 同步定时器
     */
    private void startSyncTimer() {
        // RxJava interval: the first tick comes after 2 minutes, then one every 2 minutes,
        // delivered off the main thread. The subscription is kept so onDestroy can end it.
        syncSubscription = Observable.interval(2, TimeUnit.MINUTES).subscribe(new Observer<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                sendSync(aLong);
            }

            public void sendSync(Long aLong) {
                // Sends only while a client exists and the app is in the foreground. Ticks at
                // other times are skipped, not queued.
                if (webSocketClient != null && AppStateHelper.isAppInForeground(getActivity())) {
                    LogUtils.debug(TAG, "############ WebSocketClient Send SYNC ############");
                    webSocketClient.send("SYNC");
                }
            }
        });
    }

    /**
     * 播放通知音
     */
    private MediaPlayer alertPlayer = null;

    public void playAlertSound() {
        // Plays the default notification sound once, releasing any previous player first.
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (alertPlayer != null) {
            alertPlayer.release();
        }
        // MediaPlayer.create returns a player that is already prepared. It is stopped below and
        // prepared again asynchronously, and playback starts in onPrepared.
        alertPlayer = MediaPlayer.create(getActivity(), alert);
        alertPlayer.setLooping(false);
        try {
            if (alertPlayer != null)
                alertPlayer.stop();
            alertPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // prepareAsync is allowed from the stopped state. An IllegalStateException from a
            // wrong player state is only printed.
            alertPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保证网络连接成功后Socket连接成功
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectionState event) {

        if (event != null) {
            // Acts only in the foreground. When connected, a fresh socket replaces the old one.
            // When disconnected, the reference is dropped without close, so that client's onClose
            // finds it is not current and does not retry.
            if (AppStateHelper.isAppInForeground(getActivity())) {
                if (event.isConnected()) {
                    closeWebSocket();
                    connectWebSocket();
                } else {
                    webSocketClient = null;
                }
            }
        }
    }

    /**
     * 赋值消息类型属性
     *
     * @param message 消息实体
     */
    private void mapMessageType(GetMessageListObj message) {
        // objectType must not be null, because switching on a null String throws
        // NullPointerException. Unlisted values keep the message's existing messageType.
        switch (message.getObjectType()) {

            case CHECK_TASK_NOTIFY:
                message.setMessageType(2);
                break;
            case PROBLEM_CAPTURE_NOTIFY:
            case PROBLEM_FEEDBACK_NOTIFY:
            case PROBLEM_RECTIFY_NOT_NOTIFY:
            case PROBLEM_CARBONCOPY_NOTIFY:
                message.setMessageType(4);
                break;
            case DEVICE_ALERT_NOTIFY:
                message.setMessageType(7);
                break;
            case HANDOVER_BOOK_NOTIFY:
            case HANDOVER_BOOK_REPLY_NOTIFY:
                message.setMessageType(17);
                break;
            case CAPTURE_TASK_NOTIFY:
                message.setMessageType(10);
                break;
            case TRAINING_NOTIFY:
                message.setMessageType(18);
                break;
            default:
                break;
        }
    }

    // 仅在首次调用时初始化并加载数据
    @Override
    protected void onVisible() {
        // Placeholders are built before the first load because classifyMessages puts them at the
        // head of their groups.
        if (firstLoad) {
            firstLoad = false;
            initNoticeMessages();
            connectWebSocket();
            loadUndoneMessages();
            startSyncTimer();
        }
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy, so the subscribers here receive events for as
        // long as the fragment exists, whether or not it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        closeWebSocket();
        if (syncSubscription != null) {
            syncSubscription.unsubscribe();
        }
        if (alertPlayer != null) {
            alertPlayer.release();
            alertPlayer = null;
        }
    }

    private void closeWebSocket() {
        if (webSocketClient != null) {
            CallbackWebSocketClient oldClient = webSocketClient;
            // The field is cleared before close() so the old client's onClose finds it is no
            // longer current and does not schedule a reconnect.
            webSocketClient = null;
            oldClient.close();
        }
    }

    @Override
    public void onNetworkChanged(NetworkState.NetType netType) {

    }
}
