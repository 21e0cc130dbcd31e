/*
 * Lets the user edit one line of text, in a mode chosen by the caller through the
 * MODIFY_INTENT_TAG_FROM extra; the mode sets the length limit, which views are shown and where
 * the result goes. The text watcher keeps the trimmed text in inputText, and handleBack,
 * returnResult and submitName all read it. In the name, description and shop modes the submit
 * button is hidden, and leaving the screen hands the changed text back to the caller as the
 * "result" extra with RESULT_OK. In the two device modes the submit button posts the text to
 * setDeviceName.action and broadcasts a CHANGE_INFO OperationType on success. The subtitle mode
 * also fills the field from getvideoosd.action.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.holder.OperationType;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.color.ExpressionChecker;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.widgets.XEditText;
import com.umeng.a.c_2;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改输入内容界面
 */
public class ModifyInputActivity extends ToolbarActivity {
    /**
     * Extra key for the mode tag. It is compared case-insensitively with the INTENT_TAG_FROM_*
     * values in initData, returnResult and submitName.
     */
    public final static String MODIFY_INTENT_TAG_FROM = "MODIFY_INTENT_TAG_FROM";
    /**
     * Extra key for the starting text. handleBack compares against this same value to decide
     * whether anything was changed.
     */
    public final static String INTENT_TAG_OLD_CONTENT = "INTENT_TAG_OLD_CONTENT";
    public final static String INTENT_TAG_FROM_NAME = "INTENT_TAG_FROM_NAME";
    public final static String INTENT_TAG_FROM_DESC = "INTENT_TAG_FROM_DESC";
    public final static String INTENT_TAG_FROM_DVC_NAME = "INTENT_TAG_FROM_DVC_NAME";
    public final static String INTENT_TAG_FROM_DVC_SUBTITLE = "INTENT_TAG_FROM_DVC_SUBTITLE";
    public final static String INTENT_TAG_FROM_SHOP_SETTING_NAME = "INTENT_TAG_FROM_SHOP_SETTING_NAME";
    public final static String INTENT_TAG_FROM_SHOP_SETTING_TEL = "INTENT_TAG_FROM_SHOP_SETTING_TEL";
    public final static String TAG = ModifyInputActivity.class.getSimpleName();
    /**
     * Length limit for the edit field, also shown in the tips text. initData sets it per mode: 20
     * for name, 70 for description and 128 for the shop and device modes.
     */
    private static int maxInputLength = 20;

    @ViewInject (R.id.modify_input_edit)
    private XEditText editText;
    @ViewInject (R.id.modify_input_submit)
    private Button submitButton;
    @ViewInject (R.id.modify_input_tips)
    private TextView tipsView;

    private String oldContent;

    /**
     * Stays -1 when the intent carries no extras at all; otherwise it is read from
     * "INTENT_TAG_POS", falling back to 0 when that key is absent.
     */
    private int position = -1;
    private String fromTag;

    /**
     * Trimmed current text. It stays null until the watcher fires or initData copies oldContent
     * into it.
     */
    private String inputText;

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public boolean showTitle() {
        return true;
    }

