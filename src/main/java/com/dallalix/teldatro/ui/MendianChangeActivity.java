/*
 * Shows one shop's detail screen: a score ring, weather, customer-flow and sales figures, a device
 * grid, and buttons that lead to other screens. The shop arrives as a parcelable extra in
 * onCreate. Its id, or -1 when it is absent, gates most buttons and is added to the parameters
 * given with getShopStatus.action. initData styles the ring, builds the device adapter, shows a
 * loading dialog and calls loadShopStatus; the callback parses the reply into shopStatus and fills
 * the header, weather, figures and grid before dismissing the dialog. Buttons check named
 * privileges before opening web pages, device screens or the camera, and a captured or clipped
 * photo comes back through onActivityResult and is forwarded with the shop id to an upload screen.
 * While the activity is registered on EventBus, from onCreate to onDestroy, each ShopRefreshEvent
 * runs loadShopStatus again.
 */
package com.dallalix.teldatro.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.holder.ShopRefreshEvent;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.model.FavorShop;
import com.dallalix.teldatro.model.ShopStatus;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.ui.picker.ImageClipActivity;
import com.teldatro.framework.adapter.HolderFactory;
import com.teldatro.framework.adapter.ItemHolder;
import com.teldatro.framework.adapter.PagedAdapter;
import com.teldatro.framework.inject.ViewInjector;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.progressbar.DonutProgress;
import com.teldatro.framework.util.DensityUtil;
import com.teldatro.framework.util.FileUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.DrawableText;
import com.teldatro.framework.widgets.NoneScrollGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends ToolbarActivity, supplying the layout through getLayoutId and the back button through
 * showBackButton; the toolbar view used as the snackbar anchor is inherited.
 */
public class MendianChangeActivity extends ToolbarActivity {


    /**
     * Intent extra key under which the caller passes the FavorShop parcel read in onCreate.
     */
    public static final String EXTRA_PARCEL_TAG = "INTENT_PARCEL_TAG";
    private static final String TAG = MendianChangeActivity.class.getSimpleName();
    /**
     * Length in milliseconds of the score ring animation from 0 up to score.
     */
    private static final int ANIMATION_DURATION = 1500;

    /**
     * 跳转到图库
     */
    private static final int REQUEST_PICK_IMAGE = 100;
    /**
     * 跳转拍照
     */
    private static final int REQUEST_CAPTURE_IMAGE = 200;
    /**
     * 跳转裁剪
     */
    private static final int REQUEST_CLIP_IMAGE = 300;

    /**
     * Each ViewInject field names the layout id of the view it holds; initView attaches click
     * handlers to these views and handleResponse fills them with the status reply.
     */
    @ViewInject(R.id.collapsing_toolbar)
    private CollapsingToolbarLayout collapsingToolbar;

    @ViewInject(R.id.fragment_mendian_project)
    private DrawableText projectButton;

    @ViewInject(R.id.fragment_mendian_cruise)
    private DrawableText cruiseButton;

    @ViewInject(R.id.fragment_mendian_cruise_video)
    private DrawableText cruiseVideoButton;

    @ViewInject(R.id.fragment_mendian_top_progress)
    private DonutProgress scoreProgress;

    @ViewInject(R.id.fragment_mendian_top_weather_content)
    private TextView weatherText;

    @ViewInject(R.id.fragment_mendian_top_weather_icon)
    private ImageView weatherIcon;

    @ViewInject(R.id.fragment_mendian_flow)
    private TextView flowText;

    @ViewInject(R.id.fragment_mendian_sales)
    private TextView salesText;

    @ViewInject(R.id.fragment_mendian_flow_container)
    private LinearLayout flowContainer;

    @ViewInject(R.id.fragment_mendian_sales_container)
    private LinearLayout salesContainer;

    @ViewInject(R.id.fragment_mendian_data_container)
    private LinearLayout dataContainer;

    @ViewInject(R.id.fragment_mendian_device_more)
    private ImageView deviceMoreIcon;

    @ViewInject(R.id.fragment_mendian_grid_view)
    private NoneScrollGridView deviceGrid;

    @ViewInject(R.id.fragment_mendian_call)
    private DrawableText callButton;

    @ViewInject(R.id.fragment_mendian_device_container)
    private LinearLayout deviceContainer;

