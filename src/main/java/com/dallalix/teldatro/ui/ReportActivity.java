package com.dallalix.teldatro.ui;

import android.net.Uri;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.User;

/**
 * The server's register and feedback pages, picked by WEBVIEW_TYPE: 0 feedback, 1 register,
 * 2 register again (INTENT_ID_TAG: the user whose registration was turned down). A register page
 * ends with window.WebViewBridge.goto_login(account) (or closeCurrentInterface() when the
 * registration waits for approval); the login screen takes it from there.
 */
public class ReportActivity extends UpLoadWebActivity {

    @Override
    protected void initData() {
        if (title == null) {
            title = getString(webviewType == 0 ? R.string.mine_feedback : R.string.title_register);
        }
        super.initData();
    }

    /**
     * "webview/feedback/index.html" with the user's token, or "webview/register/index.html" with
     * the id when registering again.
     */
    @Override
    protected String getPageUrl() {
        if (webviewType == 0) {
            Uri.Builder builder = Uri.parse(getServerRoot() + "webview/feedback/index.html").buildUpon();
            User user = getCurrentUser();
            if (user != null && user.getToken() != null) {
                builder.appendQueryParameter("token", user.getToken());
            }
            return builder.build().toString();
        }
        Uri.Builder builder = Uri.parse(getServerRoot() + "webview/register/index.html").buildUpon();
        if (webviewType == 2 && id != null) {
            builder.appendQueryParameter("id", id);
        }
        return builder.build().toString();
    }
}
