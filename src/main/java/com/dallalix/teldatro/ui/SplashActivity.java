/*
 * Decides where the app goes at launch, after a 500 ms delay posted from initData. Launch extras
 * set token and from in onStart. A non-empty token leads to a getMyInfo.action request. A reply
 * with the success code and a user stores that user and opens HomeActivity; any other outcome
 * leads to LoginActivity. Without a token, a first install goes to the guide page on one package
 * name or to login, while later launches reuse the stored user if it has a token. The back key is
 * swallowed, so the splash stays until routing replaces it.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.caoustc.okhttplib.a.a.c_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.holder.FirstInstallEvent;
import com.dallalix.teldatro.holder.LoginEvent;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.services.GetPeopleService;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 启动界面
 *
 */
public class SplashActivity extends BaseActivity {

    public static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Delay in milliseconds before the routing Runnable in initData runs.
     */
    private static final int DELAY_MILLIS = 500;
    /**
     * Token passed in the launch intent; when non-empty it takes precedence over any stored user
     * and forces a fresh getMyInfo.action lookup.
     */
    private String token;
    private String from;

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initConfig() {
        super.initConfig();
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Extras are reread on every onStart, and either may be null when the intent carries none.
        token = getIntent().getStringExtra("token");
        from = getIntent().getStringExtra("from");
        // isEmpty is checked first, so equals is never called on a null from.
        if (!TextUtils.isEmpty(from) && from.equals("DMB"))
            getBaseApplication().createFloatMenu();
    }

    private void requestUserInfo()
    {
        // The request parameters carry only the launch token.
        n params = new n(this);
        params.a("token", token);
        m.b("getMyInfo.action", params, new c_2() {

            @Override
            public void onStart() {}
            @Override
            public void onSuccess(Object obj) {
                // The reply arrives as an Object and is cast to String before parsing.
                handleResponse((String)obj);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Any failure shows the message and falls back to the login screen, so the splash
                // is always replaced.
                KeyboardUtils.showToast(SplashActivity.this, errorMsg);
                openActivityAndFinish(LoginActivity.class);
            }

            public void handleResponse(String reply) {
                ApiResponse<User> response = ResponseParser.getInstance().parseUserEntity(reply);
                // 24577 为成功状态码
                if (response.getStatusCode() == 24577) {
                    User user = (User) response.getResponseEntity().getData();
                    if (user != null) {
                        // 存储用户名
                        PreferenceUtil.getPreferences("TELDATRO_APP.prefs").put(SplashActivity.this, "USER_NAME", user.getUserName());
                        // 存储用户信息
                        FileCookieStore.getInstance(SplashActivity.this).clearUser(SplashActivity.this);
                        // Saved right after clearUser, so only this reply's user remains stored.
                        FileCookieStore.getInstance(SplashActivity.this).saveUser(SplashActivity.this, user);
                        // Posted only after the user is saved; then the people service starts and
                        // the home screen replaces the splash.
                        EventBus.getDefault().post(new LoginEvent());
                        startPeopleService();
                        openActivityAndFinish(HomeActivity.class);
                    } else {
                        // A success code with no user data is treated as logged out.
                        openActivityAndFinish(LoginActivity.class);
                    }
                } else {
                    // On a non-success code the server message is shown and any stored user is
                    // dropped, so login starts from scratch.
                    KeyboardUtils.showToast(SplashActivity.this, response.getResponseEntity().getMessage());
                    FileCookieStore.getInstance(SplashActivity.this).clearUser(SplashActivity.this);
                    openActivityAndFinish(LoginActivity.class);
                }

            }
        });
    }

    @Override
    protected void initData() {
        com.umeng.socialize.utils.e_2.b = true;
        if (getPackageName().equalsIgnoreCase("com.dallalix.teldatro.trendy"))
            com.umeng.socialize.common.d_2.j = "YOUR_UMENG_APPKEY";
        // SessionState fields receive the device SDK level here and, below, the app's versionCode
        // and versionName.
        Constants.SessionState.loginType = Build.VERSION.SDK_INT;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                Constants.SessionState.loginStatus = packageInfo.versionCode;
                Constants.SessionState.pendingToken = packageInfo.versionName ;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version fields keep their earlier values and
            // routing still proceeds.
            e.printStackTrace();
        }
        // 延迟500毫秒后跳转
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final String packageName = getPackageName();
                // Defaults to true when the key is absent, so a fresh install reads true and every
                // later launch reads the false written below.
                final boolean first_install = (boolean) PreferenceUtil.getPreferences("TELDATRO_APP.prefs").get(SplashActivity.this, "First_Install", true);
                if (first_install) {
                    getBaseApplication().onFirstInstall();
                    EventBus.getDefault().post(new FirstInstallEvent());
                    // Written before routing, so the first-install branch runs once even if the
                    // next screen fails.
                    PreferenceUtil.getPreferences("TELDATRO_APP.prefs").put(SplashActivity.this, "First_Install", false);
                    // Example: on the trendy package a first launch always shows the guide page
                    // and passes the token along, even when a token is present.
                    if (packageName != null && !TextUtils.isEmpty(packageName)
                            && packageName.equalsIgnoreCase("com.dallalix.teldatro.trendy")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("INTENT_TAG_FROM", "INTENT_TAG_FROM_INIT");
                        bundle.putString("token", token);
                        openActivityWithExtrasAndFinish(GuidePageActivity.class, bundle);
                    } else if (!TextUtils.isEmpty(token)) {
                        requestUserInfo();
                    } else {
                        openActivityAndFinish(LoginActivity.class);
                    }
                } else {
                    // On later launches a launch token wins over the stored user.
                    if (!TextUtils.isEmpty(token)) {
                        requestUserInfo();
                    } else {
                        // A stored user with a non-null token counts as logged in, without any
                        // network check.
                        if (getCurrentUser() != null && getCurrentUser().getToken() != null) {
                            startPeopleService();
                            openActivityAndFinish(HomeActivity.class);
                        } else {
                            // A stored user without a token is removed before showing login.
                            FileCookieStore.getInstance(SplashActivity.this).clearUser(SplashActivity.this);
                            openActivityAndFinish(LoginActivity.class);
                        }
                    }
                }
            }
        }, DELAY_MILLIS);
    }

    /**
     * Shared by both paths that reach HomeActivity.
     */
    private void startPeopleService() {
        Intent serviceIntent = new Intent(this, GetPeopleService.class);
        startService(serviceIntent);
    }

    @Override
    public void initEvents() {

    }
    @Override
    public void onNetworkStateChanged(NetworkState.NetType newNetType) {

    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true for every back key event, down and up, keeps it from the activity, so
        // back presses do nothing here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, both keyed by TAG.
        com.umeng.a.c_2.a(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.c_2.b(TAG);
    }

}
