/*
 * Drives the sign-in screen. It loads saved accounts and passwords from appDb into savedUsers and
 * the userPasswords map, prefills the fields, and lets the user pick or delete saved accounts
 * through a popup. doLogin sends the email and password, and the response handler either stores
 * the user and opens HomeActivity or posts a Message whose what code handleMessage3 turns into a
 * toast or a dialog. The account and password fields mirror the two edit boxes through text
 * listeners. loginMode records whether the last flow began at the register button or at a status
 * dialog, and that decides how a later registration event is shown.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.color.StringUtils;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.holder.ItemHolder;
import com.dallalix.teldatro.holder.LoginEvent;
import com.dallalix.teldatro.holder.TypedName;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.model.db.UserPassWordData;
import com.dallalix.teldatro.services.GetPeopleService;
import com.dallalix.teldatro.tencentlive.manager.LiveManager;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.dallalix.teldatro.widgets.CommonDialog;
import com.dallalix.teldatro.widgets.MaterialDialog;
import com.dallalix.teldatro.widgets.SwitchButton;
import com.dallalix.teldatro.widgets.UserSpinnerPopWindow;
import com.teldatro.framework.db.exception.DbException;
import com.teldatro.framework.db.query.Selector;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.PreferenceUtil;
import com.teldatro.framework.widgets.InputMethodLayout;
import com.teldatro.framework.widgets.XEditText;
import com.umeng.a.c_2;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {

    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Static, so it outlives this activity instance; starting at 0 means the first back press
     * always takes the hint branch of onBackPressed.
     */
    private static long lastBackPressTime = 0;

    @ViewInject(R.id.login_email)
    private XEditText emailEdit;

    @ViewInject(R.id.login_password)
    private XEditText passwordEdit;

    @ViewInject(R.id.login_btn_register)
    private TextView registerBtn;

    @ViewInject(R.id.login_btn_login)
    private Button loginBtn;

    @ViewInject(R.id.login_forgetpwd)
    private TextView forgetPwdBtn;

    @ViewInject(R.id.login_logo)
    private ImageView logoImage;

    @ViewInject(R.id.login_input_layout)
    private InputMethodLayout inputMethodLayout;

    @ViewInject(R.id.login_back)
    private ImageButton backBtn;

    @ViewInject(R.id.login_change_server)
    private ImageButton changeServerBtn;

    @ViewInject(R.id.login_password_switch)
    private SwitchButton passwordSwitch;

    @ViewInject(R.id.login_btn_demonstration)
    private TextView demonstrationBtn;

    @ViewInject(R.id.login_email_layout)
    private LinearLayout emailLayout;

    @ViewInject(R.id.login_email_history)
    private AppCompatImageView emailHistoryImage;

    /**
     * One dialog is shared by both status dialogs and the delete confirmation; each use sets the
     * message and buttons again before show.
     */
    private MaterialDialog materialDialog;
    private UserSpinnerPopWindow userSpinnerPopWindow;
    private User loginUser;
    /**
     * Kept in a field so a second kicked intent can dismiss the dialog already on screen before
     * building a new one.
     */
    private CommonDialog kickedDialog;

    // 保存的账户
    private List<UserPassWordData> savedUsers = new ArrayList<>();

    // 保存的密码
    private Map<String, String> userPasswords = new LinkedHashMap<>();

    /**
     * Mirrors the email box through its text listener and is what doLogin sends; selectUser,
     * removeUser and the registration event also set it directly.
     */
    private String account = null;
    private String password = null;
    /**
     * Set to 0 by the register button and to 1 by either status dialog; onEventMainThread reads it
     * to choose between filling the account and showing the audit message.
     */
    private int loginMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both calls are posted with a one-second delay instead of running inside onCreate itself.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JPushInterface.clearAllNotifications(getBaseContext());
            }
        }, 1000);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MiPushClient.h(getApplicationContext());
            }
        }, 1000);

        // A push_kicked extra carries the message text for the kicked dialog and push_title its
        // title; without push_kicked no dialog appears.
        String kicked = getIntent().getStringExtra("push_kicked");
        String title = getIntent().getStringExtra("push_title");
        if (kicked != null) {
            if (kickedDialog != null) {
                kickedDialog.dismiss();
                kickedDialog = null;
            }
            kickedDialog = new CommonDialog(this, CommonDialog.DlgStyle.ONE_BTN, title, kicked, new CommonDialog.OnDlgClkListener() {
                @Override
                public void onDlgPositiveBtnClk() {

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
            // With both flags false the dialog can only be closed through its one button, and
            // since every listener method is empty, closing it does nothing further.
            kickedDialog.setIsCanCancel(false);
            kickedDialog.setIsCanCancelOutSide(false);
            kickedDialog.show();
        }

        // Paired with the unregister in onDestroy; the TypedName subscriber only receives events
        // between these two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.login_change_server:
                openActivity(ChangeServerActivity.class);
                break;

            case R.id.login_btn_login:
                doLogin();
                break;

            case R.id.login_forgetpwd:
                openActivity(FindPwdActivity.class);
                break;

            case R.id.login_btn_demonstration:
                openActivity(DemonstrationActivity.class);
                break;

            case R.id.login_btn_register:
                // Resets loginMode so a registration event that follows this flow fills the
                // account box rather than showing the audit message.
                loginMode = 0;
                Intent intent = new Intent(this, ReportActivity.class);
                intent.putExtra("WEBVIEW_TYPE", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleMessage3(final Message msg) {

        // Casting obj to String up front relies on every message routed here carrying a String or
        // null; id is only used for code 24583, where the login handler puts the user's id in
        // arg1.
        final String content = (String) msg.obj;
        final int id = msg.arg1;

        switch (msg.what) {

            // Reached from the default branch of the login handler for any status it does not
            // handle specifically; shows the server's message text.
            case 144:
                KeyboardUtils.showMessage(LoginActivity.this, (String) msg.obj);
                break;

            case 24582:
                // Both status dialogs switch loginMode to 1, so a registration event arriving
                // later shows the audit snackbar instead of prefilling the form.
                loginMode = 1;
                if (materialDialog == null) {
                    materialDialog = new MaterialDialog(LoginActivity.this);
                }
                materialDialog.setMessage(content).setCancelable(true).setPositiveButton(R.string.commit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                }).show();
                break;

            case 24583:
                loginMode = 1;
                if (materialDialog == null) {
                    materialDialog = new MaterialDialog(LoginActivity.this);
                }
                materialDialog.setMessage(content).setCancelable(true).setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                }).setPositiveButton(R.string.commit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                        // Unlike the register button, which sends WEBVIEW_TYPE 1 and no id, this
                        // passes WEBVIEW_TYPE 2 together with the user id taken from the message.
                        Intent registerIntent = new Intent(LoginActivity.this, ReportActivity.class);
                        registerIntent.putExtra("WEBVIEW_TYPE", 2);
                        registerIntent.putExtra("INTENT_ID_TAG", id);
                        startActivity(registerIntent);
                    }
                }).show();
                break;
            default:
                break;

        }
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        changeServerBtn.setOnClickListener(this);
        if ("com.dallalix.teldatro.trendy".equalsIgnoreCase("com.dallalix.teldatro.laiyifen")) {
            changeServerBtn.setVisibility(View.INVISIBLE);
        }
        backBtn.setOnClickListener(this);
        // The back button is wired to onClick but hidden, so leaving the screen goes through
        // onBackPressed.
        backBtn.setVisibility(View.GONE);
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        forgetPwdBtn.setOnClickListener(this);
        demonstrationBtn.setOnClickListener(this);

        emailEdit.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                account = s.toString().trim();
                if (!CollectionUtils.isEmpty(savedUsers) && !StringUtils.isEmpty((CharSequence) userPasswords.get(account))) {
                    password = userPasswords.get(account);
                    passwordEdit.setXEditTextContent(password);
                } else {
                    passwordEdit.getXEditText().setText("");
                    password = "";
                }
            }
        });

        emailEdit.setOnXEditTextDeleteListener(new XEditText.DeleteListener() {
            @Override
            public void onDelete() {
                // Deleting the email also clears the password, so a saved password is not left
                // beside a different account.
                passwordEdit.getXEditText().setText("");
                password = "";
            }
        });

        passwordEdit.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed like the account, so spaces at either end of the password are never
                // sent.
                password = s.toString().trim();
            }
        });
        // 监听输入法的开关
        inputMethodLayout.setOnSizeChangedListenner(new InputMethodLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(boolean showOrHide, int w, int h) {
                // The logo is hidden while the input method is open; the history button later
                // reads the logo's visibility to tell whether the keyboard is showing.
                if (showOrHide) {
                    // 隐藏logo
                    logoImage.setVisibility(View.GONE);
                } else {
                    // 显示logo
                    logoImage.setVisibility(View.VISIBLE);
                }

            }
        });

        passwordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEdit.setXEditPwdIsVisible(true);
                } else {
                    passwordEdit.setXEditPwdIsVisible(false);
                }
                // Puts the cursor back after the last character once the visibility changes; a
                // null password puts it at 0.
                passwordEdit.setXEditTextSelection(password == null ? 0 : password.length());
            }
        });

        emailHistoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no saved accounts the click does nothing. When the logo is hidden the
                // keyboard is open, so it is closed first, and the popup is shown 200 ms later
                // anchored to emailLayout.
                if (!CollectionUtils.isEmpty(savedUsers)) {
                    if (!logoImage.isShown()) {
                        KeyboardUtils.hideKeyboard(LoginActivity.this, emailEdit.getXEditText());
                    }
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            userSpinnerPopWindow.show(emailLayout);
                        }
                    }, 200);

                }
            }
        });
    }

    @Override
    public void initEvents() {

    }


    @Override
    protected void initData() {

        try {
            // If findAll throws, savedUsers keeps its initial empty list, so no account is
            // preselected and the popup starts empty.
            savedUsers = appDb.findAll(Selector.from(UserPassWordData.class));
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (!CollectionUtils.isEmpty(savedUsers)) {

            for (UserPassWordData u : savedUsers) {
                userPasswords.put(u.getUser(), u.getPassWord());
            }

            // A true USER_NAME boolean extra blanks the stored password of the last signed-in
            // account, in both the map and appDb, before it is prefilled. The USER_NAME preference
            // holds the account written by saveLoginState on the last successful login.
            boolean flush = getIntent().getBooleanExtra("USER_NAME", false);
            String userNameString = (String) PreferenceUtil.getPreferences("TELDATRO_APP.prefs").get(LoginActivity.this, "USER_NAME", "");
            if (userPasswords.get(userNameString) != null) {
                if (flush) {
                    userPasswords.put(userNameString, "");
                    saveUserPassword(userNameString, "");
                }
                // There is no break, so if several records share the name the last one is
                // selected. When the remembered name has no saved entry the first record is
                // selected instead.
                for (int i = 0; i < savedUsers.size(); i++) {
                    if (userNameString.equals(savedUsers.get(i).getUser())) {
                        selectUser(i);
                    }
                }
            } else {
                selectUser(0);
            }
        }

        // Built after savedUsers is loaded so the popup receives the loaded list; it is created
        // even when that list is empty.
        setupUserSpinner();
    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }


    private void setupUserSpinner() {
        // Clicking an entry fills the form and closes the popup; the delete action closes the
        // popup first and asks for confirmation before anything is removed.
        userSpinnerPopWindow = new UserSpinnerPopWindow(LoginActivity.this, savedUsers, new UserSpinnerPopWindow.IUserSpinnerActionCallBack() {
            @Override
            public void onItemClick(int position) {
                selectUser(position);
                userSpinnerPopWindow.dismiss();
            }

            @Override
            public void onDelete(final int position) {
                userSpinnerPopWindow.dismiss();
                confirmDeleteUser(position);
            }
        });
    }

    /**
     * position must be a valid index into savedUsers. The account's stored password from
     * userPasswords goes into the password box, which takes focus with the cursor after its last
     * character, and the email box's clear button is hidden.
     */
    private void selectUser(int position) {
        account = savedUsers.get(position).getUser();
        emailEdit.setXEditTextContent(account);
        emailEdit.getXEditText().setSelection(account.length());
        emailEdit.setClearButtonHidden(true);
        password = userPasswords.get(account);
        passwordEdit.setXEditTextContent(password);
        passwordEdit.getXEditText().requestFocus();
        passwordEdit.setXEditTextSelection(password.length());
    }

    /**
     * The account is removed only on the positive button; cancel just closes the dialog.
     */
    private void confirmDeleteUser(final int position) {
        if (materialDialog == null) {
            materialDialog = new MaterialDialog(LoginActivity.this);
        }
        materialDialog.setMessage(R.string.message_delete_user_infor).setCancelable(true).setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        }).setPositiveButton(R.string.commit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
                removeUser(position);
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        c_2.a(TAG);
        // Focus goes to the email box only when both boxes are empty, otherwise to the password
        // box; in either case the keyboard is requested 200 ms later.
        if (StringUtils.isEmpty((CharSequence) emailEdit.getXEditTextContent()) && StringUtils.isEmpty((CharSequence) passwordEdit.getXEditTextContent())) {
            emailEdit.getXEditText().requestFocus();
        } else {
            passwordEdit.getXEditText().requestFocus();
            emailEdit.setClearButtonHidden(true);
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(LoginActivity.this, emailEdit.getXEditText());
            }
        }, 200);
    }


    @Override
    protected void onPause() {
        super.onPause();
        c_2.b(TAG);
        // Closes the keyboard whenever the screen leaves the foreground.
        if (emailEdit != null) {
            KeyboardUtils.hideKeyboard(this, emailEdit.getXEditText());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TypedName typedName) {
        // Only events of type 2 are handled. In mode 0 the event's name becomes the account with
        // an empty password and a success snackbar is shown; in mode 1 only the audit snackbar is
        // shown.
        if (typedName == null) return;
        if (typedName.getType() == 2) {
            switch (loginMode) {
                case 0:
                    account = typedName.getName();
                    emailEdit.setXEditTextContent(account);
                    password = "";
                    passwordEdit.setXEditTextContent(password);
                    passwordEdit.getXEditText().requestFocus();
                    SnackbarHelper.showSnackbarRes(inputMethodLayout, R.string.message_register_success);
                    break;
                case 1:
                    SnackbarHelper.showSnackbarRes(inputMethodLayout, R.string.message_register_audit);
                    break;
                default:
                    break;

            }
        }
    }

    private void doLogin() {
        // If either field is empty the method returns without sending a request or showing any
        // message.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {

            KeyboardUtils.hideKeyboard(this, emailEdit.getXEditText());

            n params = new n(this);
            params.a("email", account);
            params.a("password", password);

            // The loading indicator is shown before the request starts; every branch below except
            // the first dismisses it before reporting a result.
            showLoadingWithCancelRequest(getString(R.string.message_login_ing), "mobileLogin.action", params, false);

            m.b("mobileLogin.action", params, new com.caoustc.okhttplib.a.a.c_2() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Object obj) {
                    handleResponse((String) obj);
                }

                @Override
                public void onFailure(int statusCode, String respose) {
                    dismissLoading();
                    ToastHelper.showToast(LoginActivity.this, respose);
                }

                /**
                 * 处理登录响应数据
                 */
                public void handleResponse(String obj) {

                    // The response string is parsed into an ApiResponse whose status code picks
                    // the branch: 24577 completes the login, 24582 and 24583 lead to the matching
                    // dialogs in handleMessage3, and any other code becomes message 144.
                    ResponseParser re = ResponseParser.getInstance();
                    ApiResponse<User> responseData = re.parseUserEntity(obj);
                    switch (responseData.getStatusCode()) {
                        case 24577:

                            // saveUserPassword runs before the null check, so the typed
                            // credentials are stored whenever the status is 24577; only a non-null
                            // user goes on to save login state, fill LiveManager and open
                            // HomeActivity.
                            loginUser = responseData.getResponseEntity().getData();
                            saveUserPassword(account, password);

                            if (loginUser != null) {
                                saveLoginState(loginUser);

                                LiveManager.getInstance().setUserName(loginUser.getUserName());
                                LiveManager.getInstance().setShowName(loginUser.getShowName());
                                LiveManager.getInstance().setToken(loginUser.getToken());
                                LiveManager.getInstance().setThumbUrl(loginUser.getThumbUrl());
                                // init runs after the four setters, so LiveManager starts with
                                // this user's name, display name, token and thumbnail.
                                LiveManager.getInstance().init(getApplicationContext());
                                // 跳转到首页
                                EventBus.getDefault().post(new ItemHolder(0));
                                // Both events are posted before this screen finishes and
                                // HomeActivity opens; GetPeopleService is started after that.
                                EventBus.getDefault().post(new LoginEvent());
                                Bundle bundle = new Bundle();
                                openActivityWithExtrasAndFinish(HomeActivity.class, bundle);
                                // 开启同步服务
                                startService(new Intent(LoginActivity.this, GetPeopleService.class));
                            }
                            break;
                        case 24582:
                            dismissLoading();
                            // The what values match the cases in handleMessage3, so each status
                            // reaches its own dialog there.
                            Message messageUncheck = Message.obtain();
                            messageUncheck.what = responseData.getStatusCode();
                            messageUncheck.obj = responseData.getResponseEntity().getMessage();
                            mainHandler.sendMessage(messageUncheck);
                            break;

                        case 24583:
                            dismissLoading();
                            Message messageUnpass = Message.obtain();
                            messageUnpass.what = responseData.getStatusCode();
                            messageUnpass.obj = responseData.getResponseEntity().getMessage();
                            User user = responseData.getResponseEntity().getData();
                            // Only this branch reads the entity's data, passing the user's id in
                            // arg1 for the register intent built in handleMessage3.
                            messageUnpass.arg1 = user.getId();
                            mainHandler.sendMessage(messageUnpass);
                            break;

                        default:
                            dismissLoading();
                            Message message = Message.obtain();
                            message.what = 144;
                            message.obj = responseData.getResponseEntity().getMessage();
                            mainHandler.sendMessage(message);
                            break;
                    }
                }

            });
        }
    }

    /**
     * 点两次返回键退出应用
     */
    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms shows the hint and records 10000; a press at 11500 is 1500
        // ms later and exits the app, while one at 12500 would be 2500 ms later and show the hint
        // again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            KeyboardUtils.showMessage(getApplicationContext(), getResources().getString(R.string.double_click_exit));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            getBaseApplication().exitApp();
        }
    }


    private void saveLoginState(User user) {
        // The previous user is cleared before the new one is saved, and the PUSH_INFO_UPLOAD flag
        // is reset to false on every login.
        FileCookieStore.getInstance(LoginActivity.this).clearUser(LoginActivity.this);
        PreferenceUtil.getPreferences("TELDATRO_APP.prefs").put(this, "PUSH_INFO_UPLOAD", false);
        FileCookieStore.getInstance(LoginActivity.this).saveUser(LoginActivity.this, user);
        // 自动填充用户名
        PreferenceUtil.getPreferences("TELDATRO_APP.prefs").put(LoginActivity.this, "USER_NAME", account);
    }


    /**
     * Matches records by account name: an existing record gets the new password, is updated in
     * appDb, and the method returns. Otherwise a new record is saved with an id one past the list
     * size, for example 1 when the list is empty and 4 when three accounts are saved.
     */
    private void saveUserPassword(String account, String password) {

        if (!CollectionUtils.isEmpty(savedUsers)) {
            for (UserPassWordData u : savedUsers) {
                if (account.equals(u.getUser())) {
                    u.setPassWord(password);
                    try {
                        appDb.update(u);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }

        UserPassWordData u = new UserPassWordData(account, password);
        u.setId(CollectionUtils.isEmpty(savedUsers) ? 1 : savedUsers.size() + 1);
        try {
            appDb.save(u);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * The name is read first because both the list entry and the map entry are removed afterwards.
     * If the removed account is the one in the form, both boxes are cleared and focus returns to
     * the email box. The popup is then refreshed from the shortened list.
     */
    private void removeUser(int position) {
        String user = savedUsers.get(position).getUser();
        if (user.equals(account)) {
            account = "";
            emailEdit.setXEditTextContent(account);
            password = "";
            passwordEdit.setXEditTextContent(password);
            emailEdit.getXEditText().requestFocus();
        }
        try {
            appDb.delete(savedUsers.get(position));
        } catch (DbException e) {
            e.printStackTrace();
        }
        savedUsers.remove(position);
        userPasswords.remove(user);
        userSpinnerPopWindow.refresh(savedUsers);
    }
}
