/*
 * Lets the user pick one of three user types, each mapped to a userType string "0", "1" or "2",
 * and logs in with it. login passes genericDemoToken.action and the params to m.b, and
 * handleResult processes the reply. On success it stores the user, posts LoginEvent and
 * UserInfoChangedEvent, opens HomeActivity in place of this screen and starts GetPeopleService.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.holder.LoginEvent;
import com.dallalix.teldatro.event.UserInfoChangedEvent;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.services.GetPeopleService;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.SharedPreferencesUtils;
import com.teldatro.framework.widgets.TileButton;

import org.greenrobot.eventbus.EventBus;

public class ChooseUserTypeActivity extends ToolbarActivity{

    @ViewInject(R.id.choose_usertype_senior)
    private TileButton seniorButton;
    @ViewInject(R.id.choose_usertype_steering)
    private TileButton steeringButton;
    @ViewInject(R.id.choose_usertype_manager)
    private TileButton managerButton;

    private String TAG = ChooseUserTypeActivity.class.getSimpleName();
    /**
     * Set by a tile click just before login reads it, so each request carries the type of the tile
     * that was tapped.
     */
    private String userType = null;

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
        return R.layout.activity_choose_usertype;
    }

    @Override
    protected void handleMessage3(Message message) {

    }

    @Override
    protected void initView() {
        seniorButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                userType = "0";
                login();
            }
        });
        steeringButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                userType = "1";
                login();
            }
        });
        managerButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                userType = "2";
                login();
            }
        });
    }

    private void login() {
        n params = new n(this);
        params.put("userType", userType);
        // The loading dialog is dismissed at the end of handleResult and in onFailure, so it
        // closes on every path that reaches the callback.
        showLoadingWithCancelRequest(getString(R.string.message_login_ing), "mobileLogin.action", params,
                false);
        m.b("genericDemoToken.action", params, new c_2() {
            @Override
            public void onSuccess(Object response) {
                handleResult((String) response);
            }

            public void handleResult(String result) {
                ApiResponse<User> responseData = ResponseParser.getInstance().parseUserEntity(result);
                // Only code 24577 with a non-null user leads to a saved login; a null user just
                // closes the dialog.
                if (responseData.getCode() == 24577) {
                    User user = responseData.getData().getObject();
                    if (user != null) {
                        // The user is saved before the events are posted and HomeActivity opens.
                        saveUserInfo(user);
                        EventBus.getDefault().post(new LoginEvent(0));
                        EventBus.getDefault().post(new UserInfoChangedEvent());
                        openActivityAndFinish(HomeActivity.class);
                        startService(new Intent(ChooseUserTypeActivity.this, GetPeopleService.class));
                    }
                } else {
                        // Any other code shows the server's message and the user stays on this
                        // screen.
                        KeyboardUtils.showToast(ChooseUserTypeActivity.this, responseData.getData().getMessage());
                }
                dismissLoading();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int failureCode, String msg) {
                dismissLoading();
                KeyboardUtils.showToast(ChooseUserTypeActivity.this, getString(R.string.toast_fail_message));
            }
        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.user_type);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType type) {

    }

    @Override
    public void onClick(View view) {

    }

    private void saveUserInfo(User user) {
        // clearUser runs before saveUser, so the clear cannot remove the new user.
        // PUSH_INFO_UPLOAD is reset to false and the new user's name is stored under USER_NAME.
        FileCookieStore.getInstance(this).clearUser(this);
        SharedPreferencesUtils.getInstance("TELDATRO_APP.prefs").put(this, "PUSH_INFO_UPLOAD", false);
        FileCookieStore.getInstance(this).saveUser(this, user);
        SharedPreferencesUtils.getInstance("TELDATRO_APP.prefs").put(this, "USER_NAME", user.getUserName());
    }
}
