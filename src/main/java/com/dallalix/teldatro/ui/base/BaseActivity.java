/*
 * Base class for the app's plain screens. onCreate sets up a main-thread Handler that forwards
 * messages to handleMessage3, registers the activity in ActivityStack and as the application's
 * current activity, and then calls the subclass hooks. The first setContentView also opens two
 * databases held in static fields, which every subclass then shares. The lifecycle overrides keep
 * BaseApplication's static count of started screens, send login or logout as the app comes to the
 * front or leaves it, and hand httpTaskKey to f_2 in onDestroy. The remaining methods are helpers
 * for navigation, loading dialogs, fragments, a 60-second button countdown, privilege checks,
 * video playback by network type and runtime permissions.
 */
package com.dallalix.teldatro.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.caoustc.okhttplib.a.e_2;
import com.caoustc.okhttplib.a.f_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.ActivityStack;
import com.dallalix.teldatro.BaseApplication;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.model.Privileges;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.LoginActivity;
import com.dallalix.teldatro.ui.VideoPlayActivity;
import com.dallalix.teldatro.widgets.CommonDialog;
import com.dallalix.teldatro.widgets.MaterialLoadingDialog;
import com.teldatro.framework.db.helper.DbHelper;
import com.teldatro.framework.inject.ViewInjector;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.PreferenceUtil;
import com.teldatro.framework.xutils.DbFactory;
import com.teldatro.framework.xutils.DbManager;
import com.umeng.a.c_2;

