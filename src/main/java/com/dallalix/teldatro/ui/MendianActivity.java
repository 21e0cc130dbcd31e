/*
 * Shows one shop's detail screen: a score ring, weather, customer-flow and sales figures, and a
 * grid of the shop's devices, all filled from a single getShopStatus.action response. The shop
 * comes in as a parcelable intent extra. Its id gates every navigation handler, and the loaded
 * ShopStatus supplies the phone number, the settings payload and the device list that later taps
 * read. Buttons check a named privilege before opening web pages, cruise screens, device
 * management or the camera, and camera or gallery results go through onActivityResult to an upload
 * screen. A ShopRefreshEvent posted on the default EventBus reloads the status while the activity
 * is registered, between onCreate and onDestroy.
 */
package com.dallalix.teldatro.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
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
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.holder.ShopRefreshEvent;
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
 * Activity behind the shop detail layout. The callbacks share state through the fields below,
 * which are set by onCreate, loadShopStatus and the camera flow.
 */
public class MendianActivity extends ToolbarActivity {
    /**
     * Shop passed in by the caller. It is null when the extra is absent, and then shopId stays -1
     * and the id-guarded handlers do nothing.
     */
    private FavorShop shop;
    /* Camera & gallery */
    private static final int REQUEST_PICK_IMAGE = 100;
    /**
     * Request codes keep the three activity results apart in onActivityResult, so each must stay
     * distinct.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 200;
    private static final int REQUEST_CROP_IMAGE = 300;
    /**
     * Destination chosen for a gallery image when it is sent to ImageClipActivity. It is kept as a
     * field because the crop result arrives in a later onActivityResult call that reads it back.
     * capturePath below plays the same role for the camera.
     */
    private String savedImagePath;
    /* Capture*/
    private String capturePath;
    /**
     * Extra key under which callers put the FavorShop parcelable that onCreate reads.
     */
    public static final String INTENT_PARCEL_TAG = "INTENT_PARCEL_TAG";
    /**
     * Milliseconds the score ring takes to count up from 0 to the loaded score.
     */
    private static final int ANIMATION_DURATION = 1500;
    private static final String TAG = MendianActivity.class.getSimpleName();
    @ViewInject(R.id.collapsing_toolbar)
    private CollapsingToolbarLayout collapsingToolbar;
    /* Top progress */
    @ViewInject(R.id.fragment_mendian_top_progress)
    private DonutProgress scoreProgress;

    /* Top weather */
    @ViewInject(R.id.fragment_mendian_top_weather_content)
    private TextView weatherText;
    @ViewInject(R.id.fragment_mendian_top_weather_icon)
    private ImageView weatherIcon;

    /* Data info */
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

