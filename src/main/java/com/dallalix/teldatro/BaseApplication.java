/*
 * Process-wide Application that wires up services in onCreate and holds shared in-memory state for
 * screens. onCreate calls initHook before the superclass and sets appContext; initServices then
 * applies a cached server host, chooses Xiaomi push or JPush by manufacturer, sets up Umeng,
 * registers a network listener, creates storage directories, configures Glide's disk cache and
 * lastly passes the resulting base URL on in initOkHttp. Connectivity changes reach the current
 * BaseFragment and BaseActivity and are posted on EventBus as ConnectionState. Device and picture
 * selections are plain fields, and logout, exit and cleanup go through unregisterPush and
 * ActivityStack.
 */
package com.dallalix.teldatro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.caoustc.okhttplib.a.a.c_2;
import com.caoustc.okhttplib.a.i;
import com.caoustc.okhttplib.a.k;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.teldatro.framework.cache.CacheStore;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.api.ServerConfig;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.helper.GalleryHelper;
import com.dallalix.teldatro.holder.BdMessageHolder;
import com.dallalix.teldatro.holder.ConnectionState;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.model.BDMessage;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.model.Pictures;
import com.dallalix.teldatro.model.Poster;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.tencentlive.net.LiveNetHelper;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.dallalix.teldatro.ui.base.BaseFragment;
import com.dallalix.teldatro.widgets.FloatMenu;
import com.teldatro.framework.network.NetStateListener;
import com.teldatro.framework.network.NetStateReceiver;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.FileUtil;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.util.PreferenceUtil;
import com.teldatro.framework.xutils.XUtils;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

public class BaseApplication extends MultiDexApplication {

	public final static String TAG = BaseApplication.class.getSimpleName();

	/**
	 * Passed to LogUtils.setEnabled at the end of initOkHttp.
	 */
	private static final boolean DEBUG_LOGGING = false;

    /**
     * Assigned in onCreate, so it is still null while initHook runs.
     */
    public static Context appContext;

    private BaseActivity mCurrentActivity;
    private BaseFragment mNetFragment;

    private NetStateListener mNetStateListener;

    private List<Device> mDevices;
    private Device mCurrentDevice;
    private Device mRootDevice;

    private Pictures mRootPictures;
    private Pictures mCurrentPicture;

    private FloatMenu mFloatMenu;

    public static int sVersionCode = 0;

    public static boolean sInitialized = false;

    /**
     * Read by sendLoginOrLogout, which announces a poster only while this is true; unregisterPush
     * resets it to false on its online path.
     */
    public static boolean sPosterEnabled = false;

    private boolean mWapPlay = false;


    /**
     * The fragment is told before the activity; either reference may be null and is then skipped.
     */
    protected void onNetDisconnected() {
        if (mNetFragment != null) {
            mNetFragment.onNetDisconnected();
        }
        if (mCurrentActivity != null) {
            mCurrentActivity.onNetDisconnected();
        }
    }

    /**
     * Runs on every connect callback with its net type, in the same fragment-then-activity order
     * as onNetDisconnected.
     */
    protected void onNetStateChanged(NetworkState.NetType type) {
        if (mNetFragment != null)
            mNetFragment.onNetConnected(type);
        if (mCurrentActivity != null) {
            mCurrentActivity.onNetConnected(type);
        }
    }

	/**
	 * Empty by default and run first in onCreate, before super.onCreate and before appContext is
	 * set, so an override cannot rely on either.
	 */
	protected void initHook(){}

    /**
     * 创建悬浮窗菜单
     */
    public void createFloatMenu() {
        // Built on the application context rather than an activity, and shown as soon as it is
        // created.
        mFloatMenu = new FloatMenu.Builder(getApplicationContext())
                        .floatLogo(R.drawable.dmb)
                        .build();
        mFloatMenu.show();
    }

