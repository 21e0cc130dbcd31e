package com.dallalix.teldatro.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.a.a.d_2;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ServerConfig;
import com.dallalix.teldatro.holder.TypedName;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.webview.WebViewBridge;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.widgets.XWebView;
import com.umeng.a.c_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * Web pages of the server, picked by WEBVIEW_TYPE: 1 projects, 2 hand-over, 3 reports, 4 POS,
 * 5 devices, 6 hotspots, 7 passenger flow and sales. INTENT_ID_TAG names the shop or the record,
 * INTENT_TITLE_TAG the title; INTENT_SOURCE_TAG tells where the page was opened from (1 push,
 * 2 the hand-over list, which gets RESULT_OK back to reload). The page calls the app through
 * window.WebViewBridge (see JsBridge).
 */
public class UpLoadWebActivity extends ToolbarActivity {

    public static final String TAG = UpLoadWebActivity.class.getSimpleName();

    public static final String WEBVIEW_TYPE = "WEBVIEW_TYPE";
    public static final String INTENT_ID_TAG = "INTENT_ID_TAG";
    public static final String INTENT_TITLE_TAG = "INTENT_TITLE_TAG";
    public static final String INTENT_SOURCE_TAG = "INTENT_SOURCE_TAG";

    /**
     * The JavaScript name the pages call the app by.
     */
    public static final String JS_BRIDGE_NAME = "WebViewBridge";

    protected int webviewType;
    /**
     * Given as an int or a String; null when absent.
     */
    protected String id = null;
    protected String title = null;
    protected int source = 0;

    @ViewInject(R.id.web_webview)
    protected XWebView webView;

    private WebView innerWebView;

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
        return R.layout.activity_web;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // Without WEBVIEW_TYPE the hand-over page opens, the one push opens.
        webviewType = 2;
        if (bundle != null) {
            webviewType = bundle.getInt(WEBVIEW_TYPE, 2);
            Object value = bundle.get(INTENT_ID_TAG);
            if (value != null) {
                id = String.valueOf(value);
            }
            title = bundle.getString(INTENT_TITLE_TAG);
            source = bundle.getInt(INTENT_SOURCE_TAG, 0);
        }
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected void initView() {
        webView.setBottomBarVisible(false);
        // XWebView keeps its WebView to itself; the bridge goes on that child.
        for (int i = 0; i < webView.getChildCount(); i++) {
            if (webView.getChildAt(i) instanceof WebView) {
                innerWebView = (WebView) webView.getChildAt(i);
            }
        }
        innerWebView.addJavascriptInterface(new JsBridge(innerWebView), JS_BRIDGE_NAME);
    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // The hand-over list reloads when the page is left, so what was done there shows.
        if (source == 2) {
            setResult(RESULT_OK);
        }
        webView.loadUrl(getPageUrl());
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType newNetType) {

    }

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
     * The page's address: the server root (the base URL without "service/") followed by
     * "webview/<page>/index.html", with the user's token and the id.
     */
    protected String getPageUrl() {
        Uri.Builder builder = Uri.parse(getServerRoot() + "webview/" + getPageName() + "/index.html").buildUpon();
        User user = getCurrentUser();
        if (user != null && user.getToken() != null) {
            builder.appendQueryParameter("token", user.getToken());
        }
        if (id != null) {
            builder.appendQueryParameter("id", id);
        }
        return builder.build().toString();
    }

    protected String getServerRoot() {
        return ServerConfig.getInstance().getBaseUrl().replace("service/", "");
    }

    private String getPageName() {
        switch (webviewType) {
            case 1:
                return "project";
            case 3:
                return "report";
            case 4:
                return "pos";
            case 5:
                return "device";
            case 6:
                return "hotspot";
            case 7:
                return "flow";
            case 2:
            default:
                return "handover";
        }
    }

    /**
     * What the page says through WebViewBridge: 0 loaded (its title becomes the screen's when
     * none was given), 2 done (the screen closes).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TypedName typedName) {
        if (typedName == null) return;
        switch (typedName.getType()) {
            case 0:
                if (TextUtils.isEmpty(title) && innerWebView != null) {
                    setTitle(innerWebView.getTitle());
                }
                break;
            case 2:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * window.WebViewBridge in the page. Calls come on the bridge thread and are handed to
     * WebViewBridge on the main thread.
     */
    class JsBridge {

        private final WebView view;

        JsBridge(WebView view) {
            this.view = view;
        }

        @JavascriptInterface
        public void goBack(final boolean canClose) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewBridge.goBack(view, canClose);
                }
            });
        }

        @JavascriptInterface
        public void closeCurrentInterface() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewBridge.closeCurrentInterface(view);
                }
            });
        }

        @JavascriptInterface
        public void loadSuccess_webview() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewBridge.loadSuccess_webview(view);
                }
            });
        }

        @JavascriptInterface
        public void getDeviceCode() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewBridge.getDeviceCode(view);
                }
            });
        }

        @JavascriptInterface
        public void goto_login(final String info) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewBridge.goto_login(view, info);
                }
            });
        }

        /**
         * function: the page's function to call back with backMsg after time seconds.
         */
        @JavascriptInterface
        public void delayJsCallBack(final int time, final String backMsg, final String function) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewBridge.delayJsCallBack(view, time, backMsg, new d_2(view, function));
                }
            });
        }
    }
}