import java.util.List;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, e_2 {
    private final static String TAG = BaseActivity.class.getSimpleName();
    /**
     * Static, so the first screen of any subclass that calls setContentView creates it, and every
     * later screen reuses it.
     */
    public static DbHelper appDb = null;
    /**
     * Set by startCountDown and set back to null only by cancelCountDown, so after a countdown
     * ends on its own it still refers to the finished timer.
     */
    private CountDownTimer countDownTimer;
    private boolean isCountingDown = false;  //倒计时是否在工作中
    public Handler mainHandler = null;
    /**
     * Dialog used by showLoading; cancelling it finishes this screen.
     */
    private MaterialLoadingDialog loadingDialog = null;
    /**
     * Dialog used by showLoadingWithCancelRequest; it is kept apart from loadingDialog so that
     * isLoadingShowing can report on it alone.
     */
    private MaterialLoadingDialog requestLoadingDialog = null;
    /**
     * Static for the same reason as appDb: it is built once, on the first setContentView, and then
     * shared.
     */
    public static DbManager dbManager;
    // 请求线程Tag，用于在销毁时取消对应的请求
    protected final String httpTaskKey = "HttpTaskKey_" + hashCode();

    /**
     * Implements e_2 by returning httpTaskKey unchanged, the same key that onDestroy passes to
     * f_2.
     */
    @Override
    public String a() {
        return httpTaskKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Handler is built on the main looper, so a message sent from any thread reaches
        // handleMessage3 on the UI thread.
        mainHandler = new Handler(this.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMessage3(msg);
            }
        };
        super.onCreate(savedInstanceState);

        // Pushed here and removed only in finish(); the application also records this activity as
        // the current one.
        ActivityStack.getInstance().push(this);
        getBaseApplication().setCurrentActivity(this);
        // The hooks run in the order initConfig, initView, initData, initEvents. initEvents comes
        // last, so the listeners it wires can use what initView and initData set up.
        initConfig();   //初始化配置数据
        initView();     //初始化View
        initData();     //初始化数据
        initEvents();   //初始化事件
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated first, so the layout already exists when ViewInjector.inject
        // runs.
        super.setContentView(layoutResID);
        ViewInjector.inject(this);
        // Only the first call in the process creates the helper, with version 101 and an upgrade
        // listener that does nothing when the version changes.
        if (appDb == null) {
            appDb = DbHelper.create(this, "TeldatroApp.db", 101, new DbHelper.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbHelper db, int oldVersion, int newVersion) {
                }
            });
        }

        if(dbManager == null) {
            // Uses the same once-only pattern for the second database. Its open listener turns on
            // write-ahead logging every time the database opens, and its upgrade listener is also
            // empty.
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                    .setDbName("Teldatro.db")
                    .setDbVersion(3503)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onOpen(DbManager db) {
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        }
                    });
            dbManager = DbFactory.create(daoConfig);
        }
    }

    /**
     * 初始化配置数据
     */
    protected void initConfig() {

    }

    /**
     * 获取应用
     */
    protected BaseApplication getBaseApplication(){
        return (BaseApplication) this.getApplication();
    }

    /**
     * 获取当前登陆用户
     */
    protected User getCurrentUser(){
        // Reads the stored user through FileCookieStore on every call; hasPrivilege treats a null
        // result as meaning no one is logged in.
        return FileCookieStore.getInstance(BaseActivity.this).loadUser(BaseActivity.this);
    }

    /**
     * 跳转Activity, 使用共享元素
     */
    protected void startActivityWithSharedElement(View view, String transitionName, Class<?> cls,  Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // Extras are optional here and a null bundle is skipped; openActivityWithExtras instead
        // passes its bundle straight to putExtras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The started activity's transition animates the view matched by transitionName.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, transitionName);
        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    /**
     * 跳转Activity, 使用共享元素
     */
    protected void startActivityWithSharedElements(Pair<View, String> view1, Pair<View, String> view2, Class<?> cls,  Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Each pair supplies a view and its transition name, so two elements animate together.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view1, view2);
        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    /**
     * 跳转Activity for result, 使用共享元素
     */
    protected void startActivityForResultWithSharedElement(View view, String transitionName, Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, transitionName);
        // requestCode comes back to this activity's onActivityResult when the started screen
        // returns a result.
        ActivityCompat.startActivityForResult(this, intent, requestCode, options.toBundle());
    }

    /**
     * 打开Activity
     *
     * @param cls
     */
    protected void openActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * 携带intent参数打开Activity
     *
     * @param cls
     * @param bundle
     */
    protected void openActivityWithExtras(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 打开Activity并finish现在的Activity
     *
     * @param cls
     */
    protected void openActivityAndFinish(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        // finish() runs after startActivity; this class's finish also removes the activity from
        // ActivityStack.
        finish();
    }

    /**
     * 携带intent参数打开Activity并finish现在的Activity
     *
     * @param cls
     * @param bundle
     */
    protected void openActivityWithExtrasAndFinish(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * 在开启新Activity后有返回时使用
     *
     * @param cls
     * @param requestCode
     */
    protected void openActivityForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 携带bundle数据开启新的Activity并返回时使用
     *
     * @param cls
     * @param requestCode
     * @param bundle
     */
    protected void openActivityForResultWithExtras(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化事件
     */
    protected abstract void initEvents();

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume and each pause is reported to both c_2 and JPushInterface, in matching pairs
        // with onPause.
        c_2.b(this);
        JPushInterface.onResume(this);
        // sInitialized is static, so "login" is sent once and not again on later resumes until
        // onStop clears the flag.
        if (!BaseApplication.sInitialized) {
            Log.d("chendong", "the state is onCreate  the num is " + BaseApplication.sVersionCode);
            BaseApplication.sendLoginOrLogout(this, "login");
            BaseApplication.sInitialized = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.a(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // sVersionCode counts the app's started screens; BaseFragmentActivity updates the same
        // static counter.
        BaseApplication.sVersionCode++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseApplication.sVersionCode--;
        // No screen of the app is left in sight: the app went to the background. Clearing
        // sInitialized makes the next onResume send "login" again.
        if (BaseApplication.sVersionCode <= 0) {
            Log.d("chendong", "the state is destory  the num is " + BaseApplication.sVersionCode);
            BaseApplication.sendLoginOrLogout(this, "logout");
            BaseApplication.sInitialized = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both loading dialogs are closed while the activity is destroyed, so neither stays on
        // screen.
        dismissLoading();
        // 中断请求
        f_2.a().a(httpTaskKey);
    }

    /**
     * 关闭Activity时，从顶层ActivityStack中移除引用
     */
    @Override
    public void finish() {
        super.finish();
        // This is the only place the activity leaves ActivityStack after the push in onCreate.
        ActivityStack.getInstance().remove(this);
    }

    public void showLoading(String message) {
        try {
            // The dialog is made once and then reused. The message and cancel listener are reset
            // on every call, so the latest message is shown and cancelling always finishes this
            // screen.
            if (loadingDialog == null) {
                loadingDialog = new MaterialLoadingDialog(this);
            }
            loadingDialog.setMessage(message).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            loadingDialog.show();
        } catch (Exception e) {
            // Any exception while building or showing the dialog is printed and swallowed, so the
            // caller carries on without a dialog.
            e.printStackTrace();
        }
    }

    /**
     * loadingDialog消失后取消网络请求，并且不需要的时候就关闭当前Activity
     *
     * @param message
     */
    public void showLoadingWithCancelRequest(String message, final String url, final n params, final boolean isFinish) {
        try {
            // setCancelable is applied only when the dialog is first made. The cancel listener is
            // replaced on every call, so a cancel passes the url and params of the latest call to
            // m.h and finishes the screen only if that call passed isFinish as true.
            if (requestLoadingDialog == null) {
                requestLoadingDialog = new MaterialLoadingDialog(this);
                requestLoadingDialog.setCancelable(true);
            }
            requestLoadingDialog.setMessage(message).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    m.h(url, params);
                    if (isFinish) {
                        finish();
                    }
                }
            });
            requestLoadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLoadingShowing(){
        // Looks only at requestLoadingDialog; a dialog opened by showLoading does not count.
        if(requestLoadingDialog != null && requestLoadingDialog.isShowing()){
            return true;
        }
        return  false;
    }


    public void dismissLoading() {
        // Each dialog is closed only if it exists and is showing, so a call with nothing open does
        // nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (requestLoadingDialog != null && requestLoadingDialog.isShowing()) {
            requestLoadingDialog.dismiss();
        }
    }

    /**
     * 向一个容器中添加Fragment
     * @param container     容器Id
     * @param fragment      Fragment对象
     * @param backStack     放入回退栈
     */
    protected void addFragment(int container, Fragment fragment, boolean backStack){
        FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
        fTrans.add(container, fragment);
        // With backStack true, the Back key pops this add instead of leaving the screen.
        if(backStack){
            fTrans.addToBackStack(null);
        }
        // commitAllowingStateLoss does not throw if the state was already saved, but the change
        // may then be missing when the activity is restored.
        fTrans.commitAllowingStateLoss();
    }

    /**
     * 移除一个Fragment
     * @param fragment      Fragment对象
     */
    public void removeFragment(Fragment fragment){
        FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
        fTrans.remove(fragment);
        fTrans.commitAllowingStateLoss();
    }

    /**
     * 展示一个Fragment
     * @param fragment      需要显示的Fragment
     */
    public void showFragmentFromBottom(Fragment fragment){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The enter animation plays on show and the exit animation plays on hide, so the same pair
        // of animations serves both this method and hideFragmentToBottom.
        ft.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 隐藏一个Fragment
     * @param fragment      需要隐藏的Fragment
     */
    public void hideFragmentToBottom(Fragment fragment){
        FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
        fTrans.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
        fTrans.hide(fragment);
        fTrans.commitAllowingStateLoss();
    }

    /**
     * 展示一个Fragment
     * @param fragment      需要显示的Fragment
     */
    public void showFragmentFromTop(Fragment fragment){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Same as the bottom variant, but it uses the top slide animations.
        ft.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 隐藏一个Fragment
     * @param fragment      需要隐藏的Fragment
     */
    public void hideFragmentToTop(Fragment fragment){
        FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
        fTrans.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
        fTrans.hide(fragment);
        fTrans.commitAllowingStateLoss();
    }

    /**
     * 展示一个Fragment
     * @param fragment      需要显示的Fragment
     */
    public void showFragment(Fragment fragment){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // No custom animations are set, so the fragment appears with the default transition.
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 隐藏一个Fragment
     * @param fragment      需要隐藏的Fragment
     */
    public void hideFragment(Fragment fragment){
        FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
        fTrans.hide(fragment);
        fTrans.commitAllowingStateLoss();
    }

    /**
     * 开启倒计时
     *
     * @param button     按钮，改变文本显示
     * @param endStringId   在Button显示的倒计时结束的文本Id
     */
    public void startCountDown(final Button button, final int endStringId) {
        // A call made while a countdown is running is ignored, so repeated taps never start a
        // second timer.
        if (!isCountingDown) {
            isCountingDown = true;
            // Runs for 60000 ms and ticks every 1000 ms. onTick shows the whole seconds left by
            // integer division: for example, 45300 ms left shows 45秒.
            countDownTimer = new CountDownTimer(60000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    button.setText(millisUntilFinished / 1000 + "秒");
                    // The button is disabled again on every tick, so it cannot be tapped until
                    // onFinish or cancelCountDown enables it.
                    button.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    button.setEnabled(true);
                    button.setText(getResources().getString(endStringId));
                    // Clearing the flag lets the next startCountDown begin a new timer.
                    isCountingDown = false;
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * 取消倒计时
     *
     * @param button
     * @param endStringId    在Button显示的倒计时结束的文本Id
     */
    public void cancelCountDown(Button button, int endStringId) {
        // The flag is cleared even when no timer is held, but the button is reset only when a
        // timer existed.
        isCountingDown = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            button.setEnabled(true);
            button.setText(getResources().getString(endStringId));
        }
    }

    /**
     * 是否有响应的权限
     * @param privilegeName
     * @return
     */
    protected boolean hasPrivilege(String privilegeName) {
        User currentUser = getCurrentUser();
        if (currentUser != null) {
            List<Privileges> privileges = currentUser.getPrivileges();
            // A user with no privileges has none to match, so the check is false.
            if (CollectionUtils.isEmpty(privileges)) {
                return false;
            }
            for (Privileges privilege : privileges) {
                // Matching uses exact equals on the privilege name, and the loop returns at the
                // first match.
                if (privilegeName.equals(privilege.getPrivilegeName())) {
                    return true;
                }
            }
        } else {
            // With no stored user, the login screen is opened, this screen is finished and false
            // is returned.
            openActivity(LoginActivity.class);
            finish();
        }
        return false;
    }

    /**
     * 处理消息
     * @param msg
     */
    protected abstract void handleMessage3(Message msg);

    /**
     * 播放视频时无线播放选择处理
     * @param context
     * @param bundle
     */
    protected void playVideoWithNetworkCheck(Activity context, final Bundle bundle){
        // WifiKey defaults to true when it has never been saved. When it is false, the video opens
        // on any network without a check.
        if((Boolean) PreferenceUtil.getPreference("TELDATRO_APP.prefs").get(context, "WifiKey", true)){
            NetworkState.NetType netType = NetworkState.getNetType(context);
            // On WIFI the video plays at once. CMNET and CMWAP ask first unless the application
            // already holds the wap-play flag. Any other type, NONE included, starts nothing.
            switch (netType) {
                case WIFI:
                    openActivityWithExtras(VideoPlayActivity.class, bundle);
                    break;
                case CMNET:
                case CMWAP:
                    if (!getBaseApplication().isWapPlay()) {
                        CommonDialog dialog = new CommonDialog(context, CommonDialog.DlgStyle.TWO_BTN, getString(R.string.network_connection_tips), getString(R.string.non_wifi_network_continue_play), new CommonDialog.OnDlgClkListener() {
                            @Override
                            public void onDlgOneBtnClk() {
                            }

                            @Override
                            public void onDlgPositiveBtnClk() {
                                // The flag is set on the application, so later plays on these
                                // networks skip the dialog in every screen.
                                getBaseApplication().setWapPlay(true);
                                openActivityWithExtras(VideoPlayActivity.class, bundle);
                            }

                            @Override
                            public void onDlgNegativeBtnClk() {

                            }

                            @Override
                            public void onCancel() {

                            }

                        });
                        dialog.show();
                    } else {
                        openActivityWithExtras(VideoPlayActivity.class, bundle);
                    }
                    break;
                default:
                    break;
            }
        } else {
            openActivityWithExtras(VideoPlayActivity.class, bundle);
        }
    }

    /**
     * 网络状态变化的回调，具体的实现，在不同的类中
     * @param mNetType
     */
    public abstract void onNetworkStateChanged(NetworkState.NetType mNetType);

    /**
     * 网络连接，由BaseApplication的网络监听调用
     */
    public void onNetConnected(NetworkState.NetType type) {
        // Connection and disconnection both end up in the single onNetworkStateChanged hook.
        onNetworkStateChanged(type);
    }

    /**
     * 网络断开，由BaseApplication的网络监听调用
     */
    public void onNetDisconnected() {
        // A disconnect is reported as NetType.NONE.
        onNetworkStateChanged(NetworkState.NetType.NONE);
    }

    /**
     * 全局权限回调
     */
    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    /**
     * Only one callback is held. A second checkPermissions call made before the result arrives
     * replaces the first, and each callback is cleared after it fires once.
     */
    private PermissionCallback permissionCallback;
    /**
     * Every request uses this code, and onRequestPermissionsResult hands any other code to super.
     */
    private int permissionRequestCode = 88;

    /**
     * 检查动态权限，有权限时走callback的granted回调
     * @param permDes
     * @param callback
     * @param permissions
     */
    public void checkPermissions(@NonNull String permDes,PermissionCallback callback, @NonNull String... permissions) {
        // With no permissions given, nothing happens: the callback is neither stored nor called.
        if(permissions.length == 0){
            return;
        }
        permissionCallback = callback;
        //23系统以上需要动态申请权限
        if(Build.VERSION.SDK_INT >= 23 && !hasAllPermissions(permissions)){
            showRationaleAndRequest(permDes,permissionRequestCode, permissions);
        } else {
            if (permissionCallback != null) {
                permissionCallback.onPermissionGranted();
                permissionCallback = null;
            }
        }
    }

    /**
     * 判断是否拥有所有权限
     * @param permissions
     * @return
     */
    private boolean hasAllPermissions(String[] permissions) {
        boolean ret = true;
        // Stops at the first permission that is not granted.
        for (String perm : permissions) {
            // 依次检查各个权限
            if (ActivityCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * 向用户解释并发出权限请求
     * @param permDes
     * @param requestCode
     * @param permissions
     */
    private void showRationaleAndRequest(String permDes,final int requestCode, final String[] permissions) {
        // If any permission needs a rationale, permDes is shown first and the request is made only
        // after Allow is pressed. The dialog has no other button, so dismissing it makes no
        // request and the stored callback is not called.
        if (shouldShowRationale(permissions)) {
            // 用户曾经拒绝过此权限，解释为什么需要此权限
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.prompt))
                    .setMessage(permDes)
                    .setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 再次请求此权限
                            ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
                        }
                    })
                    .show();
        } else {
            // 无需解释，直接请求
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    /**
     * 判断是否需要向用户解释
     * @param permissions
     * @return
     */
    private boolean shouldShowRationale(String[] permissions) {
        boolean ret = false;
        // Becomes true as soon as one permission needs a rationale.
        for (String perm : permissions) {
            // 依次询问各个权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                // 返回true表示拒绝过此权限
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // The callback is granted only when every result is granted; otherwise a toast is
            // shown and onPermissionDenied is called.
            if (isAllGranted(grantResults)){
                if (permissionCallback != null) {
                    permissionCallback.onPermissionGranted();
                    permissionCallback = null;
                }
            } else {
                ToastHelper.showToastInActivity(BaseActivity.this,getString(R.string.no_permission_operations));
                if (permissionCallback != null) {
                    permissionCallback.onPermissionDenied();
                    permissionCallback = null;
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public boolean isAllGranted(int[] grantResults) {
        // An empty result array counts as not granted; the platform can deliver one when a request
        // is interrupted.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


}
