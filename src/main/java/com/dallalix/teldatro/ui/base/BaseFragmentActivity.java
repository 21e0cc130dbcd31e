/*
 * Base class for screens that host fragments, with the same lifecycle bookkeeping as BaseActivity.
 * onCreate forwards main-thread messages to handleMessage2, registers the activity in
 * ActivityStack and with the application, then runs five subclass hooks. setContentView injects
 * views and looks up the shared header by id. The class shares BaseApplication's static
 * started-screen count and login flag with BaseActivity, shows the application's float menu while
 * resumed, and uses one loading dialog for both loading helpers.
 */
package com.dallalix.teldatro.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.caoustc.okhttplib.a.e_2;
import com.caoustc.okhttplib.a.f_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.ActivityStack;
import com.dallalix.teldatro.BaseApplication;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.VideoPlayActivity;
import com.dallalix.teldatro.widgets.CommonDialog;
import com.dallalix.teldatro.widgets.HeaderLayout;
import com.dallalix.teldatro.widgets.MaterialLoadingDialog;
import com.teldatro.framework.inject.ViewInjector;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.PreferenceUtil;
import com.umeng.a.c_2;

/**
 * 基本Activity类，继承自FragmentActivity，使用Fragment的Activity应该继承本类
 */
@SuppressWarnings("deprecation")
public abstract class BaseFragmentActivity extends AppCompatActivity implements View.OnClickListener, e_2 {
    protected Handler mainHandler = null;
    /**
     * Found by id in setContentView; it stays null if the layout has no common_header_layout view.
     */
    protected HeaderLayout headerLayout = null;
    protected boolean headerEnabled = true;
    /**
     * One dialog serves both showLoading and showLoadingWithCancelRequest, and whichever of them
     * runs first sets its message and cancel behaviour.
     */
    private MaterialLoadingDialog loadingDialog = null;

    // 请求线程Tag，用于在销毁时取消对应的请求
    protected final String httpTaskKey = "HttpTaskKey_" + hashCode();

    /**
     * Implements e_2 by returning httpTaskKey, the key that onDestroy passes to f_2.
     */
    @Override
    public String a() {
        return httpTaskKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Handler is bound to the main looper, so handleMessage2 always runs on the UI thread.
        mainHandler = new Handler(this.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMessage2(msg);
            }
        };
        super.onCreate(savedInstanceState);

