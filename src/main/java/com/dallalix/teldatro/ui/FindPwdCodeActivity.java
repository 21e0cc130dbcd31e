/*
 * Lets the user set a new password with a verification code sent to the phone number from the
 * USER_PASSWORD extra. initData shows a masked form of that number and, when it is non-empty,
 * starts the button countdown and requests a code at once; the get-code button repeats that pair.
 * Three text-change subscriptions copy the inputs into fields and enable submit only while all
 * three are non-empty. On submit, lengths and equality are checked before submitNewPassword runs.
 * Success finishes this screen and FindPwdActivity through ActivityStack by their TAGs.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.dallalix.teldatro.ActivityStack;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.PhoneValidator;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.color.StringUtils;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.gson.BaseNetEntityData;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.XEditText;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FindPwdCodeActivity extends ToolbarActivity {

    /**
     * finishByName uses this tag to close the screen after a successful change.
     */
    public static final String TAG                  = FindPwdCodeActivity.class.getSimpleName();

    /**
     * Set by the text-change subscriptions in initView; RxBinding's textChanges emits the current
     * text on subscribe, so these fields hold strings, empty at first, once initView has run.
     */
    private String             validateCode;
    private String             newPassword;
    private String             retryPassword;
    /**
     * The phone number from the USER_PASSWORD extra, reused for every code request and for the
     * password update.
     */
    private String             phone;

    @ViewInject(R.id.find_code_phone_infor)
    private TextView                 phoneInfoView;
    @ViewInject(R.id.find_code_validate_code_edt)
    private XEditText                codeEdit;
    @ViewInject(R.id.find_code_passwd_edt)
    private XEditText                passwordEdit;
    @ViewInject(R.id.find_code_retry_passwd_edt)
    private XEditText                retryPasswordEdit;

    @ViewInject(R.id.find_code_btn_login)
    private AppCompatButton          submitButton;
    @ViewInject(R.id.find_code_validate_code_get_btn)
    private AppCompatButton          getCodeButton;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_password_code;
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected void initView() {
        // Each subscription stores the latest text and then re-evaluates the submit button, so the
        // button reflects all three fields after any edit.
        RxTextView.textChanges(codeEdit.getXEditText())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence text) {
                        validateCode = text.toString();
                        updateSubmitState();
                    }
                });

        RxTextView.textChanges(passwordEdit.getXEditText())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence text) {
                        newPassword = text.toString();
                        updateSubmitState();
                    }
                });

        RxTextView.textChanges(retryPasswordEdit.getXEditText())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence text) {
                        retryPassword = text.toString();
                        updateSubmitState();
                    }
                });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before any check, so it closes whether or not the input
                // is accepted.
                if (passwordEdit != null) {
                    KeyboardUtils.hideKeyboard(FindPwdCodeActivity.this, passwordEdit
                            .getXEditText());
                }
                // The button enables on any non-empty input, so these checks still reject short
                // entries, e.g. a 4-digit code stops here before the password checks.
                if (validateCode.length() < 6) {
                    SnackbarHelper.showSnackbar(toolbar, getString(R.string.enter_correct_verification_code));
                    return;
                }
                if (newPassword.length() < 6 || retryPassword.length() < 6) {
                    SnackbarHelper.showSnackbar(toolbar, getString(R.string.password_length_of_at_least_6));
                    return;
                }
                // Equality is checked only after both passwords have at least six characters.
                if (!newPassword.equals(retryPassword)) {
                    SnackbarHelper.showSnackbar(toolbar, getString(R.string.password_not_consistent));
                    return;
                }

                submitNewPassword(phone, validateCode, newPassword);
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the request; sendValidateCode cancels it if the send
                // fails.
                startCountDown(getCodeButton, R.string.btn_get_validate_code);
                sendValidateCode(phone);
            }
        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.title_modify_pwd);

        Intent intent = getIntent();

        // Despite the key name, FindPwdActivity stores a phone number here.
        phone = intent.getStringExtra("USER_PASSWORD");

        // With no phone, no code is requested and the phone label is left unchanged.
        if (!StringUtils.isEmpty((CharSequence) phone)) {
            phoneInfoView.setText(String.format(getString(R.string.find_pass_word_phone_infor), maskPhone(phone)));

            startCountDown(getCodeButton, R.string.btn_get_validate_code);

            sendValidateCode(phone);
        }
        codeEdit.requestFocus();

    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Keeps the first three characters and everything from index 7, e.g. 13900001111 becomes
     * 139****1111; a number that fails the phone check shows only ****.
     */
    private String maskPhone(String phone) {
        String maskPhone = "****";
        if (PhoneValidator.isPhoneNumber(phone)) {
            maskPhone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
        }
        return maskPhone;
    }

    /**
     * Enables submit only when all three inputs are non-empty; length and equality are left to the
     * click handler.
     */
    private void updateSubmitState() {
        if (!TextUtils.isEmpty(validateCode) &&
                !TextUtils.isEmpty(newPassword) &&
                !TextUtils.isEmpty(retryPassword)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /*
     * 提交新密码
     */
    private void submitNewPassword(String phone, String code, String password) {

        n params = new n(this);
        // The token is added only when a user is logged in; the phone, code and new password are
        // always sent.
        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser().getToken());
        }
        params.put("phone", phone);
        params.put("valCode", code);
        params.put("newPwd", password);
        showLoadingWithCancelRequest(getString(R.string.dialog_wait_message), "updatePswd.action", params, false);
        m.b("updatePswd.action", params,

                new c_2() {
                    @Override
                    protected void onSuccess(Object responseObj) {
                        handleResponse((String) responseObj);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    protected void handleResponse(String result) {
                        super.onSuccess(result);

                        dismissLoading();
                        BaseNetData<BaseNetEntityData<String>> mData = JSON
                                .parseObject(
                                        result,
                                        new TypeReference<BaseNetData<BaseNetEntityData<String>>>() {
                                        });
                        // A null parse, or a result that StringUtils.isSuccess rejects, is
                        // reported as a wrong verification code.
                        if (mData != null && StringUtils.isSuccess(mData.getResult())) {

                            KeyboardUtils.showToast(FindPwdCodeActivity.this, getString(R.string.modify_success_re_landing));

                            // Closes both this screen and FindPwdActivity by tag, returning the
                            // user to the screen that opened the lookup.
                            ActivityStack.getInstance().finishByName(TAG);

                            ActivityStack.getInstance().finishByName(FindPwdActivity.TAG);

                        } else {
                            SnackbarHelper.showSnackbar(toolbar, getString(R.string.verification_code_error));
                        }

                    }

                    /**
                     * 请求错误
                     */
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        dismissLoading();
                        SnackbarHelper.showSnackbar(toolbar, msg);
                    }

                });
    }

    /**
     * Sends only the phone; the result is reported by snackbar, and the countdown is touched only
     * on failure.
     */
    private void sendValidateCode(String phone) {
        n params = new n(this);
        params.put("phone", phone);
        m.b("sendValidateCode.action", params, new c_2() {

            @Override
            public void onSuccess(Object responseObj) {
                handleResponse((String) responseObj);
            }

            public void handleResponse(String response) {
                LogUtils.debug(TAG, response);
                ApiResponse<User> apir = ResponseParser.getInstance().parseUserEntity(response);

                // Status 24577 confirms the send; any other status shows the parsed entity's
                // message.
                if (apir.getStatusCode() == 24577) {
                    SnackbarHelper.showSnackbar(toolbar, getString(R.string.code_sent_successfully_please_check));
                } else {
                    SnackbarHelper.showSnackbar(toolbar, apir.getResponseEntity().getMessage());
                }
            }

            @Override
            public void onStart() {

            }

            // A failed send stops the countdown and shows the error message.
            @Override
            public void onFailure(int failureCode, String errorMessage) {
                cancelCountDown(getCodeButton, R.string.btn_get_validate_code);
                SnackbarHelper.showSnackbar(toolbar, errorMessage);
            }
        });
    }
}
