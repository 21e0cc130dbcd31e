/*
 * Shows a web page in an XWebView under a toolbar with a back button and title, taking the URL,
 * title and bottom-bar flag from intent extras read in onCreate.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.widgets.XWebView;
import com.umeng.a.c_2;

public class WebActivity extends ToolbarActivity {

    public static final String TAG = WebActivity.class.getSimpleName();

    public static final String INTENT_URL_TAG = "INTENT_URL_TAG";
    public static final String INTENT_TITLE_TAG = "INTENT_TITLE_TAG";
    public static final String INTENT_NO_BAR_TAG = "INTENT_NO_BAR_TAG";

    private String url = null;
    private String title = null;
    private boolean hideBar = false;
    private static final int MAX_PROGRESS = 100;

    @ViewInject(R.id.web_webview)
    private XWebView webView;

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
        // Extras are read before super.onCreate; without extras url stays null and hideBar stays
        // false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString(INTENT_URL_TAG);
            title = bundle.getString(INTENT_TITLE_TAG);
            hideBar = bundle.getBoolean(INTENT_NO_BAR_TAG);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected void initView() {
        // The bottom bar shows unless INTENT_NO_BAR_TAG was true; getBoolean gives false when the
        // key is absent.
        webView.setBottomBarVisible(!hideBar);
    }

    @Override
    protected void initData() {
        // A null or empty title keeps the toolbar's default title.
        if (title != null && !TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView.loadUrl(url);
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
        // Paired with the call in onPause, both keyed by TAG.
        c_2.a(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.b(TAG);
    }
}
