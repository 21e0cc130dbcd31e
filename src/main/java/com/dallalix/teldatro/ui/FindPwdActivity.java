/*
 * Asks for an account name or a phone number and looks up the phone number bound to it before
 * opening FindPwdCodeActivity. The text listener keeps inputAccount trimmed and enables the submit
 * button only while it is non-empty. searchUser picks type 3 for input that passes the phone check
 * and type 1 otherwise. requestUserPhone puts that type and the input into the getUserPhone.action
 * call. The reply's result string then selects a snackbar message, or, on ok with a usable phone,
 * the next screen with the phone in the USER_PASSWORD extra.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.PhoneValidator;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.color.StringUtils;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.result.obj.GetUserPhoneObj;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.widgets.XEditText;
import com.umeng.a.c_2;

/*由手机号码去找回密码*/
public class FindPwdActivity extends ToolbarActivity{
    /**
     * FindPwdCodeActivity also uses this tag to finish this screen through ActivityStack after the
     * password changes.
     */
    public static final String TAG = FindPwdActivity.class.getSimpleName();
    /**
     * Updated and trimmed on every edit; it is null until the first change, and the submit button
     * stays disabled until then.
     */
    private String inputAccount = null;

    @ViewInject(R.id.findpwd_btn)
    private Button submitButton;
    @ViewInject(R.id.findpwd_edit)
    private XEditText accountEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_findpwd;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void handleMessage3(Message msg) {
        switch (msg.what){

        }
    }

    @Override
    protected void initView() {
        accountEdit.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because of the trim, input made only of spaces counts as empty and keeps the
                // button disabled.
                inputAccount = s.toString().trim();
                if(!TextUtils.isEmpty(inputAccount)){
                    submitButton.setEnabled(true);
                }else {
                    submitButton.setEnabled(false);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                searchUser(inputAccount);
            }
        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.title_findpwd);
        // Starts disabled because afterTextChanged has not run yet.
        submitButton.setEnabled(false);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        c_2.a(TAG);
        // Focus is requested first, and the keyboard is shown 200 ms later through mainHandler
        // rather than at once.
        accountEdit.getXEditText().requestFocus();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(FindPwdActivity.this,accountEdit.getXEditText());
            }
        },200);

    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.b(TAG);
        // Hides the keyboard when the screen is left, pairing with the one shown in onResume.
        if(accountEdit!=null) {
            KeyboardUtils.hideKeyboard(FindPwdActivity.this, accountEdit.getXEditText());
        }

    }

    /**
     * Type 3 marks input that passes the phone check and type 1 an account name, e.g. a valid
     * mobile number takes type 3.
     */
    private void searchUser(String editStr) {
        if (PhoneValidator.isPhoneNumber(editStr)) {//editStr是手机号码还是账号
            requestUserPhone(3);
        } else {
            requestUserPhone(1);
        }
    }

    /**
     * 获取用户关联的手机号码（通过 账号或手机号码）
     *
     * @param type
     */
    private void requestUserPhone(int type) {

        n params = new n(this);

        params.put("type", type);

        // Type 1 sends the input as userName; any other type, here 3, sends it as phone.
        params.put(type == 1 ? "userName" : "phone", inputAccount);

        showLoadingWithCancelRequest(getString(R.string.dialog_wait_message), "getUserPhone.action", params, false);

        m.b("getUserPhone.action", params,
                new com.caoustc.okhttplib.a.a.c_2() {

                    @Override
                    public void onSuccess(Object responseObj) {
                        handleResponse((String) responseObj);
                    }

                    public void handleResponse(String response) {
                        // Local codes for the three result strings the reply is matched against;
                        // any other string leaves result at -1.
                        final int RESULT_NO_DATA = 0;
                        final int RESULT_NO_PHONE = 1;//没有手机号码
                        final int RESULT_OK = 2;
                        // Closes the loading dialog before parsing, so it goes away whatever the
                        // reply holds.
                        dismissLoading();

                        BaseNetData<GetUserPhoneObj> mData = JSON
                                .parseObject(
                                        response,
                                        new TypeReference<BaseNetData<GetUserPhoneObj>>() {
                                        });
                        // A missing body or an empty result string shows the generic server error
                        // and nothing else.
                        if (mData == null || StringUtils.isEmpty((CharSequence) mData.getResult()))
                            SnackbarHelper.showSnackbar(toolbar, getString(R.string.server_exception_try_again));
                        else {
                            int result = -1;
                            // An unmatched string leaves result at -1, which no case below
                            // handles, so the user sees no message.
                            switch (mData.getResult()) {

                                case "NO_PHONE":
                                    result = RESULT_NO_PHONE;
                                    break;
                                case "NO_DATA":
                                    result = RESULT_NO_DATA;
                                    break;
                                case "ok":
                                    result = RESULT_OK;
                                    break;
                            }
                            switch (result) {
                                case RESULT_OK:
                                    // RESULT_OK still needs a non-empty phone; for an account
                                    // lookup (type 1) the returned phone must also pass the phone
                                    // check.
                                    String phone = mData.getData()
                                            .getPhone();
                                    if (!StringUtils.isEmpty((CharSequence) phone)) {

                                        if (type != 1 || PhoneValidator.isPhoneNumber(phone)) {

                                            Bundle bundle = new Bundle();
                                            // For phone input the user's own entry is passed on,
                                            // and for account input the returned phone;
                                            // FindPwdCodeActivity uses this value as the number it
                                            // sends the code to.
                                            bundle.putString("USER_PASSWORD",
                                                    type != 1 ? inputAccount
                                                            : phone);
                                            openActivityWithExtras(FindPwdCodeActivity.class, bundle);
                                            // Returning here means the snackbar below is shown
                                            // only when the phone was empty or failed the check.
                                            return;
                                        }
                                    }
                                    SnackbarHelper.showSnackbar(toolbar, getString(R.string.information_abnormal_try_again));
                                    break;
                                case RESULT_NO_DATA:
                                    SnackbarHelper.showSnackbar(toolbar, getString(R.string.user_not_found_check_input));
                                    break;
                                case RESULT_NO_PHONE:
                                    SnackbarHelper.showSnackbar(toolbar, getString(R.string.account_not_bound_phone_number));
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(int failureCode, String errorMessage) {
                        // On failure the dialog is closed and the error message is shown as a
                        // snackbar.
                        dismissLoading();
                        SnackbarHelper.showSnackbar(toolbar, errorMessage);
                    }
                });

    }
}
