/*
 * Collects phone, verification code, name and password, requests a code and submits the
 * registration. Each field's afterTextChanged stores the trimmed text in a field and calls
 * updateLoginButtonState, which enables the register button only when all five fields are
 * non-empty. The code button starts a 60-second CountdownRunnable on mainHandler alongside the
 * sendValidateCode.action call, and isCountingDown stops a second tap from starting another
 * countdown. register checks the phone format, the password match and the length, then sends
 * phoneRegister.action; on a 24577 status with a user, it stores the user, posts
 * RegisterSuccessHolder and opens HomeActivity.
 */
package com.dallalix.teldatro.ui;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.caoustc.okhttplib.a.a.c_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.MacUtils;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.holder.RegisterSuccessHolder;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.util.PreferenceUtil;
import com.teldatro.framework.widgets.XEditText;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户注册页面
 *
 * @类名 RegisterActivity.java
 */
@SuppressWarnings("ALL")
public class RegisterActivity extends ToolbarActivity {
    public static final String TAG = RegisterActivity.class.getSimpleName();
    // 验证码倒计时总时长 60秒
    private static final int COUNTDOWN_SECONDS = 60;

    // 用户输入手机号码edittext
    @ViewInject(R.id.register_mobile_edt)
    private XEditText mobileEdt;

    @ViewInject(R.id.register_validate_code_edt)
    private XEditText validateCodeEdt;

    @ViewInject(R.id.register_name_edt)
    private XEditText nameEdt;

    @ViewInject(R.id.register_passwd_edt)
    private XEditText passwordEdt;

    @ViewInject(R.id.register_retry_passwd_edt)
    private XEditText retryPasswordEdt;

    // 登录按钮
    @ViewInject(R.id.register_btn_login)
    private Button loginBtn;

    @ViewInject(R.id.register_validate_code_get_btn)
    private Button getCodeBtn;

    private String mobile = null;
    private String validateCode = null;
    private String username = null;
    private String password = null;
    private String retryPassword = null;

