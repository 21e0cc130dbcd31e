/*
 * Lets the user add a description and a chosen point to a captured image, then submit them under
 * the action name uploadPic.action. The shop id and image path come from intent extras read before
 * the base onCreate runs. The text watcher keeps description current. PresetUploadPointsActivity,
 * started for result with the shop id, returns the preset id and name that fill presetId and the
 * button subtitle. The commit menu item calls uploadPreset, which stops until the image file
 * exists and a point is chosen, then builds the parameters and handles the reply in an anonymous
 * callback.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.BitmapUtils;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.gson.BaseUploadEntity;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.settingview.SettingButton;
import com.teldatro.framework.settingview.model.SettingItem;
import com.teldatro.framework.settingview.model.SettingItemGroup;
import com.teldatro.framework.settingview.item.BasicItemViewH;
import com.teldatro.framework.network.NetworkState;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class PresetUploadActivity extends ToolbarActivity {

	public static final String TAG = PresetUploadActivity.class.getSimpleName();
	
    public static final String EXTRA_SHOP_ID = "INTENT_TAG_SHOP_ID";
    public static final String EXTRA_FILE_PATH = "INTENT_TAG_FILE_PATH";
    
    /**
     * Request code for the point picker; onActivityResult reads extras only when the result
     * carries this code together with RESULT_OK.
     */
    public static final int REQUEST_CODE_PRESET = 100;

    @ViewInject(R.id.preset_upload_image)
    ImageView imageView;

    @ViewInject(R.id.preset_upload_edit)
    EditText editText;

    @ViewInject(R.id.preset_upload_select)
    SettingButton selectButton;

    /**
     * -1 marks an unset shop id and keeps depId out of the upload parameters.
     */
    private int shopId = -1;
    private String imagePath = null;
    private String description = null;
    /**
     * Stays -1 until the point picker returns; uploadPreset refuses to submit while it is -1.
     */
    private int presetId = -1;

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
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt gives 0, not -1, when the key is absent, so a bundle without the shop
            // id leaves shopId at 0.
            shopId = extras.getInt(EXTRA_SHOP_ID);
            imagePath = extras.getString(EXTRA_FILE_PATH);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void handleMessage3(Message msg) {
    }

    @Override
    protected void initView() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagePath != null) {
                    String mImageUrl = "file://" + imagePath;
                    Bundle extras = new Bundle();
                    extras.putString("INTENT_IMAGE_URL", mImageUrl);
                    openActivityWithExtras(ProblemPicShowActivity.class, extras);
                }
            }
        });
        selectButton.setOnSettingButtonClickListener(new SettingButton.ClickListener() {
            @Override
            public void onClick() {
                // The current shop id is forwarded to the picker, and the chosen point comes back
                // through onActivityResult under REQUEST_CODE_PRESET.
                Bundle extras = new Bundle();
                extras.putInt(PresetUploadPointsActivity.EXTRA_SHOP_ID, shopId);
                openActivityForResultWithExtras(PresetUploadPointsActivity.class, REQUEST_CODE_PRESET, extras);
            }
        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.picture_snapshot);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored trimmed, so text of only spaces becomes empty and is left out of the
                // upload.
                description = s.toString().trim();
            }
        });

        if (imagePath != null) {
            String mImageUrl = "file://" + imagePath;
            ImageLoader.loadImage(this, mImageUrl, imageView);
        }

        // The select button gets a single item titled btn_select_preset and drawn by
        // BasicItemViewH; its subtitle later shows the chosen point's name.
        SettingItem mSettingData = new SettingItem();
        mSettingData.setTitle(getString(R.string.btn_select_preset));

        SettingItemGroup mSettingViewItemData = new SettingItemGroup();
        mSettingViewItemData.setItemData(mSettingData);
        mSettingViewItemData.setItemView(new BasicItemViewH(this));

        selectButton.setAdapter(mSettingViewItemData);
        selectButton.setItemColor(R.color.red);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_right, menu);
        // The shared menu_right menu is reused, with its commit item relabelled as the upload
        // action.
        menu.findItem(R.id.action_commit).setTitle(R.string.picture_upload);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the commit item is handled here; every other item goes to the base class and its
        // answer is returned.
        boolean processed = true;
        switch (item.getItemId()) {
            case R.id.action_commit:
                uploadPreset();
                break;
            default:
                processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves presetId and the subtitle unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_PRESET) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // presetId takes the picker's id, while the name is only shown as the button
                // subtitle.
                presetId = extras.getInt(PresetUploadPointsActivity.EXTRA_PRESET_ID);
                String presetName = extras.getString(PresetUploadPointsActivity.EXTRA_PRESET_NAME);
                selectButton.setSubtitle(presetName);
            }
        }
    }

    private void uploadPreset() {
        // Checks run in order: first the image file must exist, then a point must be chosen; each
        // failure shows a toast and returns before any parameter is built.
        File file = new File(imagePath);
        if (!file.exists()) {
            KeyboardUtils.showToast(getApplicationContext(), "未找到抓拍的图片，请重新操作");
            return;
        }

        if (presetId == -1) {
            KeyboardUtils.showToast(getApplicationContext(), "请先选择点位后操作");
            return;
        }

        n params = new n(this);
        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser().getToken());
        }
        // The image goes as the temp parameter, taken from BitmapUtils.compressToFile on the path
        // rather than from the raw file.
        params.put("temp", BitmapUtils.compressToFile(imagePath));
        // description, depId and presetId are added only when set; the presetId check always
        // passes here because -1 already returned above.
        if (description != null && !TextUtils.isEmpty(description)) {
            params.put("description", description);
        }
        if (shopId != -1) {
            params.put("depId", String.valueOf(shopId));
        }
        if (presetId != -1) {
            params.put("presetId", String.valueOf(presetId));
        }

        m.b("uploadPic.action", params, new c_2() {

            public void handleResult(String result) {
                // The loading dialog shown in onStart is dismissed first, whatever the status.
                dismissLoading();
                LogUtils.debug(TAG, result);
                ApiResponse<BaseUploadEntity> responseData = ResponseParser.getInstance().parseUploadResult(result);
                // Status 24578 with the message INVALID_TOKEN, in any letter case, logs the user
                // out, posts LogoutEvent and opens LoginActivity; any other message under that
                // status is shown as a toast. Status 24577 shows a toast and closes this screen.
                // Other statuses do nothing beyond the debug log.
                if (responseData.getStatusCode() == 24578) {
                    if (responseData.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                        getBaseApplication().logout();
                        EventBus.getDefault().post(new LogoutEvent());
                        openActivity(LoginActivity.class);
                    } else {
                        KeyboardUtils.showToast(PresetUploadActivity.this, responseData.getResponseEntity().getMessage());
                    }
                } else if (responseData.getStatusCode() == 24577) {
                    KeyboardUtils.showToast(getApplicationContext(), "上传成功");
                    PresetUploadActivity.this.finish();
                }
            }

            @Override
            public void onStart() {
                showLoading("图片上传中");
            }

            @Override
            public void onSuccess(Object t) {
                handleResult((String) t);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                dismissLoading();
                // The failure status code is formatted into server_response_error, and the screen
                // stays open so the upload can be tried again.
                KeyboardUtils.showToast(PresetUploadActivity.this, String.format(getString(R.string.server_response_error), statusCode));
            }
        });
    }
}