    @ViewInject(R.id.none_index_device_container)
    private LinearLayout emptyDeviceContainer;

    @ViewInject(R.id.none_index_device_add)
    private Button addDeviceButton;

    @ViewInject(R.id.fragment_mendian_device_manager)
    private DrawableText deviceManagerButton;

    @ViewInject(R.id.fragment_mendian_picture_snapshot)
    private DrawableText snapshotButton;

    @ViewInject(R.id.fragment_mendian_dev)
    private DrawableText devButton;

    @ViewInject(R.id.fragment_mendian_pos)
    private DrawableText posButton;

    /**
     * -1 means no shop arrived in the intent; most handlers test for it before building extras, so
     * they do nothing in that case.
     */
    private int shopId = -1;
    /**
     * Value the ring shows; it stays 0 until a status reply sets it, and then animateProgress
     * counts up to it.
     */
    private int score = 0;
    private FavorShop shop;
    /**
     * Null until the first successful reply with data; until then the call button shows a toast
     * and the settings item does nothing.
     */
    private ShopStatus shopStatus = null;
    /**
     * Backs the device grid. Each successful reply with devices replaces its item list in place,
     * and openDeviceDetail and openCruiseVideo read that list.
     */
    private PagedAdapter<Device> deviceAdapter = null;
    /**
     * Destination chosen for the cropped image when a pick result arrives, and read again when the
     * crop result arrives.
     */
    private String clipImagePath;
    /**
     * File the camera app is told to write to. It is set just before the capture intent starts and
     * read when the result returns, because the result intent itself is not consulted.
     */
    private String capturedImagePath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mendian;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getParcelableExtra yields null when the extra is absent, which leaves shop null and
        // shopId at -1.
        shop = getIntent().getParcelableExtra(EXTRA_PARCEL_TAG);
        if (shop != null) {
            shopId = shop.getId();
        }
        // shop and shopId are assigned before super.onCreate, so they are already set for any code
        // it runs.
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; while registered, onEventMainThread receives
        // ShopRefreshEvent posts.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {

