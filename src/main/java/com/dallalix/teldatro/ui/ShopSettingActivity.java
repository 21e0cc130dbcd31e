/*
 * Builds a shop settings screen from a ShopStatus passed in the launching intent, with name and
 * address rows in one SettingView list and phone and feedback-barcode rows as separate buttons.
 * Tapping name or phone opens ModifyInputActivity with the current value, and tapping address
 * opens ShopLocationSettingActivity. The value each screen returns reaches onActivityResult, which
 * updates the row subtitle and then calls updateShopInfo to pass the changed field to m.b under
 * configShop.action. When that reply reports success, the local shopStatus takes the new value and
 * a ShopInfoChangedEvent is posted. The barcode button asks for the feedback URL and opens
 * BarCodeActivity with it.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.holder.ShopInfoChangedEvent;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.model.ShopStatus;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.settingview.SettingButton;
import com.teldatro.framework.settingview.SettingView;
import com.teldatro.framework.settingview.model.SettingItem;
import com.teldatro.framework.settingview.model.SettingItemGroup;
import com.teldatro.framework.settingview.item.BasicItemViewH;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShopSettingActivity extends ToolbarActivity {

    /**
     * Key under which onCreate reads the ShopStatus parcelable from the launching intent's extras.
     */
    public static final String EXTRA_BUNDLE_TAG = "INTENT_BUNDLE_TAG";
    public static final String EXTRA_SHOP_INFO = "INTENT_SHOP_INFO";

    private final static String TAG = ShopSettingActivity.class.getSimpleName();
    /**
     * Request codes for the three edit screens; they must stay distinct because onActivityResult
     * and updateShopInfo choose which field was edited by the code that comes back.
     */
    private static final int REQUEST_MODIFY_NAME = 0x0064;
    private static final int REQUEST_MODIFY_ADDRESS = 0x00c8;
    private static final int REQUEST_MODIFY_PHONE = 0x012c;

    @ViewInject(R.id.shop_setting_top)
    private SettingView settingTop;
    @ViewInject(R.id.shop_setting_button)
    private SettingButton phoneButton;
    @ViewInject(R.id.shop_setting_barcode)
    private SettingButton barcodeButton;

    /**
     * Scratch fields reused while building rows: initSettingItems sets currentItem and
     * addSettingItem wraps it in a new currentAdapter, so currentItem must be assigned before each
     * addSettingItem call.
     */
    private SettingItem currentItem = null;
    private SettingItemGroup currentAdapter = null;
    /**
     * Groups shown in the top SettingView; their order fixes the click positions handled in
     * initView and the indexes used in onActivityResult (0 is name, 1 is address).
     */
    private List<SettingItemGroup> itemAdapters = new ArrayList<>();

    /**
     * Shop data from the intent; when null, edit screens get no old content, rows show fixed
     * subtitles, the barcode button does nothing and updates carry no shop id.
     */
    private ShopStatus shopStatus = null;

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
        return R.layout.activity_shop_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read before super.onCreate so shopStatus is already set for anything that
        // call triggers.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            shopStatus = (ShopStatus) bundle.getParcelable(EXTRA_BUNDLE_TAG);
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
        settingTop.setOnSettingViewItemClickListener(new SettingView.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions follow the order rows were added in initSettingItems; any other
                // position falls through and is ignored.
                switch (position) {
                    case 0:
                        Bundle nameBundle = new Bundle();
                        nameBundle.putString("MODIFY_INTENT_TAG_FROM", "INTENT_TAG_FROM_SHOP_SETTING_NAME");
                        if (shopStatus != null) {
                            nameBundle.putString("INTENT_TAG_OLD_CONTENT", shopStatus.getDepName());
                        }
                        openActivityForResultWithExtras(ModifyInputActivity.class, REQUEST_MODIFY_NAME, nameBundle);
                        break;
                    case 1:
                        openActivityForResult(ShopLocationSettingActivity.class, REQUEST_MODIFY_ADDRESS);
                        break;
                }
            }
        });
        phoneButton.setOnSettingButtonClickListener(new SettingButton.ClickListener() {
            @Override
            public void onClick() {
                Bundle pBundle = new Bundle();
                pBundle.putString("MODIFY_INTENT_TAG_FROM", "INTENT_TAG_FROM_SHOP_SETTING_TEL");
                if (shopStatus != null){
                    pBundle.putString("INTENT_TAG_OLD_CONTENT", shopStatus.getPhone());
                }
                openActivityForResultWithExtras(ModifyInputActivity.class, REQUEST_MODIFY_PHONE, pBundle);
            }
        });
        barcodeButton.setOnSettingButtonClickListener(new SettingButton.ClickListener() {
            @Override
            public void onClick() {
                loadBarCode();
            }
        });
    }

    /**
     * Works only when shopStatus exists: the shop id goes under deptId and the callback's
     * handleResponse reads the reply text; without shopStatus no call is made, so a tap does
     * nothing.
     */
    private void loadBarCode() {
        // get customer feedback barcode url
        n params = new n(this);
        if (shopStatus != null) {
            params.put("deptId", shopStatus.getId());
            m.b("getCustomerFeedBackUrl.action", params, new c_2() {

                @Override
                protected void onSuccess(Object response) {
                    handleResponse((String) response);
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                protected void handleResponse(String response) {
                    LogUtils.debug(TAG, response);
                    JSONTokener jsonTokener = new JSONTokener(response);
                    JSONObject jsonObject;
                    try {
                        // The reply must be a JSON object. When result is "ok", the URL is read
                        // from data.data. Any other result gives the user no feedback, and a
                        // JSONException is printed and shown as a toast.
                        jsonObject = (JSONObject) jsonTokener.nextValue();
                        if (jsonObject.getString("result").equals("ok")) {
                            String url = jsonObject.getJSONObject("data").getString("data");
                            // An empty or null URL shows the same not-found toast as a parse
                            // failure instead of opening BarCodeActivity.
                            if (!TextUtils.isEmpty(url)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("bar_code_url", url);
                                openActivityWithExtras(BarCodeActivity.class, bundle);
                            } else {
                                ToastHelper.showToastInActivity(ShopSettingActivity.this, "没有查询到网址~");
                            }

                            LogUtils.debug(TAG, url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastHelper.showToastInActivity(ShopSettingActivity.this, "没有查询到网址~");
                    }
                }
            });
        }

    }

    @Override
    protected void initData() {
        // Rows are built from shopStatus, which onCreate has already read.
        setTitle(R.string.title_setting);
        initSettingItems();
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }

    // 添加设置项目
    private void initSettingItems() {
        // Name row: its subtitle is the shop name, or a fixed text when no shopStatus was passed;
        // the address and phone rows follow the same pattern.
        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.shop_setting_name));
        if (shopStatus != null) {
            currentItem.setSubTitle(shopStatus.getDepName());
        } else {
            currentItem.setSubTitle("456");
        }
        currentItem.setIcon(getResources().getDrawable(R.drawable.shoplist_setting_name));
        addSettingItem();

        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.shop_setting_address));
        if (shopStatus != null) {
            currentItem.setSubTitle(shopStatus.getAddress());
        } else {
            currentItem.setSubTitle("苏州市");
        }
        currentItem.setIcon(getResources().getDrawable(R.drawable.shoplist_setting_location));
        addSettingItem();
        // setAdapter runs once both list rows are in itemAdapters; the phone and barcode rows
        // built below are attached to their own buttons and are not part of this list.
        settingTop.setAdapter(itemAdapters);

        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.shop_setting_tel));
        if (shopStatus != null) {
            currentItem.setSubTitle(shopStatus.getPhone());
        } else {
            currentItem.setSubTitle("789");
        }

        currentItem.setIcon(getResources().getDrawable(R.drawable.shoplist_setting_tel));
        // The phone row gets its own group on phoneButton and, unlike the list rows, is not marked
        // clickable; taps are handled by the button listener set in initView.
        currentAdapter = new SettingItemGroup();
        currentAdapter.setItem(currentItem);
        currentAdapter.setItemView(new BasicItemViewH(this));
        phoneButton.setAdapter(currentAdapter);

        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.shop_creat_barcode));
        currentItem.setSubTitle("顾客反馈二维码");
        currentItem.setIcon(getResources().getDrawable(R.drawable.shoplist_setting_qrcode));
        currentAdapter = new SettingItemGroup();
        currentAdapter.setItem(currentItem);
        currentAdapter.setItemView(new BasicItemViewH(this));
        barcodeButton.setAdapter(currentAdapter);
    }

    // 添加一个设置项目
    private void addSettingItem() {
        // Each call makes a new group, so rows never share one; list groups are marked clickable,
        // while the phone and barcode groups are not.
        currentAdapter = new SettingItemGroup();
        currentAdapter.setItem(currentItem);
        currentAdapter.setClickable(true);
        currentAdapter.setItemView(new BasicItemViewH(this));

        itemAdapters.add(currentAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored entirely: no subtitle changes and
        // updateShopInfo is not called.
        if (resultCode == RESULT_OK) {
            String result = null;

            if (data != null) {
                // Only the three edit request codes read the 'result' extra; for any other code
                // result stays null.
                switch (requestCode) {
                    case REQUEST_MODIFY_NAME:
                    case REQUEST_MODIFY_ADDRESS:
                    case REQUEST_MODIFY_PHONE:
                        Bundle bundle = data.getExtras();
                        result = bundle.getString("result");
                        break;
                }
            }

            // A subtitle changes only for a non-empty result, using list index 0 for name and 1
            // for address to match their row order; the phone row is updated on its own button.
            switch (requestCode) {
                case REQUEST_MODIFY_NAME:
                    if (!TextUtils.isEmpty(result)) {
                        settingTop.updateSubTitle(result, 0);
                    }

                    break;
                case REQUEST_MODIFY_ADDRESS:
                    if (!TextUtils.isEmpty(result)) {
                        settingTop.updateSubTitle(result, 1);
                    }
                    break;
                case REQUEST_MODIFY_PHONE:
                    if (!TextUtils.isEmpty(result)) {
                        phoneButton.updateSubTitle(result);
                    }
                    break;
            }
            // Runs for every OK result after the subtitle was set, so the screen already shows the
            // new value regardless of how the update reply turns out.
            updateShopInfo(requestCode, result);
        }
    }

    /**
     * Builds params from the user's token, the shop id when shopStatus exists and one field chosen
     * by requestCode, then hands them to m.b under configShop.action with a callback that reads
     * the reply through ResponseParser.
     */
    private void updateShopInfo(int requestCode, final String content) {
        n params = new n(this);
        params.put("token", getCurrentUser().getToken());
        if (shopStatus != null) {
            params.put("id", String.valueOf(shopStatus.getId()));
        }
        // Only one field is added per call; for example REQUEST_MODIFY_PHONE with content 123 adds
        // phone=123 and leaves name and address out.
        switch (requestCode) {
            case REQUEST_MODIFY_NAME:
                params.put("name", content);
                break;
            case REQUEST_MODIFY_ADDRESS:
                params.put("address", content);
                break;
            case REQUEST_MODIFY_PHONE:
                params.put("phone", content);
                break;
        }
        m.b("configShop.action", params, new c_2() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                // The failure text the callback receives is shown to the user unchanged.
                KeyboardUtils.showToast(ShopSettingActivity.this, msg);
            }

            public void handleResponse(String response) {
                LogUtils.debug(TAG, response);
                ApiResponse<BaseOperateEntity> apiResponse = ResponseParser.getInstance().parseBaseOperateEntity(response);
                // Status 24578 with message INVALID_TOKEN ends the session in this order: logout,
                // post LogoutEvent, then open LoginActivity; any other 24578 message is shown as a
                // toast.
                if (apiResponse.getStatusCode() == 24578) {
                    if (apiResponse.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                        getBaseApplication().logout();
                        EventBus.getDefault().post(new LogoutEvent());
                        openActivity(LoginActivity.class);
                    } else {
                        KeyboardUtils.showToast(ShopSettingActivity.this, apiResponse.getResponseEntity().getMessage());
                    }

                } else if (apiResponse.getStatusCode() == 24577) {
                    // Status 24577 is taken as success: ShopInfoChangedEvent tells listeners and
                    // the local shopStatus takes the new value, so the next edit screen opens with
                    // it as old content; any other status produces no feedback.
                    EventBus.getDefault().post(new ShopInfoChangedEvent());
                    KeyboardUtils.showToast(ShopSettingActivity.this, "修改成功");
                    if (shopStatus != null) {
                    switch (requestCode) {
                        case REQUEST_MODIFY_NAME:
                            shopStatus.setDepName(content);
                            break;
                        case REQUEST_MODIFY_ADDRESS:
                            shopStatus.setAddress(content);
                            break;
                        case REQUEST_MODIFY_PHONE:
                            shopStatus.setPhone(content);
                            break;
                    }
                    }
                }

            }
        });
    }
}
