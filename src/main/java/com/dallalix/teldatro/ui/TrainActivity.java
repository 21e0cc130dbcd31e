/*
 * Hosts the three-tab course screen and signs the current user into the live SDK. onStart requests
 * a signature with the user's token. On an ok result the signature and user fields go into the
 * LiveUserInfo singleton and MSG_LIVE_LOGIN is queued on mainHandler; any other result schedules
 * MSG_REFRESH_SIGNATURE to retry after a minute. handleMessage2 turns these messages into a new
 * signature request or a login through a fresh LiveLoginHelper. onDestroy clears both messages and
 * nulls mainHandler, which late replies check before using it.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.caoustc.okhttplib.a.a.c_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.tencentlive.model.LiveUserInfo;
import com.dallalix.teldatro.tencentlive.net.LiveStateHelper;
import com.dallalix.teldatro.tencentlive.net.LiveLoginHelper;
import com.dallalix.teldatro.ui.base.BaseFragmentActivity;
import com.dallalix.teldatro.ui.fragment.BlankFragment;
import com.dallalix.teldatro.ui.fragment.LiveListFragment;
import com.dallalix.teldatro.ui.fragment.MineLiveFragment;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 微课堂
 */
public class TrainActivity extends BaseFragmentActivity {

    private static final String TAG = TrainActivity.class.getSimpleName();

    /**
     * Message codes handled in handleMessage2; senders remove any queued copy first, so at most
     * one of each is pending.
     */
    public static final int MSG_REFRESH_SIGNATURE = 0x1010;
    public static final int MSG_LIVE_LOGIN = 0x1011;

    private FragmentTabHost tabHost;
    private LayoutInflater inflater;
    /**
     * Created anew for each login retry; the previous instance is released first, and the last one
     * is released in onDestroy.
     */
    private LiveLoginHelper liveLogin;

    /**
     * fragmentClasses, tabIcons, tabTags and tabTitles are parallel arrays indexed by tab
     * position, so all four need the same length and order; the loop in initEvents takes its count
     * from fragmentClasses.
     */
    private final Class[] fragmentClasses = {
            LiveListFragment.class,
            BlankFragment.class,
            MineLiveFragment.class
    };

    private int[] tabIcons =
            {
                    R.drawable.zsxy_course_select,
                    R.drawable.zsxy_start,
                    R.drawable.zsxy_my_selector
            };


    private String[] tabTags = {"livelist", "livepublish", "livemine"};

    /**
     * The middle tab has an empty title; its view gets its own click listener in initEvents.
     */
    private String[] tabTitles = {"课程", "", "我的"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to the screen requests a new signature.
        requestTlsSignature();
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed before mainHandler is nulled; handleTlsResponse returns
        // early on null, so a reply arriving after destruction does nothing.
        mainHandler.removeMessages(MSG_REFRESH_SIGNATURE);
        mainHandler.removeMessages(MSG_LIVE_LOGIN);
        mainHandler = null;
        if (liveLogin != null) {
            liveLogin.release();
            liveLogin = null;
        }
        ILiveLog.i(TAG, "HomeActivity onDestroy");
        super.onDestroy();
    }

    @Override
    protected void initConfig() {

    }

    @Override
    protected void handleMessage2(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_SIGNATURE:
                requestTlsSignature();
                break;
            case MSG_LIVE_LOGIN:
                // Login is attempted only while the SDK has no AV context, so a MSG_LIVE_LOGIN
                // arriving when already logged in is ignored.
                if (ILiveSDK.getInstance().getAVContext() == null) {
                    LiveStateHelper.reset(this);
                    ILiveLog.i(TAG, "*****TrainActivity retry login");
                    if (liveLogin != null) {
                        // The old helper is released before it is replaced, so only one is active.
                        liveLogin.release();
                    }
                    liveLogin = new LiveLoginHelper(getApplicationContext());
                    // Uses the signature that handleTlsResponse stored in LiveUserInfo.
                    liveLogin.login(LiveUserInfo.getInstance().getUserId(),
                            LiveUserInfo.getInstance().getUserSig());
                }
                break;
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {


    }

    @Override
    protected void initEvents() {
        // The layout is set here, so views are found only after this call; setup must run before
        // any tab is added.
        setContentView(R.layout.activity_train);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        inflater = LayoutInflater.from(this);
        tabHost.setup(this, getSupportFragmentManager(),
                R.id.train_contentPanel);

        int size = fragmentClasses.length;
        for (int i = 0; i < size; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTags[i])
                    .setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, fragmentClasses[i], null);
            tabHost.getTabWidget().setDividerDrawable(null);
        }
        // Index 1 is the middle tab; its own click listener replaces the tab's selection on tap,
        // so it opens CreateCourseActivity instead of showing BlankFragment.
        tabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TrainActivity.this, CreateCourseActivity.class));
            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType newNetType) {

    }

    /**
     * Builds one tab indicator from the icon and title at the same index, which must be within the
     * arrays' bounds.
     */
    private View createTabView(int index) {
        View view = inflater.inflate(R.layout.fragment_tab_content, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
        TextView textView = (TextView) view.findViewById(R.id.tab_title);
        imageView.setImageResource(tabIcons[index]);
        textView.setText(tabTitles[index]);
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    private void requestTlsSignature() {
        n params = new n(this);
        // The current user's token is sent, and the same user's fields fill LiveUserInfo on
        // success.
        final User user = getCurrentUser();
        params.a("token", user.getToken());
        m.b("getTlsSignature.action", params, new c_2() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object obj) {
                handleTlsResponse((String) obj);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // A failure schedules no retry; it only hides the loading indicator and shows the
                // message.
                dismissLoading();
                KeyboardUtils.showToast(TrainActivity.this, errorMsg);
            }

            public void handleTlsResponse(String reply) {
                LogUtils.debug(TAG, reply);
                try {
                    if (mainHandler == null) {
                        return;
                    }
                    JSONTokener jsonParser = new JSONTokener(reply);
                    JSONObject reg_response = (JSONObject) jsonParser.nextValue();
                    // The reply must be a JSON object with result; on ok, its data object holds
                    // the signature as its own data string.
                    if (reg_response.getString("result").equals("ok")) {
                        String user_sig = reg_response.getJSONObject("data").getString("data");
                        LiveUserInfo.getInstance().setUserSig(user_sig);
                        LiveUserInfo.getInstance().setUserName(user.getUserName());
                        LiveUserInfo.getInstance().setShowName(user.getShowName());
                        LiveUserInfo.getInstance().setToken(user.getToken());
                        LiveUserInfo.getInstance().setThumbUrl(user.getThumbUrl());
                        LiveUserInfo.getInstance().init(TrainActivity.this);

                        // Any queued login message is dropped, so only one login follows this
                        // signature.
                        if (mainHandler.hasMessages(MSG_LIVE_LOGIN))
                            mainHandler.removeMessages(MSG_LIVE_LOGIN);
                        mainHandler.sendEmptyMessage(MSG_LIVE_LOGIN);
                    } else {
                        if (mainHandler.hasMessages(MSG_REFRESH_SIGNATURE))
                            mainHandler.removeMessages(MSG_REFRESH_SIGNATURE);
                        // Any other result retries the signature request after 60 * 1000 = 60000
                        // ms.
                        mainHandler.sendEmptyMessageDelayed(MSG_REFRESH_SIGNATURE, 60 * 1000);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged and no retry is scheduled.
                    e.printStackTrace();
                } finally {
                    // finally hides the loading indicator whether parsing succeeded, failed or
                    // returned early.
                    dismissLoading();
                }

            }
        });
    }

}
