/*
 * Shows the signed-in user's profile tab: avatar, name, email, signature, three counters and three
 * groups of menu rows, or a login prompt when getUser2() returns null. Profile data comes from
 * getMyInfo.action calls made on the first resume, on each pull-down and after each successful
 * edit. Each result is bound to the views and saved through FileCookieStore. Editing the name or
 * description goes through ModifyInputActivity and then setUserInfo.action. Changing the avatar
 * runs the album or camera, then the system crop screen, then setUserThumbnail.action, chained
 * through onActivityResult and the cameraImageUri and cropImageUri fields. EventBus subscriptions,
 * held from onCreate to onDestroy, keep the login state current, and a LogoutEvent clears local
 * tables one second later on an IO thread.
 */
package com.dallalix.teldatro.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.holder.RefreshMineHolder;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.holder.UpdateMineHolder;
import com.dallalix.teldatro.holder.ItemHolder;
import com.dallalix.teldatro.holder.OperationType;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.color.BitmapUtils;
import com.dallalix.teldatro.color.ServiceUtil;
import com.dallalix.teldatro.color.ShareHelper;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.api.ServerConfig;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.FavorShop;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.result.ShopListDb;
import com.dallalix.teldatro.result.ShopListObj;
import com.dallalix.teldatro.services.GetPeopleService;
import com.dallalix.teldatro.tencentlive.anim.FileUtils;
import com.dallalix.teldatro.tencentlive.manager.LiveManager;
import com.dallalix.teldatro.tencentlive.net.AvatarHelper;
import com.dallalix.teldatro.tencentlive.net.LiveLoginHelper;
import com.dallalix.teldatro.ui.AboutUsActivity;
import com.dallalix.teldatro.ui.LoginActivity;
import com.dallalix.teldatro.ui.MineActivity;
import com.dallalix.teldatro.ui.MineFavorDeviceActivity;
import com.dallalix.teldatro.ui.MineFavorShopActivity;
import com.dallalix.teldatro.ui.ModifyInputActivity;
import com.dallalix.teldatro.ui.ModifyPwdActivity;
import com.dallalix.teldatro.ui.ReportActivity;
import com.dallalix.teldatro.ui.SettingActivity;
import com.dallalix.teldatro.ui.ShareActivity;
import com.dallalix.teldatro.ui.UserFavorActivity;
import com.dallalix.teldatro.ui.WebActivity;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.dallalix.teldatro.ui.base.BaseFragment;
import com.dallalix.teldatro.widgets.CommonDialog;
import com.dallalix.teldatro.widgets.ShareModeBar;
import com.dallalix.teldatro.widgets.StupidHeaderLayout;
import com.teldatro.framework.util.DateUtil;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.db.exception.DbException;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.p2r.PullToRefreshBase;
import com.teldatro.framework.p2r.PullToRefreshScrollView;
import com.teldatro.framework.settingview.SettingButton;
import com.teldatro.framework.settingview.SettingView;
import com.teldatro.framework.settingview.model.SettingItem;
import com.teldatro.framework.settingview.model.SettingItemGroup;
import com.teldatro.framework.settingview.item.BasicItemViewH;
import com.teldatro.framework.widgets.ActionSheet;
import com.teldatro.framework.xutils.exception.DbOperationException;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.umeng.a.c_2;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.KITKAT)
public class MineFragment extends BaseFragment {
    /**
     * Simple class name, assigned in the static block below and used as the tag for every
     * LogUtils.debug call in this class.
     */
    public static final String TAG;

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, and
     * REQUEST_EDIT_NAME and REQUEST_EDIT_DESC also tell updateUserField which parameter to send,
     * so each value must stay distinct.
     */
    private static final int REQUEST_EDIT_NAME = 100;
    private static final int REQUEST_EDIT_DESC = 200;
    private static final int REQUEST_ALBUM = 300;
    private static final int REQUEST_CAMERA = 400;
    private static final int REQUEST_SPARE = 500;
    private static final int REQUEST_CROP = 600;

    private View rootView;
    /**
     * Created in initListeners. reloadUserInfo passes it the new thumbnail URL after a successful
     * profile reload.
     */
    private AvatarHelper avatarHelper;
    /**
     * Created in initListeners with the application context, then released and set to null in
     * onDestroy. The logout confirmation checks it for null for that reason.
     */
    private LiveLoginHelper liveManager;
    /**
     * Source image handed to startCrop: either the capture target made before launching the camera
     * or the file behind an album pick. It must keep its value until the camera result arrives.
     */
    private Uri cameraImageUri;
    /**
     * Output file made by startCrop and read back when REQUEST_CROP returns. It is null when write
     * permission was missing at crop time, and then the upload is skipped.
     */
    private Uri cropImageUri;

