/*
 * Collects one check-in and sends it. The time, place name, address and coordinates come in as
 * intent extras and are kept in fields; initData shows them, and saveSign sends them. The picture
 * path is set only by showPicture, which is reached from the album callback, the camera result or
 * a state restore. capturePath has to outlive recreation between starting the camera and
 * onActivityResult, so both paths go into the saved state. The server reply is parsed once and
 * leads to one of three outcomes: finishing, logging out, or showing the server's message.
 */
package com.dallalix.teldatro.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.caoustc.gallery.GalleryPicker;
import cn.caoustc.gallery.model.GalleryImage;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.BitmapUtils;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.gson.BaseUploadEntity;
import com.dallalix.teldatro.helper.GalleryHelper;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.settingview.SettingButton;
import com.teldatro.framework.settingview.item.BasicItemViewH;
import com.teldatro.framework.settingview.model.SettingItem;
import com.teldatro.framework.settingview.model.SettingItemGroup;
import com.teldatro.framework.util.FileUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.widgets.ActionSheet;
import com.teldatro.framework.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

/**
 * 签到提交: shows the place SignActivity hands over, takes one picture (camera or album) and an
 * optional remark, and sends them to saveSign.action. A successful check-in closes the screen, and
 * SignActivity refreshes its count on resume.
 */
public class SignToServerActivity extends ToolbarActivity {

    /**
     * Used as the log tag when the raw server reply is written out in handleResult.
     */
    private static final String TAG = SignToServerActivity.class.getSimpleName();

