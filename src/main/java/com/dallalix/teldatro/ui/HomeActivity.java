/*
 * Runs the main signed-in screen, a four-page pager kept in step with a radio-button tab bar, and
 * starts several background checks each time the screen starts. Each onStart fetches a live-video
 * signature, looks for a stored password equal to a fixed value, and checks the user's enterprise
 * certification. Push setup runs as a chain through mainHandler: a PushInitHolder picks pushAlias,
 * MSG_INIT_PUSH chooses Xiaomi or JPush by manufacturer and fills alias, apiKey and pushType, and
 * MSG_REGISTER_PUSH sends those three fields with the registerPushInfo.action key, retrying on
 * failure. EventBus events and a cached push payload can switch the page, open detail screens or
 * force a logout to LoginActivity.
 */
package com.dallalix.teldatro.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.dallalix.maclt.message.CallbackMessageHandler;
import com.dallalix.maclt.sdk.msg.HandlerMsgRcv;
import com.dallalix.teldatro.ActivityStack;
import com.dallalix.teldatro.BaseApplication;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.DeviceUtils;
import com.dallalix.teldatro.color.MiDeviceUtils;
import com.dallalix.teldatro.color.StringUtils;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.holder.BdMessageHolder;
import com.dallalix.teldatro.holder.PushInitHolder;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.holder.ItemHolder;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.gson.BaseVersionEntity;
import com.dallalix.teldatro.model.BDMessage;
import com.dallalix.teldatro.model.Enterprises;
import com.dallalix.teldatro.model.PushCallBackData;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.model.Version;
import com.dallalix.teldatro.model.db.UserPassWordData;
import com.dallalix.teldatro.services.DownloadService;
import com.dallalix.teldatro.tencentlive.manager.LiveManager;
import com.dallalix.teldatro.tencentlive.net.LiveLoginHelper;
import com.dallalix.teldatro.tencentlive.net.LiveSessionHelper;
import com.dallalix.teldatro.ui.adapter.FavorPagerAdapter;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.dallalix.teldatro.ui.base.BaseFragment;
import com.dallalix.teldatro.ui.fragment.MessageFragment;
import com.dallalix.teldatro.ui.fragment.MineFragment;
import com.dallalix.teldatro.ui.fragment.ShopListFragment;
import com.dallalix.teldatro.ui.fragment.TabManagerFragment;
import com.dallalix.teldatro.widgets.MaterialDialog;
import com.teldatro.framework.cache.CacheStore;
import com.teldatro.framework.db.query.DbSelector;
import com.teldatro.framework.db.exception.DbException;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.util.PreferenceUtil;
import com.teldatro.framework.widgets.NoneScrollPager;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLog;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomeActivity extends BaseActivity {

    public static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Static, so the alias part chosen by the PushInitHolder handler is shared by every
     * HomeActivity instance and outlives a recreated activity; both initJPush and initXiaomiPush
     * read it.
     */
    private static String pushAlias;
    /**
     * Static time in milliseconds of the last back press that showed the exit toast; 0 makes the
     * first press always show the toast.
     */
    private static long lastBackPressTime = 0;
    @ViewInject(R.id.home_container)
    private NoneScrollPager viewPager;
    @ViewInject(R.id.home_tab_group)
    private RadioGroup tabGroup;

    /**
     * Page order here must match the index numbers used by both the tab listener and the page
     * listener: 0 message, 1 shop, 2 manager, 3 mine.
     */
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    /**
     * Created in registerMessageReceiver, with mainHandler as the handler it is built around.
     */
    private CallbackMessageHandler messageHandler = null;

    /**
     * Registered for the local "message_handler_broadcast" action in initData and unregistered in
     * onDestroy.
     */
    private HandlerMsgRcv messageReceiver = null;

    /**
     * Created lazily and reused by showChangePwdDialog; the PushInitHolder handler dismisses it
     * when it exists.
     */
    private MaterialDialog pwdDialog;

    /**
     * onStart skips the certification check while this dialog is showing, so returning to the
     * screen does not stack a second prompt on top.
     */
    private MaterialDialog loginPromptDialog;

    /**
     * These what-codes share handleMessage3 with 144, 4112 and 4113, so they must stay distinct
     * from those values.
     */
    private static final int MSG_INIT_PUSH = 1001;
    private static final int MSG_REGISTER_PUSH = 1002;

    /**
     * Built as pendingId + "_" + pushAlias by the init methods and later sent by registerPushInfo
     * and saved as PUSH_INFO_USER_ID.
     */
    private String alias;
    /**
     * Set by initPushByDevice from the Xiaomi app key or the device id, and read only when
     * registration is sent.
     */
    private String apiKey;
    private String pushType;

    /**
     * Created by the 4113 branch of handleMessage3, logged out on a kick message, and released in
     * onDestroy.
     */
    private LiveLoginHelper liveLoginHelper;

    /**
     * Holds the password-check subscription so onDestroy can unsubscribe and drop a pending
     * main-thread callback.
     */
    private Subscription passwordSubscription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android only accepts requestWindowFeature before content is added to the window, so it
        // runs ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Registers the three @Subscribe handlers below; the matching unregister is in onDestroy.
        EventBus.getDefault().register(HomeActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // All three checks run on every onStart, not only the first, so coming back from another
        // screen repeats them.
        loginTls();
        checkDefaultPassword();
        if ((loginPromptDialog == null) || (!loginPromptDialog.isShowing())) {
            checkUserCertification();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.a.c_2.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.c_2.b(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending TLS retry (4112) and live-login (4113) messages so they cannot fire after
        // the activity is gone.
        mainHandler.removeMessages(4112);
        mainHandler.removeMessages(4113);
        if (passwordSubscription != null) {
            passwordSubscription.unsubscribe();
            passwordSubscription = null;
        }
        if (liveLoginHelper != null) {
            liveLoginHelper.release();
            liveLoginHelper = null;
        }
        // Unregisters from EventBus before the local broadcast receiver, which is the reverse of
        // registration order.
        EventBus.getDefault().unregister(HomeActivity.this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.messageReceiver);
    }

    /**
     * Any broadcast with the action "message_handler_broadcast" reaches messageReceiver, which
     * hands it to messageHandler.
     */
    private void registerMessageReceiver() {
        messageHandler = new CallbackMessageHandler(this, mainHandler);
        messageReceiver = new HandlerMsgRcv(messageHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction("message_handler_broadcast");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
    }

    /**
     * Moves the pager to the index carried by the event without animation; the page listener then
     * checks the matching tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemHolder message) {
        if (message != null) {
            viewPager.setCurrentItem(message.getItem(), false);
        }
    }

    /**
     * Handles a forced logout: without data nothing happens, and without a signed-in user only the
     * live helper is logged out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BdMessageHolder holder) {

        if (holder != null && holder.getData() != null) {
            // 需要登出的操作
            if (liveLoginHelper != null) {
                liveLoginHelper.logout();
            }
            if (getCurrentUser() != null) {
                // Clears every activity except the bottom one so that only LoginActivity remains
                // on top after the switch.
                ActivityStack.getInstance().clearExceptBottom();
                LiveManager.getInstance().logout(this);
                getBaseApplication().unregisterPush();
                EventBus.getDefault().post(new LogoutEvent());
                Bundle bundle = new Bundle();
                // The push description goes to LoginActivity as push_kicked, so the login screen
                // can say why the session ended.
                bundle.putString("push_kicked", holder.getData().getDescription());
                bundle.putString("push_title", getString(R.string.message_logout));
                openActivityWithExtrasAndFinish(LoginActivity.class, bundle);
            }
        }
    }

    /**
     * Dispatches mainHandler messages; any what-code not listed returns without action.
     */
    @Override
    protected void handleMessage3(Message msg) {
        switch (msg.what) {
            // Shows msg.obj as a toast, so the sender must put a String in obj or the cast fails.
            case 144:
                KeyboardUtils.showToast(this, (String) msg.obj);
                break;
            case MSG_INIT_PUSH:
                initPushByDevice();
                break;
            case MSG_REGISTER_PUSH:
                // Clears any other queued registration, such as a delayed retry, so only one
                // registerPushInfo call is pending at a time.
                if (mainHandler.hasMessages(MSG_REGISTER_PUSH)) {
                    mainHandler.removeMessages(MSG_REGISTER_PUSH);
                }
                registerPushInfo();
                break;
            // Re-runs loginTls; loginTls queues this code 2 seconds later when the signature
            // result is not "ok".
            case 4112:
                loginTls();
                break;
            case 4113:
                // Live login only runs when the SDK has no AV context; with one already present
                // the message is ignored.
                if (ILiveSDK.getInstance().getAVContext() == null) {
                    LiveSessionHelper.logout(this);
                    ILiveLog.i(TAG, "*****TrainActivity retry login");
                    if (liveLoginHelper != null) {
                        liveLoginHelper.release();
                    }
                    // A fresh helper replaces the released one, built on the application context
                    // so it does not hold this activity.
                    liveLoginHelper = new LiveLoginHelper(getApplicationContext());
                    liveLoginHelper.login(LiveManager.getInstance().getUserName(), LiveManager.getInstance().getUserSig());
                }
                break;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void initView() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // Tab ids map to the fixed page indexes 0 to 3; an id not listed leaves the page
                // unchanged.
                switch (checkedId) {
                    case R.id.home_tab_message:
                        viewPager.setCurrentItem(0, false);
                        break;

                    case R.id.home_tab_shop:
                        viewPager.setCurrentItem(1, false);
                        break;

                    case R.id.home_tab_manager:
                        viewPager.setCurrentItem(2, false);
                        break;

                    case R.id.home_tab_mine:
                        viewPager.setCurrentItem(3, false);
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Clears the other activities on the stack so this screen is the only one left under any
        // new screens.
        ActivityStack.getInstance().clearExceptTop();
        // 初始化推送别名
        onEventMainThread(new PushInitHolder());
        // Added in tab order; the pager adapter receives this same list.
        fragments.add(new MessageFragment());
        fragments.add(new ShopListFragment());
        fragments.add(new TabManagerFragment());
        fragments.add(new MineFragment());
        viewPager.setPagingEnabled(false);
        // With four pages, a limit of 3 keeps every other page alive from any position, so no
        // fragment is torn down on a tab switch.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FavorPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Mirrors a page change back to the tab bar, using the same index-to-id mapping as
                // initView.
                switch (arg0) {
                    case 0:
                        tabGroup.check(R.id.home_tab_message);
                        break;

                    case 1:
                        tabGroup.check(R.id.home_tab_shop);
                        break;

                    case 2:
                        tabGroup.check(R.id.home_tab_manager);
                        break;

                    case 3:
                        tabGroup.check(R.id.home_tab_mine);
                        break;
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Run once per creation, unlike the onStart checks: version check, broadcast receiver,
        // then any cached push payload.
        checkAppVersion();
        registerMessageReceiver();
        checkPushContent();
    }


    /**
     * Shows the change-password dialog when a saved UserPassWordData row belongs to the saved user
     * name and holds "888888".
     */
    private void checkDefaultPassword() {
        PreferenceUtil prf = PreferenceUtil.getPreference("TELDATRO_APP.prefs");
        // An unset name reads as "", which matches no row whose user is a real name.
        final String userName = (String) prf.get(this, "USER_NAME", "");

        // The query runs on the io scheduler and the result is handled on the main thread, because
        // showing a dialog needs the UI thread.
        passwordSubscription = Observable.create(new Observable.OnSubscribe<List<UserPassWordData>>() {
            @Override
            public void call(Subscriber<? super List<UserPassWordData>> subscriber) {
                queryUserPasswords(subscriber);
            }

            public void queryUserPasswords(Subscriber<? super List<UserPassWordData>> subscriber) {
                try {
                    final List<UserPassWordData> mDataList = appDb.findAll(
                            DbSelector.from(UserPassWordData.class));
                    // An empty table emits nothing, and a DbException is only printed, so in both
                    // cases no dialog appears.
                    if (!CollectionUtils.isEmpty(mDataList)) {
                        subscriber.onNext(mDataList);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<UserPassWordData>>() {

            @Override
            public void call(List<UserPassWordData> o) {
                handleUserPasswords(o);
            }

            public void handleUserPasswords(List<UserPassWordData> dataList) {
                // Each matching row calls showChangePwdDialog, which reuses one dialog, so several
                // matches still show a single dialog.
                for (UserPassWordData data : dataList) {
                    //不是同一用户不需要显示
                    if (userName.equals(data.getUser()) && data.getPassWord().equals("888888")) {
                        showChangePwdDialog();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the message and buttons on each call but keeps one MaterialDialog;
     * setCancelable(false) makes the user pick a button.
     */
    private void showChangePwdDialog() {
        if (pwdDialog == null) {
            pwdDialog = new MaterialDialog(HomeActivity.this);
        }
        pwdDialog.setMessage(R.string.change_pwd_now_title).setCancelable(false).setNegativeButton(R.string.login_change_account, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Changing account runs the same steps as a logout (live logout, LogoutEvent, push
                // unregister) and then opens LoginActivity without finishing this screen.
                LiveManager.getInstance().logout(HomeActivity.this);
                EventBus.getDefault().post(new LogoutEvent());
                getBaseApplication().unregisterPush();
                openActivity(LoginActivity.class);
            }
        }).setPositiveButton(R.string.change_pwd_now, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty bundle is passed, and the dialog stays open under ModifyPwdActivity;
                // this click handler does not close it.
                Bundle bundle = new Bundle();
                openActivityWithExtras(ModifyPwdActivity.class,bundle);
            }
        });
        pwdDialog.show();
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }

    @Override
    public void onBackPressed() {

        // Worked case: a press at 10000 ms shows the toast and stores 10000; a press at 11500 is
        // 1500 ms later, within 2000, so memory cleanup runs; a press at 12500 would be 2500 ms
        // later and show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            KeyboardUtils.showToast(getApplicationContext(), getResources().getString(R.string.double_click_exit));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // The second press does not reset lastBackPressTime, so a third quick press also runs
            // cleanup.
            getBaseApplication().cleanupMemory();
        }
    }

    /**
     * Opens the screen for a push payload that was cached earlier under PUSH_CONTENT_KEY, then
     * deletes it so it runs only once.
     */
    private void checkPushContent() {
        LogUtils.debug(TAG, "**************checkPushContent**************");
        CacheStore aCache = CacheStore.getInstance(this, "TeldatroCache");
        String pushContent = aCache.getString("PUSH_CONTENT_KEY");
        if (!TextUtils.isEmpty(pushContent)) {
            Gson gson = new Gson();
            BDMessage msg = null;
            // Malformed JSON leaves msg null, so no screen opens, but the cache entry is still
            // removed below.
            try {
                msg = gson.fromJson(pushContent, BDMessage.class);
            } catch (com.google.gson.JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (msg != null) {
                PushCallBackData data = msg.getContent();
                if (data != null) {
                    int type = data.getType();
                    Bundle bundle = new Bundle();
                    // The push type selects the target screen; a type not listed opens nothing.
                    switch (type) {
                        // Opens SenceActivity with the push id as task id and the status "0".
                        case 2:
                            bundle.putInt("INTENT_TASK_ID_TAG", data.getId());
                            bundle.putString("INTENT_TASK_STATUS_TAG", "0");
                            startActivity(new Intent(this, SenceActivity.class).putExtras(bundle).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            break;

                        // These five types all open ProblemOperateActivity with the push id as the
                        // problem id.
                        case 4:
                        case 5:
                        case 8:
                        case 12:
                        case 13:
                            bundle.putInt("INTENT_PROBLEM_ID", data.getId());
                            Intent problemIntent = new Intent(this, ProblemOperateActivity.class);
                            problemIntent.putExtras(bundle);
                            problemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(problemIntent);
                            break;

                        // Reuses the kick handler directly, so a cached kick message logs out just
                        // as a live event would.
                        case 6:
                            LogUtils.debug(TAG, "Received a message to be kicked" + msg.toString());
                            onEventMainThread(new BdMessageHolder(msg));
                            break;

                        case 7:
                            // If AlarmInforActivity is already on top it is finished first, so the
                            // new alarm replaces it rather than stacking another copy.
                            if (ActivityStack.getInstance().getTopActivity().getClass().getSimpleName().equalsIgnoreCase(AlarmInforActivity.class.getSimpleName())) {
                                ActivityStack.getInstance().finishByName(AlarmInforActivity.class.getSimpleName());
                            }

                            bundle.putInt("alarmId", data.getId());
                            Intent alarmInfoIntent = new Intent(this, AlarmInforActivity.class);
                            alarmInfoIntent.putExtras(bundle);
                            alarmInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(alarmInfoIntent);
                            break;

                        case 10:
                            Intent handCaptureIntent = new Intent(this, HandCaptureActivity.class);
                            startActivity(handCaptureIntent);
                            break;

                        // UpLoadWebActivity gets the push id and WEBVIEW_TYPE 2.
                        case 17:
                            Intent handOverIntent = new Intent(this, UpLoadWebActivity.class);
                            handOverIntent.putExtra("INTENT_ID_TAG", data.getId());
                            handOverIntent.putExtra("WEBVIEW_TYPE", 2);
                            startActivity(handOverIntent);
                            break;

                        case 18:
                            Intent TrainIntent = new Intent(this, TrainActivity.class);
                            startActivity(TrainIntent);
                            break;
                    }
                }
            }
            // Removal runs whether or not a screen opened.
            aCache.remove("PUSH_CONTENT_KEY");
        }
    }

    /**
     * 根据厂商点亮推送服务
     */
    private void initPushByDevice() {
        // Called on mainHandler's thread, so the MSG_REGISTER_PUSH that initXiaomiPush queues runs
        // only after apiKey and pushType below are set.
        String manufacturer = Build.MANUFACTURER;
        LogUtils.debug(TAG, manufacturer);
        // The switch is case-sensitive: only a manufacturer string exactly "Xiaomi" takes the Mi
        // path, and every other value uses JPush.
        switch (manufacturer) {
            case "Xiaomi":
                initXiaomiPush();
                apiKey = MiDeviceUtils.getPushAppKey(this.getPackageName());
                pushType = "mi";
                break;
            default:
                initJPush();
                apiKey = DeviceUtils.getDeviceId(this);
                pushType = "jpush";
                break;
        }

    }

    /**
     * Takes the JPush registration id as pendingId and sets the alias; the outcome decides whether
     * registration is queued or the whole init is retried.
     */
    public void initJPush() {
        Constants.SessionState.pendingId = JPushInterface.getRegistrationID(this);
        // Example: registration id "abc" and pushAlias "u1" give the alias "abc_u1".
        alias = Constants.SessionState.pendingId + "_" + pushAlias;
        JPushInterface.setAlias(this, alias, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String resultAlias, Set<String> tags) {
                switch (code) {
                    // Code 0 queues MSG_REGISTER_PUSH so the server learns the new alias.
                    case 0:
                        mainHandler.sendMessage(mainHandler.obtainMessage(MSG_REGISTER_PUSH));
                        final String TLogs = "Set tag and alias to Jpush success " + resultAlias;
                        LogUtils.info(TAG, TLogs);
                        break;
                    case 6002:
                        final String TLog = "Failed to set alias and tags to Jpush due to timeout. Try again after 60s.";
                        // 60 * 1000 = 60000 ms, after which MSG_INIT_PUSH re-runs
                        // initPushByDevice, which fetches the id and sets the alias again.
                        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(MSG_INIT_PUSH), 60 * 1000);
                        LogUtils.info(TAG, TLog);
                        break;
                    // Any other code is only logged; nothing queues another attempt.
                    default:
                        final String Log = "Failed with errorCode to Jpush = " + code;
                        LogUtils.error(TAG, Log);
                        break;
                }
            }
        });
    }

    public void initXiaomiPush() {
        // pendingId is not refreshed on this path, so the alias uses whatever value SessionState
        // already holds.
        alias = Constants.SessionState.pendingId + "_" + pushAlias;
        com.xiaomi.mipush.sdk.MiPushClient.b(this, alias, null);
        // Registration is queued right away instead of waiting for a result callback.
        mainHandler.sendEmptyMessage(MSG_REGISTER_PUSH);
    }

    /**
     * The annotation asks for a background thread, but initData also calls this method directly;
     * the work itself only queues messages or starts a permission check.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(PushInitHolder holder) {
        if (holder != null) {
            // A non-empty stored value becomes pushAlias directly, which skips the permission
            // request.
            if (!TextUtils.isEmpty(Constants.SessionState.userPassword)) {
                pushAlias = Constants.SessionState.userPassword;
                mainHandler.sendMessage(mainHandler.obtainMessage(MSG_INIT_PUSH));
            } else {
                // Asks for phone-state, camera and storage permissions together; denial leaves
                // push uninitialised, with no retry.
                checkPermissions(getString(R.string.access_phone_info), new PermissionCallback() {

                    @Override
                    public void onPermissionGranted() {
                        pushAlias = DeviceUtils.getDeviceId(HomeActivity.this, "");
                        // Stored back into SessionState so the next PushInitHolder takes the short
                        // path above.
                        Constants.SessionState.userPassword = pushAlias;
                        LogUtils.debug(TAG, "*****ToPushAlias ---> " + pushAlias);
                        mainHandler.sendMessage(mainHandler.obtainMessage(MSG_INIT_PUSH));
                    }

                    @Override
                    public void onPermissionDenied() {

                    }
                }, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }
        }
        // Closes the change-password dialog if one exists, whichever branch ran.
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
    }

    /**
     * Sends the current push alias and keys for the saved user, scheduling itself again 6000 ms (6
     * * 1000) later on failure, on an unrecognised status or when offline.
     */
    private void registerPushInfo() {
        final User user = FileCookieStore.getInstance(this).loadUser(this);
        // With no saved user nothing is sent and no retry is queued.
        if (user != null) {
            // The JPush registration id is saved onto the user before sending, whether or not the
            // send succeeds.
            user.setRegistrationId(Constants.SessionState.pendingId);
            FileCookieStore.getInstance(this).saveUser(this, user);
            if (NetworkState.isNetworkAvailable(this)) {
                com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
                params.a("token", user.getToken());
                params.a("pushAlias", alias);
                params.a("pushTag", getBaseApplication().getPackageName());
                params.a("deviceType", "3");
                params.a("apiKey", apiKey);
                params.a("pushType", pushType);
                LogUtils.debug(TAG, "*****ToServer_alias: " + alias + " pushType:" + pushType);
                PreferenceUtil prf = PreferenceUtil.getPreference("TELDATRO_APP.prefs");
                // The alias is stored as PUSH_INFO_USER_ID before the reply arrives, so it is kept
                // even when registration fails.
                prf.put(this, "PUSH_INFO_USER_ID", alias);
                com.caoustc.okhttplib.a.m.b("registerPushInfo.action", params, new com.caoustc.okhttplib.a.a.c_2() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Object t) {
                        handleRegisterResponse((String) t);
                    }

                    public void handleRegisterResponse(String t) {
                        LogUtils.debug(TAG, t);
                        ApiResponse<BaseOperateEntity> mResponseObject = ResponseParser.getInstance().parseBaseOperateEntity(t);
                        // 24577 marks success: PUSH_INFO_UPLOAD becomes true and
                        // BaseApplication.sPosterEnabled is set; a status other than 24577 or
                        // 24578 changes nothing and queues no retry.
                        if (mResponseObject.getStatusCode() == 24577) {
                            LogUtils.debug(TAG, "*****onSuccess Push Info To Server Register Success.");
                            PreferenceUtil prf = PreferenceUtil.getPreference("TELDATRO_APP.prefs");
                            prf.put(HomeActivity.this, "PUSH_INFO_UPLOAD", true);
                            BaseApplication.sPosterEnabled = true;
                        } else if (mResponseObject.getStatusCode() == 24578) {
                            LogUtils.debug(TAG, "*****onSuccess Push Info To Server Register Failure.");
                            PreferenceUtil prf = PreferenceUtil.getPreference("TELDATRO_APP.prefs");
                            prf.put(HomeActivity.this, "PUSH_INFO_UPLOAD", false);
                            // The retry carries alias in obj, but the MSG_REGISTER_PUSH branch
                            // ignores obj and reads the field again.
                            mainHandler.sendMessageDelayed(mainHandler.obtainMessage(MSG_REGISTER_PUSH, alias), 6 * 1000);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        LogUtils.debug(TAG, "*****onFailure Push Info To Server Register Failure.");
                        PreferenceUtil prf = PreferenceUtil.getPreference("TELDATRO_APP.prefs");
                        prf.put(HomeActivity.this, "PUSH_INFO_UPLOAD", false);
                        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(MSG_REGISTER_PUSH, alias), 6 * 1000);
                    }
                });
            } else {
                // Offline case: no send, just the same 6-second retry until the network is back.
                mainHandler.sendMessageDelayed(mainHandler.obtainMessage(MSG_REGISTER_PUSH, alias), 6 * 1000);
            }
        }
    }

    /**
     * Runs only with a signed-in user and reads the enterprise from the same reply the user parser
     * handles, then either opens certification or blocks the screen with a dialog.
     */
    private void checkUserCertification() {

        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n();

        if (getCurrentUser() != null) {
            params.a("token", getCurrentUser().getToken());
            com.caoustc.okhttplib.a.m.b("getMyInfo.action", params, new com.caoustc.okhttplib.a.a.c_2() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object t) {
                    handleUserResponse((String) t);
                }

                public void handleUserResponse(String t) {
                    LogUtils.debug(TAG, t);
                    // The parser supplies only the status code; the enterprise data is read again
                    // from the raw text's "data" field below.
                    ApiResponse<User> mResponseObject = ResponseParser.getInstance().parseUserEntity(t);
                    if (mResponseObject.getStatusCode() == 24577) {
                        JSONTokener jsonParser;
                        try {
                            jsonParser = new JSONTokener(t);
                            JSONObject reg_response = (JSONObject) jsonParser.nextValue();
                            String data = reg_response.getString("data");
                            Enterprises enterprises = JSON.parseObject(data, Enterprises.class);
                            Enterprises.Enterprise enterprise = enterprises.getEnterprise();
                            // Only an enterprise whose isPass is not 1 triggers anything; a null
                            // enterprise or isPass 1 leaves the screen as it is.
                            if (enterprises.isSuper() && enterprise != null && enterprise.getIsPass() != 1) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("ENTERPRISEID", enterprise.getId());
                                openActivityWithExtras(EnterpriseCertificationActivity.class, bundle);
                            } else if (!enterprises.isSuper() && enterprise != null && enterprise.getIsPass() != 1) {

                                // A non-super user gets the contact phone appended to the message,
                                // and the dialog cannot be cancelled, so the user must switch
                                // account or quit.
                                String message = HomeActivity.this.getString(R.string.message_not_certified_nosupper) + enterprise.getPhone();
                                loginPromptDialog = new MaterialDialog(HomeActivity.this);
                                loginPromptDialog.setMessage(message).setCancelable(false).setNegativeButton(R.string.login_change_account, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        LiveManager.getInstance().logout(HomeActivity.this);
                                        EventBus.getDefault().post(new LogoutEvent());
                                        getBaseApplication().unregisterPush();
                                        openActivity(LoginActivity.class);
                                        loginPromptDialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.quit, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Quit finishes only this activity and leaves the dialog
                                        // to go with it.
                                        HomeActivity.this.finish();
                                    }
                                });
                                loginPromptDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-success status shows the message from the parsed response as a
                        // toast.
                        ToastHelper.showToast(HomeActivity.this, mResponseObject.getResponseEntity().getMessage());
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    ToastHelper.showToast(HomeActivity.this, msg);
                }
            });
        }
    }

    protected void checkAppVersion() {

        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        params.a("platform", "android");

        // The switch subject here is the literal "com.example.app.clientd", so the case taken is
        // clientd and type is 6.
        int type = 0;
        // 根据应用包名确定版本类型
        switch ("com.example.app.clientd") {
            case "com.example.app":
                type = 0;
                break;
            case "com.example.app.clienta":
                type = 3;
                break;
            case "com.example.app.clientb":
                type = 4;
                break;
            case "com.example.app.clientc":
                type = 5;
                break;
            case "com.example.app.clientd":
                type = 6;
                break;
            default:
                break;
        }
        params.a("type", type);
        com.caoustc.okhttplib.a.m.b("getLastVersion.action", params, new com.caoustc.okhttplib.a.a.c_2() {

            @Override
            protected void onSuccess(Object t) {
                handleVersionResponse((String) t);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected void handleVersionResponse(String t) {
                super.onSuccess(t);
                // Parsed with fastjson into a generic wrapper, so the TypeReference keeps the
                // BaseVersionEntity type.
                BaseNetData<BaseVersionEntity> data = JSON.parseObject(t, new TypeReference<BaseNetData<BaseVersionEntity>>() {

                });

                if (data != null && StringUtils.isNotEmpty(data.getResult())) {
                    // Only a versionCode above 101 shows the dialog: 102 shows it, while 101 or
                    // lower does nothing.
                    if (101 < data.getData().getVersion().getVersionCode()) {
                        showUpdateDialog(data.getData().getVersion());
                    }
                }
            }
        });
    }

    private void showUpdateDialog(Version result) {

        String update_notice = getString(R.string.update_notice);

        String description = result.getDescription();
        // The message goes through Html.fromHtml, where raw line breaks would collapse into
        // spaces, so each \r\n becomes <br>.
        if (description.contains("\r\n")) {
            description = description.replaceAll("\r\n", "<br>");
        }

        StringBuilder sBuilder = new StringBuilder();
        // Layout: update label plus version name, a line break, the notice text, another line
        // break, then the description.
        sBuilder.append(getString(R.string.update_version)).append(result.getVersionName()).append("<br>");
        sBuilder.append(update_notice).append("<br>");
        sBuilder.append(description);
        // The dialog only appears when this activity is on top; a reply that arrives while another
        // screen is in front is dropped.
        if (ActivityStack.getInstance().getTopActivity().getClass().getSimpleName().equalsIgnoreCase(HomeActivity.class.getSimpleName())) {
            // 版本升级
            final MaterialDialog dialog = new MaterialDialog(this);
            dialog.setTitle(R.string.update_title).setMessage((Html.fromHtml(sBuilder.toString()))).setCancelable(true).setNegativeButton(R.string.update_later_btn, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setPositiveButton(R.string.update_now_btn, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The download URL from the version data goes to DownloadService as the
                    // DownloadApkUrl extra.
                    Intent intent = new Intent(getApplicationContext(), DownloadService.class);
                    intent.putExtra("DownloadApkUrl", result.getUrl());
                    startService(intent);
                }
            });
            dialog.show();
        }

    }

    /**
     * Gets a signature for the live SDK; on success it fills LiveManager and queues live login
     * (4113), otherwise it queues a retry (4112).
     */
    private void loginTls() {
        final User user = getCurrentUser();
        // Without a user or token nothing runs and no retry is scheduled.
        if (user != null && user.getToken() != null) {
            com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
            params.a("token", user.getToken());
            com.caoustc.okhttplib.a.m.b("getTlsSignature.action", params, new com.caoustc.okhttplib.a.a.c_2() {

                @Override
                public void onSuccess(Object t) {
                    handleTlsResponse((String) t);
                }

                public void handleTlsResponse(String t) {
                    JSONTokener jsonParser;
                    try {
                        jsonParser = new JSONTokener(t);
                        JSONObject reg_response = (JSONObject) jsonParser.nextValue();
                        if (reg_response.getString("result").equals("ok")) {
                            // The signature is nested as data.data inside the reply object.
                            String userSig = reg_response.getJSONObject("data").getString("data");
                            LiveManager.getInstance().setUserSig(userSig);
                            LiveManager.getInstance().setUserName(user.getUserName());
                            LiveManager.getInstance().setShowName(user.getShowName());
                            LiveManager.getInstance().setToken(user.getToken());
                            LiveManager.getInstance().setThumbUrl(user.getThumbUrl());
                            // All LiveManager fields are set before init, and the 4113 branch
                            // later reads the user name and signature back from it.
                            LiveManager.getInstance().init(getApplicationContext());
                            // Any queued 4113 is removed first so only one live-login attempt is
                            // pending.
                            if (mainHandler.hasMessages(4113)) {
                                mainHandler.removeMessages(4113);
                            }
                            mainHandler.sendEmptyMessage(4113);
                        } else {
                            if (mainHandler.hasMessages(4112)) {
                                mainHandler.removeMessages(4112);
                            }
                            // Retries after 2000 ms (2 * 1000), keeping at most one pending retry.
                            mainHandler.sendEmptyMessageDelayed(4112, 2 * 1000);
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON only prints the error, so no retry is
                        // scheduled.
                        e.printStackTrace();
                    } finally {
                        // Runs on every parsed reply, success or not.
                        dismissLoading();
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // A failed call shows the message as a toast and does not queue 4112 again.
                    dismissLoading();
                    KeyboardUtils.showToast(HomeActivity.this, msg);
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded to UMShareAPI; cancelled results go only to the
        // superclass.
        if (resultCode == Activity.RESULT_OK) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }
}