    @ViewInject(R.id.shop_header_layout)
    private StupidHeaderLayout headerLayout;

    @ViewInject(R.id.mine_user_avatar)
    private ImageView avatarImage;

    @ViewInject(R.id.mine_btn_logout)
    private Button logoutButton;

    @ViewInject(R.id.mine_name)
    private TextView nameText;

    @ViewInject(R.id.mine_email)
    private TextView emailText;

    @ViewInject(R.id.mine_desc)
    private TextView descText;

    @ViewInject(R.id.mine_favor_shop_count)
    private TextView favorShopCountText;

    @ViewInject(R.id.mine_favor_video_count)
    private TextView favorDeviceCountText;

    @ViewInject(R.id.mine_total_shop_count)
    private TextView totalShopCountText;

    @ViewInject(R.id.mine_settingview_top)
    private SettingView topSettingView;

    @ViewInject(R.id.mine_settingview_middle)
    private SettingView middleSettingView;

    @ViewInject(R.id.mine_settingview_bottom)
    private SettingView bottomSettingView;

    @ViewInject(R.id.mine_settingbtn_modifypwd)
    private SettingButton modifyPwdButton;

    @ViewInject(R.id.mine_container)
    private PullToRefreshScrollView refreshScrollView;

    @ViewInject(R.id.none_login_container)
    private LinearLayout noLoginContainer;

    @ViewInject(R.id.none_login_go_btn)
    private Button noLoginGoButton;

    /**
     * Scratch state for setupSettingItems: settingItem holds the row being built, settingItemGroup
     * wraps it, and settingItemGroups collects the rows for one SettingView before that list is
     * handed over and cleared.
     */
    private SettingItem settingItem = null;
    private SettingItemGroup settingItemGroup = null;
    private List<SettingItemGroup> settingItemGroups = new ArrayList<SettingItemGroup>();
    /**
     * True until the first onResume fetches profile data. Later resumes only rebind the cached
     * user.
     */
    private boolean shouldFetchOnResume = true;

    static {
        TAG = MineFragment.class.getSimpleName();
    }

    /**
     * Network changes are not acted on in this tab.
     */
    @Override
    public void onNetworkChanged(NetworkState.NetType netType) {

    }