    protected void initServices() {

        CacheStore cacheStore = CacheStore.get(this, "TeldatroCache");

        //动态设置主机地址
		String baseUrl = cacheStore.getAsString("BaseUrlKey");
		// A cached, non-empty host overrides the ServerConfig base URL; this must happen before
		// initOkHttp, which reads the base URL at the end of this method. Without a cached value
		// the ServerConfig default stays.
		if (baseUrl != null && !TextUtils.isEmpty(baseUrl)) {
			StringBuilder sb = new StringBuilder();
			// The stored value is only the host part; scheme and service path are added here.
			sb.append("http://").append(baseUrl).append("/service/");
			ServerConfig.getInstance().setBaseUrl(sb.toString());
		}

        // 按手机厂商选择推送
        String handSetInfo = Build.MANUFACTURER;
        LogUtils.debug(TAG, handSetInfo);
        // Exact, case-sensitive comparison against Build.MANUFACTURER; any other spelling or any
        // other maker gets JPush.
        if(handSetInfo.equals("Xiaomi")) {
        	initXiaomiPush();
        } else {
        	initJPush();
        }

        //友盟初始化
        initUmeng();

        // 初始化网络状态监听
        mNetStateListener = new NetStateListener() {
            @Override
            public void onConnect(NetworkState.NetType type) {
                super.onConnect(type);

                // Screens are notified first, then a connected ConnectionState carrying the net
                // type is posted on the default EventBus.
                onNetStateChanged(type);

                ConnectionState event = new ConnectionState();
                event.setConnected(true);
                event.setType(type);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onDisConnect() {
                super.onDisConnect();

                onNetDisconnected();

                // The disconnected event carries no net type, only connected set to false.
                ConnectionState event = new ConnectionState();
                event.setConnected(false);
                EventBus.getDefault().post(event);
            }
        };
        NetStateReceiver.registerObserver(mNetStateListener);

        // 应用目录初始化
        FileUtil.createFile(Constants.StoragePaths.appRootDir + ".nomedia");
        // The .nomedia file created just above in the app root tells the Android media scanner to
        // skip the media in these folders.
        FileUtil.createDir(Constants.StoragePaths.apkDir);
        FileUtil.createDir(Constants.StoragePaths.dataDir);
        FileUtil.createDir(Constants.StoragePaths.appDataSmallDir);
        FileUtil.createDir(Constants.StoragePaths.appDataLargeDir);
        FileUtil.createDir(Constants.StoragePaths.appDataZDir);
        FileUtil.createDir(Constants.StoragePaths.appDataHDir);
        FileUtil.createDir(Constants.StoragePaths.dataBaseDir);
        FileUtil.createDir(Constants.StoragePaths.uploadDir);
        FileUtil.createDir(Constants.StoragePaths.tempDir);
        FileUtil.createDir(Constants.StoragePaths.logDir);
        FileUtil.createDir(Constants.StoragePaths.snapshotDir);
        FileUtil.createDir(Constants.StoragePaths.cacheDir);
        FileUtil.createDir(Constants.StoragePaths.imagesDir);

        // The isSetup check keeps an existing Glide configuration and skips building a new one.
        if (!Glide.isSetup()) {
        	GlideBuilder gb = new GlideBuilder(this);
        	// Disk cache under external storage plus cacheDir, capped at 262144000 bytes, which is
        	// 250 × 1024 × 1024, i.e. 250 MiB.
        	DiskCache cache = DiskLruCacheWrapper.get(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.StoragePaths.cacheDir), 262144000);
        	gb.setDiskCache(cache);
        	Glide.setup(gb);
        }

        // 初始化okhttp
        initOkHttp();
    }

	/**
	 * Passes an i.a_2 configuration and the ServerConfig base URL to k.a(); being the last step of
	 * initServices, it sees any cached host override. It also applies DEBUG_LOGGING and
	 * initializes GalleryHelper.
	 */
	private void initOkHttp() {
        i.a_2 builder = new i.a_2();
        builder.a(false);
        builder.d(false);
        k.a().a(builder.a());
        k.a().a(ServerConfig.getInstance().getBaseUrl());

        LogUtils.setEnabled(DEBUG_LOGGING);

        GalleryHelper.init(this);
    }

