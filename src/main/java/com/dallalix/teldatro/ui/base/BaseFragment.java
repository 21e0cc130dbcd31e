/*
 * Base for the app's fragments, tying the support Fragment lifecycle to shared helpers. onAttach
 * keeps the host activity and builds a main-looper Handler, and onCreate registers the fragment
 * with BaseApplication. onViewCreated injects views, opens the shared database once, wires
 * pull-to-refresh, then runs the subclass's initData and initListeners in that order. Visibility
 * from setUserVisibleHint goes to onVisible and onInvisible, with onVisible held back until a view
 * exists. Reusable loading dialogs, login-gated privilege checks, a network-aware video launcher
 * and a single-slot runtime permission flow are built on this, and onDestroy closes the dialogs
 * and passes on the fragment's request key.
 */
package com.dallalix.teldatro.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caoustc.okhttplib.a.e_2;
import com.caoustc.okhttplib.a.f_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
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
import com.dallalix.teldatro.widgets.MultiSwipeRefreshLayout;
import com.teldatro.framework.db.helper.DbHelper;
import com.teldatro.framework.inject.ViewInjector;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.PreferenceUtil;
import com.umeng.a.c_2;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Fragment抽象基类
 */
public abstract class BaseFragment extends Fragment
        implements View.OnClickListener, e_2 {
    /**
     * Set in onAttach and used by getBaseApp, getUser2, hasPrivilege and the video launcher, so
     * those helpers need the fragment to be attached.
     */
    protected Activity activity = null; // 当前Activity实例
    /**
     * Static, so one DbHelper is shared by every BaseFragment in the process; the first fragment
     * whose view is created opens it, and later fragments reuse it.
     */
    protected static DbHelper database = null; // 数据库操作帮助类
    /**
     * Built in onAttach on the activity's main looper, so messages posted from any thread reach
     * the subclass's handleMessage4 on the UI thread.
     */
    protected Handler handler = null; // Fragment消息处理Handler
    protected boolean visibleToUser = true;

    /**
     * Created lazily on the first showLoading and reused afterwards, with only the message and
     * cancel listener set again on each call.
     */
    private MaterialLoadingDialog loadingDialog = null;//loading dialog
    /**
     * Kept apart from loadingDialog so a request-bound dialog can carry its own cancel action; it
     * is also created lazily and kept.
     */
    private MaterialLoadingDialog requestDialog = null;


    /**
     * Stays null unless the fragment's view contains R.id.swipe_refresh_layout; assigned in
     * onViewCreated.
     */
    public MultiSwipeRefreshLayout swipeRefreshLayout;

    // 每个Fragment 单独的网络请求标识
    protected final String httpTaskKey = "HttpTaskKey_" + hashCode();

    // 每个Fragment动态权限申请标识
    private int permissionRequestCode = 88;
    /**
     * Holds the callback between checkPermissions and onRequestPermissionsResult. Only one is
     * kept, so a second checkPermissions before the first result replaces it; each outcome clears
     * it.
     */
    private PermissionCallback permissionCallback;

    /**
     * Returns the per-instance key built from hashCode, the same value onDestroy passes to f_2.
     */
    @Override
    public String a() {
        return this.httpTaskKey;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // 初始化Handler
        this.handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMessage4(msg);
            }
        };
    }

    /**
     * Set when the fragment becomes visible before its view exists; onViewCreated clears it and
     * calls onVisible once, after initData and initListeners.
     */
    private boolean visibleOnViewCreated = false;

    //Fragment显示隐藏判断
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires only when something calls setUserVisibleHint, such as a pager adapter. A plain add
        // or show never reaches onVisible or onInvisible. A pager marks its first page visible
        // before the page is attached, so onVisible then waits for the page's view.
        if (isVisibleToUser) {
            if (getView() == null) {
                visibleOnViewCreated = true;
                return;
            }
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on activity from onAttach, which the lifecycle runs before onCreate.
        getBaseApp().setCurrentFragment(this);
    }

    // 子Fragment View 生命周期
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base Fragment returns no view here, so subclasses must override this to inflate
		// their layout, or onViewCreated and everything it sets up never runs.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection runs first so the fields it fills are ready for initSwipeRefresh, initData and
        // initListeners below.
        ViewInjector.inject(this, view);
        if (database == null) {
            // Opened with the host activity as context, the name TeldatroApp.db and version 101;
            // this runs only while the static field is still null.
            database = DbHelper.create(getActivity(), "TeldatroApp.db", 101,
                    new DbHelper.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbHelper db, int oldVersion,
                                      int newVersion) {

                        }
                    });
        }

        initSwipeRefresh(view);
        initData();
        initListeners();
        // The onVisible held back by setUserVisibleHint fires here, last, so the subclass sees
        // initialized data and listeners when it runs.
        if (visibleOnViewCreated) {
            visibleOnViewCreated = false;
            onVisible();
        }
    }


    protected abstract void handleMessage4(Message msg);

    public abstract void onNetworkChanged(NetworkState.NetType networkType);

    // 网络连接，由BaseApplication的网络监听调用
    public void onNetConnected(NetworkState.NetType type) {
        onNetworkChanged(type);
    }

    // 网络断开，由BaseApplication的网络监听调用
    public void onNetDisconnected() {
        // A disconnect is reported as NetType.NONE through the same onNetworkChanged hook, so
        // subclasses handle both cases in one method.
        onNetworkChanged(NetworkState.NetType.NONE);
    }

    // Fragment 对用户可见时调用
    protected abstract void onVisible();
    // Fragment 对用户不可见时调用
    protected abstract void onInvisible();

    protected BaseApplication getBaseApp() {
        // Casts the host's Application, so it throws ClassCastException if the application is not
        // a BaseApplication, and NullPointerException before onAttach.
        return (BaseApplication) this.activity.getApplication();
    }

    protected User getUser2() {
        // Reads the stored user through FileCookieStore on every call instead of caching it;
        // hasPrivilege treats a null result as not logged in.
        return FileCookieStore.getInstance(activity).loadUser(activity);
    }

    protected void openActivity(Class<?> clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivity(intent);
    }

    protected void openActivityWithExtras(Class<?> clazz, Bundle extras) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtras(extras);
        startActivity(intent);
    }

    protected void finishAndOpenActivity(Class<?> clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivity(intent);
        // The host is finished only after startActivity, so the launch still uses a live activity.
        getActivity().finish();
    }

    protected void finishAndOpenActivityWithExtras(Class<?> clazz, Bundle extras) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtras(extras);
        startActivity(intent);
        getActivity().finish();
    }

    protected void openActivityForResult(Class<?> clazz, int requestCode) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivityForResult(intent, requestCode);
    }

    protected void openActivityForResultWithExtras(Class<?> clazz,
                                                   int requestCode, Bundle extras) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtras(extras);
        startActivityForResult(intent, requestCode);
    }

    /**
     * onViewCreated 中调用的初始化方法
     */
    protected abstract void initData();

    protected abstract void initListeners();

    public abstract void loadData();

    @Override
    public void onResume() {
        super.onResume();
        c_2.b(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        c_2.a(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Open dialogs are dismissed here so they do not outlive the fragment.
        dismissLoading();
        // Passes this instance's httpTaskKey, the value a() returns.
        f_2.a().a(httpTaskKey);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the support Fragment's private mChildFragmentManager field by reflection after
        // detach. A missing or inaccessible field is rethrown as RuntimeException, so detach then
        // crashes.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField(
                    "mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * True only for a non-empty array whose every entry is PERMISSION_GRANTED. For example,
     * {GRANTED, DENIED} stops at the second entry and returns false, and an empty array, which an
     * interrupted request can deliver, also returns false.
     */
    public boolean isAllGranted(int[] grantResults) {
        if(grantResults.length <1){
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // swipeRefreshLayout 下拉刷新初始化
    private void initSwipeRefresh(View view) {
        // findViewById gives null when the layout has no refresh view; the listener is then
        // skipped and setRefreshing does nothing.
        swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_3, R.color.refresh_progress_2,
                    R.color.refresh_progress_1);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The pull gesture goes to onRefresh2, which is empty here and meant to be
                    // overridden.
                    onRefresh2();
                }
            });
        }
    }

    // swipeRefreshLayout 下拉刷新
    public void onRefresh2() {
    }

    // swipeRefreshLayout 刷新调用 重载
    public void setRefreshing(boolean refreshing) {
        // Starting shows the spinner at once, while stopping is queued on the view for 500 ms. A
        // stop followed within 500 ms by a start still lets the queued stop run, so the spinner
        // ends up hidden.
        if (swipeRefreshLayout != null) {
            if (!refreshing) {
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 500);
            } else {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        }
    }

    public void setProgressViewOffset(boolean scale, int start, int end) {

        // Uses swipeRefreshLayout directly, so call it only after onViewCreated and only for a
        // layout that has swipe_refresh_layout.
        swipeRefreshLayout.setProgressViewOffset(scale, start, end);
    }

    public void setChildScrollUpCallback(MultiSwipeRefreshLayout.CanChildScrollUpCallback canChildScrollUpCallback) {
        // Same precondition as setProgressViewOffset: the refresh layout must have been found.
        swipeRefreshLayout.setCanChildScrollUpCallback(canChildScrollUpCallback);
    }

    public void showLoading(final String message) {
        try {
            // Cancelling this dialog, for example with back, finishes the whole host activity, not
            // just the dialog. Any failure while building or showing it is printed and swallowed,
            // so the caller gets no signal.
            if (loadingDialog == null) {
                loadingDialog = new MaterialLoadingDialog(getActivity());
            }
            loadingDialog.setMessage(message).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getActivity().finish();
                }
            });
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRequestLoading(String message, final String url, final n params, final boolean isFinish) {
        try {
            // setCancelable is applied only when the dialog is first made. The cancel listener is
            // replaced on each call, so a cancel uses the url, params and isFinish of the latest
            // call, passes url and params to m.h, and then finishes the host if isFinish is set.
            if (requestDialog == null) {
                requestDialog = new MaterialLoadingDialog(getActivity());
                requestDialog.setCancelable(true);
            }
            requestDialog.setMessage(message).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    m.h(url, params);
                    if (isFinish) {
                        getActivity().finish();
                    }

                }
            });
            requestDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismissLoading() {
        // Each dialog is dismissed only if it was created and is showing, so a call with neither
        // open does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        
        if (requestDialog != null && requestDialog.isShowing()) {
            requestDialog.dismiss();
        }
    }

    /**
     * 权限判断
     *
     * @param privilegesName 权限名称
     * @return 权限是否存在
     */
    protected boolean hasPrivilege(String privilegesName) {
        // Compares privilegesName exactly and case-sensitively with each entry's name, and returns
        // false for an empty list. A null user means no stored login: the login screen opens, the
        // host finishes and false is returned.
        User user = getUser2();
        if (user != null) {
            List<Privileges> privileges = user.getPrivileges();
            if (!CollectionUtils.isEmpty(privileges)) {
                for (Privileges privileges2 : privileges) {
                    if (privilegesName.equals(privileges2.getPrivilegeName())) {
                        return true;
                    }
                }
            }
        } else {
            openActivity(LoginActivity.class);
            activity.finish();
        }
        return false;
    }

    /**
     * 视频播放判断网络设置
     *
     * @param bundle 播放参数
     */
    protected void playVideoWithNetworkCheck(final Bundle bundle) {
        // The WifiKey preference defaults to true and must hold a Boolean. When it is false, the
        // network is not checked and the video opens at once.
        if (((Boolean) PreferenceUtil.getInstance("TELDATRO_APP.prefs").get(activity, "WifiKey", true))) {
            switch (NetworkState.getNetworkType(activity)) {
                case WIFI:
                    openActivityWithExtras(VideoPlayActivity.class, bundle);
                    break;
                case CMNET:
                case CMWAP:
                    // On CMNET or CMWAP the warning shows until the user confirms once. Confirming
                    // sets wapPlay on the application, so later calls skip the dialog; the
                    // negative, single-button and cancel handlers do nothing.
                    if (!getBaseApp().isWapPlay()) {
                        CommonDialog dlg = new CommonDialog(activity,
                                CommonDialog.DlgStyle.TWO_BTN,
                                getString(R.string.network_connection_tips),
                                getString(R.string.non_wifi_network_continue_play),
                                new CommonDialog.OnDlgClkListener() {
                                    @Override
                                    public void onDlgPositiveBtnClk() {
                                        getBaseApp().setWapPlay(true);
                                        openActivityWithExtras(VideoPlayActivity.class, bundle);
                                    }

                                    @Override
                                    public void onDlgOneBtnClk() {
                                    }

                                    @Override
                                    public void onDlgNegativeBtnClk() {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                        dlg.show();
                    } else {
                        openActivityWithExtras(VideoPlayActivity.class, bundle);
                    }
                    break;
                // Any other network type, including no connection, opens nothing and shows no
                // message.
                default:
                    break;
            }
        } else {
            openActivityWithExtras(VideoPlayActivity.class, bundle);
        }
    }


    /**
     * 通用动态权限申请
     *
     * @param permissionDes 权限用途说明
     * @param runnable    回调
     * @param permissions 权限数组
     */
    public void checkPermissions(@NonNull String permissionDes,PermissionCallback runnable,@NonNull String... permissions) {
        // With no permissions it returns before storing the callback, so neither onGranted nor
        // onDenied is ever called.
        if(permissions.length == 0) {
            return;
        }
        this.permissionCallback = runnable;
        // Below Android 6.0 permissions are granted at install time, so the callback fires at
        // once, as it does when every permission is already held; it is then cleared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasAllPermissions(permissions)) {
            if (permissionCallback != null) {
                permissionCallback.onGranted();
                permissionCallback = null;
            }
            return;
        }
        // 基于用户体验性考虑，用户拒绝后，再申请时对用户进行告知该项权限的用途
        showPermissionRequest(permissionDes, permissionRequestCode, permissions);
    }


    /**
     * 检查是否已经获得permission列表中的所有权限
     */
    private boolean hasAllPermissions(String[] permissions) {
        for (String p : permissions) {
            if (ActivityCompat.checkSelfPermission(getActivity(), p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 进行权限申请,需要时先向用户说明申请原因
     */
    private void showPermissionRequest(final String permissionDes, final int requestCode, final String[] permissions) {
        // Permissions are requested through the host activity, so the result reaches the
        // activity's onRequestPermissionsResult, and this fragment's override sees it only if the
        // activity passes it on. The explanation dialog has only an allow button. If it is
        // dismissed another way, no request is made and the stored callback waits for a later
        // checkPermissions.
        if (shouldShowRationale(permissions)) {
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.prompt))
                    .setMessage(permissionDes)
                    .setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
                        }
                    }).show();
        } else {
            // 直接向用户请求授权
            ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
        }
    }

    /**
     * 是否需要向用户说明申请权限的原因
     *
     * @return boolean 任一权限需要说明时返回true
     */
    private boolean shouldShowRationale(String[] permissions) {
        for (String p : permissions) {
            // One permission needing an explanation is enough to show the dialog for the whole
            // set.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 权限结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this fragment's fixed code 88 is handled; other codes go to the superclass. A
        // denial, including an empty result, shows a toast and then calls onDenied, and either
        // outcome clears the callback so a later result cannot reuse it.
        if (requestCode == permissionRequestCode) {
            if (isAllGranted(grantResults)) {
                if (permissionCallback != null) {
                    permissionCallback.onGranted();
                }
                this.permissionCallback = null;
            } else {
                ToastHelper.showToast(getActivity(),getString(R.string.no_permission_operations));

                if (permissionCallback != null) {
                    permissionCallback.onDenied();
                }
                this.permissionCallback = null;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 权限申请回调接口
    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }
}