    /**
     * This hook does nothing; profile data is loaded through fetchUserInfo instead.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Handles the two buttons registered in initData. Any other id falls through with no
        // action.
        switch (v.getId()){
            case R.id.none_login_go_btn:
                openActivity(LoginActivity.class);
                break;
            case R.id.mine_btn_logout:{
                // On confirm, the steps run in this order: log out of the live module, post
                // LogoutEvent so subscribers clear their state, log out the app, log out the
                // live-login helper if it still exists, then open the login screen.
                CommonDialog commonDialog = new CommonDialog(activity, CommonDialog.DlgStyle.TWO_BTN, getString(R.string.btn_logout), getString(R.string.message_exit_prompt), new CommonDialog.OnDlgClkListener() {
                    @Override
                    public void onDlgPositiveBtnClk() {
                        LiveManager.getInstance().logout(activity);
                        EventBus.getDefault().post(new LogoutEvent());
                        getBaseApp().logout();
                        if (liveManager != null) {
                            liveManager.logout();
                        }
                        openActivity(LoginActivity.class);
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
                break;
            }
        }
    }

    @Override
    protected void handleMessage4(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so later onCreateView calls return the same view
        // tree instead of inflating again.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.tab_mine, container, false);
        }
        // A reused view may still be attached to its previous container. Detaching it first avoids
        // the IllegalStateException Android throws when a view that already has a parent is added
        // again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Only wires handlers, for the two buttons, the name and description fields, the three menus,
     * the password row, the avatar and the three counters. Nothing is fetched here.
     */
    @Override
    protected void initData() {
        // The fragment itself is the click listener for both buttons, and onClick dispatches on
        // their ids.
        logoutButton.setOnClickListener(this);
        noLoginGoButton.setOnClickListener(this);

        //ModifyPassword
        modifyPwdButton.setOnSettingButtonClickListener(new SettingButton.ClickListener() {
            @Override
            public void onClick() {
                openActivity(ModifyPwdActivity.class);
            }
        });

        //ModifyName
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras tell ModifyInputActivity which field is being edited and prefill the
                // current name. The request code chosen here later decides which parameter
                // updateUserField sends.
                Bundle extras = new Bundle();
                extras.putString("MODIFY_INTENT_TAG_FROM", "INTENT_TAG_FROM_NAME");
                extras.putString("INTENT_TAG_OLD_CONTENT", getUser2().getShowName());
                openActivityForResultWithExtras(ModifyInputActivity.class, REQUEST_EDIT_NAME, extras);
            }
        });

        //ModifyDesc
        descText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("MODIFY_INTENT_TAG_FROM", "INTENT_TAG_FROM_DESC");
                extras.putString("INTENT_TAG_OLD_CONTENT", getUser2().getDescription());
                openActivityForResultWithExtras(ModifyInputActivity.class, REQUEST_EDIT_DESC, extras);
            }
        });

        //SettingView_one
        topSettingView.setOnSettingViewItemClickListener(new SettingView.OnSettingViewItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                Bundle extras = new Bundle();
                // Positions follow the order in which setupSettingItems adds rows: 0 is the home
                // row and 1 the favorites row.
                switch (pos){
                    case 0:
                        // MineActivity receives the current user's id and a marker saying it was
                        // opened from this tab.
                        extras.putInt("MINE_INTENT_TAG_ID", getUser2().getId());
                        extras.putString("MINE_INTENT_TAG_FROM", "INTENT_FROM_MINE");
                        openActivityWithExtras(MineActivity.class, extras);
                        break;
                    case 1:
                        openActivity(UserFavorActivity.class);
                        break;
                    default:
                        break;

                }
            }
        });

        //SettingView_two
        middleSettingView.setOnSettingViewItemClickListener(new SettingView.OnSettingViewItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                Bundle extras = new Bundle();
                // Position 0 is the feedback row and 1 the help row, matching the order in
                // setupSettingItems.
                switch (pos){
                    case 0:
                        // The report screen is started with a plain Intent so that WEBVIEW_TYPE
                        // can be set to 0.
                        Intent intent = new Intent(getActivity(),ReportActivity.class);
                        intent.putExtra("WEBVIEW_TYPE", 0);
                        startActivity(intent);
                        break;
                    case 1://帮助中心
                        // Removes the "service/" segment from the API base and appends the page.
                        // For example, a base of <root>/service/ gives <root>/mobile/qa.html.
                        String url=ServerConfig.getInstance().getBaseUrl().replace("service/", "") + "mobile/qa.html";
                        extras.putString("INTENT_URL_TAG", url);
                        extras.putString("INTENT_TITLE_TAG", getString(R.string.mine_qa));
                        extras.putBoolean("INTENT_NO_BAR_TAG", true);
                        openActivityWithExtras(WebActivity.class, extras);
                        break;
                    default:
                        break;
                }
            }
        });

        //SettingView_three
        bottomSettingView.setOnSettingViewItemClickListener(new SettingView.OnSettingViewItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Positions 0 and 1 are the settings and about rows added in setupSettingItems.
                // Position 2 opens sharing and 3 starts inviteFriends, matching the optional rows
                // appended after those two.
                switch (pos){
                    case 0:
                        openActivity(SettingActivity.class);
                        break;
                    case 1:
                        openActivity(AboutUsActivity.class);
                        break;
                    case 2:
                        openActivity(ShareActivity.class);
                        break;
					case 3:
						inviteFriends();
						break;
                    default:
                        break;

                }
            }
        });

        //EditAvatar
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 of the sheet is the album option and 1 the camera option, in the order
                // passed to addButtons.
                ActionSheet.create(activity, getActivity().getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel)
                        .addButtons(getString(R.string.photo_albums), getString(R.string.btn_take_photo)).setCancelable(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onItemClick(ActionSheet actionSheet, int index) {
                                switch (index) {
                                    case 0:
                                        // The album picker opens only after read and write storage
                                        // permissions are granted. On denial a snackbar is shown
                                        // on the header instead.
                                        checkPermissions(getString(R.string.access_photo_album), new PermissionCallback() {
                                            @Override
                                            public void onGranted() {
                                                // GET_CONTENT with an image type lets any picker
                                                // return an image Uri, which the REQUEST_ALBUM
                                                // branch turns into a file path.
                                                Intent intent_album = new Intent("android.intent.action.GET_CONTENT");
                                                intent_album.setType("image/*");
                                                startActivityForResult(intent_album, REQUEST_ALBUM);
                                            }
                                            @Override
                                            public void onDenied() {
                                                SnackbarHelper.showSnackbar(headerLayout, getString(R.string.no_photo_album));
                                            }
                                        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        break;
                                    case 1:
                                        // The camera option needs the CAMERA permission in
                                        // addition to storage.
                                        checkPermissions(getString(R.string.access_camrea_album), new PermissionCallback() {
                                            @Override
                                            public void onGranted() {
                                                //openCamrea
                                                cameraImageUri = createImageFileUri("");
                                                // The capture file is created before launch and its
                                                // Uri is passed as EXTRA_OUTPUT. The photo is
                                                // written there, so REQUEST_CAMERA crops
                                                // cameraImageUri and does not read the returned
                                                // data.
                                                Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                                                startActivityForResult(intent_photo, REQUEST_CAMERA);
                                            }
                                            @Override
                                            public void onDenied() {
                                                SnackbarHelper.showSnackbar(headerLayout, getString(R.string.no_camrea_album));
                                            }
                                        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        break;
                                }
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }
                        }).show();
            }
        });


        //FavorShop
        favorShopCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MineFavorShopActivity.class);
            }
        });

        //FavorVideo
        favorDeviceCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MineFavorDeviceActivity.class);
            }
        });

        //MyShop
        totalShopCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts an ItemHolder built with 1 instead of opening a screen, and whatever
                // subscribes to it decides what happens next.
                EventBus.getDefault().post(new ItemHolder(1));
            }
        });
    }

    /**
     * Despite its name, this method does the view setup. The helpers are created first, then the
     * header, the menus, the login state and the pull-to-refresh behavior, in that order.
     */
    @Override
    protected void initListeners() {
        LogUtils.debug(TAG, "initViews");
        avatarHelper = new AvatarHelper();
        liveManager = new LiveLoginHelper(activity.getApplicationContext());
        initHeader();
        setupSettingItems();
        // Runs after the menus are built, so the matching container is already visible before the
        // delayed refresh from onActivityCreated.
        updateLoginState();
        setupPullToRefresh();
    }

    private void setupPullToRefresh() {
        // Only pull-down refresh is enabled, which is why the pull-up callback is empty.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The last-updated label is set now and again on every pull, each time from
        // DateUtil.getCurrentDate().
        refreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentDate());
        refreshScrollView.setPullToRefreshOverScrollEnabled(false);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil.getCurrentDate());
                // A pull fetches the profile every time, regardless of shouldFetchOnResume.
                fetchUserInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
    }

    /**
     * Switches between the profile scroll view and the login prompt. A null user means nobody is
     * logged in, so the prompt is shown.
     */
    private void updateLoginState(){
        if(getUser2() != null){
            setLoginPromptVisible(false);
        }else{
            setLoginPromptVisible(true);
        }
    }

    /**
     * Fetches the profile with the stored token and, on success, binds it to the views and
     * replaces the stored user. When getUser2() is null, the method builds its parameters and does
     * nothing else.
     */
    private void fetchUserInfo(){
        n params = new n(this);
        if(getUser2() != null) {
            // Stops the refresh indicator after 1000 ms, whatever the call is doing. The success
            // and failure callbacks stop it as well.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshScrollView.onRefreshComplete();
                }
            }, 1000);

            // The session token is the only parameter.
            params.put("token", getUser2().getToken());
            m.b("getMyInfo.action", params, new com.caoustc.okhttplib.a.a.c_2() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object o) {
                    handleResult((String) o);
                }

                public void handleResult(String result){
                    LogUtils.debug(TAG, result);
                    ApiResponse<User> responseData = ResponseParser.getInstance().parseUserEntity(result);
                    //24577 表示请求成功
                    if(responseData.getStatusCode() == 24577){
                        // On success the fresh user is bound to the views first, and then the
                        // stored copy is replaced by clearing and saving in turn.
                        User user = responseData.getResponseEntity().getData();
                        bindUserInfo(user);
                        //clear sp
                        FileCookieStore.getInstance(getActivity()).clearUser(getActivity());
                        //save sp
                        FileCookieStore.getInstance(getActivity()).saveUser(getActivity(), user);
                    }else{
                        // Any other status shows the server's message and leaves both the views
                        // and the stored user unchanged.
                        ToastHelper.showToast(activity, responseData.getResponseEntity().getMessage());
                    }
                    refreshScrollView.onRefreshComplete();
                }

                @Override
                public void onFailure(int failureCode, String msg) {
                    ToastHelper.showToast(getActivity(), msg);
                    refreshScrollView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * Each block sets settingItem and then calls addSettingItem, which reads that field. The order
     * of these calls fixes the positions the click listeners in initData switch on.
     */
    private void setupSettingItems(){
        //SettingViewOne
        settingItem = new SettingItem();
        settingItem.setIcon(getResources().getDrawable(R.drawable.me_image));
        settingItem.setTitle(getString(R.string.mine_home));
        addSettingItem();

        settingItem = new SettingItem();
        settingItem.setIcon(getResources().getDrawable(R.drawable.me_event));
        settingItem.setTitle(getString(R.string.mine_favor));
        addSettingItem();
        // Clearing after each setAdapter keeps the next SettingView's list to its own rows. The
        // bottom view's rows are not cleared, so a second call would put them ahead of the top
        // view's rows.
        topSettingView.setAdapter(settingItemGroups);
        settingItemGroups.clear();

        //SettingViewTwo
        settingItem = new SettingItem();
        settingItem.setIcon(getResources().getDrawable(R.drawable.me_feedback));
        settingItem.setTitle(getString(R.string.mine_feedback));
        addSettingItem();

        settingItem = new SettingItem();
        settingItem.setIcon(getResources().getDrawable(R.drawable.me_help));
        settingItem.setSubtitle(getString(R.string.not_receive_push));
        // The help row also gets a subtitle drawn in rgb 255, 153, 18.
        settingItem.setSubtitleColor(Color.rgb(0xff,0x99,0x12));
        settingItem.setTitle(getString(R.string.mine_qa));
        addSettingItem();
        middleSettingView.setAdapter(settingItemGroups);
        settingItemGroups.clear();

        //ModifyPassword
        settingItem = new SettingItem();
        settingItem.setIcon(getResources().getDrawable(R.drawable.me_changepsw));
        settingItem.setTitle(getString(R.string.mine_modifypwd));
        // The password row gets its own group and goes straight to the SettingButton, not into
        // settingItemGroups, so it shifts no list positions.
        settingItemGroup = new SettingItemGroup();
        settingItemGroup.setSettingItem(settingItem);
        settingItemGroup.setDividerVisible(true);
        settingItemGroup.setItemView(new BasicItemViewH(activity));
        modifyPwdButton.setAdapter(settingItemGroup);

        //SettingViewThree
        settingItem = new SettingItem();
        settingItem.setIcon(getResources().getDrawable(R.drawable.me_setting));
        settingItem.setTitle(getString(R.string.mine_setting));
        addSettingItem();

        settingItem = new SettingItem();
        settingItem.setIcon(getResources().getDrawable(R.drawable.me_info));
        settingItem.setTitle(getString(R.string.mine_aboutus));
        addSettingItem();

        if (!"com.dallalix.teldatro.trendy".equals("com.dallalix.teldatro.trendy")) {
            settingItem = new SettingItem();
            settingItem.setIcon(getResources().getDrawable(R.drawable.me_share));
            settingItem.setTitle(getString(R.string.mine_share));
            addSettingItem();
        }
		
		if ("com.dallalix.teldatro.trendy".equals("com.dallalix.teldatro")) {
			settingItem = new SettingItem();
			settingItem.setIcon(getResources().getDrawable(R.drawable.me_invite));
			settingItem.setTitle(getString(R.string.mine_Invitefriends));
			addSettingItem();
		}

        bottomSettingView.setAdapter(settingItemGroups);
    }

    private void addSettingItem(){
        // Each call makes a new group around whatever settingItem currently holds, with a divider
        // and a BasicItemViewH, so settingItem must be set before the call.
        settingItemGroup = new SettingItemGroup();
        settingItemGroup.setSettingItem(settingItem);
        settingItemGroup.setDividerVisible(true);
        settingItemGroup.setItemView(new BasicItemViewH(activity));
        settingItemGroups.add(settingItemGroup);
    }

    private void initHeader(){
        headerLayout.initNoneStyle(getString(R.string.tab_mine));
    }

    @Override
    protected void onVisible() {
        // Only logs when the tab becomes visible; no data is loaded here.
        LogUtils.debug(TAG, "onRealResume");
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the @Subscribe methods receive events
        // for the fragment's whole life. Greenrobot EventBus throws when the same subscriber
        // registers twice, so these two calls must stay paired.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //延迟触发一次下拉刷新
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshScrollView.setRefreshing();
            }
        },200);
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        // liveManager is released and then nulled, so any code that touches it afterwards must
        // check for null, as the logout confirmation does.
        liveManager.release();
        liveManager = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshMineHolder refreshHolder){
        if(refreshHolder != null){
            ((ScrollView)refreshScrollView.getRefreshableView()).scrollTo(0, 0);
            updateLoginState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateMineHolder updateHolder){
        if(updateHolder != null){
            updateLoginState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OperationType holder){
        // Only OperationType events tagged FAVORORNOT refresh the login state. Other tags are
        // ignored.
        if(holder != null && holder.getTag().equals("FAVORORNOT")){
            updateLoginState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent logoutHolder){
        if(logoutHolder != null){
            // The prompt is shown at once, while the stored data is cleared later.
            setLoginPromptVisible(true);

            // The running check matches on the service's fully qualified class name as a string,
            // so this string has to match GetPeopleService exactly.
            boolean isRunning = ServiceUtil.isServiceRunning(activity, "com.dallalix.teldatro.services.GetPeopleService");
            if (isRunning) {
                LogUtils.debug(TAG, "stop GetPeopleService ");
                activity.stopService(new Intent(activity, GetPeopleService.class));
                LogUtils.debug(TAG, "end GetPeopleService");
            }

            //延迟一秒后在io线程清理本地数据
            Observable.timer(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    try {
                        // Clears the favorite shops and both shop list tables, then deletes the
                        // stored User rows. An exception is only printed, and it skips whichever
                        // clears come after it in this try block.
                        database.clearTable(FavorShop.class);
                        database.clearTable(ShopListObj.class);
                        database.clearTable(ShopListDb.class);
                        LogUtils.debug(TAG, "start delete user");
                        BaseActivity.dbManager.delete(User.class);
                        LogUtils.debug(TAG, "end delete user");
                    } catch (DbException e) {
                        e.printStackTrace();
                    } catch (DbOperationException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try block, whether or not the clearing succeeded.
                    m.a();
                }
            });
        }
    }

    private void setLoginPromptVisible(boolean isShow){
        // The two containers are shown as alternatives. Each change happens only from the expected
        // state, so a view that is INVISIBLE is left as it is. For example, with isShow true and
        // noLoginContainer INVISIBLE, that container stays hidden.
        if(isShow){
            if(noLoginContainer.getVisibility() == View.GONE){
                noLoginContainer.setVisibility(View.VISIBLE);
            }
            if(refreshScrollView.getVisibility() == View.VISIBLE){
                refreshScrollView.setVisibility(View.GONE);
            }
        } else {
            if(noLoginContainer.getVisibility() == View.VISIBLE){
                noLoginContainer.setVisibility(View.GONE);
            }
            if(refreshScrollView.getVisibility() == View.GONE){
                refreshScrollView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Builds a file in the cache directory named "Teldatro_userface" + flag + a 17-digit timestamp
     * (year down to milliseconds) + ".jpg". With flag "_crop" the name is "Teldatro_userface_crop"
     * followed by those digits. Returns null when write-storage permission is not yet granted. In
     * that case it only asks for the permission, with request code 2, and creates no file.
     */
    private Uri createImageFileUri(String flag){
        Uri fileUri = null;
        //按照系统时间命名文件
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String date = simpleDateFormat.format(new Date());
        String filename = "Teldatro_userface"+ flag + date + ".jpg";

        File outputImage = new File(Constants.StoragePaths.cacheDir, filename);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        } else {
            try {
                // Any existing file with the same name is replaced by an empty one. A
                // createNewFile failure is only printed, and the Uri is still returned.
                if(outputImage.exists()){
                    outputImage.delete();
                }
                outputImage.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            fileUri = Uri.fromFile(outputImage);
        }
        return fileUri;
    }

    private void bindUserInfo(User user){

        // Nothing is bound for a null user or once the fragment is no longer added, since the
        // views and resources need a host.
        if(user != null && isAdded()){
            String avatarUrl = user.getThumbUrl();
            ImageLoader.loadImage(getActivity(), avatarUrl, R.drawable.my_face, avatarImage);

            // An empty name or description falls back to a default string, while an empty email
            // hides the email line.
            if(!TextUtils.isEmpty(user.getShowName())){
                nameText.setText(user.getShowName());
            } else {
                nameText.setText(R.string.mine_user_name);
            }

            if(!TextUtils.isEmpty(user.getEmail())){
                // The email is inserted into the mine_email format string.
                emailText.setText(String.format(getString(R.string.mine_email), user.getEmail()));
                emailText.setVisibility(View.VISIBLE);
            }else{
                emailText.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(user.getDescription())){
                descText.setText(user.getDescription());
            } else {
                descText.setText(getString(R.string.mine_signature));
            }

            int favorShopCount = user.getFavorShops();
            int favorDevicesCount = user.getFavorDevices();
            int totalShopCount = user.getShops();

            // Each counter shows the number on one line and its label on the next. For example,
            // favorShops 3 gives "3", a line break, then the favorite shop label.
            favorShopCountText.setText(favorShopCount + "\n" + getString(R.string.title_mine_favor_shop));
            favorDeviceCountText.setText(favorDevicesCount + "\n" + getString(R.string.title_device_favor));
            totalShopCountText.setText(totalShopCount + "\n" + getString(R.string.total_number_stores));

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if(resultCode == Activity.RESULT_OK) {
            Bundle extras = new Bundle();
            extras.putInt("ASPECT_RATIO_X", 1);
            extras.putInt("ASPECT_RATIO_Y", 1);

            switch (requestCode) {
                case REQUEST_EDIT_NAME:
                    if(data != null){
                        // ModifyInputActivity returns the edited text under "result", and it is
                        // sent as it is, with no empty check here.
                        String result = data.getExtras().getString("result");
                        updateUserField(result, REQUEST_EDIT_NAME);
                    }
                    break;
                case REQUEST_EDIT_DESC:
                    if(data != null){
                        String result = data.getExtras().getString("result");
                        updateUserField(result, REQUEST_EDIT_DESC);
                    }
                    break;
                case REQUEST_ALBUM:{
                    // FileUtils resolves the picked Uri to a filesystem path. When it returns null
                    // the pick is dropped and no crop starts.
                    String path = FileUtils.getPathFromUri(activity, data.getData());
                    if (path != null) {
                        File file = new File(path);
                        // The album file is also stored in cameraImageUri, so both image sources
                        // reach startCrop the same way.
                        cameraImageUri = Uri.fromFile(file);
                        startCrop(cameraImageUri);
                    }
                    break;
                }
                case REQUEST_CAMERA:
                    // cameraImageUri is the capture target created before launch. It is null if
                    // storage permission was not granted at that moment.
                    startCrop(cameraImageUri);
                    break;
                case REQUEST_CROP:{
                    // The token is read before cropImageUri is checked, so getUser2() must be
                    // non-null whenever a crop result arrives.
                    n params = new n(this);
                    params.put("token", getUser2().getToken());
                    if(cropImageUri != null){
                        File avatarFile = BitmapUtils.compressToFile(Uri.decode(cropImageUri.toString()).replace("file://",""));
                        if(avatarFile != null) {
                            params.put("temp", avatarFile);

                            // The loading dialog opens before the upload and is dismissed in both
                            // handleResult and onFailure.
                            showRequestLoading(getString(R.string.dialog_upload_message), "setUserThumbnail.action", params, false);
                            m.b("setUserThumbnail.action", params, new com.caoustc.okhttplib.a.a.c_2() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(Object o) {
                                    handleResult((String) o);
                                }

                                public void handleResult(String result){
                                    dismissLoading();
                                    LogUtils.debug(TAG, result);
                                    ApiResponse<BaseOperateEntity> responseData = ResponseParser.getInstance().parseBaseOperateEntity(result);
                                    //24578 表示请求失败，24577 表示请求成功
                                    if(responseData.getStatusCode() == 24578){
                                        // An INVALID_TOKEN failure logs out the app, posts
                                        // LogoutEvent so the local tables are cleared, and opens
                                        // the login screen. Any other failure message is shown as
                                        // a toast.
                                        if(responseData.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")){
                                            getBaseApp().logout();
                                            EventBus.getDefault().post(new LogoutEvent());
                                            openActivity(LoginActivity.class);
                                        }else{
                                            ToastHelper.showToast(activity, responseData.getResponseEntity().getMessage());
                                        }
                                    }else if(responseData.getStatusCode() == 24577){
                                        // A successful upload reloads the profile, so the new
                                        // thumbnail URL is stored and shown.
                                        reloadUserInfo();
                                    }

                                }

                                @Override
                                public void onFailure(int failureCode, String msg) {
                                    dismissLoading();
                                }
                            });
                        }
                    }
                    break;
                }
            }
        }
    }

    private void updateUserField(String result, int code){
        n params = new n(this);
        params.put("token", getUser2().getToken());
        // Only the field matching the request code is added. An unknown code sends just the token.
        switch (code){
            case REQUEST_EDIT_NAME:
                params.put("userName", result);
                break;
            case REQUEST_EDIT_DESC:
                params.put("description", result);
                break;
            default:
                break;
        }

        m.b("setUserInfo.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }

            public void handleResult(String result) {
                LogUtils.debug(TAG, result);
                ApiResponse<BaseOperateEntity> responseData = ResponseParser.getInstance().parseBaseOperateEntity(result);
                // Statuses are handled as in the avatar upload: the failure status with
                // INVALID_TOKEN logs out, other failure messages are toasted, and the success
                // status reloads the profile. Any other status, and onFailure, show nothing.
                if (responseData.getStatusCode() == 24578) {
                    if (responseData.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                        getBaseApp().logout();
                        EventBus.getDefault().post(new LogoutEvent());
                        openActivity(LoginActivity.class);
                    } else {
                        ToastHelper.showToast(activity, responseData.getResponseEntity().getMessage());
                    }
                } else if (responseData.getStatusCode() == 24577) {
                    reloadUserInfo();
                }
            }

            @Override
            public void onFailure(int failureCode, String msg) {

            }
        });
    }
	
	private void inviteFriends(){
        n params = new n(this);
        // The token is the only parameter, and the reply carries the code under
        // data.invitationCode.
        params.put("token", getUser2().getToken());
        m.b("getInvitationCode.action", params, new com.caoustc.okhttplib.a.a.c_2(){

            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String response) {
                super.onSuccess(response);
                JSONTokener jsonParser = new JSONTokener(response);
                JSONObject reg_response;
                try {
                    // The body must be a JSON object. invitationCode is read before result is
                    // checked, so a reply without data throws JSONException, which is only
                    // printed, even when result is not "ok".
                    reg_response = (JSONObject) jsonParser.nextValue();
                    String invitationCode = reg_response.getJSONObject("data").getString("invitationCode");
                    if (reg_response.getString("result").equals("ok"))
                    {
                        final String title = getResources().getString(R.string.app_name);
                        final String text = getResources().getString(R.string.join_enterprise);

                        // The invite link removes "service/" from the API base and adds the
                        // register page with the code. For example, code ABC gives
                        // <root>/webview/register/index.html?activeCode=ABC#/join.
                        final String url = ServerConfig.getInstance().getBaseUrl().replace("service/","")+"webview/register/index.html?activeCode="+invitationCode+"#/join";

                        // Each share choice sends the same title, text and link through
                        // ShareHelper and differs only in the SHARE_MEDIA target. Cancel does
                        // nothing.
                        ShareModeBar.showShareMode(activity, new ShareModeBar.OnShareModeBarClickListener() {

                            @Override
                            public void onWeiboClick() {
                                ShareHelper.shareWebLink(activity, SHARE_MEDIA.SINA, title, text, url);
                            }

                            @Override
                            public void onWeChatFirendClick() {
                                ShareHelper.shareWebLink(activity, SHARE_MEDIA.WEIXIN_CIRCLE, title, text, url);
                            }

                            @Override
                            public void onWeChatClick() {
                                ShareHelper.shareWebLink(activity, SHARE_MEDIA.WEIXIN, title, text, url);
                            }

                            @Override
                            public void onEmailClick() {
                                ShareHelper.shareWebLink(activity, SHARE_MEDIA.SMS, title, text, url);
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        },null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }});
    }

    /**
     * Re-reads the profile after an edit or avatar upload, with a loading dialog that both
     * callbacks dismiss, and then hands off to fetchUserInfo.
     */
    private void reloadUserInfo() {
        n params = new n(this);
        params.put("token", getUser2().getToken());
        showRequestLoading(getString(R.string.dialog_wait_message), "getMyInfo.action", params, false);
        m.b("getMyInfo.action", params, new com.caoustc.okhttplib.a.a.c_2() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }

            public void handleResult(String result){
                dismissLoading();
                ApiResponse<User> responseData = ResponseParser.getInstance().parseUserEntity(result);
                if(responseData.getStatusCode() == 24578){
                    if(responseData.getResponseEntity().getMessage().equalsIgnoreCase("INVALID_TOKEN")){
                        getBaseApp().logout();
                        EventBus.getDefault().post(new LogoutEvent());
                        openActivity(LoginActivity.class);
                    }else{
                        ToastHelper.showToast(activity, responseData.getResponseEntity().getMessage());
                    }
                }else if(responseData.getStatusCode() == 24577){
                    User user = responseData.getResponseEntity().getData();
                    // The new user is saved first and then read back through getUser2() for the
                    // avatar helper and LiveManager. LiveManager gets the name and avatar before
                    // init is called.
                    if(user != null){
                        FileCookieStore.getInstance(activity).saveUser(activity, user);
                        avatarHelper.updateAvatar(getUser2().getThumbUrl());
                        LiveManager.getInstance().setUserName(getUser2().getShowName());
                        LiveManager.getInstance().setUserAvatar(getUser2().getThumbUrl());
                        LiveManager.getInstance().init(activity.getApplicationContext());
                    }
                    // fetchUserInfo runs on every success, even when the parsed user is null, and
                    // that second call is what rebinds the views and rewrites the stored user.
                    fetchUserInfo();
                }
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                dismissLoading();
                ToastHelper.showToast(getActivity(), msg);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        c_2.a("MainMine");
        // The cached user is bound at once, so the tab is filled before any reply arrives.
        bindUserInfo(getUser2());
        // Only the first resume fetches. After that, pull-down and successful edits trigger the
        // fetches.
        if(shouldFetchOnResume){
            fetchUserInfo();
            shouldFetchOnResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        c_2.b("MainMine");
    }
	
	public void startCrop(Uri uri) {
        // The crop output file is made before launch. If write permission is missing it is null,
        // and the REQUEST_CROP branch skips the upload.
        cropImageUri = createImageFileUri("_crop");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 500);
        intent.putExtra("aspectY", 309);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 309);
        // With return-data false the crop screen writes to EXTRA_OUTPUT instead of returning a
        // bitmap, so the REQUEST_CROP branch reads cropImageUri.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection",false);
        intent.putExtra("scale",true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, REQUEST_CROP);
    }
    
}