    private void initUmeng() {

	    com.umeng.a.c_2.a(this, com.umeng.a.c_2.a_2.E_UM_NORMAL);

	    com.umeng.a.c_2.f(false);

	    com.umeng.a.c_2.a(true);
        com.umeng.a.c_2.b(30000L);

        // Share platforms are set per APPLICATION_ID; an id matching neither case falls to the
        // default branch and configures no share platform here.
        switch (AppConfig.APPLICATION_ID) {
            case "com.dallalix.teldatro":
                PlatformConfig.setWeixin("", "");
                PlatformConfig.setSinaWeibo("", "");
                PlatformConfig.setQQZone("", "");
                UMShareAPI.get(this);
                //设置分享面板中的toast提示的去除
                Config.IsToastTip = false;
                com.umeng.socialize.utils.e_2.b = false;
                Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
                break;
            case "":
                PlatformConfig.setWeixin("", "");
                UMShareAPI.get(this);
                //设置分享面板中的toast提示的去除
                Config.IsToastTip = false;
                com.umeng.socialize.utils.e_2.b = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate() {

		initHook();

        super.onCreate();

        appContext = getApplicationContext();

        LiveNetHelper.init(getApplicationContext());

        try {
            // Class.forName initializes AsyncTask on the thread running onCreate, which is the
            // main thread, so its static state is created there rather than on whichever thread
            // first touches it.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // 初始化xutils
        XUtils.Initializer.init(this);

        // Runs after appContext is assigned and XUtils is initialized.
        initServices();

        LiveNetHelper.init(getApplicationContext());
    }

    // 设置当前主Activity
    public void setCurrentActivity(Activity activity) {
        // Anything that is not a BaseActivity, including null, is ignored and the previous
        // activity keeps receiving network callbacks.
        if (activity instanceof BaseActivity)
            this.mCurrentActivity = (BaseActivity) activity;
    }

    // 设置当前主Fragment
    public void setCurrentFragment(Fragment fragment) {
        // Same rule for fragments: values that are not a BaseFragment, including null, are
        // ignored.
        if (fragment instanceof BaseFragment)
            this.mNetFragment = (BaseFragment) fragment;
    }

	public void initJPush() {
		JPushInterface.setDebugMode(false);
		JPushInterface.requestPermission(this);
		JPushInterface.init(this);
	}

	public void initXiaomiPush() {
		// Android creates the application object in every process the app runs, so onCreate
		// repeats per process; this check limits Xiaomi push registration to the main process.
		if (isMainProcess()) {
			String APP_ID= "";
			String APP_KEY = "";
            MiPushClient.a(this, APP_ID, APP_KEY);
        }
	}

	// 应用销毁
    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so on devices this
        // cleanup does not run at process death.
        super.onTerminate();

        System.gc();

        // Finishes all tracked activities newest first, then tears down the float menu.
        ActivityStack.getInstance().clearAll();

        destroyFloatMenu();
    }

    // 清理内存
    public void cleanupMemory() {
        System.gc();

        ActivityStack.getInstance().clearAll();
    }

    // 解绑Push消息推送
    public void unregisterPush() {
        // The user is loaded before clearUser wipes the stored copy, so its token and id can still
        // be sent; with no stored user only the push alias goes out.
        User user = FileCookieStore.getInstance(this).loadUser(this);
        FileCookieStore.getInstance(this).clearUser(this);

        // Offline, the stored user is still cleared but the request is skipped and sPosterEnabled
        // keeps its value.
        if (NetworkState.isNetworkAvailable(this)) {
            n params = new n();

            if (user != null) {
                params.a("token", user.getToken());
                params.a("userId", String.valueOf(user.getId()));
            }

            String pushAlias = (String) PreferenceUtil.getInstance("TELDATRO_APP.prefs").get(this, "PUSH_INFO_USER_ID", "");
            params.a("pushAlias", pushAlias);

            sPosterEnabled = false;

            m.b("unregisterPushInfo.action", params, new c_2() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object t) {
                    // The success payload is cast to String; any other type throws
                    // ClassCastException inside this callback.
                    handleResult((String) t);
                }

                public void handleResult(final String t) {
                    LogUtils.debug(TAG, t);
                    ApiResponse<BaseOperateEntity> responseData = ResponseParser.getInstance().parseBaseOperateEntity(t);
                    // The outcome only affects logging; status codes other than the two listed
                    // fall through with no effect.
                    switch (responseData.getStatusCode()) {
                        case 24577:
                            LogUtils.debug(TAG, "Push Info unRegister to Server Success.");
                            break;
                        case 24578:
                            LogUtils.debug(TAG, "Push Info unRegister to Server Failure.");
                            break;
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    LogUtils.debug(TAG, "Push Info unRegister to Server Failure.");
                }
            });
        }
    }

    public List<Device> getDevices() {
        return mDevices;
    }

    public void setDevices(List<Device> listDevice) {
        this.mDevices = listDevice;
    }

    public Device getCurrentDevice() {
        return mCurrentDevice;
    }

    public void setCurrentDevice(Device currentDevice) {
        this.mCurrentDevice = currentDevice;
    }

    public Device getRootDevice() {
        return mRootDevice;
    }

    public void setRootDevice(Device rootDevice) {
        this.mRootDevice = rootDevice;
    }

    public Pictures getRootPictures() {
        return mRootPictures;
    }

    public void setRootPictures(Pictures rootPictures) {
        this.mRootPictures = rootPictures;
    }

    public Pictures getCurrentPicture() {
        return mCurrentPicture;
    }

    public void setCurrentPicture(Pictures currentPicture) {
        this.mCurrentPicture = currentPicture;
    }

    // 首次安装后的启动
    public void onFirstInstall() {
    }

    // 退出登录: 清除本地用户并解绑推送
    public void logout() {
        unregisterPush();
    }

    // 退出应用
    public void exitApp() {
        ActivityStack.getInstance().clearAll();
    }

    public static void sendLoginOrLogout(final Context context, final String type) {
        // A request goes out only when the network is available and a user is stored; otherwise
        // the call does nothing.
        if (NetworkState.isNetworkAvailable(context)) {
            n params = new n();

            User user = FileCookieStore.getInstance(context).loadUser(context);

            if (user != null) {
                params.a("token", user.getToken());
                params.a("inOutMark", type);

                // TextUtils.equals matches "login" exactly, so the saved push alias is attached
                // only for login and only when non-empty.
                if (TextUtils.equals(type, "login")) {
                    String alias = (String) PreferenceUtil.getInstance("TELDATRO_APP.prefs").get(context, "PUSH_INFO_USER_ID", "");
                    if (!TextUtils.isEmpty(alias)) {
                        params.a("alias", alias);
                        LogUtils.debug(TAG,"*****LoginorOut_alias");
                    }
                }

                m.b("logInOrOut.action", params, new c_2() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleResult((String) o);
                    }

                    public void handleResult(final String t) {
                        LogUtils.debug("jdoe", t + " " + type);
                        // Only status 24581 is handled: a non-null poster, while sPosterEnabled is
                        // true, becomes a BDMessage holding its description, posted on EventBus
                        // inside a BdMessageHolder. Other codes and a null poster do nothing.
                        ApiResponse responseData = ResponseParser.getInstance().parsePosterEntity(t);
                        switch (responseData.getStatusCode()) {
                            case 24581:
                                Poster poster = (Poster) responseData.getResponseEntity().getData();
                                if (poster != null && sPosterEnabled) {
                                    BDMessage msg = new BDMessage();
                                    msg.setDescription(poster.getDescription());
                                    EventBus.getDefault().post(new BdMessageHolder(msg));
                                }
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        LogUtils.debug("jdoe", "Push Info unRegister Failure.");
                    }
                });
            }
        }
    }

    public boolean isWapPlay() {
        return mWapPlay;
    }

    public void setWapPlay(boolean wapPlay) {
        this.mWapPlay = wapPlay;
    }

    // 显示悬浮菜单
    public void showFloatMenu() {
        // No-op until createFloatMenu has run, and again after destroyFloatMenu.
        if (mFloatMenu != null) {
            mFloatMenu.show();
        }
    }

    // 隐藏悬浮菜单
    public void hideFloatMenu() {
        if (mFloatMenu != null) {
            mFloatMenu.hide();
        }
    }

    // 销毁悬浮菜单
    public void destroyFloatMenu() {
        // Hides, destroys, then clears the field, so later show or hide calls are no-ops and the
        // menu is not destroyed twice.
        hideFloatMenu();
        if (mFloatMenu != null) {
            mFloatMenu.destroy();
        }
        mFloatMenu = null;
    }

    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Both checks are needed: each process of the app matches its own pid, but only the
            // main process is named exactly after the package; others carry a suffix such as
            // package:remote.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