    /**
     * These two fields are shared by onClick, the code request's onFailure and CountdownRunnable;
     * together they decide whether a new code request may start.
     */
    private int countdownSeconds = COUNTDOWN_SECONDS;
    private boolean isCountingDown = false;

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
        return R.layout.activity_register_new;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_validate_code_get_btn:
                if (!KeyboardUtils.isFastClick(1000)) {
                    // mobile is filled only by the text watcher, so before any typing it is null,
                    // which TextUtils.isEmpty treats as empty.
                    if (TextUtils.isEmpty(mobile)) {
                        KeyboardUtils.showToast(this, "手机号码不能为空");
                        return;
                    }
                    if (!MacUtils.isValidPhone(mobile)) {
                        KeyboardUtils.showToast(this, "请输入正确的手机号码");
                        return;
                    }
                    // The button is disabled and the countdown starts before the request is sent.
                    // The countdown is cut short if the request fails.
                    if (!isCountingDown) {
                        getCodeBtn.setEnabled(false);
                        isCountingDown = true;
                        mainHandler.post(new CountdownRunnable());
                        n params = new n(this);
                        params.a("phone", mobile);
                        m.b("sendValidateCode.action", params, new c_2() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                final String response = (String) obj;
                                handleResponse(response);
                            }

                            public void handleResponse(String response) {
                                LogUtils.debug(TAG, response);
                                ApiResponse<User> responseData = ResponseParser.getInstance()
                                        .parseUserEntity(response);
                                // A non-24577 status only shows the server message; the countdown
                                // keeps running, unlike in onFailure.
                                if (responseData.getStatusCode() == 24577) {
                                    KeyboardUtils.showToast(RegisterActivity.this, "验证码发送成功,请注意查收");
                                } else {
                                    KeyboardUtils.showToast(RegisterActivity.this, responseData
                                            .getResponseEntity().getMessage());
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {
                                KeyboardUtils.showToast(RegisterActivity.this, error_msg);
                                // Setting 0 makes the next tick show (0秒), then drop to -1, which
                                // resets the counter to 60 and enables the button again within
                                // about a second.
                                if (isCountingDown) {
                                    countdownSeconds = 0;
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.register_btn_login:
                if (!KeyboardUtils.isFastClick(2000)) {
                    if (mobileEdt != null) {
                        KeyboardUtils.hideKeyboard(this, mobileEdt.getXEditText());
                    }
                    register();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void handleMessage3(Message msg) {
    }

    @Override
    protected void initEvents() {
        getCodeBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        mobileEdt.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input of only spaces counts as empty and keeps the
                // register button disabled; the other four watchers follow the same pattern.
                mobile = s.toString().trim();
                updateLoginButtonState();
            }
        });

        validateCodeEdt.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateCode = s.toString().trim();
                updateLoginButtonState();
            }
        });

        nameEdt.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                username = s.toString().trim();
                updateLoginButtonState();
            }
        });

        passwordEdt.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString().trim();
                updateLoginButtonState();
            }
        });

        retryPasswordEdt.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                retryPassword = s.toString().trim();
                updateLoginButtonState();
            }
        });
    }

    @Override
    protected void initView() {
        setTitle(R.string.title_register_user);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.a.c_2.a(TAG);
        mobileEdt.getXEditText().requestFocus();
        // The keyboard is shown 200 ms after focus is requested; onPause hides it again.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(RegisterActivity.this, mobileEdt.getXEditText());
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.c_2.b(TAG);
        if (mobileEdt != null) {
            KeyboardUtils.hideKeyboard(this, mobileEdt.getXEditText());
        }
    }

    /**
     * Each run shows the current value and then decrements. Starting from 60, it displays 60 down
     * to 0 at one per second, which is 61 ticks. When the value reaches -1, it resets to 60,
     * clears isCountingDown and restores the button's label and enabled state.
     */
    private class CountdownRunnable implements Runnable {
        @Override
        public void run() {
            getCodeBtn.setText("(" + countdownSeconds + "秒)" + "后重新获取");
            countdownSeconds--;
            if (countdownSeconds >= 0) {
                mainHandler.postDelayed(this, 1000);
            } else {
                countdownSeconds = COUNTDOWN_SECONDS;
                isCountingDown = false;
                getCodeBtn.setEnabled(true);
                getCodeBtn.setText("获取验证码");
            }
        }
    }

    /**
     * Called from every text watcher. With all fields filled but retryPassword empty, for example,
     * the button stays disabled.
     */
    private void updateLoginButtonState() {
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(validateCode) || TextUtils
                .isEmpty(username) || TextUtils.isEmpty(password) || TextUtils
                .isEmpty(retryPassword)) {
            loginBtn.setEnabled(false);
        } else {
            loginBtn.setEnabled(true);
        }
    }

    /**
     * Reached only from the register button, whose enabled state is set by updateLoginButtonState.
     * The checks run in order: phone format, then equality, then length. For example, "abc12"
     * typed twice passes the match but fails the 6-character minimum.
     */
    private void register() {
        if (!MacUtils.isValidPhone(mobile)) {
            KeyboardUtils.showToast(this, "请输入正确的手机号码");
            return;
        }
        if (!password.equals(retryPassword)) {
            KeyboardUtils.showToast(getApplicationContext(), "两次密码输入不一致");
            return;
        }
        // The length is checked on retryPassword, which equals password once the previous check
        // has passed.
        if (retryPassword.length() < 6) {
            KeyboardUtils.showToast(getApplicationContext(), "密码至少6位");
            return;
        }

        // 提交注册请求
        n params = new n(this);
        params.a("phone", mobile);
        params.a("valCode", validateCode);
        params.a("password", password);
        params.a("username", username);

        m.b("phoneRegister.action", params, new c_2() {
            @Override
            public void onStart() {
                showLoading("注册中...");
            }

            @Override
            public void onSuccess(Object obj) {
                final String response = (String) obj;
                handleResponse(response);
            }

            public void handleResponse(String response) {
                LogUtils.debug(TAG, response);
                // Loading is dismissed before parsing, so it closes on every path through the
                // success callback.
                dismissLoading();
                ApiResponse<User> responseData = ResponseParser.getInstance()
                        .parseUserEntity(response);
                if (responseData.getStatusCode() == 24577) {
                    User user = (User) responseData.getResponseEntity().getData();
                    // A 24577 status without user data does nothing visible. On success, the order
                    // is: set PUSH_INFO_UPLOAD to false, save the user, post
                    // RegisterSuccessHolder, then open HomeActivity; this page is not finished
                    // here.
                    if (user != null) {
                        PreferenceUtil.getPreferences("TELDATRO_APP.prefs").put(
                                RegisterActivity.this,
                                "PUSH_INFO_UPLOAD", false);
                        FileCookieStore.getInstance(RegisterActivity.this).saveUser(
                                RegisterActivity.this, user);
                        EventBus.getDefault().post(new RegisterSuccessHolder());
                        openActivity(HomeActivity.class);
                    }
                } else {
                    KeyboardUtils.showToast(RegisterActivity.this, responseData
                            .getResponseEntity().getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // On failure, the loading dialog is dismissed and the error text is shown; the
                // entered fields stay as they are, so the user can resubmit.
                dismissLoading();
                KeyboardUtils.showToast(RegisterActivity.this, error_msg);
            }
        });

    }
}