        // Each button below checks a named privilege first and shows a toast instead of navigating
        // when the privilege is missing.
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPrivilege("MAP_CONFIG")) {
                    KeyboardUtils.showToast(MendianChangeActivity.this, getString(R.string.privileges_none));
                    return;
                }

                // The web screen receives a type number, the shop id, and the shop name as its
                // title. The web buttons differ only in the privilege they check and the type
                // number they send.
                if (shopId != -1) {
                    Bundle extras = new Bundle();
                    extras.putInt("WEBVIEW_TYPE", 4);
                    extras.putInt("INTENT_ID_TAG", shopId);
                    extras.putString("INTENT_TITLE_TAG", shop.getName());
                    openActivityWithExtras(UpLoadWebActivity.class, extras);
                }
            }
        });

        // Same pattern as posButton, but gated on DEVICE_MANAGE and sending type 5.
        devButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!hasPrivilege("DEVICE_MANAGE")) {
                    KeyboardUtils.showToast(MendianChangeActivity.this, getString(R.string.privileges_none));
                    return;
                }

                if (shopId != -1) {
                    Bundle extras = new Bundle();
                    extras.putInt("WEBVIEW_TYPE", 5);
                    extras.putInt("INTENT_ID_TAG", shopId);
                    extras.putString("INTENT_TITLE_TAG", shop.getName());
                    openActivityWithExtras(UpLoadWebActivity.class, extras);
                }
            }
        });

        // Gated on PROJECT and sending type 1 to the same web screen.
        projectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!hasPrivilege("PROJECT")) {
                    KeyboardUtils.showToast(MendianChangeActivity.this, getString(R.string.privileges_none));
                    return;
                }

                if (shopId != -1) {
                    Bundle extras = new Bundle();
                    extras.putInt("WEBVIEW_TYPE", 1);
                    extras.putInt("INTENT_ID_TAG", shopId);
                    extras.putString("INTENT_TITLE_TAG", shop.getName());
                    openActivityWithExtras(UpLoadWebActivity.class, extras);
                }
            }
        });

        // Opens CruiseShopChangeActivity with the shop id under the plain key id, rather than with
        // the web screen extras.
        cruiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!hasPrivilege("CHECK")) {
                    KeyboardUtils.showToast(MendianChangeActivity.this, getString(R.string.privileges_none));
                    return;
                }

                if (shopId != -1) {
                    Bundle extras = new Bundle();
                    extras.putInt("id", shopId);
                    openActivityWithExtras(CruiseShopChangeActivity.class, extras);
                }
            }
        });

        // Shares the CHECK privilege with cruiseButton; openCruiseVideo then also requires the
        // device list to be non-empty.
        cruiseVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!hasPrivilege("CHECK")) {
                    KeyboardUtils.showToast(MendianChangeActivity.this, getString(R.string.privileges_none));
                    return;
                }

                if (shopId != -1) {
                    openCruiseVideo();
                }
            }
        });

        // Passes the shop id as a string under INTENT_ROOT_ID_TAG. addDeviceButton and
        // deviceMoreIcon open the same screen with the same extra but without a privilege check.
        deviceManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!hasPrivilege("DEVICE_MANAGE")) {
                    KeyboardUtils.showToast(MendianChangeActivity.this, getString(R.string.privileges_none));
                    return;
                }

                if (shopId != -1) {
                    Bundle extras = new Bundle();
                    extras.putString("INTENT_ROOT_ID_TAG", shopId + "");
                    openActivityWithExtras(MineIndexDeviceActivity.class, extras);
                }
            }
        });

        snapshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!hasPrivilege("MAP_CONFIG")) {
                    KeyboardUtils.showToast(MendianChangeActivity.this, getString(R.string.privileges_none));
                    return;

                } else {
                    // Camera, read-storage and write-storage permissions are requested together,
                    // and the capture starts only in the granted callback.
                    checkPermissions(getString(R.string.access_camrea_album), new BaseActivity.PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            // Type 1 puts the photo in tempDir. The path is kept in
                            // capturedImagePath so onActivityResult can forward it.
                            capturedImagePath = createImageFilePath(1);
                            Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // EXTRA_OUTPUT makes the camera app write the full image to this file
                            // instead of returning it in the result intent.
                            intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtil.getFile(capturedImagePath)));
                            startActivityForResult(intentCapture, REQUEST_CAPTURE_IMAGE);
                        }

                        @Override
                        public void onPermissionDenied() {
                            // On denial a snackbar anchored on the toolbar shows the message, and
                            // nothing is launched.
                            SnackbarHelper.showSnackbar(toolbar, getString(R.string.no_camrea_album));
                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                      Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

            }
        });

        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopId != -1) {
                    Bundle extras = new Bundle();
                    extras.putString("INTENT_ROOT_ID_TAG", shopId + "");
                    openActivityWithExtras(MineIndexDeviceActivity.class, extras);
                }
            }
        });

        deviceMoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopId != -1) {
                    Bundle extras = new Bundle();
                    extras.putString("INTENT_ROOT_ID_TAG", shopId + "");
                    openActivityWithExtras(MineIndexDeviceActivity.class, extras);
                }
            }
        });

        flowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login is checked before the privilege, so a signed-out user goes to
                // LoginActivity without seeing the privilege toast.
                if (getCurrentUser() == null) {
                    openActivity(LoginActivity.class);
                    return;
                }

                if (!hasPrivilege("CUSTOMERFLOW")) {
                    KeyboardUtils.showToast(MendianChangeActivity.this, getString(R.string.privileges_none));
                    return;
                }

                if (shopId != -1) {
                    // Unlike the other web buttons, this builds the Intent directly, with the same
                    // three extras and type 7.
                    Intent intent = new Intent(MendianChangeActivity.this, UpLoadWebActivity.class);
                    intent.putExtra("WEBVIEW_TYPE", 7);
                    intent.putExtra("INTENT_ID_TAG", shopId);
                    intent.putExtra("INTENT_TITLE_TAG", shop.getName());
                    startActivity(intent);
                }
            }
        });

        salesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same checks and the same type 7 page as the flow handler, so both figures lead
                // to one screen.
                if (getCurrentUser() == null) {
                    openActivity(LoginActivity.class);
                    return;
                }

                if (!hasPrivilege("CUSTOMERFLOW")) {
                    KeyboardUtils.showToast(MendianChangeActivity.this, getString(R.string.privileges_none));
                    return;
                }

                if (shopId != -1) {
                    Intent intent = new Intent(MendianChangeActivity.this, UpLoadWebActivity.class);
                    intent.putExtra("WEBVIEW_TYPE", 7);
                    intent.putExtra("INTENT_ID_TAG", shopId);
                    intent.putExtra("INTENT_TITLE_TAG", shop.getName());
                    startActivity(intent);
                }
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A true result from isFastClick(2000L) drops the tap.
                if (KeyboardUtils.isFastClick(2000L)) {
                    return;
                }

                // The number comes only from the loaded status. A tap before the first successful
                // reply, or a reply with no phone, gets a toast instead.
                if (shopStatus == null || TextUtils.isEmpty(shopStatus.getPhone())) {
                    KeyboardUtils.showToast(MendianChangeActivity.this, getString(R.string.no_shopowner_number));
                    return;
                }

                Uri uri = Uri.parse("tel:" + shopStatus.getPhone());
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initData() {
        // Placeholder title; handleResponse replaces it with the department name when one is
        // present.
        collapsingToolbar.setTitle(getString(R.string.title_mendian_detail));
        initProgressStyle();

        // Each grid cell is an ItemHolder that inflates grid_item_index_device and injects its
        // four views.
        deviceAdapter = new PagedAdapter<>(new HolderFactory<Device>() {
            @Override
            public ItemHolder<Device> createHolder() {
                return new ItemHolder<Device>() {

                    @ViewInject(R.id.grid_item_index_device_image)
                    private ImageView itemImage;

                    @ViewInject(R.id.grid_item_index_device_name)
                    private TextView itemName;

                    @ViewInject(R.id.grid_item_index_device_offline)
                    private ImageView itemOffline;

                    @ViewInject(R.id.grid_item_index_device_container)
                    private RelativeLayout itemContainer;

                    @Override
                    public View createView(LayoutInflater layoutInflater) {
                        View container = layoutInflater.inflate(R.layout.grid_item_index_device, null);
                        // Fills this holder's ViewInject fields from the inflated layout; bindData
                        // would reach null views without this call.
                        ViewInjector.inject(this, container);
                        return container;
                    }

                    @Override
                    public void bindData(int position, Device itemData) {
                        // A null item leaves the cell's views untouched.
                        if (itemData != null) {
                            if (!TextUtils.isEmpty(itemData.getName())) {
                                itemName.setVisibility(View.VISIBLE);
                                itemName.setText(itemData.getName());
                            } else {
                                itemName.setVisibility(View.GONE);
                            }

                            // Status 0 shows the offline badge; any other value hides it.
                            if (itemData.getStatus() == 0) {
                                itemOffline.setVisibility(View.VISIBLE);
                            } else {
                                itemOffline.setVisibility(View.GONE);
                            }

                            /**
                             * 加载缩略图，没有时显示默认图片
                             */
                            if (!TextUtils.isEmpty(itemData.getThumbUrl())) {
                                ImageLoader.loadImage(MendianChangeActivity.this, itemData.getThumbUrl(),
                                                    R.drawable.video_image_default, itemImage);
                            } else {
                                itemImage.setImageResource(R.drawable.video_image_default);
                            }
                            // A new listener is set on each bind, so a tap always opens the
                            // position most recently bound to this cell.
                            itemContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openDeviceDetail(position);
                                }
                            });

                        }
                    }
                };
            }
        }, this);
        deviceGrid.setAdapter(deviceAdapter);

        // The dialog opened here is closed by dismissLoading, either in the failure callback or at
        // the end of handleResponse.
        showLoading(getString(R.string.dialog_load_message));
        loadShopStatus();

    }

    @Override
    public void initEvents() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_video_setting, menu);

        // Hides the settings item for users without MAP_CONFIG. The item is still inflated, so
        // onOptionsItemSelected keeps its case.
        if (!hasPrivilege("MAP_CONFIG")) {
            menu.findItem(R.id.action_setting).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_setting:
                // Needs both the loaded status and the shop. Before the first reply the tap does
                // nothing, but it is still reported as handled.
                if (shopStatus != null && shop != null) {
                    // The id in the status reply is overwritten with the shop id before the status
                    // is parcelled for ShopSettingActivity.
                    shopStatus.setId(shop.getId());
                    Bundle extras = new Bundle();
                    extras.putParcelable("INTENT_BUNDLE_TAG", shopStatus);
                    openActivityWithExtras(ShopSettingActivity.class, extras);
                }
                break;
            default:
                // Any other item falls through to the base class, and its return value becomes the
                // result.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
    }

    private void initProgressStyle() {

        // The same pixel width is used for the filled and the unfilled arc, so the ring has an
        // even thickness.
        int width = getResources().getDimensionPixelSize(R.dimen.index_progress_stroke_width);
        int textSize = getResources().getDimensionPixelSize(R.dimen.index_progress_text_size);
        scoreProgress.setFinishedStrokeColor(getResources().getColor(R.color.index_progress_color));
        scoreProgress.setUnfinishedStrokeColor(Color.WHITE);
        scoreProgress.setFinishedStrokeWidth(width);
        scoreProgress.setUnfinishedStrokeWidth(width);
        scoreProgress.setTextColor(Color.WHITE);
        scoreProgress.setTextSize(textSize);
        // An empty suffix leaves the ring showing the bare number.
        scoreProgress.setSuffixText("");
    }

    /**
     * Returns count followed by a unit string, with the count in the highlight color at 26sp and
     * the unit in the normal color at 18sp. Type 0 picks R.string.ge and type 1 picks
     * R.string.yuan; any other index throws ArrayIndexOutOfBoundsException. For count "128" with
     * type 0, the number spans cover characters 0 to 3 and the unit spans run from 3 to the end.
     */
    private SpannableStringBuilder buildCountSpan(String count, int type) {
        String[] typeStr = new String[] { getString(R.string.ge), getString(R.string.yuan) };
        // Every span splits at count.length(), so the number must come first. Callers pass
        // String.valueOf of an int, which has no outer spaces for trim to remove.
        String resultStr = (count + typeStr[type]).trim();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(resultStr);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.index_highlight_color)),
                                       0, count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.index_normal_color)),
                                       count.length(), resultStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(this, 26.0F)), 0, count.length(),
                                       Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(this, 18.0F)), count.length(),
                                       resultStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    @Override
    protected void handleMessage3(Message msg) {
    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {
    }

    /**
     * 进度条渐变
     */
    private void animateProgress() {

        // Runs from 0 to score; for a score of 80, the ring passes through the intermediate
        // integers up to 80 over 1500 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(new int[] { 0, score });
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated value arrives as an Object, so it is read back through its string
                // form.
                int progress = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                scoreProgress.setProgress(progress);
                // On the final frame the ring is set to score exactly, so it ends on the target
                // value.
                if (valueAnimator.getAnimatedFraction() >= 1.0F) {
                    scoreProgress.setProgress(score);
                }
            }
        });
        valueAnimator.start();
    }

    private void openDeviceDetail(int position) {

        // Builds a separate list of the adapter's Device objects, setting each one's realShowName
        // to its name, and stores the list on the application before playback is requested.
        List<Device> listDvcs = new ArrayList<>();

        int size = deviceAdapter.getCount();
        // With an empty adapter the loop is skipped and an empty list is still stored.
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                Device device = deviceAdapter.getItems().get(i);
                String dvcName = device.getName();
                device.setRealShowName(dvcName);
                listDvcs.add(device);
            }
        }

        getBaseApplication().setDevices(listDvcs);

        Bundle extras = new Bundle();
        extras.putInt("INTENT_TAG_POS", position);
        extras.putString("INTENT_TAG_FROM", "INTENT_FROM_MINE");
        //增加参数 shop name id deviceId
        extras.putString("INTENT_SHOP_NAME", shop.getName());
        extras.putInt("INTENT_SHOP_ID", shop.getId());
        // position comes from the adapter grid and indexes the adapter's own device list.
        extras.putString("INTENT_DEVICE_ID", deviceAdapter.getItems().get(position).getId());

        //记录当前shopid
        extras.putInt("mCurrentShopId", shopId);

        // position and INTENT_DEVICE_ID name the same device, and position also indexes the list
        // stored on the application just above.
        playVideoWithNetworkCheck(this, extras);
    }

    private void openCruiseVideo() {
        // An empty device list, including the state before the first reply, shows a snackbar
        // asking for a reload instead of opening the screen.
        if (deviceAdapter.getCount() <= 0) {
            SnackbarHelper.showSnackbar(toolbar, getString(R.string.no_access_device_information_please_reload));
        } else {

            // Unlike openDeviceDetail, the adapter's item list is handed over directly, without
            // setting realShowName.
            getBaseApplication().setDevices(deviceAdapter.getItems());
            Bundle extras = new Bundle();
            extras.putInt("INTENT_SHOP_ID", shopId);
            openActivityWithExtras(CruiseVideoActivity.class, extras);
        }
    }

    private void loadShopStatus() {

        // The token is added only when a user is signed in, and the id only when a shop was passed
        // in.
        n params = new n(this);
        if (getCurrentUser() != null) {
            params.a("token", getCurrentUser().getToken());
        }

        if (shopId != -1) {
            params.a("id", String.valueOf(shopId));
        }

        // The callback's onSuccess casts the result to String and hands it to handleResponse.
        // onFailure only closes the loading dialog and leaves the screen's previous contents.
        m.b("getShopStatus.action", params, new com.caoustc.okhttplib.a.a.c_2() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                dismissLoading();
            }

            // Stores shopStatus, sets score and starts the ring, then updates the title, weather
            // text and icon, the figures and the device grid, and finally closes the dialog.
            public void handleResponse(String result) {

                LogUtils.debug(TAG, result);

                ApiResponse<ShopStatus> responseData = ResponseParser.getInstance().parseShopStatus(result);
                // Only status code 24577 is treated as success. Any other code shows the entity's
                // message as a toast and leaves the screen as it was.
                if (responseData.getStatusCode() == 24577) {
                    shopStatus = (ShopStatus) responseData.getResponseEntity().getData();
                    // A success with null data changes nothing but still closes the dialog.
                    if (shopStatus != null) {

                        score = shopStatus.getScore();
                        animateProgress();
                        if (!TextUtils.isEmpty(shopStatus.getDepName())) {
                            collapsingToolbar.setTitle(shopStatus.getDepName());
                        }

                        // When both values are null or empty, the placeholder is shown. Otherwise
                        // null parts become empty strings and the joined text is trimmed: weather
                        // "Sunny" with temp null gives "Sunny " and then "Sunny", and weather ""
                        // with temp "25" gives " 25" and then "25".
                        if (TextUtils.isEmpty(shopStatus.getWeather()) && TextUtils.isEmpty(shopStatus.getTemp())) {
                            weatherText.setText(getString(R.string.no_access_weather_information));
                        } else {
                            weatherText.setText(((shopStatus.getWeather() == null ? "" : shopStatus.getWeather()) + " "
                                                 + (shopStatus.getTemp() == null ? "" : shopStatus.getTemp())).trim());
                        }

                        /**
                         * 加载天气图标
                         */
                        String weatherImg = shopStatus.getWeatherImg();
                        // Names are matched case-insensitively against the drawable names; an
                        // unrecognised name leaves the icon as it was.
                        if (!TextUtils.isEmpty(weatherImg)) {
                            if (weatherImg.equalsIgnoreCase("cloud")) {
                                weatherIcon.setImageResource(R.drawable.cloud);
                            } else if (weatherImg.equalsIgnoreCase("cloud_frost")) {
                                weatherIcon.setImageResource(R.drawable.cloud_frost);
                            } else if (weatherImg.equalsIgnoreCase("cloud_heavyrain")) {
                                weatherIcon.setImageResource(R.drawable.cloud_heavyrain);
                            } else if (weatherImg.equalsIgnoreCase("cloud_heavysnow")) {
                                weatherIcon.setImageResource(R.drawable.cloud_heavysnow);
                            } else if (weatherImg.equalsIgnoreCase("cloud_moon")) {
                                weatherIcon.setImageResource(R.drawable.cloud_moon);
                            } else if (weatherImg.equalsIgnoreCase("cloud_moon_frost")) {
                                weatherIcon.setImageResource(R.drawable.cloud_moon_frost);
                            } else if (weatherImg.equalsIgnoreCase("cloud_moon_heavyrain")) {
                                weatherIcon.setImageResource(R.drawable.cloud_moon_heavyrain);
                            } else if (weatherImg.equalsIgnoreCase("cloud_moon_heavysnow")) {
                                weatherIcon.setImageResource(R.drawable.cloud_moon_heavysnow);
                            } else if (weatherImg.equalsIgnoreCase("cloud_moon_rain")) {
                                weatherIcon.setImageResource(R.drawable.cloud_moon_rain);
                            } else if (weatherImg.equalsIgnoreCase("cloud_moon_snow")) {
                                weatherIcon.setImageResource(R.drawable.cloud_moon_snow);
                            } else if (weatherImg.equalsIgnoreCase("cloud_moon_thunder")) {
                                weatherIcon.setImageResource(R.drawable.cloud_moon_thunder);
                            } else if (weatherImg.equalsIgnoreCase("cloud_rain")) {
                                weatherIcon.setImageResource(R.drawable.cloud_rain);
                            } else if (weatherImg.equalsIgnoreCase("cloud_snow")) {
                                weatherIcon.setImageResource(R.drawable.cloud_snow);
                            } else if (weatherImg.equalsIgnoreCase("cloud_sun")) {
                                weatherIcon.setImageResource(R.drawable.cloud_sun);
                            } else if (weatherImg.equalsIgnoreCase("cloud_sun_frost")) {
                                weatherIcon.setImageResource(R.drawable.cloud_sun_frost);
                            } else if (weatherImg.equalsIgnoreCase("cloud_sun_heavyrain")) {
                                weatherIcon.setImageResource(R.drawable.cloud_sun_heavyrain);
                            } else if (weatherImg.equalsIgnoreCase("cloud_sun_heavysnow")) {
                                weatherIcon.setImageResource(R.drawable.cloud_sun_heavysnow);
                            } else if (weatherImg.equalsIgnoreCase("cloud_sun_rain")) {
                                weatherIcon.setImageResource(R.drawable.cloud_sun_rain);
                            } else if (weatherImg.equalsIgnoreCase("cloud_sun_snow")) {
                                weatherIcon.setImageResource(R.drawable.cloud_sun_snow);
                            } else if (weatherImg.equalsIgnoreCase("cloud_sun_thunder")) {
                                weatherIcon.setImageResource(R.drawable.cloud_sun_thunder);
                            } else if (weatherImg.equalsIgnoreCase("cloud_thunder")) {
                                weatherIcon.setImageResource(R.drawable.cloud_thunder);
                            } else if (weatherImg.equalsIgnoreCase("fog")) {
                                weatherIcon.setImageResource(R.drawable.fog);
                            } else if (weatherImg.equalsIgnoreCase("moon")) {
                                weatherIcon.setImageResource(R.drawable.moon);
                            } else if (weatherImg.equalsIgnoreCase("sunny")) {
                                weatherIcon.setImageResource(R.drawable.sunny);
                            }
                        }

                        // isShop 0 hides the whole flow and sales block; any other value shows the
                        // block and fills both figures.
                        if (shopStatus.getIsShop() == 0) {
                            dataContainer.setVisibility(View.GONE);
                        } else {
                            dataContainer.setVisibility(View.VISIBLE);

                            // Without CUSTOMERFLOW the figure is blanked and shown with the
                            // register_password_v2 background instead of a number.
                            if (!hasPrivilege("CUSTOMERFLOW")) {
                                flowText.setBackgroundResource(R.drawable.register_password_v2);
                                flowText.setText("");
                            } else {
                                // A zero count shows flow_none in the highlight color; otherwise
                                // buildCountSpan with type 0 appends the ge unit.
                                if (shopStatus.getCustomers() != 0) {
                                    flowText.setText(buildCountSpan(String.valueOf(shopStatus.getCustomers()), 0));
                                } else {
                                    flowText.setText(getString(R.string.flow_none));
                                    flowText.setTextColor(getResources().getColor(R.color.index_highlight_color));
                                }
                            }

                            if (!hasPrivilege("CUSTOMERFLOW")) {
                                salesText.setBackgroundResource(R.drawable.register_password_v2);
                                salesText.setText("");
                            } else {
                                // Sales use type 1, so the unit is yuan; a zero total shows the
                                // same flow_none text in the highlight color.
                                if (shopStatus.getTotalSale() != 0) {
                                    salesText.setText(buildCountSpan(String.valueOf(shopStatus.getTotalSale()), 1));
                                } else {
                                    salesText.setText(getString(R.string.flow_none));
                                    salesText.setTextColor(getResources().getColor(R.color.index_highlight_color));
                                }
                            }
                        }

                        // A null or empty device list switches to the add-device placeholder.
                        // Otherwise the adapter's items are cleared, refilled from the reply and
                        // redrawn.
                        if (shopStatus.getDevices() == null || shopStatus.getDevices().isEmpty()) {
                            setEmptyDeviceState(true);
                        } else {
                            setEmptyDeviceState(false);
                            deviceAdapter.getItems().clear();
                            deviceAdapter.getItems().addAll(shopStatus.getDevices());
                            deviceAdapter.notifyDataSetChanged();
                        }

                    }
                } else {
                    KeyboardUtils.showToast(MendianChangeActivity.this, responseData.getResponseEntity().getMessage());

                }

                // Reached on both the success branch and the error-status branch.
                dismissLoading();
            }
        });
    }

    /**
     * true shows the empty placeholder and hides the grid container, and false does the reverse.
     * Each view changes only when it is in the opposite state, so a view that is INVISIBLE is left
     * alone.
     */
    private void setEmptyDeviceState(boolean isShow) {
        if (isShow) {
            if (deviceContainer.getVisibility() == View.VISIBLE) {
                deviceContainer.setVisibility(View.GONE);
            }

            if (emptyDeviceContainer.getVisibility() == View.GONE) {
                emptyDeviceContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (deviceContainer.getVisibility() == View.GONE) {
                deviceContainer.setVisibility(View.VISIBLE);
            }

            if (emptyDeviceContainer.getVisibility() == View.VISIBLE) {
                emptyDeviceContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class receives every result first, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera, picker or crop opens nothing and leaves the stored paths unused.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The 4:3 aspect extras are shared by all three cases, so both the clip screen and the
        // upload screen receive them.
        Bundle extras = new Bundle();
        extras.putInt("ASPECT_RATIO_X", 4);
        extras.putInt("ASPECT_RATIO_Y", 3);

        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // Type 0 places the cropped file in uploadDir. The path is kept so the
                // REQUEST_CLIP_IMAGE result can forward it.
                clipImagePath = createImageFilePath(0);
                extras.putString("KEY_SAVED_IMAGE_PATH", clipImagePath);
                // The path of the picked file comes from the RESULT_PICKER_PATH extra of the
                // result intent.
                extras.putString("KEY_IMAGE_PATH", data.getStringExtra("RESULT_PICKER_PATH"));
                openActivityForResultWithExtras(ImageClipActivity.class, REQUEST_CLIP_IMAGE, extras);
                break;
            case REQUEST_CAPTURE_IMAGE:
                // The camera has already written to capturedImagePath, so the photo goes straight
                // to upload without cropping.
                extras.putString("INTENT_TAG_FILE_PATH", capturedImagePath);
                extras.putInt("INTENT_TAG_SHOP_ID", shopId);
                openActivityWithExtras(PresetUploadActivity.class, extras);
                break;
            case REQUEST_CLIP_IMAGE:
                // The cropped image is expected at the path chosen before the clip screen started.
                extras.putString("INTENT_TAG_FILE_PATH", clipImagePath);
                extras.putInt("INTENT_TAG_SHOP_ID", shopId);
                openActivityWithExtras(PresetUploadActivity.class, extras);
                break;
            default:
                break;
        }

    }

    //创建图片的全路径
    @SuppressLint("SimpleDateFormat")
    private String createImageFilePath(int type) {
        // Type 0 goes to uploadDir and any other value goes to tempDir. The 14-digit
        // yyyyMMddHHmmss stamp gives a name such as teldatro_image_ followed by 14 digits and .jpg,
        // so two calls within the same second produce the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String imageFileName = "teldatro_image_" + timeStamp + ".jpg";
        return type == 0 ? Constants.StoragePaths.uploadDir + imageFileName : Constants.StoragePaths.tempDir
                                                                              + imageFileName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering ends ShopRefreshEvent delivery once the activity is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, and any non-null event triggers a full reload. Unlike initData, no
     * loading dialog is shown first, although handleResponse still calls dismissLoading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShopRefreshEvent event) {
        if (event != null) {
            loadShopStatus();
        }
    }

}
