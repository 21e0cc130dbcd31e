/*
 * Drives the settings screen for the current device, which has two tappable lists (thumbnail,
 * name, subtitle and resolution; set and clear a viewing password) and a delete button. Taps lead
 * to another screen, a dialog or an image flow. The image flow runs picker or camera, then a 4:3
 * crop, then an upload, all chained through onActivityResult with savedImagePath and capturePath
 * carried between steps and across state saves. Each server call sends the user token and the
 * current device id. Each callback branches on the response status code, logs out on
 * INVALID_TOKEN, and on the other handled code posts an OperationType event or updates the screen.
 */
package com.dallalix.teldatro.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.caoustc.okhttplib.a.a.c_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.holder.OperationType;
import com.dallalix.teldatro.model.Parker;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.ui.picker.ImageClipActivity;
import com.dallalix.teldatro.ui.picker.ImagePickerListActivity;
import com.dallalix.teldatro.widgets.CheckDvcPasswdDialog;
import com.dallalix.teldatro.widgets.CommonDialog;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.FileUtil;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.settingview.SettingButton;
import com.teldatro.framework.settingview.SettingView;
import com.teldatro.framework.settingview.model.SettingItem;
import com.teldatro.framework.settingview.model.SettingItemGroup;
import com.teldatro.framework.settingview.item.BasicItemViewH;
import com.teldatro.framework.widgets.ActionSheet;
import com.teldatro.framework.widgets.XEditText;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MineDeviceSettingActivity extends ToolbarActivity {
    /**
     * Used as the log tag in every debug call and passed to the paired calls in onResume and
     * onPause.
     */
    public final static String TAG = MineDeviceSettingActivity.class.getSimpleName();

    private final static int REQUEST_CODE_100 = 100;
    private final static int REQUEST_CODE_200 = 200;
    private final static int REQUEST_CODE_300 = 300;

    /**
     * These three codes tell apart the results handled in onActivityResult, so their values must
     * differ from each other and from any other request code this activity uses.
     */
    private final static int REQUEST_PICK_IMAGE = 400;
    private final static int REQUEST_CAPTURE_IMAGE = 500;
    private final static int REQUEST_CLIP_IMAGE = 600;

    /**************************
     * View Variable
     **************************/
    @ViewInject(R.id.device_setting_view_device_info)
    private SettingView deviceInfoView;

    @ViewInject(R.id.device_setting_view_set_passwd)
    private SettingView passwdView;

    @ViewInject(R.id.device_setting_set_location)
    private SettingButton locationButton;

    @ViewInject(R.id.device_setting_delete)
    private Button deleteButton;
    /**************************
     * Other variable
     **************************/
    private String savedImagePath;

    /**
     * Scratch slots used while initSettingItems builds rows: addItemGroup reads currentItem, so a
     * new item must be assigned and filled before each call.
     */
    private SettingItem currentItem = null;
    private SettingItemGroup currentGroup = null;

    /**
     * One list instance serves both setting views: it is filled for deviceInfoView, passed to its
     * adapter, cleared, then filled again and passed to passwdView.
     */
    private List<SettingItemGroup> itemGroups = new ArrayList<SettingItemGroup>();

    /**************************
     * device info
     **************************/
    private Parker deviceInfo = new Parker();

    /**
     * Holds the entity from the getShareStatus response; refreshDeviceName reads its nested device
     * name, and it is replaced only when the response data is non-null.
     */
    private Parker fetchedDevice = new Parker();

    /**
     * Stays -1 when the intent has no extras and becomes 0 when extras exist without the key; the
     * only use is forwarding it to the device-name editor.
     */
    private int sourcePosition = -1;

    /**
     * Camera output path under the temp directory, built once at construction. onCreate replaces
     * it with the saved value, so the camera result is read from the same path even if the
     * activity was recreated while the camera app was open.
     */
    private String capturePath = buildImagePath(1);

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public boolean showTitle() {
        return true;
    }

    /**
     * Closes the screen here and returns false, so back navigation from the toolbar ends in the
     * same finish() as onBackPressed.
     */
    @Override
    public boolean canFinishOnBack() {
        finishActivity();
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_devce_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // position of the device handed over by the caller
        Bundle extras = getIntent().getExtras();
        // Both the position and the saved paths are read before super.onCreate runs, so they are
        // set before any setup the base class does there.
        if (extras != null) {
            sourcePosition = extras.getInt("INTENT_TAG_POS", 0);
        }
        if (savedInstanceState != null) {
            savedImagePath = savedInstanceState.getString("STATE_SAVED_IMAGE_PATH");
            // Falls back to the path built at construction when the saved state lacks the key.
            capturePath = savedInstanceState.getString("STATE_CAPTURE_PATH", capturePath);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Both paths are stored because the image flow leaves this activity for external screens;
     * without them a recreated activity could not find the captured or cropped file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("STATE_SAVED_IMAGE_PATH", savedImagePath);
        outState.putString("STATE_CAPTURE_PATH", capturePath);
    }

    @Override
    public void onClick(View arg0) {
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    /**
     * The position numbers in these switches follow the order in which initSettingItems adds rows:
     * 0 thumbnail, 1 name, 2 subtitle, 3 resolution in the first list, and 0 set password, 1 clear
     * password in the second. Reordering the rows means updating these cases too.
     */
    @Override
    protected void initView() {

        locationButton.setOnSettingButtonClickListener(new SettingButton.OnSettingButtonClickListener() {
            @Override
            public void onClick() {

            }
        });

        deviceInfoView.setOnSettingViewItemClickListener(new SettingView.OnSettingViewItemClickListener() {

            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                switch (position) {
                    case 0:
                        // The action sheet has two buttons. Index 0 opens the album and index 1
                        // opens the camera, and each sits behind its own permission check, so a
                        // denial shows a snackbar and starts nothing.
                        ActionSheet.create(MineDeviceSettingActivity.this, getSupportFragmentManager()).setCancelButtonTitle("取消")
                                .addButtons("本地相册", "拍照").setCancelable(true).setListener(new ActionSheet.ActionSheetListener() {

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }

                            @Override
                            public void onItemClick(ActionSheet actionSheet, int index) {
                                switch (index) {
                                    case 0:
                                        // On grant the in-app picker starts with
                                        // REQUEST_PICK_IMAGE, and onActivityResult reads the
                                        // chosen path from its RESULT_PICKER_PATH extra.
                                        checkPermissions(getString(R.string.access_photo_album), new BaseActivity.PermissionCallback() {

                                            @Override
                                            public void onPermissionGranted() {
                                                openActivityForResult(ImagePickerListActivity.class, REQUEST_PICK_IMAGE);
                                            }

                                            @Override
                                            public void onPermissionDenied() {
                                                SnackbarHelper.showSnackbar(toolbar, getString(R.string.no_photo_album));
                                            }
                                        }, Manifest.permission.READ_EXTERNAL_STORAGE);

                                        break;
                                    case 1:
                                        checkPermissions(getString(R.string.access_camrea_album), new BaseActivity.PermissionCallback() {

                                            @Override
                                            public void onPermissionGranted() {
                                                // The camera gets a file URI for capturePath, and
                                                // the file is created first. The result intent then
                                                // carries no path, so onActivityResult reads
                                                // capturePath instead.
                                                Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtil.createFile(capturePath)));
                                                startActivityForResult(intentCapture, REQUEST_CAPTURE_IMAGE);
                                            }

                                            @Override
                                            public void onPermissionDenied() {
                                                SnackbarHelper.showSnackbar(toolbar, getString(R.string.no_camrea_album));
                                            }
                                        }, Manifest.permission.CAMERA);

                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
                        break;
                    case 1:
                        // The name editor receives the current name as its starting text and the
                        // position taken from the launching intent.
                        bundle.putString("MODIFY_INTENT_TAG_FROM", "INTENT_TAG_FROM_DVC_NAME");
                        bundle.putString("INTENT_TAG_OLD_CONTENT", getBaseApplication().getCurrentDevice().getName());
                        bundle.putInt("INTENT_TAG_POS", sourcePosition);
                        openActivityWithExtras(ModifyInputActivity.class, bundle);
                        break;
                    case 2:
                        // The subtitle editor starts from an empty string and receives no
                        // position, unlike the name editor.
                        bundle.putString("MODIFY_INTENT_TAG_FROM", "INTENT_TAG_FROM_DVC_SUBTITLE");
                        bundle.putString("INTENT_TAG_OLD_CONTENT", "");
                        openActivityWithExtras(ModifyInputActivity.class, bundle);
                        break;
                    case 3:
                        openActivity(DeviceResolutionSettingActivity.class);
                        break;
                }
            }
        });

        passwdView.setOnSettingViewItemClickListener(new SettingView.OnSettingViewItemClickListener() {

            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        new CheckDvcPasswdDialog(MineDeviceSettingActivity.this, CheckDvcPasswdDialog.DlgStyle.TWO_EDIT,
                                getString(R.string.device_setting_set_dvc_set_passwd), new CheckDvcPasswdDialog.OnDlgClkListener() {

                            @Override
                            public void onDlgPositiveBtnClk(Dialog dialog, XEditText edtPasswd, XEditText edtRetryPasswd) {
                                // Both inputs are trimmed, so an entry of only spaces counts as
                                // empty in the checks below.
                                final String passwdStr = edtPasswd.getXEditText().getText().toString().trim();
                                final String retryPasswdStr = edtRetryPasswd.getXEditText().getText().toString().trim();
                                // The checks run in order: first field empty, confirm field empty,
                                // then a mismatch. Each failure shows a toast and leaves the
                                // dialog open, because dismiss is called only when both entries
                                // match.
                                if (passwdStr != null && !TextUtils.isEmpty(passwdStr)) {
                                    if (retryPasswdStr != null && !TextUtils.isEmpty(retryPasswdStr)) {
                                        if (passwdStr.equals(retryPasswdStr)) {
                                            // The soft keyboard is hidden after a 300 ms delay on
                                            // mainHandler, posted just before the dialog is
                                            // dismissed; the cancel button below does the same.
                                            mainHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    KeyboardUtils.hideSoftInput(MineDeviceSettingActivity.this, toolbar);
                                                }
                                            }, 300);
                                            dialog.dismiss();
                                            // For a shared device a second dialog first warns that
                                            // setting a viewing password ends sharing. The
                                            // password is sent only on its positive button; the
                                            // negative button and cancel drop the request.
                                            if (getBaseApplication().getCurrentDevice().isShared()) {
                                                new CommonDialog(MineDeviceSettingActivity.this, CommonDialog.DlgStyle.TWO_BTN,
                                                        getString(R.string.prompt), "系统检测到当前设备已经分享到公园,设置观看密码后将不再被分享,是否继续?",
                                                        new CommonDialog.OnDlgClkListener() {
                                                            @Override
                                                            public void onDlgPositiveBtnClk() {
                                                                // 设置设备观看密码
                                                                setDevicePassword(retryPasswdStr);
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
                                                        }).show();
                                            } else {
                                                //设置设备观看密码
                                                setDevicePassword(retryPasswdStr);
                                            }
                                        } else {
                                            KeyboardUtils.showToast(MineDeviceSettingActivity.this, "两次密码输入不一致");
                                        }
                                    } else {
                                        KeyboardUtils.showToast(MineDeviceSettingActivity.this, "确认观看密码不可为空");
                                    }
                                } else {
                                    KeyboardUtils.showToast(MineDeviceSettingActivity.this, "观看密码不可为空");
                                }
                            }

                            @Override
                            public void onDlgNegativeBtnClk(Dialog dialog) {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        KeyboardUtils.hideSoftInput(MineDeviceSettingActivity.this, toolbar);
                                    }
                                }, 300);
                            }


                            @Override
                            public void onCancel() {

                            }
                        }).show();
                        break;
                    case 1:
                        // Clearing also asks for confirmation, and only the positive button calls
                        // clearDevicePasswd.
                        new CommonDialog(MineDeviceSettingActivity.this, CommonDialog.DlgStyle.TWO_BTN, "提示", "设备观看密码即将被清除,是否继续?",
                                new CommonDialog.OnDlgClkListener() {
                                    @Override
                                    public void onDlgPositiveBtnClk() {
                                        clearDevicePasswd();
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
                                }).show();
                        break;
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteDevice();
            }
        });
    }

    /**
     * Builds both row lists and then asks getShareStatus for the current device. The callback
     * copies the returned fields into deviceInfo and fills the name row's subtitle, so the row
     * shows an empty subtitle until the response arrives.
     */
    @Override
    protected void initData() {
        setTitle(R.string.title_setting);
        initSettingItems();
        n params = new n(this);
        params.a("token", getCurrentUser().getToken());
        params.a("deviceId", getBaseApplication().getCurrentDevice().getId());
        m.b("getShareStatus.action", params, new c_2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object obj) {
                handleResponse((String) obj);
            }

            public void handleResponse(String content) {
                LogUtils.debug(TAG, content);
                ApiResponse<Parker> response = ResponseParser.getInstance().parseParkerEntity(content);
                // Only two status codes are handled. With 24578, an INVALID_TOKEN message logs
                // out, posts LogoutEvent and opens login, and any other message is shown as a
                // toast. With 24577 the data is used. Any other code is ignored without feedback.
                if (response.getStatusCode() == 24578) {
                    if (response.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                        getBaseApplication().logout();
                        EventBus.getDefault().post(new LogoutEvent());
                        openActivity(LoginActivity.class);
                    } else {
                        KeyboardUtils.showToast(getApplicationContext(), response.getResponseEntity().getMessage());
                    }
                } else if (response.getStatusCode() == 24577) {
                    fetchedDevice = (Parker) response.getResponseEntity().getData();
                    // The response data can be null, in which case deviceInfo and the name
                    // subtitle stay as they were.
                    if (fetchedDevice != null) {
                        deviceInfo.setId(fetchedDevice.getId());
                        deviceInfo.setCategory(fetchedDevice.getCategory());
                        deviceInfo.setName(fetchedDevice.getName());
                        deviceInfo.setDescription(fetchedDevice.getDescription());
                        refreshDeviceName();
                    }
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                // A failure here is only logged; unlike the other calls in this activity it shows
                // no toast.
                LogUtils.debug(TAG, msg);
            }
        });
    }

    /**
     * Sets the subtitle of row 1, the device-name row, only when the nested device exists and has
     * a non-empty name; otherwise the empty subtitle from initSettingItems remains.
     */
    private void refreshDeviceName() {
        if (fetchedDevice.getDevice() != null && !TextUtils.isEmpty(fetchedDevice.getDevice().getName())) {
            deviceInfoView.setItemSubTitle(fetchedDevice.getDevice().getName(), 1);
        }

    }

    /**
     * Builds four rows for deviceInfoView and two for passwdView through the shared itemGroups
     * list. The order of addItemGroup calls fixes the positions that the click listeners in
     * initView switch on.
     */
    private void initSettingItems() {
        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.device_setting_set_thumbnail));
        currentItem.setSubTitle("");
        currentItem.setDrawable(getResources().getDrawable(R.drawable.videosetting_thumbnail));
        addItemGroup();

        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.device_setting_set_dvc_name));
        currentItem.setSubTitle("");
        currentItem.setDrawable(getResources().getDrawable(R.drawable.videosetting_device));
        addItemGroup();

        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.device_setting_set_presetting_info));
        currentItem.setSubTitle("");
        currentItem.setDrawable(getResources().getDrawable(R.drawable.videosetting_title));
        addItemGroup();
        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.title_resolution));
        currentItem.setSubTitle("");
        currentItem.setDrawable(getResources().getDrawable(R.drawable.videosetting_title));
        addItemGroup();
        // The list is cleared right after this call and refilled with the two password rows before
        // it goes to passwdView.
        deviceInfoView.setAdapter(itemGroups);
        itemGroups.clear();

        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.device_setting_set_dvc_set_passwd));
        currentItem.setSubTitle("");
        currentItem.setDrawable(getResources().getDrawable(R.drawable.register_password));
        addItemGroup();

        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.device_setting_set_dvc_del_passwd));
        currentItem.setSubTitle("");
        currentItem.setDrawable(getResources().getDrawable(R.drawable.no_password));
        addItemGroup();

        passwdView.setAdapter(itemGroups);
    }

    /**
     * Wraps currentItem in a new clickable group drawn by BasicItemViewH and appends it. A new
     * group is made on each call, so earlier rows are not overwritten through currentGroup.
     */
    private void addItemGroup() {
        currentGroup = new SettingItemGroup();
        currentGroup.setItem(currentItem);
        currentGroup.setClickable(true);
        currentGroup.setItemView(new BasicItemViewH(this));
        itemGroups.add(currentGroup);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType type) {

    }

    /**
     * A non-OK result ends here, so a cancelled picker, camera or crop changes nothing. The shared
     * bundle asks the crop screen for a 4:3 ratio.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("ASPECT_RATIO_X", 4);
        bundle.putInt("ASPECT_RATIO_Y", 3);
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // A fresh timestamped path under the upload directory becomes the crop output. It
                // is kept in a field because the REQUEST_CLIP_IMAGE branch runs in a later
                // callback and must open the same file.
                savedImagePath = buildImagePath(0);
                bundle.putString("KEY_SAVED_IMAGE_PATH", savedImagePath);
                // The picker result intent must be non-null here, since the source path is read
                // from its extra.
                bundle.putString("KEY_IMAGE_PATH", data.getStringExtra("RESULT_PICKER_PATH"));
                openActivityForResultWithExtras(ImageClipActivity.class, REQUEST_CLIP_IMAGE, bundle);
                break;
            case REQUEST_CAPTURE_IMAGE:
                savedImagePath = buildImagePath(0);
                bundle.putString("KEY_SAVED_IMAGE_PATH", savedImagePath);
                // The camera source is capturePath, because the capture result carries no path of
                // its own.
                bundle.putString("KEY_IMAGE_PATH", capturePath);
                openActivityForResultWithExtras(ImageClipActivity.class, REQUEST_CLIP_IMAGE, bundle);
                break;
            case REQUEST_CLIP_IMAGE:
                File file = new File(savedImagePath);
                // The upload runs only if the crop screen wrote the file at savedImagePath; if
                // not, nothing is sent and no message appears.
                if (file.exists()) {
                    showLoading("图片上传中");
                    n params = new n(this);
                    params.a("token", getCurrentUser().getToken());
                    params.a("deviceId", getBaseApplication().getCurrentDevice().getId());
                    // The cropped file is sent under the key "temp" along with the token and
                    // device id.
                    params.a("temp", file);
                    m.b("setDeviceThumbnail.action", params, new c_2() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            handleResponse((String) obj);
                        }

                        public void handleResponse(String content) {
                            // The loading indicator is dismissed first, so it closes on every
                            // status code, including the ones that get no other handling.
                            dismissLoading();
                            LogUtils.debug(TAG, content);
                            ApiResponse<BaseOperateEntity> response = ResponseParser.getInstance().parseBaseOperateEntity(content);
                            if (response.getStatusCode() == 24578) {
                                if (response.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                                    getBaseApplication().logout();
                                    EventBus.getDefault().post(new LogoutEvent());
                                    openActivity(LoginActivity.class);
                                } else {
                                    KeyboardUtils.showToast(MineDeviceSettingActivity.this, response.getResponseEntity().getMessage());
                                }
                            } else if (response.getStatusCode() == 24577) {
                                KeyboardUtils.showToast(MineDeviceSettingActivity.this, "操作成功");
                                //发送信息发生变化的事件
                                EventBus.getDefault().post(new OperationType("CHANGE_INFO"));
                            }
                        }

                        @Override
                        public void onFailure(int error, String msg) {
                            dismissLoading();
                            // The numeric error from the failure callback is formatted into the
                            // server_response_error string.
                            KeyboardUtils.showToast(getApplicationContext(), String.format(getString(R.string.server_response_error), error));
                        }
                    });
                }
                break;
        }
    }

    /**
     * Type 0 returns a path under the upload directory and any other value a path under the temp
     * directory. The file name embeds a 14-digit yyyyMMddHHmmss timestamp, so two calls of the
     * same type within one second return the same path.
     */
    @SuppressLint("SimpleDateFormat")
    private String buildImagePath(int type) {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String imageFileName = "acme_image_" + timeStamp + ".jpg";
        return type == 0 ? Constants.StoragePaths.uploadDir + imageFileName : Constants.StoragePaths.tempDir + imageFileName;
    }

    /**
     * Finishes without calling super, so back presses go through the same finishActivity path as
     * canFinishOnBack.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void finishActivity() {
        finish();
    }

    /**
     * 删除设备
     */
    private void confirmDeleteDevice() {
        // On confirm, the device id is sent under the key "id", not "deviceId" as in the other
        // calls. With 24577 the activity posts DELETE and closes. On a failure it shows a toast
        // and also closes. With 24578 it stays open unless the token was rejected.
        CommonDialog commonDialog = new CommonDialog(MineDeviceSettingActivity.this, CommonDialog.DlgStyle.TWO_BTN, "删除提示",
                "确定需要删除该设备?删除后所有信息都会被清除!", new CommonDialog.OnDlgClkListener() {

            @Override
            public void onDlgPositiveBtnClk() {
                showLoading(getString(R.string.dialog_wait_message));
                n params = new n(MineDeviceSettingActivity.this);
                params.a("id", getBaseApplication().getCurrentDevice().getId());
                params.a("token", getCurrentUser().getToken());
                m.b("deleteDevice.action", params, new c_2() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        handleResponse((String) obj);
                    }

                    public void handleResponse(String content) {
                        dismissLoading();
                        LogUtils.debug(TAG, content);
                        ApiResponse<BaseOperateEntity> response = ResponseParser.getInstance().parseBaseOperateEntity(content);
                        if (response.getStatusCode() == 24578) {
                            if (response.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                                getBaseApplication().logout();
                                // The fully qualified name refers to the same imported EventBus
                                // class used elsewhere in this activity.
                                org.greenrobot.eventbus.EventBus.getDefault().post(new LogoutEvent());
                                openActivity(LoginActivity.class);
                            } else {
                                KeyboardUtils.showToast(MineDeviceSettingActivity.this, response.getResponseEntity().getMessage());
                            }
                        } else if (response.getStatusCode() == 24577) {
                            //发送设备已删除的事件
                            EventBus.getDefault().post(new OperationType("DELETE"));
                            // DELETE is posted before finish, so subscribers get the event even
                            // though this screen is closing.
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        dismissLoading();
                        KeyboardUtils.showToast(getApplicationContext(), String.format(getString(R.string.server_response_error), error));
                        // The screen also closes when the delete call fails, after the error
                        // toast.
                        finish();
                    }
                });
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
        commonDialog.show();
    }

    /**
     * Sends the new password together with the token and device id. The response is handled like
     * the other calls, and on the success code the activity shows a toast and posts SETPASSWD. The
     * dialog was already dismissed, so input cannot be corrected after a server error.
     */
    private void setDevicePassword(String passwd) {
        showLoading(getString(R.string.dialog_wait_message));
        n params = new n(MineDeviceSettingActivity.this);
        params.a("token", getCurrentUser().getToken());
        params.a("deviceId", getBaseApplication().getCurrentDevice().getId());
        params.a("passwd", passwd);
        m.b("setDevicePasswd.action", params, new c_2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object obj) {
                handleResponse((String) obj);
            }

            public void handleResponse(String content) {
                dismissLoading();
                LogUtils.debug(TAG, content);
                ApiResponse<BaseOperateEntity> response = ResponseParser.getInstance().parseBaseOperateEntity(content);
                if (response.getStatusCode() == 24578) {
                    if (response.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                        getBaseApplication().logout();
                        EventBus.getDefault().post(new LogoutEvent());
                        openActivity(LoginActivity.class);
                    } else {
                        KeyboardUtils.showToast(MineDeviceSettingActivity.this, response.getResponseEntity().getMessage());
                    }
                } else if (response.getStatusCode() == 24577) {
                    KeyboardUtils.showToast(MineDeviceSettingActivity.this, "操作成功");
                    // SETPASSWD lets subscribers react to the new password.
                    EventBus.getDefault().post(new OperationType("SETPASSWD"));
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                dismissLoading();
                KeyboardUtils.showToast(getApplicationContext(), String.format(getString(R.string.server_response_error), error));
            }
        });
    }

    /**
     * Same request and response pattern as setDevicePassword but with no password parameter; on
     * the success code the activity posts DELPASSWD.
     */
    private void clearDevicePasswd() {
        showLoading(getString(R.string.dialog_wait_message));
        n params = new n(MineDeviceSettingActivity.this);
        params.a("token", getCurrentUser().getToken());
        params.a("deviceId", getBaseApplication().getCurrentDevice().getId());
        m.b("clearDevicePasswd.action", params, new c_2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object obj) {
                handleResponse((String) obj);
            }

            public void handleResponse(String content) {
                dismissLoading();
                LogUtils.debug(TAG, content);
                ApiResponse<BaseOperateEntity> response = ResponseParser.getInstance().parseBaseOperateEntity(content);
                if (response.getStatusCode() == 24578) {
                    if (response.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                        getBaseApplication().logout();
                        EventBus.getDefault().post(new LogoutEvent());
                        openActivity(LoginActivity.class);
                    } else {
                        KeyboardUtils.showToast(MineDeviceSettingActivity.this, response.getResponseEntity().getMessage());
                    }
                } else if (response.getStatusCode() == 24577) {
                    KeyboardUtils.showToast(MineDeviceSettingActivity.this, "操作成功");
                    EventBus.getDefault().post(new OperationType("DELPASSWD"));
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                dismissLoading();
                KeyboardUtils.showToast(getApplicationContext(), String.format(getString(R.string.server_response_error), error));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, and both pass TAG as the screen name.
        com.umeng.a.c_2.a(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.c_2.b(TAG);
    }
}