    /**
     * Sends toolbar back through handleBack, the same path onBackPressed uses, and returns false
     * so that handleBack alone decides whether and how to finish.
     */
    @Override
    public boolean canFinishOnBack() {
        handleBack();
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_input;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so fromTag and oldContent are already set for
        // anything the base class runs during creation.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            position = bundle.getInt("INTENT_TAG_POS", 0);
            fromTag = bundle.getString(MODIFY_INTENT_TAG_FROM);
            oldContent = bundle.getString(INTENT_TAG_OLD_CONTENT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected void initView() {
// 设置监听
        editText.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputText = s.toString().trim();
            }
        });
        // Hides the keyboard before sending, so the loading dialog and toasts are not covered by
        // it.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editText != null) {
                    KeyboardUtils.hideKeyboard(ModifyInputActivity.this, editText.getXEditText());
                }
                submitName();
            }
        });
        // Enables submit only when the trimmed text is non-empty. For example, typing "   " trims
        // to "" and disables the button.
        editText.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputText = s.toString().trim();
                if (TextUtils.isEmpty(inputText) || TextUtils.isEmpty(inputText)) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.title_modify_input);
        if (!TextUtils.isEmpty(fromTag)) {
            // Description mode allows 70 characters and hides submit, because its value goes back
            // through handleBack. The shop modes allow 128 and hide the tips too; the phone mode
            // also switches to number input.
            if (fromTag.equalsIgnoreCase(INTENT_TAG_FROM_NAME)) {
                maxInputLength = 20;
                submitButton.setVisibility(View.GONE);
            } else if (fromTag.equalsIgnoreCase(INTENT_TAG_FROM_DESC)) {
                maxInputLength = 70;
                submitButton.setVisibility(View.GONE);
            } else if (fromTag.equalsIgnoreCase(INTENT_TAG_FROM_SHOP_SETTING_NAME)) {
                maxInputLength = 128;
                tipsView.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
            } else if (fromTag.equalsIgnoreCase(INTENT_TAG_FROM_SHOP_SETTING_TEL)) {// 门店联系电话
                maxInputLength = 128;
                tipsView.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                editText.getXEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (fromTag.equalsIgnoreCase(INTENT_TAG_FROM_DVC_NAME)) {// 设备名称
                maxInputLength = 128;
                submitButton.setVisibility(View.VISIBLE);
            } else if (fromTag.equalsIgnoreCase(INTENT_TAG_FROM_DVC_SUBTITLE)) {
                maxInputLength = 128;
                submitButton.setVisibility(View.VISIBLE);
                // Subtitle mode replaces the field with the device name fetched from the server
                // once the request succeeds.
                loadDeviceName();
            }
        }
        // Submit starts disabled; the watcher turns it on once the trimmed text is non-empty.
        submitButton.setEnabled(false);
        if (!TextUtils.isEmpty(oldContent)) {
            editText.setXEditTextContent(oldContent);

            // Copying oldContent here lets handleBack see an unchanged value even if the user
            // never edits. For example, "abc" puts the cursor at position 3.
            inputText = oldContent;
            editText.setXEditTextSelection(inputText.length());
        }

        // The current limit is formatted into the tips string, so description mode shows 70.
        tipsView.setText(String.format(getString(R.string.modify_input_tips), maxInputLength));

        editText.setXEditTextMaxLength(maxInputLength);


        editText.getXEditText().requestFocus();
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        c_2.a(TAG);
        editText.getXEditText().requestFocus();
        // The keyboard is shown 200 ms after the focus request, posted on mainHandler.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                KeyboardUtils.showKeyboard(ModifyInputActivity.this, editText.getXEditText());
            }
        }, 200L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.b(TAG);
        if (editText != null) {
            KeyboardUtils.hideKeyboard(this, editText.getXEditText());
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * 返回处理
     */
    private void handleBack() {
        if (editText != null) {
            KeyboardUtils.hideKeyboard(this, editText.getXEditText());
        }
        // Empty text leaves without a result, discarding the edit. Changed text is returned unless
        // ExpressionChecker flags it, in which case a toast appears and the screen stays open.
        // Unchanged text just finishes.
        if (TextUtils.isEmpty(inputText)) {
            finish();
        } else if (!inputText.equalsIgnoreCase(oldContent)) {// 输入不为空
            if (ExpressionChecker.containsExpression(inputText)) {
                ToastHelper.showToastInActivity(this, getString(R.string.not_support_expression));
            } else {
                returnResult();
            }
        } else {
            finish();
        }
    }

    /**
     * 返回结果
     */
    private void returnResult() {
        // Device modes finish without setting a result, since their value travels through
        // submitName. The other modes return the trimmed text under "result".
        if (fromTag.equalsIgnoreCase(INTENT_TAG_FROM_DVC_NAME) || fromTag.equalsIgnoreCase(INTENT_TAG_FROM_DVC_SUBTITLE)) {
            finish();
        } else {
            Intent intent = new Intent();
            Bundle bd = new Bundle();
            bd.putString("result", inputText);
            intent.putExtras(bd);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 加载设备名
     */
    private void loadDeviceName() {
        // The request carries the user token and the id of the application's current device.
        n params = new n(this);
        params.a("token", getCurrentUser().getToken());
        params.a("id", getBaseApplication().getCurrentDevice().getId());

        m.b("getvideoosd.action", params, new com.caoustc.okhttplib.a.a.c_2() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onFailure(int status, String message) {
                dismissLoading();
                KeyboardUtils.showToast(getApplicationContext(), String.format(getString(R.string.server_response_error), status));
            }

            public void handleResult(String resp) {
                LogUtils.debug(TAG, resp);
                ApiResponse<Device> response = ResponseParser.getInstance().parseDeviceEntity(resp);
                // 24578: 失败, 24577: 成功
                if (response.getStatusCode() == 24578) {
                    KeyboardUtils.showToast(ModifyInputActivity.this, response.getResponseEntity().getMessage());
                } else if (response.getStatusCode() == 24577) {
                    String name = response.getResponseEntity().getData().getName();
                    editText.setXEditTextContent(name);
                    editText.setXEditTextSelection(name.length());
                }
            }
        });
    }

    /**
     * 提交设备名称更改
     */
    private void submitName() {
        n params = new n(this);
        params.a("token", getCurrentUser().getToken());
        params.a("id", getBaseApplication().getCurrentDevice().getId());
        // The text is sent as "name" or "subName" depending on the device mode; any other mode
        // adds neither key.
        if (fromTag.equalsIgnoreCase(INTENT_TAG_FROM_DVC_NAME)) {
            params.a("name", inputText);
        } else if (fromTag.equalsIgnoreCase(INTENT_TAG_FROM_DVC_SUBTITLE)) {
            params.a("subName", inputText);
        }
        // This check runs before the loading dialog and the request. Empty text skips it and is
        // still sent.
        if (!TextUtils.isEmpty(inputText) && ExpressionChecker.containsExpression(inputText)) {
            ToastHelper.showToastInActivity(this, getString(R.string.not_support_expression));
            return;
        }
        showLoading(getString(R.string.dialog_wait_message));
        m.b("setDeviceName.action", params, new com.caoustc.okhttplib.a.a.c_2() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }

            @Override
            public void onFailure(int status, String message) {
                dismissLoading();
                KeyboardUtils.showToast(getApplicationContext(), String.format(getString(R.string.server_response_error), status));
            }

            public void handleResult(String resp) {
                dismissLoading();
                LogUtils.debug(TAG, resp);
                ApiResponse<BaseOperateEntity> response = ResponseParser.getInstance().parseBaseOperateEntity(resp);
                // 24578: 失败, 24577: 成功
                if (response.getStatusCode() == 24578) {
                    // A failure whose message is INVALID_TOKEN (ignoring case) logs out, posts
                    // LogoutEvent and opens LoginActivity. Other failure messages are shown as a
                    // toast.
                    if (response.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                        getBaseApplication().logout();
                        EventBus.getDefault().post(new LogoutEvent());
                        openActivity(LoginActivity.class);
                    } else {
                        KeyboardUtils.showToast(ModifyInputActivity.this, response.getResponseEntity().getMessage());
                    }
                } else if (response.getStatusCode() == 24577) {
                    KeyboardUtils.showToast(ModifyInputActivity.this, getString(R.string.successful_operation));
                    // 发送更改
                    EventBus.getDefault().post(new OperationType("CHANGE_INFO"));
                    finish();
                }
            }
        });
    }
}