    /**
     * Matched in onActivityResult; results for other request codes are ignored here.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 200;

    // The form of the snapshot upload screen fits: remark, picture, and one row for the place.
    @ViewInject(R.id.preset_upload_edit)
    private EditText remarkEdit;
    @ViewInject(R.id.preset_upload_image)
    private ImageView pictureView;
    @ViewInject(R.id.preset_upload_select)
    private SettingButton placeButton;

    /**
     * These five stay null or 0.0 when the intent carries no extras, and they are then shown and
     * sent with those values.
     */
    private String signTime;
    private String address;
    private String poiName;
    private double latitude;
    private double longitude;
    /**
     * The picture to send, a local file path. Null until one is taken or picked.
     */
    private String picturePath;
    /**
     * The file the camera is told to write to. It is set before the camera starts and read only
     * when the result comes back, which is why it is saved across recreation.
     */
    private String capturePath;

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
        return R.layout.activity_preset_upload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so initView and initData already see them.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            signTime = extras.getString(SignActivity.EXTRA_SIGN_TIME);
            address = extras.getString(SignActivity.EXTRA_SIGN_ADDRESS);
            poiName = extras.getString(SignActivity.EXTRA_SIGN_POINAME);
            latitude = extras.getDouble(SignActivity.EXTRA_SIGN_LATITUDE);
            longitude = extras.getDouble(SignActivity.EXTRA_SIGN_LONGITUDE);
        }
        super.onCreate(savedInstanceState);
        // When the screen is recreated, the picture already chosen is loaded again. This runs
        // after super.onCreate, so it replaces the placeholder icon that initView sets.
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capturePath");
            picturePath = savedInstanceState.getString("picturePath");
            if (picturePath != null) {
                showPicture(picturePath);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate, or the chosen picture is lost on
        // rotation.
        outState.putString("capturePath", capturePath);
        outState.putString("picturePath", picturePath);
    }

    @Override
    protected void initView() {
        remarkEdit.setHint("备注");
        // Until a picture is chosen, the add-picture icon marks where to tap.
        pictureView.setImageResource(R.drawable.icon_addpic_focused);
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePicture();
            }
        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.sign_title);

        // The place row: time and place name as the title, the address below.
        SettingItem placeItem = new SettingItem();
        // The time and the place name are joined with two spaces, so a time of 09:30 and a place
        // of Plaza give "09:30  Plaza".
        placeItem.setTitle(signTime + "  " + poiName);
        placeItem.setSubTitle(address);

        SettingItemGroup placeGroup = new SettingItemGroup();
        placeGroup.setItemData(placeItem);
        placeGroup.setItemView(new BasicItemViewH(this));

        placeButton.setAdapter(placeGroup);
        // The row is for display only: no click listener is set on it, so the arrow is hidden.
        placeButton.setArrowVisible(false);
    }

    /**
     * Index 0 picks one picture from the album, index 1 takes one with the camera, as the mine tab
     * does for the user's thumbnail.
     */
    private void choosePicture() {
        ActionSheet.create(this, getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel)
                .addButtons(getString(R.string.photo_albums), getString(R.string.btn_take_photo)).setCancelable(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onItemClick(ActionSheet actionSheet, int index) {
                        switch (index) {
                            case 0:
                                // Only the first returned image is used. A null or empty list
                                // leaves the current picture as it was.
                                GalleryHelper.openGallery(1, new GalleryPicker.Callback() {
                                    @Override
                                    public void onPicked(int requestCode, List<GalleryImage> imgList) {
                                        if (imgList != null && !imgList.isEmpty()) {
                                            showPicture(imgList.get(0).getPhotoPath());
                                        }
                                    }

                                    @Override
                                    public void onError(int requestCode, String errorMsg) {
                                        // The gallery's error text is shown as is, and the current
                                        // picture is kept.
                                        KeyboardUtils.showToast(SignToServerActivity.this, errorMsg);
                                    }
                                });
                                break;
                            case 1:
                                takePicture();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
    }

    private void takePicture() {
        // Camera and storage permissions are asked for together. The capture starts only once all
        // of them are granted; on denial a snackbar on the toolbar explains why.
        checkPermissions(getString(R.string.access_camrea_album), new BaseActivity.PermissionCallback() {

            @Override
            public void onPermissionGranted() {
                // The camera writes to a file in the temp directory; it is shown on RESULT_OK.
                capturePath = BitmapUtils.createTempPath(0);
                Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes into capturePath. For that reason
                // onActivityResult ignores the returned Intent and reads the file path instead.
                intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtil.getFile(capturePath)));
                startActivityForResult(intentCapture, REQUEST_CAPTURE_IMAGE);
            }

            @Override
            public void onPermissionDenied() {
                SnackbarHelper.showSnackbar(toolbar, getString(R.string.no_camrea_album));
            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void showPicture(String path) {
        // Album paths may come as file:// addresses; the upload needs the plain path.
        picturePath = path.replace("file://", "");
        ImageLoader.loadImage(this, "file://" + picturePath, pictureView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture keeps the earlier picture. A null capturePath means no capture was
        // started for this instance, so nothing is shown.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAPTURE_IMAGE && capturePath != null) {
            showPicture(capturePath);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_right, menu);
        // The shared right-side menu is reused, and its commit item gets this screen's label.
        menu.findItem(R.id.action_commit).setTitle(R.string.commit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        switch (item.getItemId()) {
            case R.id.action_commit:
                saveSign();
                break;
            default:
                // Other items, such as the toolbar back arrow, are left to the base activity.
                processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    /**
     * Sends the place, the time and the picture. Without a readable picture nothing is sent.
     */
    private void saveSign() {
        // The upload sends a compressed copy of the picture. A null path, a null result or a file
        // that does not exist all stop the send with a toast, so a picture is required while the
        // remark is not.
        File picture = picturePath == null ? null : BitmapUtils.compressToFile(picturePath);
        if (picture == null || !picture.exists()) {
            KeyboardUtils.showToast(this, getString(R.string.picture_can_not_be_empty));
            return;
        }

        n params = new n(this);
        // The token and userId are added only when a user is logged in; otherwise the request goes
        // out without them.
        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser().getToken());
            params.put("userId", getCurrentUser().getId());
        }
        params.put("signTime", signTime);
        params.put("address", address);
        params.put("poiName", poiName);
        // The coordinates are sent as decimal strings, for example 31.2304 becomes "31.2304".
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        String remark = remarkEdit.getText().toString().trim();
        // Because the remark is trimmed first, a blank or whitespace-only remark is left out
        // entirely.
        if (!TextUtils.isEmpty(remark)) {
            params.put("remark", remark);
        }
        params.put("picture", picture);

        // The request is posted to the relative action. onStart shows the loading dialog, and both
        // the success path and the failure path dismiss it.
        m.b("saveSign.action", params, new c_2() {

            @Override
            public void onStart() {
                showLoading(getString(R.string.dialog_upload_message));
            }

            @Override
            public void onSuccess(Object response) {
                // The reply is taken as the raw response text and handed to handleResult to parse.
                handleResult((String) response);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                dismissLoading();
                // The HTTP status code is filled into the server_response_error format string. The
                // form stays as it was, so the user can commit again.
                KeyboardUtils.showToast(SignToServerActivity.this, String.format(getString(R.string.server_response_error), statusCode));
            }

            public void handleResult(String result) {
                dismissLoading();
                LogUtils.debug(TAG, result);
                ApiResponse<BaseUploadEntity> responseData = ResponseParser.getInstance().parseUploadResult(result);
                // Only this status code counts as success: the toast uses the application context
                // because finish() follows at once.
                if (responseData.getStatusCode() == 24577) {
                    KeyboardUtils.showToast(getApplicationContext(), "签到成功");
                    finish();
                } else if (responseData.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                    getBaseApplication().logout();
                    EventBus.getDefault().post(new LogoutEvent());
                    openActivity(LoginActivity.class);
                } else {
                    // Any other failure shows the server's own message, and the picture and remark
                    // are kept so the user can retry.
                    KeyboardUtils.showToast(SignToServerActivity.this, responseData.getResponseEntity().getMessage());
                }
            }
        });
    }

    /**
     * These overrides are required by the base activity. This screen does nothing in them: it
     * handles no messages, events, network changes or view clicks here.
     */
    @Override
    protected void handleMessage3(Message msg) {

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
}