        // The activity is pushed first so a finish() inside a hook removes it. The hooks then run
        // in the order initView, initConfig, initData, initEvents, initListeners: initView sets the
        // layout that the others look views up in.
        ActivityStack.getInstance().push(this);
        getBaseApplication().setCurrentActivity(this);
        initView();      //初始化View
        initConfig();    //初始化配置数据
        initData();      //初始化数据
        initEvents();    //初始化事件列表
        initListeners();     //初始化部分界面事件监听
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs after the layout is inflated so that the views exist; the header lookup
        // needs the same order.
        ViewInjector.inject(this);
        headerLayout = (HeaderLayout) findViewById(R.id.common_header_layout);
    }

    /**
     * 获取应用
     */
    protected BaseApplication getBaseApplication(){
        return (BaseApplication)this.getApplication();
    }

    /**
     * 获取当前登陆用户
     */
    protected User getCurrentUser(){
        // Reads the user through FileCookieStore on every call.
        return FileCookieStore.getInstance(BaseFragmentActivity.this).loadUser(BaseFragmentActivity.this);
    }

    protected void openActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    protected void openActivityWithExtras(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // The bundle goes straight to putExtras, with no null check.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void openActivityAndFinish(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        // finish() runs after startActivity and also removes this activity from ActivityStack.
        finish();
    }

    protected void openActivityWithExtrasAndFinish(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    protected void openActivityForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, requestCode);
    }

    protected void openActivityForResultWithExtras(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    protected abstract void initConfig();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvents();

    /**
     * Called on the main thread for each message sent to mainHandler.
     */
    protected abstract void handleMessage2(Message message);

    @Override
    protected void onResume() {
        super.onResume();
        c_2.b(this);
        JPushInterface.onResume(this);
        // The float menu is shown while this screen is resumed and hidden again in onPause.
        getBaseApplication().showFloatMenu();
        // The static flag makes only the first resume after a logout send "login".
        if (!BaseApplication.sInitialized) {
            Log.d("chendong", "the state is start  the num is " + BaseApplication.sVersionCode);
            BaseApplication.sendLoginOrLogout(this, "login");
            BaseApplication.sInitialized = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.a(this);
        JPushInterface.onPause(this);
        getBaseApplication().hideFloatMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This shares the static sVersionCode, the count of started screens, with BaseActivity.
        BaseApplication.sVersionCode++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseApplication.sVersionCode--;
        // As in BaseActivity, logout is sent once no screen of the app is started.
        if (BaseApplication.sVersionCode <= 0) {
            Log.d("chendong", "the state is stop  the num is " + BaseApplication.sVersionCode);
            BaseApplication.sendLoginOrLogout(this, "logout");
            BaseApplication.sInitialized = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed before the request key is handled.
        dismissLoading();
        //中断请求
        f_2.a().a(httpTaskKey);
    }


    @Override
    public void finish() {
        super.finish();
        // The activity leaves ActivityStack only here, matching the push in onCreate.
        ActivityStack.getInstance().remove(this);
    }

    public void showLoading(String message){
        try {
            // The message and cancel listener are set only when the dialog is made, so later calls
            // show the first message. If showLoadingWithCancelRequest made the dialog, cancelling
            // runs that method's handler instead of just finishing.
            if(loadingDialog == null){
                loadingDialog = new MaterialLoadingDialog(this);
                loadingDialog.setMessage(message).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            loadingDialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showLoadingWithCancelRequest(String message, final String url, final n params, final boolean isFinish){
        try {
            // The same once-only setup applies here: url, params and isFinish come from the call
            // that created the dialog, not from later calls.
            if(loadingDialog == null ){
                loadingDialog = new MaterialLoadingDialog(this);
                loadingDialog.setCancelable(true).setMessage(message).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        m.h(url,params);
                        if(isFinish) {
                            finish();
                        }
                    }
                });
            }
            loadingDialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void dismissLoading(){
        // Closes the dialog only if it exists and is showing.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * 向一个容器中添加Fragment
     * @param container       容器Id
     * @param fragment        Fragment对象
     * @param backStack       放入回退栈
     */
    protected void addFragment(int container, Fragment fragment, boolean backStack){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(container, fragment);
        // With backStack true, the Back key pops this add.
        if(backStack){
            ft.addToBackStack(null);
        }
        // commitAllowingStateLoss allows the commit after the state is saved, but the change may
        // then be missing when the activity is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * 移除一个Fragment
     * @param fragment      Fragment对象
     */
    public void removeFragment(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 展示一个Fragment
     * @param fragment      需要显示的Fragment
     */
    public void showFragmentFromBottom(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fTrans = fm.beginTransaction();
        // The enter animation plays on show and the exit animation on hide, so the bottom show and
        // hide helpers use the same pair.
        fTrans.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
        fTrans.show(fragment);
        fTrans.commitAllowingStateLoss();
    }

    /**
     * 隐藏一个Fragment
     * @param fragment      需要隐藏的Fragment
     */
    public void hideFragmentToBottom(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fTrans = fm.beginTransaction();
        fTrans.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
        fTrans.hide(fragment);
        fTrans.commitAllowingStateLoss();
    }

    /**
     * 播放视频时无线播放选择处理
     * @param context
     * @param bundle
     */
    protected void playVideoWithNetworkCheck(Activity context, final Bundle bundle){
        // WifiKey defaults to true. When it is false, the player opens without any network check.
        if((Boolean) PreferenceUtil.getPreference("TELDATRO_APP.prefs").get(context, "WifiKey", true)){
            NetworkState.NetType netType = NetworkState.getNetType(context);
            // On WIFI the video plays at once. CMNET and CMWAP ask first unless the application's
            // wap-play flag is set. Any other type starts nothing.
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
                                // The flag lives on the application, so once the user accepts,
                                // later plays on these networks skip the dialog.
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
     * The last hook, called by onCreate after initEvents.
     */
    protected abstract void initListeners();
}
