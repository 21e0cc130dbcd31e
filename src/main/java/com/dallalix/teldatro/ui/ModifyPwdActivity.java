/*
 * Collects the old password, the new password and a repeat of it, then sends the change to
 * setPasswd.action. Each field's watcher stores the trimmed text and reruns checkInputs, which
 * keeps submit enabled only while all three are non-empty. The click handler checks length, that
 * the two new entries match, and that the new one differs from the old before submitPasswordChange
 * runs. A successful change logs the user out and opens LoginActivity; an INVALID_TOKEN reply also
 * logs out.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.widgets.XEditText;
import com.umeng.a.c_2;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改密码界面
 */
public class ModifyPwdActivity extends ToolbarActivity {
    public final static String TAG = ModifyPwdActivity.class.getSimpleName();

    @ViewInject (R.id.modify_old_pwd)
    private XEditText oldPwdView;
    @ViewInject (R.id.modify_new_pwd)
    private XEditText newPwdView;
    @ViewInject (R.id.modify_new_retry_pwd)
    private XEditText retryPwdView;

    @ViewInject (R.id.modify_btn_submit)
    private Button submitButton;

    /**
     * Trimmed field contents, each null until its field first changes. onClick relies on
     * checkInputs to keep submit disabled while any of them is empty.
     */
    private String oldPwd = null;
    private String newPwd = null;
    private String confirmPwd = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected void initView() {
        // The activity itself is the click listener, and onClick dispatches on the view id.
        submitButton.setOnClickListener(this);
        newPwdView.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                newPwd = s.toString().trim();
                checkInputs();
            }
        });
        retryPwdView.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmPwd = s.toString().trim();
                checkInputs();
            }
        });
        oldPwdView.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                oldPwd = s.toString().trim();
                checkInputs();
            }
        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.title_modify_pwd);
        submitButton.setEnabled(false);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_btn_submit:
                if (oldPwdView != null) {
                    KeyboardUtils.hideKeyboard(this, oldPwdView.getXEditText());
                }
                // The checks run in order: length first, then match, then difference from the old
                // password. For example, "abcde" has 5 characters and fails the 6-character
                // minimum before the other checks run.
                if (confirmPwd.length() < 6 || oldPwd.length() < 6 || newPwd.length() < 6) {
                    KeyboardUtils.showToast(this, getString(R.string.password_length_of_at_least_6));
                } else if (!confirmPwd.equals(newPwd)) {
                    KeyboardUtils.showToast(this, getString(R.string.password_not_consistent));
                } else if (confirmPwd.equalsIgnoreCase(oldPwd)) {
                    KeyboardUtils.showToast(this, getString(R.string.password_can_not_same));
                } else {
                    // 验证通过
                    submitPasswordChange();
                }
                break;
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        c_2.a(TAG);
        // Focus goes to the old-password field, and the keyboard opens on it 200 ms later.
        oldPwdView.getXEditText().requestFocus();
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                KeyboardUtils.showKeyboard(ModifyPwdActivity.this, oldPwdView.getXEditText());
            }
        }, 200L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.b(TAG);
        if (oldPwdView != null) {
            KeyboardUtils.hideKeyboard(this, oldPwdView.getXEditText());
        }
    }

    /**
     * 检测输入
     */
    private void checkInputs() {
        // Any empty field disables submit. For example, filling only the old and new fields keeps
        // it off until the repeat field has text.
        if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd) || TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(confirmPwd)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * 修改密码
     */
    private void submitPasswordChange() {
        n params = new n(this);
        params.a("token", getCurrentUser().getToken());
        params.a("passwd", oldPwd);
        // confirmPwd is sent as the new password; onClick has already checked that it equals
        // newPwd.
        params.a("newPasswd", confirmPwd);

        m.b("setPasswd.action", params, new com.caoustc.okhttplib.a.a.c_2() {

            @Override
            public void onStart() {
                // The loading dialog opens when the request starts; both handleResult and
                // onFailure close it.
                showLoading(getString(R.string.dialog_wait_message));
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onFailure(int status, String message) {
                dismissLoading();
                // The failure message is shown as given, without the status code.
                KeyboardUtils.showToast(ModifyPwdActivity.this, message);
            }

            public void handleResult(String resp) {
                dismissLoading();
                ApiResponse<BaseOperateEntity> response = ResponseParser.getInstance().parseBaseOperateEntity(resp);
                // 24578: 失败, 24577: 成功
                if (response.getStatusCode() == 24578) {
                    if (response.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                        getBaseApplication().logout();
                        EventBus.getDefault().post(new LogoutEvent());
                        openActivityAndFinish(LoginActivity.class);
                    } else {
                        KeyboardUtils.showToast(getApplicationContext(), response.getResponseEntity().getMessage());
                    }
                } else if (response.getStatusCode() == 24577) {
                    // On success the user sees a toast, and LoginActivity opens with USER_NAME set
                    // to true while this screen finishes. The session is then logged out and
                    // LogoutEvent is posted.
                    KeyboardUtils.showToast(getApplicationContext(), getString(R.string.modify_success_re_login));
                    Bundle bd = new Bundle();
                    bd.putBoolean("USER_NAME", true);
                    openActivityWithExtrasAndFinish(LoginActivity.class, bd);
                    getBaseApplication().logout();
                    EventBus.getDefault().post(new LogoutEvent());
                }
            }
        });
    }
}