    /* Device grid */
    @ViewInject(R.id.fragment_mendian_device_more)
    private ImageView deviceMoreIcon;
    @ViewInject(R.id.fragment_mendian_grid_view)
    private NoneScrollGridView deviceGrid;
    /* Call */
    @ViewInject(R.id.fragment_mendian_call)
    private DrawableText callButton;
    @ViewInject(R.id.fragment_mendian_device_container)
    private LinearLayout deviceContainer;
    @ViewInject(R.id.none_index_device_container)
    private LinearLayout noneDeviceContainer;
    @ViewInject(R.id.none_index_device_add)
    private Button noneDeviceAddButton;
    /* Bottom */
    @ViewInject(R.id.fragment_mendian_dev)
    private DrawableText deviceButton;
    @ViewInject(R.id.fragment_mendian_project)
    private DrawableText projectButton;
    @ViewInject(R.id.fragment_mendian_cruise)
    private DrawableText cruiseButton;
    @ViewInject(R.id.fragment_mendian_cruise_video)
    private DrawableText cruiseVideoButton;
    @ViewInject(R.id.fragment_mendian_device_manager)
    private DrawableText deviceManagerButton;
    @ViewInject(R.id.fragment_mendian_pos)
    private DrawableText posButton;
    @ViewInject(R.id.fragment_mendian_picture_snapshot)
    private DrawableText pictureSnapshotButton;
    /**
     * -1 means no shop was supplied. Every handler that builds an intent from the shop checks for
     * it before calling shop.getName().
     */
    private int shopId = -1;
    /**
     * Loaded shop score and the end value of the ring animation. It is 0 until a status response
     * arrives.
     */
    private int score = 0;
    /**
     * Null until a successful status response. The call button and the settings menu item check
     * for null and do nothing useful before then.
     */
    private ShopStatus shopStatus = null;
    /**
     * Created in initData. It holds the devices shown in the grid and is the list that
     * openDeviceDetail and openCruiseVideo read.
     */
    private PagedAdapter<Device> deviceAdapter = null;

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
        // getParcelableExtra returns null when the extra is missing, so shopId keeps its -1
        // default.
        shop = getIntent().getParcelableExtra(INTENT_PARCEL_TAG);
        if (shop != null) {
            shopId = shop.getId();
        }
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy. Between the two, posted ShopRefreshEvents reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        // Each bottom button first checks a privilege name with hasPrivilege and shows the
        // no-privilege toast when it is missing. Otherwise it passes a WEBVIEW_TYPE value, the
        // shop id and the shop name to UpLoadWebActivity. This one uses MAP_CONFIG and type 4.
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPrivilege("MAP_CONFIG")) {
                    KeyboardUtils.showToast(MendianActivity.this, getString(R.string.privileges_none));
                } else {
                    // shopId is only ever set from a non-null shop, so this guard also keeps
                    // shop.getName() from running when no shop was supplied.
                    if (shopId != -1) {
                        Bundle extras = new Bundle();
                        extras.putInt("WEBVIEW_TYPE", 4);
                        extras.putInt("INTENT_ID_TAG", shopId);
                        extras.putString("INTENT_TITLE_TAG", shop.getName());
                        openActivityWithExtras(UpLoadWebActivity.class, extras);
                    }
                }
            }
        });

        // Same pattern as the POS button, with the DEVICE_MANAGE privilege and type 5.
        deviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPrivilege("DEVICE_MANAGE")) {
                    KeyboardUtils.showToast(MendianActivity.this, getString(R.string.privileges_none));
                } else {
                    if (shopId != -1) {
                        Bundle extras = new Bundle();
                        extras.putInt("WEBVIEW_TYPE", 5);
                        extras.putInt("INTENT_ID_TAG", shopId);
                        extras.putString("INTENT_TITLE_TAG", shop.getName());
                        openActivityWithExtras(UpLoadWebActivity.class, extras);
                    }
                }

            }
        });

        // Same pattern, with the PROJECT privilege and type 1.
        projectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPrivilege("PROJECT")) {
                    KeyboardUtils.showToast(MendianActivity.this, getString(R.string.privileges_none));
                } else {
                    if (shopId != -1) {
                        Bundle extras = new Bundle();
                        extras.putInt("WEBVIEW_TYPE", 1);
                        extras.putInt("INTENT_ID_TAG", shopId);
                        extras.putString("INTENT_TITLE_TAG", shop.getName());
                        openActivityWithExtras(UpLoadWebActivity.class, extras);
                    }
                }

            }
        });

        // The cruise screen receives only the shop id, under the key "id", and no name.
        cruiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPrivilege("CHECK")) {
                    KeyboardUtils.showToast(MendianActivity.this, getString(R.string.privileges_none));
                } else {
                    if (shopId != -1) {
                        Bundle extras = new Bundle();
                        extras.putInt("id", shopId);
                        openActivityWithExtras(CruiseShopChangeActivity.class, extras);
                    }
                }
            }
        });

        // Shares the CHECK privilege with the cruise button. openCruiseVideo also needs a device
        // list that has already loaded.
        cruiseVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPrivilege("CHECK")) {
                    KeyboardUtils.showToast(MendianActivity.this, getString(R.string.privileges_none));
                } else {
                    if (shopId != -1) {
                        openCruiseVideo();
                    }
                }
            }
        });

        // The root id is passed as a String built from the int, unlike the int ids the web page
        // buttons send.
        deviceManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPrivilege("DEVICE_MANAGE")) {
                    KeyboardUtils.showToast(MendianActivity.this, getString(R.string.privileges_none));
                } else {
                    // Open index device
                    if (shopId != -1) {
                        Bundle extras = new Bundle();
                        extras.putString("INTENT_ROOT_ID_TAG", "" + shopId);
                        openActivityWithExtras(MineIndexDeviceActivity.class, extras);
                    }
                }
            }
        });
        pictureSnapshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPrivilege("MAP_CONFIG")) {
                    KeyboardUtils.showToast(MendianActivity.this, getString(R.string.privileges_none));
                } else {
                    // Camera and both storage permissions are requested together. The granted
                    // callback starts the capture; the denied callback only shows a snackbar.
                    checkPermissions(getString(R.string.access_camrea_album), new BaseActivity.PermissionCallback() {

                        @Override
                        public void onPermissionGranted() {
                            // A fresh temp-directory path is made on each tap and kept in the
                            // field, so the REQUEST_CAPTURE_IMAGE branch of onActivityResult can
                            // forward the same file.
                            capturePath = createImagePath(1);
                            Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT set, the camera app writes the full image to this
                            // file. That is why onActivityResult uses capturePath rather than
                            // reading the result intent.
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
            }
        });
        // This empty-state add button and the more icon below open the same device screen as
        // deviceManagerButton, but without a privilege check.
        noneDeviceAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open index device
                if (shopId != -1) {
                    Bundle extras = new Bundle();
                    extras.putString("INTENT_ROOT_ID_TAG", "" + shopId);
                    openActivityWithExtras(MineIndexDeviceActivity.class, extras);
                }
            }
        });
        deviceMoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopId != -1) {
                    Bundle extras = new Bundle();
                    extras.putString("INTENT_ROOT_ID_TAG", "" + shopId);
                    openActivityWithExtras(MineIndexDeviceActivity.class, extras);
                }
            }
        });
        // A logged-out user is sent to LoginActivity. A logged-in user needs CUSTOMERFLOW, and
        // then the page opens with type 7.
        flowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentUser() == null) {
                    openActivity(LoginActivity.class);
                } else {
                    if (!hasPrivilege("CUSTOMERFLOW")) {
                        KeyboardUtils.showToast(MendianActivity.this, getString(R.string.privileges_none));
                    } else {
                        if (shopId != -1) {
                            // Builds the Intent directly instead of using openActivityWithExtras,
                            // but the extras use the same keys as the other web page buttons.
                            Intent intent = new Intent(MendianActivity.this, UpLoadWebActivity.class);
                            intent.putExtra("WEBVIEW_TYPE", 7);
                            intent.putExtra("INTENT_ID_TAG", shopId);
                            intent.putExtra("INTENT_TITLE_TAG", shop.getName());
                            startActivity(intent);
                        }
                    }

                }
            }
        });
        // Identical to the flow container handler, so both figures lead to the same page.
        salesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentUser() == null) {
                    openActivity(LoginActivity.class);
                } else {
                    if (!hasPrivilege("CUSTOMERFLOW")) {
                        KeyboardUtils.showToast(MendianActivity.this, getString(R.string.privileges_none));
                    } else {
                        if (shopId != -1) {
                            Intent intent = new Intent(MendianActivity.this, UpLoadWebActivity.class);
                            intent.putExtra("WEBVIEW_TYPE", 7);
                            intent.putExtra("INTENT_ID_TAG", shopId);
                            intent.putExtra("INTENT_TITLE_TAG", shop.getName());
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which KeyboardUtils.isFastClick(2000L) reports true are ignored.
                if (!KeyboardUtils.isFastClick(2000L)) {
                    // The phone number exists only after a status response. Before that, or when
                    // the number is empty, the no-number toast shows.
                    if (shopStatus != null && !TextUtils.isEmpty(shopStatus.getPhone())) {
                        Uri uri = Uri.parse("tel:" + shopStatus.getPhone());
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user, so no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    } else {
                        KeyboardUtils.showToast(MendianActivity.this, getString(R.string.no_shopowner_number));
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Placeholder title. handleShopStatus replaces it with the department name when one comes
        // back.
        collapsingToolbar.setTitle(getString(R.string.title_mendian_detail));
        // The ring is styled here, before the status request that later animates it.
        initScoreProgress();
        // Grid holders bind devices by position. A tap passes that position to openDeviceDetail,
        // which indexes the adapter list.
        deviceAdapter = new PagedAdapter<>(new HolderFactory<Device>() {

            @Override
            public ItemHolder<Device> createHolder() {
                return new ItemHolder<Device>() {

                    @ViewInject(R.id.grid_item_index_device_offline)
                    private ImageView gridItemOffline;
                    @ViewInject(R.id.grid_item_index_device_image)
                    private ImageView gridItemImage;
                    @ViewInject(R.id.grid_item_index_device_name)
                    private TextView gridItemName;
                    @ViewInject(R.id.grid_item_index_device_container)
                    private RelativeLayout gridItemContainer;

                    @Override
                    public View createView(LayoutInflater layoutInflater) {
                        // Inflated with no parent. The annotated fields above are never assigned
                        // anywhere else, so bindData relies on ViewInjector.inject having run on
                        // this view.
                        View container = layoutInflater.inflate(R.layout.grid_item_index_device, null);
                        ViewInjector.inject(this, container);
                        return container;
                    }

                    @Override
                    public void bindData(final int position, final Device itemData) {
                        // A null device skips binding and leaves whatever the holder showed
                        // before.
                        if (itemData != null) {
                            if (!TextUtils.isEmpty(itemData.getName())) {
                                gridItemName.setVisibility(View.VISIBLE);
                                gridItemName.setText(itemData.getName());
                            } else {
                                gridItemName.setVisibility(View.GONE);
                            }

                            // Status 0 shows the offline marker; any other value hides it.
                            if (itemData.getStatus() == 0) {
                                gridItemOffline.setVisibility(View.VISIBLE);
                            } else {
                                gridItemOffline.setVisibility(View.GONE);
                            }
                            // Without a thumbnail URL the default image is set directly. With a
                            // URL, the same drawable is passed to ImageLoader as its fallback.
                            if (!TextUtils.isEmpty(itemData.getThumbUrl())) {
                                ImageLoader.loadImage(MendianActivity.this, itemData.getThumbUrl(),
                                        R.drawable.video_image_default, gridItemImage);
                            } else {
                                gridItemImage.setImageResource(R.drawable.video_image_default);
                            }

                            // The listener is replaced on every bind, so the captured position
                            // always matches the item this holder now shows.
                            gridItemContainer.setOnClickListener(new View.OnClickListener() {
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
        // The loading dialog is closed at the end of handleShopStatus or in onFailure.
        showLoading(getString(R.string.dialog_load_message));
        loadShopStatus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_setting, menu);
        // Hides the settings entry without MAP_CONFIG. Even when shown, the entry does nothing
        // until shopStatus has loaded.
        if (!hasPrivilege("MAP_CONFIG")) {
            menu.findItem(R.id.action_setting).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_setting:
                // The status object is given the shop's id and then passed as the
                // ShopSettingActivity payload. It is the same object this activity keeps in
                // shopStatus.
                if (shopStatus != null && shop != null) {
                    shopStatus.setId(shop.getId());
                    Bundle extras = new Bundle();
                    extras.putParcelable("INTENT_BUNDLE_TAG", shopStatus);
                    openActivityWithExtras(ShopSettingActivity.class, extras);
                }
                // The tap counts as handled even when nothing opens.
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void initEvents() {
        // Do nothing
    }

    @Override
    public void onClick(View v) {
        // Do nothing
    }

    @Override
    protected void handleMessage3(Message msg) {
        // Do nothing
    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType type) {
        // Do nothing
    }

    private void initScoreProgress() {
        // Stroke width and text size come from dimension resources in pixels. The finished and
        // unfinished arcs share the same stroke width.
        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.index_progress_stroke_width);
        int textSize = getResources().getDimensionPixelSize(R.dimen.index_progress_text_size);
        scoreProgress.setFinishedStrokeColor(getResources().getColor(R.color.index_progress_color));
        scoreProgress.setUnfinishedStrokeColor(Color.WHITE);
        scoreProgress.setFinishedStrokeWidth(strokeWidth);
        scoreProgress.setUnfinishedStrokeWidth(strokeWidth);
        scoreProgress.setTextColor(Color.WHITE);
        scoreProgress.setTextSize(textSize);
        // An empty suffix makes the ring show the bare number.
        scoreProgress.setSuffixText("");
    }

    private void animateScore() {
        // Example: a score of 80 counts the ring from 0 to 80 over 1500 ms. Each successful status
        // response starts a new animation from 0.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, score);
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Integer.parseInt needs getAnimatedValue() to print as a whole number. A string like "12.5"
                // would throw NumberFormatException.
                int progress = Integer.parseInt(valueAnimator.getAnimatedValue().toString());
                scoreProgress.setProgress(progress);
                // Once getAnimatedFraction() reaches 1, the ring is set to score itself, so it ends on the exact
                // value.
                if (valueAnimator.getAnimatedFraction() >= 1) {
                    scoreProgress.setProgress(score);
                }
            }
        });
        valueAnimator.start();
    }


    /**
     * Builds "count plus unit" text with the number larger and highlighted and the unit smaller in
     * the normal colour. type picks the unit: 0 selects R.string.ge, used for customers, and 1
     * selects R.string.yuan, used for sales. Any other value throws
     * ArrayIndexOutOfBoundsException. Example: count "35" with type 0 puts the number spans over
     * characters 0 to 2 and the unit spans from 2 to the end.
     */
    private SpannableStringBuilder buildCountSpan(String count, int type) {
        String[] typeStr = {getString(R.string.ge), getString(R.string.yuan)};
        String sb = count + typeStr[type];
        // trim only removes surrounding whitespace. Callers pass counts from String.valueOf on a
        // number, which have no leading whitespace, so span offsets based on count.length() still
        // line up with resultStr.
        String resultStr = sb.trim();
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(resultStr);
        spanBuilder.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.index_highlight_color)),
                0, count.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.index_normal_color)),
                count.length(), resultStr.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The number is sized at 26 and the unit at 18, each converted with DensityUtil.toPixels.
        spanBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.toPixels(this, 26f)),
                0, count.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.toPixels(this, 18f)),
                count.length(), resultStr.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanBuilder;
    }

    /**
     * Hands the whole device list and the tapped position to the player. Each device's
     * realShowName is set to its plain name, the list is stored on the application object through
     * setDevices, and the bundle carries the position, the shop and the device id.
     */
    private void openDeviceDetail(int position) {
        List<Device> listDvcs = new ArrayList<>();
        int size = deviceAdapter.getCount();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                Device dvc = deviceAdapter.getList().get(i);
                String dvcName = dvc.getName();
                dvc.setRealShowName(dvcName);
                listDvcs.add(dvc);
            }
        }
        // The device list travels through the application object rather than the bundle. The
        // bundle holds only the position, the names and the ids.
        getBaseApplication().setDevices(listDvcs);
        Bundle mBundle = new Bundle();
        mBundle.putInt("INTENT_TAG_POS", position);
        mBundle.putString("INTENT_TAG_FROM", "INTENT_FROM_MINE");
        mBundle.putString("INTENT_SHOP_NAME", shop.getName());
        mBundle.putInt("INTENT_SHOP_ID", shop.getId());
        // The device id is looked up in the same list the position came from, only when the
        // position lies within it. The player still gets the position either way.
        if (position < listDvcs.size()) {
            mBundle.putString("INTENT_DEVICE_ID", listDvcs.get(position).getId());
        }
        // The shop id is sent twice: as INTENT_SHOP_ID from shop.getId() and as mCurrentShopId
        // from the field. Both hold the same value whenever a shop was supplied.
        mBundle.putInt("mCurrentShopId", shopId);
        playVideoWithNetworkCheck(MendianActivity.this, mBundle);
    }

    private void openCruiseVideo() {
        // The grid stays empty until a status response with devices arrives. Until then this shows
        // the reload hint instead of opening the cruise view.
        if (deviceAdapter.getCount() <= 0) {
            SnackbarHelper.showSnackbar(toolbar, getString(R.string.no_access_device_information_please_reload));
        } else {
            // The cruise screen reads its devices from the application object, and only the shop
            // id travels in the extras.
            getBaseApplication().setDevices(deviceAdapter.getList());
            Bundle extras = new Bundle();
            extras.putInt("INTENT_SHOP_ID", shopId);
            openActivityWithExtras(CruiseVideoActivity.class, extras);
        }
    }

    /**
     * Requests the shop status and updates the whole screen from the callback. It runs once from
     * initData and again on each ShopRefreshEvent.
     */
    private void loadShopStatus() {
        n params = new n(this);
        // The token is added only for a logged-in user, and the id only when a shop was supplied.
        // The request is sent even when neither is present.
        if (getCurrentUser() != null) {
            params.a("token", getCurrentUser().getToken());
        }
        if (shopId != -1) {
            params.a("id", String.valueOf(shopId));
        }
        m.b("getShopStatus.action", params, new c_2() {
            @Override
            public void onStart() {
                // Do nothing
            }

            @Override
            public void onSuccess(Object o) {
                // The success value is cast to String and parsed by handleShopStatus.
                handleShopStatus((String) o);
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                // A failed request only closes the loading dialog. The screen is left as it was
                // and no message is shown.
                dismissLoading();
            }

            public void handleShopStatus(String result) {
                LogUtils.debug(TAG, result);
                ApiResponse<ShopStatus> responseData = ResponseParser.getInstance().parseShopStatus(result);
                // Only status code 24577 is treated as success. For any other code the response's
                // message is shown as a toast, and the loading dialog closes in both cases.
                if (responseData.getStatusCode() == 24577) {
                    shopStatus = responseData.getResponseEntity().getData();
                    // A successful response with no data leaves the screen unchanged.
                    if (shopStatus != null) {
                        // Score
                        score = shopStatus.getScore();
                        animateScore();
                        // CollapseToolBar
                        if (!TextUtils.isEmpty(shopStatus.getDepName())) {
                            collapsingToolbar.setTitle(shopStatus.getDepName());
                        }
                        // Weather
                        if (TextUtils.isEmpty(shopStatus.getWeather())
                                && TextUtils.isEmpty(shopStatus.getTemp())) {
                            weatherText.setText(getString(R.string.no_access_weather_information));
                        } else {
                            weatherText.setText(((shopStatus.getWeather() == null ? "" : shopStatus.getWeather()) + " "
                                    + (shopStatus.getTemp() == null ? "" : shopStatus.getTemp())).trim());
                        }
                        // The icon name is matched case-insensitively to the drawable of the same
                        // name. An unknown or empty name leaves the current icon unchanged.
                        String wea = shopStatus.getWeatherImg();
                        if (!TextUtils.isEmpty(wea)) {
                            if (wea.equalsIgnoreCase("cloud")) {
                                weatherIcon.setImageResource(R.drawable.cloud);
                            } else if (wea.equalsIgnoreCase("cloud_frost")) {
                                weatherIcon.setImageResource(R.drawable.cloud_frost);
                            } else if (wea.equalsIgnoreCase("cloud_heavyrain")) {
                                weatherIcon.setImageResource(R.drawable.cloud_heavyrain);
                            } else if (wea.equalsIgnoreCase("cloud_heavysnow")) {
                                weatherIcon.setImageResource(R.drawable.cloud_heavysnow);
                            } else if (wea.equalsIgnoreCase("cloud_moon")) {
                                weatherIcon.setImageResource(R.drawable.cloud_moon);
                            } else if (wea.equalsIgnoreCase("cloud_moon_frost")) {
                                weatherIcon.setImageResource(R.drawable.cloud_moon_frost);
                            } else if (wea.equalsIgnoreCase("cloud_moon_heavyrain")) {
                                weatherIcon.setImageResource(R.drawable.cloud_moon_heavyrain);
                            } else if (wea.equalsIgnoreCase("cloud_moon_heavysnow")) {
                                weatherIcon.setImageResource(R.drawable.cloud_moon_heavysnow);
                            } else if (wea.equalsIgnoreCase("cloud_moon_rain")) {
                                weatherIcon.setImageResource(R.drawable.cloud_moon_rain);
                            } else if (wea.equalsIgnoreCase("cloud_moon_snow")) {
                                weatherIcon.setImageResource(R.drawable.cloud_moon_snow);
                            } else if (wea.equalsIgnoreCase("cloud_moon_thunder")) {
                                weatherIcon.setImageResource(R.drawable.cloud_moon_thunder);
                            } else if (wea.equalsIgnoreCase("cloud_rain")) {
                                weatherIcon.setImageResource(R.drawable.cloud_rain);
                            } else if (wea.equalsIgnoreCase("cloud_snow")) {
                                weatherIcon.setImageResource(R.drawable.cloud_snow);
                            } else if (wea.equalsIgnoreCase("cloud_sun")) {
                                weatherIcon.setImageResource(R.drawable.cloud_sun);
                            } else if (wea.equalsIgnoreCase("cloud_sun_frost")) {
                                weatherIcon.setImageResource(R.drawable.cloud_sun_frost);
                            } else if (wea.equalsIgnoreCase("cloud_sun_heavyrain")) {
                                weatherIcon.setImageResource(R.drawable.cloud_sun_heavyrain);
                            } else if (wea.equalsIgnoreCase("cloud_sun_heavysnow")) {
                                weatherIcon.setImageResource(R.drawable.cloud_sun_heavysnow);
                            } else if (wea.equalsIgnoreCase("cloud_sun_rain")) {
                                weatherIcon.setImageResource(R.drawable.cloud_sun_rain);
                            } else if (wea.equalsIgnoreCase("cloud_sun_snow")) {
                                weatherIcon.setImageResource(R.drawable.cloud_sun_snow);
                            } else if (wea.equalsIgnoreCase("cloud_sun_thunder")) {
                                weatherIcon.setImageResource(R.drawable.cloud_sun_thunder);
                            } else if (wea.equalsIgnoreCase("cloud_thunder")) {
                                weatherIcon.setImageResource(R.drawable.cloud_thunder);
                            } else if (wea.equalsIgnoreCase("fog")) {
                                weatherIcon.setImageResource(R.drawable.fog);
                            } else if (wea.equalsIgnoreCase("moon")) {
                                weatherIcon.setImageResource(R.drawable.moon);
                            } else if (wea.equalsIgnoreCase("sunny")) {
                                weatherIcon.setImageResource(R.drawable.sunny);
                            }
                        }

                        // Customer and sales
                        if (shopStatus.getIsShop() == 0) {
                            dataContainer.setVisibility(View.GONE);
                        } else {
                            dataContainer.setVisibility(View.VISIBLE);
                            // Without CUSTOMERFLOW the figure is blanked and covered with a
                            // background drawable, in line with the initView handlers that refuse
                            // to open the page.
                            if (!hasPrivilege("CUSTOMERFLOW")) {
                                flowText.setBackgroundResource(R.drawable.register_password_v2);
                                flowText.setText("");
                            } else {
                                // A zero count shows the flow_none text in the highlight colour.
                                // Any other count goes through buildCountSpan with unit index 0.
                                if (shopStatus.getCustomers() != 0) {
                                    flowText.setText(buildCountSpan(String
                                            .valueOf(shopStatus.getCustomers()), 0));
                                } else {
                                    flowText.setText(getString(R.string.flow_none));
                                    flowText.setTextColor(getResources()
                                            .getColor(R.color.index_highlight_color));
                                }
                            }
                            if (!hasPrivilege("CUSTOMERFLOW")) {
                                salesText.setBackgroundResource(R.drawable.register_password_v2);
                                salesText.setText("");
                            } else {
                                // Same rules as the customer figure, but with unit index 1.
                                if (shopStatus.getTotalSale() != 0) {
                                    salesText.setText(buildCountSpan(String
                                            .valueOf(shopStatus.getTotalSale()), 1));
                                } else {
                                    salesText.setText(getString(R.string.flow_none));
                                    salesText.setTextColor(getResources()
                                            .getColor(R.color.index_highlight_color));
                                }
                            }
                        }

                        // The list is refilled in place and notifyDataSetChanged redraws the grid.
                        // openDeviceDetail and openCruiseVideo read this same list.
                        if (shopStatus.getDevices() != null && !shopStatus.getDevices().isEmpty()) {
                            toggleEmptyView(false);
                            deviceAdapter.getList().clear();
                            deviceAdapter.getList().addAll(shopStatus.getDevices());
                            deviceAdapter.notifyDataSetChanged();
                        } else {
                            // With no devices in the response, the empty panel replaces the grid.
                            toggleEmptyView(true);
                        }
                    }
                } else {
                    KeyboardUtils.showToast(MendianActivity.this, responseData.getResponseEntity().getMessage());
                }
                // Runs after both success and error codes, closing the dialog opened in initData.
                dismissLoading();
            }
        });
    }

    /**
     * Shows one container and hides the other: true shows the no-device panel with its add button,
     * false shows the grid. Each visibility is changed only when it differs from the target.
     */
    private void toggleEmptyView(boolean isShow) {
        if (isShow) {
            if (deviceContainer.getVisibility() == View.VISIBLE) {
                deviceContainer.setVisibility(View.GONE);
            }
            if (noneDeviceContainer.getVisibility() == View.GONE) {
                noneDeviceContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (deviceContainer.getVisibility() == View.GONE) {
                deviceContainer.setVisibility(View.VISIBLE);
            }
            if (noneDeviceContainer.getVisibility() == View.VISIBLE) {
                noneDeviceContainer.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Every forwarded screen gets a 4:3 aspect ratio
        // in its extras.
        if (resultCode == RESULT_OK) {
            Bundle extras = new Bundle();
            extras.putInt("ASPECT_RATIO_X", 4);
            extras.putInt("ASPECT_RATIO_Y", 3);
            switch (requestCode) {
                // Gallery path: a new upload-directory path is chosen, and ImageClipActivity is
                // started for a result with the source from RESULT_PICKER_PATH. Its answer comes
                // back as REQUEST_CROP_IMAGE.
                case REQUEST_PICK_IMAGE:
                    savedImagePath = createImagePath(0);
                    extras.putString("KEY_SAVED_IMAGE_PATH", savedImagePath);
                    extras.putString("KEY_IMAGE_PATH",
                            data.getStringExtra("RESULT_PICKER_PATH"));
                    openActivityForResultWithExtras(ImageClipActivity.class, REQUEST_CROP_IMAGE, extras);
                    break;
                // The camera wrote to capturePath, set when the capture started, so that file goes
                // straight to PresetUploadActivity without cropping.
                case REQUEST_CAPTURE_IMAGE:
                    extras.putString("INTENT_TAG_FILE_PATH", capturePath);
                    extras.putInt("INTENT_TAG_SHOP_ID", shopId);
                    openActivityWithExtras(PresetUploadActivity.class, extras);
                    break;
                // Forwards the path given to ImageClipActivity as KEY_SAVED_IMAGE_PATH in the
                // earlier gallery branch.
                case REQUEST_CROP_IMAGE:
                    extras.putString("INTENT_TAG_FILE_PATH", savedImagePath);
                    extras.putInt("INTENT_TAG_SHOP_ID", shopId);
                    openActivityWithExtras(PresetUploadActivity.class, extras);
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String createImagePath(int type) { // 0 for gallery & crop, 1 for capture
        // Names carry a 14-digit timestamp with one-second resolution, so two paths made in the
        // same second are equal. Type 0 puts the file in the upload directory; any other value
        // puts it in the temp directory.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = sdf.format(new Date());
        String imageFileName = "teldatro_image_" + timeStamp + ".jpg";
        if (type == 0) {
            return Constants.StoragePaths.uploadDir + imageFileName;
        } else {
            return Constants.StoragePaths.tempDir + imageFileName;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, so no further ShopRefreshEvent reaches this instance.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShopRefreshEvent event) {
        // Every non-null refresh event triggers a full reload. No loading dialog is shown for
        // these reloads, though handleShopStatus still calls dismissLoading.
        if (event != null) {
            loadShopStatus();
        }
    }

}
