/*
 * Plays a device's video on a GL surface beside a shop-inspection fragment, and lets the user
 * switch device, pause, mute, rotate, steer the camera and take quick snapshots into a photo
 * fragment. Most UI changes are posted as messages on mainHandler and carried out in
 * handleMessage3, so loading, ready, control auto-hide, idle auto-close and PTZ repeats run in
 * queue order. onDeviceSelected reloads mDevice from the application's device list, then starts
 * playback, asks for a password or shows the offline state. Stream progress arrives as local
 * broadcasts in CallbackReceiver, which switches the view from loading to content and arms the
 * idle timer. Every touch resets the idle and control-hide timers.
 */
package com.dallalix.teldatro.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallalix.maclt.gesture.PtzTouchListener;
import com.dallalix.maclt.opengl.MyGLSurfaceView;
import com.dallalix.maclt.player.PlayManager;
import com.dallalix.maclt.util.StreamUrlBuilder;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.NetworkStateHelper;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.holder.OperationType;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.ui.fragment.CruiseShopFragment;
import com.dallalix.teldatro.ui.fragment.PickListFragment;
import com.dallalix.teldatro.ui.fragment.QuickShotFragment;
import com.dallalix.teldatro.widgets.CommonDialog;
import com.dallalix.teldatro.widgets.MaterialDialog;
import com.dallalix.teldatro.widgets.StateView;
import com.teldatro.framework.animation.AnimationHelper;
import com.teldatro.framework.animation.AnimationType;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.DensityUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.util.SoundPlayer;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.widgets.InputMethodLinearLayout;
import com.teldatro.framework.widgets.XEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Acts as the long-click and touch listener for the four PTZ arrow buttons, so a held arrow can
 * repeat its move and stop when the finger lifts.
 */
public class CruiseVideoActivity extends ToolbarActivity implements View.OnLongClickListener, View.OnTouchListener{
    
    public static final String DEVICE_POSITION_KEY = "DEVICE_POSITION";
    /**
     * Handler codes: the first carries a saved snapshot path to the quick-shot fragment, the
     * second makes the handler call onDeviceSelected.
     */
    private static final int MSG_SNAPSHOT_DONE = 0x1010;
    private static final int MSG_START_PLAY_DELAYED = 0x1011;
    /**
     * 300000 ms; every touch restarts it through dispatchTouchEvent, and when it expires
     * MSG_IDLE_TIMEOUT opens the auto-close dialog.
     */
    private static final int IDLE_TIMEOUT_MS = 5 * 60 * 1000;
    /**
     * One tick of the auto-close countdown; with closeCountdown starting at 10 the activity
     * finishes about 10 s after the dialog appears.
     */
    private static final int COUNTDOWN_INTERVAL_MS = 1000;
    /**
     * The control bar slides out this long after the last touch or control press.
     */
    private static final int CONTROLS_HIDE_DELAY_MS = 5000;
    /**
     * Stream types passed to startStream and PlayManager; every call to startStream shown here
     * uses MODE_PLAYBACK.
     */
    public static final int MODE_LIVE = 1;
    public static final int MODE_PLAYBACK = 2;

    public static final String TAG = CruiseVideoActivity.class.getSimpleName();

    @ViewInject(R.id.cruise_video_play_stateview)
    private StateView playStateView;

    @ViewInject(R.id.cruise_video_play_wait_stateview)
    private StateView waitStateView;

    @ViewInject(R.id.cruise_video_play_container_bottom)
    private RelativeLayout bottomContainer;

    @ViewInject(R.id.cruise_video_play_container_bottom_pause)
    private ImageButton pauseButton;

    @ViewInject(R.id.cruise_video_play_container_layout)
    private RelativeLayout containerLayout;

    @ViewInject(R.id.cruise_video_play_video_view)
    private MyGLSurfaceView videoView;

    @ViewInject(R.id.cruise_video_play_passwd_container)
    private LinearLayout passwdContainer;

    @ViewInject(R.id.cruise_video_play_passwd_edit)
    private XEditText passwdEdit;

    @ViewInject(R.id.cruise_video_play_passwd_check)
    private Button passwdCheckButton;

    @ViewInject(R.id.cruise_video_play_container_bottom_talkback)
    private ImageButton talkbackButton;

    @ViewInject(R.id.cruise_video_play_container_bottom_volume)
    private ImageButton volumeButton;

    @ViewInject(R.id.cruise_video_play_container_bottom_zoomin)
    private ImageButton zoomButton;

    @ViewInject(R.id.cruise_video_play_video_can_ptz)
    private ImageButton ptzToggleButton;

    @ViewInject(R.id.cruise_video_play_video_ptz_left)
    private ImageButton ptzLeftButton;

    @ViewInject(R.id.cruise_video_play_video_ptz_up)
    private ImageButton ptzUpButton;

    @ViewInject(R.id.cruise_video_play_video_ptz_right)
    private ImageButton ptzRightButton;

    @ViewInject(R.id.cruise_video_play_video_ptz_down)
    private ImageButton ptzDownButton;

    @ViewInject(R.id.cruise_mb_play)
    private ImageButton cruiseMbPlayButton;

    @ViewInject(R.id.cruise_rl_play)
    private RelativeLayout playRelativeLayout;

    @ViewInject(R.id.cruise_video_shop_layout)
    private InputMethodLinearLayout shopLayout;

    /**
     * Shared by showQuitDialog and showQuickShotDialog; each of them sets its own message and
     * buttons before showing it.
     */
    private MaterialDialog quitDialog;

    /******* 通讯状态处理 *******/
    private NetworkStateHelper netStateHelper;

    /**
     * Device at selectedIndex in the application's device list; onDeviceSelected reloads it, and
     * its status, password flag and PTZ flag drive what the screen shows.
     */
    private Device mDevice;

    /**
     * Seconds left on the auto-close dialog; showAutoCloseDialog sets it to 10 and each
     * MSG_CLOSE_COUNTDOWN subtracts one.
     */
    private int closeCountdown = 10;

    /**
     * True from startStream until stopStream; guards stopping a stream and every change made by
     * setPlayingState.
     */
    private boolean isPlaying;

    /* 默认播放通道号为0 */
    private int channelId = 0;

    /* 保持屏幕活动 */
    private PowerManager.WakeLock wakeLock = null;

    /* 设备连接状态广播 */
    private CallbackReceiver callbackReceiver = null;

    /* 设置布局参数 */
    private RelativeLayout.LayoutParams layoutParams = null;

    /**
     * Container size: the whole screen in landscape, the video's 16:9 height in portrait; rebuilt
     * on every layout switch.
     */
    private RelativeLayout.LayoutParams fullLayoutParams = null;

    /* 空闲自动关闭对话框 */
    private CommonDialog closeDialog = null;
    
    /**
     * Set by onPause and cleared by the next onResume, which only then tries to bring playback
     * back.
     */
    private boolean wasPaused = false;

    /**
     * Set true when a device is selected or its password is accepted, and false when
     * CallbackReceiver marks playback as started; MSG_SINGLE_CLICK only toggles the controls while
     * it is false.
     */
    private boolean passwdVerified = true;
    
    /**
     * False from startStream until CallbackReceiver calls setPlayingState(true); the landscape
     * layout uses it to choose between the loading and ready steps.
     */
    private boolean isPlayStarted = false;
    
    /**
     * Set from the device status in onDeviceSelected; while true the controls are not shown and
     * snapshots are refused.
     */
    private boolean isOffline = false;

    /**
     * Only mirrors the talkback button's selected state; no stream call reads it here.
     */
    private boolean isTalkbackOn = false;
    
    /**
     * Static, so its value is shared by all instances and outlives the activity; startStream
     * updates it.
     */
    public static int currentMode = MODE_PLAYBACK;

    /**
     * Whether the four PTZ arrows are shown; the PTZ toggle flips it before refreshPtzVisibility,
     * and setPtzShown writes it otherwise.
     */
    private boolean ptzShown = false;
    
    /**
     * Set on the UI thread by onLongClick and cleared by onTouch on ACTION_UP or ACTION_CANCEL;
     * the repeat thread from createPtzRepeatThread polls it to know when to stop.
     */
    private boolean ptzPressed = false;

    /*** 闪拍相关 ***/
    private CruiseShopFragment shopFragment = null;

    /**
     * Quick-shot photo fragment, created by initOtherFragment the first time the shop fragment
     * asks for a picture.
     */
    private QuickShotFragment otherFragment = null;

    /**
     * Device picker that drops down from the toolbar title; picking an entry sets selectedIndex.
     */
    private PickListFragment shopListFragment = null;

    /**
     * Index into getBaseApplication().getDevices(); it starts at 0, so the first device is loaded
     * when the activity opens.
     */
    private int selectedIndex = 0;

    /**
     * Read from the INTENT_SHOP_ID extra, -1 when absent, and passed to
     * CruiseShopFragment.newInstance.
     */
    private int shopId = -1;

    /**
     * Handler codes read by handleMessage3; they must stay distinct from each other and from the
     * PTZ, snapshot and start codes.
     */
    private static final int MSG_PLAY_READY = 0x0100;
    private static final int MSG_SHOW_LOADING = 0x0200;
    private static final int MSG_IDLE_TIMEOUT = 0x0500;
    private static final int MSG_CLOSE_COUNTDOWN = 0x0600;
    private static final int MSG_HIDE_CONTROLS = 0x0700;
    private static final int MSG_SHOW_CONTROLS = 0x0800;

    @Override
    public boolean hasTitleSortIcon() {
        return true;
    }

    /**
     * Returns false so back never finishes the activity directly; showQuitDialog closes an open
     * device list first or asks for confirmation.
     */
    @Override
    public boolean canFinishOnBack() {
        showQuitDialog();
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cruise_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate; without extras shopId stays -1 and mDevice stays
        // null until onDeviceSelected loads it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            shopId = bundle.getInt("INTENT_SHOP_ID",-1);
            // selectedIndex is still 0 here, so this is the first device in the list.
            mDevice = (Device) getBaseApplication().getDevices().get(selectedIndex);
        }

        // After super.onCreate the activity registers with EventBus; the matching unregister is in
        // onDestroy and events arrive in onEventMainThread.
        super.onCreate(savedInstanceState);

        /* 注册eventbus */
        EventBus.getDefault().register(this);
    }

    /**
     * One handler for every button wired in initView, for the large play overlay, and for the
     * volume button once MSG_PLAY_READY has attached it.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cruise_video_play_container_bottom:
                resetControlHideTimer();
                break;
            case R.id.cruise_video_play_container_bottom_volume: {
                // isFastClick drops taps that come within 800 ms of the last one; the volume tag
                // holds the current audio state as a Boolean, set true in MSG_PLAY_READY and
                // updated by setVolumeOn, so this flips it.
                if (!KeyboardUtils.isFastClick(800L)) {
                    resetControlHideTimer();
                    boolean isOpen = true;
                    if (volumeButton != null) {
                        isOpen = (boolean) volumeButton.getTag();
                    }
                    setVolumeOn(!isOpen);
                }

                break;
            }
            case R.id.cruise_video_play_container_bottom_zoomin:
                // Only asks for the other orientation; onConfigurationChanged then applies the
                // matching layout.
                if (DensityUtil.isLandscape(this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else if (DensityUtil.isPortrait(this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                break;

            case R.id.cruise_video_play_container_bottom_pause:
                // The tag records what the button will do next: "pause" while playing and "play"
                // while paused. Pausing cancels the pending auto-hide so the controls stay on
                // screen.
                if (!KeyboardUtils.isFastClick(1000L)) {

                    if (mainHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                        mainHandler.removeMessages(MSG_HIDE_CONTROLS);
                    }
                    
                    if (pauseButton.getTag().equals("pause")) {
                        playRelativeLayout.setVisibility(View.VISIBLE);
                        pauseButton.setImageResource(R.drawable.play_pressed);
                        pauseButton.setTag("play");

                        // false makes stopStream call enableTexture instead of stopPlayback; the
                        // tag is now "play", so a later onResume will not restart the stream.
                        stopStream(false, currentMode);
                        
                        // If the stream never left loading, one MSG_PLAY_READY clears the spinner;
                        // the hasMessages check keeps a second one out of the queue.
                        if (playStateView.isShowLoading() && !mainHandler.hasMessages(MSG_PLAY_READY)) {
                            mainHandler.sendEmptyMessage(MSG_PLAY_READY);
                        }

                    } else if (pauseButton.getTag().equals("play")) {
                        // Resuming hides the overlay and the controls and starts the stream again
                        // from scratch through startPlay.
                        playRelativeLayout.setVisibility(View.GONE);
                        startPlay();
                        pauseButton.setImageResource(R.drawable.pause_pressed);
                        pauseButton.setTag("pause");
                        bottomContainer.setVisibility(View.GONE);
                    }
                    
                }
                break;

            // The large play overlay does the same as resuming from the pause button, but without
            // the fast-click guard.
            case R.id.cruise_mb_play:
                playRelativeLayout.setVisibility(View.GONE);
                startPlay();
                pauseButton.setImageResource(R.drawable.pause_pressed);
                pauseButton.setTag("pause");
                bottomContainer.setVisibility(View.GONE);
                break;

            case R.id.cruise_video_play_container_bottom_talkback:

                if (!KeyboardUtils.isFastClick(800L)) {
                    resetControlHideTimer();

                    // Only the button's selected state and isTalkbackOn change here.
                    if (isTalkbackOn){
                        talkbackButton.setSelected(false);
                    } else {
                        talkbackButton.setSelected(true);
                    }

                    isTalkbackOn = !isTalkbackOn;
                }
                break;

            case R.id.cruise_video_play_passwd_check:
                // Empty input only shows a toast; otherwise the check needs a non-empty device
                // list and then sends mDevice's id with the trimmed text.
                String passwd = passwdEdit.getXEditText().getText().toString().trim();
                if (!TextUtils.isEmpty(passwd)) {
                    if (!CollectionUtils.isEmpty(getBaseApplication().getDevices())){
                        checkDevicePasswd(mDevice.getId(), passwd);
                    }
                } else {
                    KeyboardUtils.showToast(this, getString(R.string.password_can_not_empty));
                }

                break;

            case R.id.cruise_video_play_video_can_ptz:

                // Both orientations toggle the flag the same way; refreshPtzVisibility then shows
                // the arrows only if the PTZ toggle button itself is visible.
                switch (getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        ptzShown = !ptzShown;
                        refreshPtzVisibility();
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        ptzShown = !ptzShown;
                        refreshPtzVisibility();
                        break;
                }

                break;
            case R.id.cruise_video_play_video_ptz_left:
                // A single tap sends one ptzControl call per arrow, each with its own second
                // argument; the repeat messages in handleMessage3 send the same pairs, so a change
                // to one must be made in both.
                PlayManager.getInstance().ptzControl(3, 3, channelId);
                break;

            case R.id.cruise_video_play_video_ptz_up:
                PlayManager.getInstance().ptzControl(3, 1, channelId);
                break;

            case R.id.cruise_video_play_video_ptz_right:
                PlayManager.getInstance().ptzControl(3, 4, channelId);
                break;

            case R.id.cruise_video_play_video_ptz_down:
                PlayManager.getInstance().ptzControl(3, 2, channelId);
                break;

        }
    }

    /**
     * Codes posted over and over by the threads from createPtzRepeatThread; each maps to the same
     * ptzControl call as its arrow's click.
     */
    private static final int MSG_PTZ_LEFT = 44444;
    private static final int MSG_PTZ_UP = 66666;
    private static final int MSG_PTZ_RIGHT = 33333;
    private static final int MSG_PTZ_DOWN = 55555;
    /* 视频画面单击 */
    private static final int MSG_SINGLE_CLICK = 88888;

    /**
     * Dispatches on msg.what; codes not listed here are ignored. Steps that callbacks and worker
     * threads post to mainHandler run here in queue order.
     */
    @Override
    protected void handleMessage3(Message msg) {
        switch (msg.what){
            case MSG_PTZ_LEFT:
                PlayManager.getInstance().ptzControl(3, 3, channelId);
                break;
            case MSG_PTZ_UP:
                PlayManager.getInstance().ptzControl(3, 1, channelId);
                break;
            case MSG_PTZ_RIGHT:
                PlayManager.getInstance().ptzControl(3, 4, channelId);
                break;
            case MSG_PTZ_DOWN:
                PlayManager.getInstance().ptzControl(3, 2, channelId);
                break;
            case MSG_PLAY_READY:
                // Ends loading in both state views and shows the shop fragment, which initData
                // added hidden.
                dismissLoading();
                playStateView.showContent();
                waitStateView.showContent();
                showFragment(shopFragment);

                // Offline replaces the content with the offline message and hides the PTZ toggle.
                if (isOffline) {
                    ptzToggleButton.setVisibility(View.GONE);
                    playStateView.showEmptyWithMsg(getString(R.string.offline_tips));
                } else {

                    // getPtzEnable 1 shows the toggle, 0 hides it, and any other value leaves it
                    // as it was.
                    if (mDevice.getPtzEnable() == 1) {
                        ptzToggleButton.setVisibility(View.VISIBLE);
                    } else if (mDevice.getPtzEnable() == 0){
                        ptzToggleButton.setVisibility(View.GONE);
                    }

                    // The volume tag and listener are only set here, so the volume button does
                    // nothing until the first MSG_PLAY_READY has run.
                    volumeButton.setTag(true);
                    volumeButton.setOnClickListener(this);
                    
                    // In landscape, a device without PTZ gets its arrows hidden.
                    if (DensityUtil.isLandscape(this) && mDevice.getPtzEnable() != 1){
                        setPtzShown(false);
                    }
                }
                break;
            case MSG_SHOW_LOADING:
                // Spinner over the video, with the play overlay, the control bar and the PTZ
                // arrows hidden.
                playStateView.showLoading();
                playRelativeLayout.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
                setPtzShown(false);
                break;
            case MSG_IDLE_TIMEOUT:
                showAutoCloseDialog();
                break;
            case MSG_CLOSE_COUNTDOWN:
                // Decrements, updates the text and queues the next tick before the zero check;
                // starting from 10, the tenth tick reaches 0, so the zero branch has to remove the
                // tick it just queued before finishing.
                closeCountdown--;
                closeDialog.setMessageText(closeCountdown + getString(R.string.auto_close_touch_screen_to_cancel));
                mainHandler.sendEmptyMessageDelayed(MSG_CLOSE_COUNTDOWN, COUNTDOWN_INTERVAL_MS);
                if (closeCountdown == 0) {
                    if (mainHandler.hasMessages(MSG_IDLE_TIMEOUT)) {
                        mainHandler.removeMessages(MSG_IDLE_TIMEOUT);
                    }
                    if (mainHandler.hasMessages(MSG_CLOSE_COUNTDOWN)) {
                        mainHandler.removeMessages(MSG_CLOSE_COUNTDOWN);
                    }
                    if (closeDialog != null && closeDialog.isShowing()) {
                        closeDialog.dismiss();
                        closeDialog = null;
                    }
                    finish();
                }
                break;

            case MSG_SHOW_CONTROLS:
                // Ignored while offline. Slides the bar in only if it is hidden, shows the PTZ
                // toggle only in MODE_PLAYBACK, and always restarts the 5000 ms hide delay.
                if (!isOffline) {
                    if (mainHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                        mainHandler.removeMessages(MSG_HIDE_CONTROLS);
                    }

                    if (bottomContainer.getVisibility() == View.GONE) {
                        bottomContainer.setVisibility(View.VISIBLE);
                        AnimationHelper.with(AnimationType.SlideInUp).duration(500L).playOn(bottomContainer);
                        if (currentMode == MODE_PLAYBACK){
                            ptzToggleButton.setVisibility(View.VISIBLE);
                            AnimationHelper.with(AnimationType.SlideInDown).duration(500L).playOn(ptzToggleButton);
                        }
                    }

                    if (mainHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                        mainHandler.removeMessages(MSG_HIDE_CONTROLS);
                    }
                    mainHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_HIDE_DELAY_MS);
                }
                break;
            case MSG_HIDE_CONTROLS:
                // Clears any other pending hide so the slide-out runs only once.
                if (mainHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                    mainHandler.removeMessages(MSG_HIDE_CONTROLS);
                }
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    AnimationHelper.with(AnimationType.SlideOutUp).duration(500L).playOn(ptzToggleButton);
                    AnimationHelper.with(AnimationType.SlideOutDown).duration(500L).playOn(bottomContainer);
                    // Visibility becomes GONE after 500 ms, the length of the slide-out
                    // animations, so they can finish first.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomContainer.setVisibility(View.GONE);
                            ptzToggleButton.setVisibility(View.GONE);
                        }
                    },500);
                }
                break;

            case MSG_SINGLE_CLICK:
                // Toggles the controls only while a stream is running and passwdVerified is false;
                // otherwise a tap does nothing.
                if (!passwdVerified && isPlaying) {

                    if (bottomContainer.getVisibility() == View.VISIBLE) {
                        mainHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
                    } else if (bottomContainer.getVisibility() == View.GONE) {

                        if(currentMode == MODE_PLAYBACK) {
                            volumeButton.setVisibility(View.VISIBLE);
                            ptzToggleButton.setVisibility(View.VISIBLE);
                        } else {
                            ptzToggleButton.setVisibility(View.GONE);
                        }

                        mainHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
                    }
                }
                break;

            case MSG_SNAPSHOT_DONE: {
                // Only takeSnapshot sends this, and it is only reached from otherFragment's
                // add-photo callback, so otherFragment already exists here.
                String dir = msg.getData().getString("dir");
                otherFragment.addPicture(dir);
                break;
            }

            case MSG_START_PLAY_DELAYED:
                // Posted by resetPlayState; loads and plays the device at selectedIndex.
                onDeviceSelected();
                break;
        }
    }

    @Override
    protected void initView() {
        // Each arrow gets three listeners: a click sends one move, a long press starts moves that
        // repeat, and lifting the finger stops them.
        bottomContainer.setOnClickListener(this);
        talkbackButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        passwdCheckButton.setOnClickListener(this);
        ptzToggleButton.setOnClickListener(this);
        ptzLeftButton.setOnClickListener(this);
        ptzUpButton.setOnClickListener(this);
        ptzRightButton.setOnClickListener(this);
        ptzDownButton.setOnClickListener(this);

        ptzLeftButton.setOnLongClickListener(this);
        ptzUpButton.setOnLongClickListener(this);
        ptzRightButton.setOnLongClickListener(this);
        ptzDownButton.setOnLongClickListener(this);

        ptzLeftButton.setOnTouchListener(this);
        ptzUpButton.setOnTouchListener(this);
        ptzRightButton.setOnTouchListener(this);
        ptzDownButton.setOnTouchListener(this);

        cruiseMbPlayButton.setOnClickListener(this);
        // Every size change of the shop layout toggles the toolbar.
        shopLayout.setOnSizeChangedListenner(new InputMethodLinearLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(boolean orientationChange, int layoutHeight, int keyBoardHeight) {
                toggleToolbar();
            }
        });
        // Tapping the title opens or closes the device list, with the arrow icon pointing up while
        // the list is open.
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopListFragment != null) {
                    if (shopListFragment.isVisible()) {
                        toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.issue_sort_down, 0);
                        hideFragmentToTop(shopListFragment);
                    }else {
                        toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.issue_sort_up, 0);
                        showFragmentFromTop(shopListFragment);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {

        netStateHelper = NetworkStateHelper.getInstance((Context) this);
        playStateView.setLoadingResource(R.layout.video_play_loading);

        /* 获取电源管理器，设置屏幕常亮 */
        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on while held; onResume acquires it and onPause
        // releases it, so each acquire is paired with one release.
        wakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "WakeLock");

        /* 创建设备连接状态广播接收器 */
        callbackReceiver = new CallbackReceiver();
        /* 注册设备连接状态广播 */
        LocalBroadcastManager.getInstance(this).registerReceiver(callbackReceiver, new IntentFilter("Message_CallBack"));
        // The receiver listens for the "Message_CallBack" action until onDestroy unregisters it;
        // resetPlayState then schedules the first onDeviceSelected 10 ms later.
        resetPlayState();
        // Shows a waiting message until MSG_PLAY_READY switches it to content.
        waitStateView.showEmptyWithMsg(R.string.cruise_video_play_later);
        // Added hidden and shown only when MSG_PLAY_READY runs.
        shopFragment = CruiseShopFragment.newInstance(shopId, 1, new CruiseShopFragment.CruiseShopCallBack() {
            @Override
            public void onReady() {
            }

            @Override
            public void onPictureRequested(View targetView, String transform, Bundle bundle) {
                initOtherFragment(bundle);
                // With the "Auto" flag set, the add-photo action triggers itself 1000 ms later.
                if (bundle.getBoolean("Auto")){
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            otherFragment.handleAddClick();
                        }
                    },1000);
                }
            }
        });
        addFragment(R.id.cruise_video_shop_container,shopFragment,false);
        hideFragment(shopFragment);
        initShopList();

    }

    private void initShopList() {

        shopListFragment = PickListFragment.newInstance(getBaseApplication().getDevices(), new PickListFragment.PickListener() {
            @Override
            public void onItemSelected(int position) {
                toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.issue_sort_down, 0);
                hideFragmentToTop(shopListFragment);
                // Choosing the current device only closes the list; choosing another one restarts
                // loading through resetPlayState.
                if (position != selectedIndex){
                    selectedIndex = position;
                    resetPlayState();
                }
            }

            @Override
            public void onConfirm() {
                toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.issue_sort_down, 0);
                hideFragmentToTop(shopListFragment);
            }
        });

        // Added and then hidden at once; the toolbar title shows and hides it from then on.
        addFragment(R.id.cruise_video_shop_list_layout,shopListFragment,true);
        hideFragment(shopListFragment);
    }

    /**
     * The first call creates and adds the fragment from the bundle's taskId and evaluationId;
     * later calls show it again and hand the whole bundle to restoreFromBundle.
     */
    private void initOtherFragment(Bundle bundle) {
        String taskId = bundle.getString("taskId");
        String evaluationId = bundle.getString("evaluationId");

        if (otherFragment == null) {
            otherFragment = QuickShotFragment.newInstance(taskId, evaluationId, new QuickShotFragment.Callback() {
                @Override
                public void onCancel() {
                    hideFragmentToBottom(otherFragment);
                }

                @Override
                public void onAddPhoto() {
                    // Snapshots are refused offline, when the device needs a password, and while
                    // loading; otherwise they are allowed when paused (tag "play") or while a
                    // stream is running.
                    if (isOffline) {
                        KeyboardUtils.showToast(getApplicationContext(), getString(R.string.device_offline));
                        return;
                    }
                    if (mDevice.isNeedPasswd()) {
                        KeyboardUtils.showToast(CruiseVideoActivity.this, getString(R.string.message_needpassword));
                        return;
                    }
                    resetControlHideTimer();
                    if (!playStateView.isShowLoading()) {
                        if (pauseButton.getTag() != null && pauseButton.getTag().equals("play")) {
                            takeSnapshot();
                        } else if (isPlaying) {
                            takeSnapshot();
                        }
                    } else {
                        SnackbarHelper.showSnackbar(toolbar, getString(R.string.message_quick_fail_message));
                    }
                }

                @Override
                public void onSubmitSuccess() {
                    hideFragmentToBottom(otherFragment);
                }
            });

            addFragment(R.id.cruise_video_shop_other, otherFragment, true);
        } else {
            showFragmentFromBottom(otherFragment);
            otherFragment.restoreFromBundle(bundle);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_right, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Commit acts on the top panel: it closes the device list, warns while a quick shot is
        // still open, or otherwise submits the shop check; taps within 600 ms of the last one are
        // dropped.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_commit:
                if (!KeyboardUtils.isFastClick(600L)) {
                    if (shopListFragment.isVisible()) {
                        hideFragmentToTop(shopListFragment);
                    }else if (otherFragment != null && otherFragment.isVisible()){
                        showQuickShotDialog();
                    }else {
                        shopFragment.submitCheck();
                    }

                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * 退出确认提示框
     */
    private void showQuitDialog() {

        // An open device list is closed instead of asking whether to quit.
        if (shopListFragment.isVisible()) {
            hideFragmentToTop(shopListFragment);
        } else {
            if (quitDialog==null) {
                quitDialog = new MaterialDialog(this);
            }
            quitDialog.setMessage(R.string.cruise_video_quit_confirm).
                    setCancelable(true).
                    setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            quitDialog.dismiss();
                        }
                    }).setPositiveButton(R.string.commit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quitDialog.dismiss();
                    // finishAfterTransition lets any shared-element exit transition play before
                    // the activity finishes.
                    ActivityCompat.finishAfterTransition(CruiseVideoActivity.this);
                }
            }).show();
        }

    }

    /**
     * 警示闪拍未提交
     */
    private void showQuickShotDialog() {
        // Reuses quitDialog, so its message is replaced; only the positive button is set here, and
        // it just dismisses.
        if (quitDialog==null) {
            quitDialog = new MaterialDialog(this);
        }
        quitDialog.setMessage(R.string.cruise_video_quick_shot_uncommit).
                setCancelable(true).
                setPositiveButton(R.string.commit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitDialog.dismiss();
            }
        }).show();
    }

    /**
     * Cancels idle and show-controls messages, hides the PTZ arrows, and replaces any pending
     * start with one 10 ms later, so several quick selections lead to a single onDeviceSelected.
     */
    private void resetPlayState() {
        if (mainHandler.hasMessages(MSG_IDLE_TIMEOUT)) {
            mainHandler.removeMessages(MSG_IDLE_TIMEOUT);
        }
        if (mainHandler.hasMessages(MSG_SHOW_CONTROLS)) {
            mainHandler.removeMessages(MSG_SHOW_CONTROLS);
        }

        setPtzShown(false);

        if (mainHandler.hasMessages(MSG_START_PLAY_DELAYED)) {
            mainHandler.removeMessages(MSG_START_PLAY_DELAYED);
        }
        mainHandler.sendEmptyMessageDelayed(MSG_START_PLAY_DELAYED, 10);
    }

    private void onDeviceSelected() {
        // Clears the password field and hides the keyboard before switching device.
        passwdEdit.getXEditText().setText("");
        KeyboardUtils.hideKeyboard(this, passwdEdit.getXEditText());
        // Re-reads the device at selectedIndex; passwdVerified and the player view are reset
        // before the status check.
        mDevice = (Device) getBaseApplication().getDevices().get(selectedIndex);
        if (mDevice!=null){
            setTitle(mDevice.getName());
            passwdVerified = true;
            setPlayingState(false);
            videoView.stopPlayback();
            // Status 1 takes the online path; any other value takes the offline path.
            if (mDevice.getStatus() == 1) {
                isOffline = false;
                // Without a password the device plays at once; with one, the password box appears
                // and any running stream is stopped together with its frames.
                if (!mDevice.isNeedPasswd()){
                    setPasswdVisible(false);
                    startPlay();
                } else {
                    setPasswdVisible(true);
                    if (isPlaying) {
                        stopStream(true, currentMode);
                    }
                }
            } else {
                isOffline = true;
                showOfflineState();
                KeyboardUtils.showToast(getApplicationContext(),getString(R.string.device_offline));
            }
        }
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
        com.umeng.a.c_2.a(TAG);
        // Paired with the release in onPause.
        wakeLock.acquire();
        if (DensityUtil.isLandscape(this)) {
            setLandscapeLayout();
        } else if (DensityUtil.isPortrait(this)) {
            setPortraitLayout();
        }

        // Runs only after a pause. A device that needs a password shows the box again; otherwise
        // playback restarts only if the tag is still "pause", which onPause leaves unchanged when
        // it stops a running stream.
        if (wasPaused) {
            if (mDevice!=null && mDevice.getStatus()==1){
                if (mDevice.isNeedPasswd()) {
                    setPasswdVisible(true);
                } else if (pauseButton.getTag() != null && pauseButton.getTag().equals("pause")){
                    // 重新开始播放
                    startPlay();
                }
            }
            // wasPaused is true here, so this sets it back to false.
            wasPaused = !wasPaused;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The network helper is registered from onStart to onStop.
        netStateHelper.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.c_2.b(TAG);
        // Stops both timers, hides the controls, keyboard and password box, and stops a running
        // stream while keeping the GL texture; the pause tag is left for onResume to read.
        wasPaused = true;
        wakeLock.release();

        if (mainHandler.hasMessages(MSG_IDLE_TIMEOUT)) {
            mainHandler.removeMessages(MSG_IDLE_TIMEOUT);
        }

        if (mainHandler.hasMessages(MSG_CLOSE_COUNTDOWN)) {
            mainHandler.removeMessages(MSG_CLOSE_COUNTDOWN);
        }

        if (bottomContainer.getVisibility() == View.VISIBLE) {
            bottomContainer.setVisibility(View.GONE);
            ptzToggleButton.setVisibility(View.GONE);
            AnimationHelper.with(AnimationType.SlideOutUp).duration(500L).playOn(ptzToggleButton);
            AnimationHelper.with(AnimationType.SlideOutDown).duration(500L).playOn(bottomContainer);
        }

        KeyboardUtils.hideKeyboard(this, passwdEdit.getXEditText());

        setPasswdVisible(false);

        if (isPlaying) {
            stopStream(false,currentMode);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        netStateHelper.unregister();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what onCreate and initData set up: the close dialog, the EventBus subscription,
        // the broadcast receiver, the GL playback and the sound player.
        if (closeDialog != null) {
            closeDialog.dismiss();
        }
        /* 不要忘记注销事件 */
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callbackReceiver);
        videoView.stopPlayback();
        SoundPlayer.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (this.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setPortraitLayout();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape closes an open device list before going fullscreen.
                if (shopListFragment.isVisible()) {
                    hideFragment(shopListFragment);
                }
                setLandscapeLayout();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // Back is always consumed: in landscape it returns to portrait; in portrait it closes the
        // quick-shot panel first and otherwise asks whether to quit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (CruiseVideoActivity.this.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    if (otherFragment != null && otherFragment.isVisible()) {
                        hideFragmentToBottom(otherFragment);
                    } else {
                        showQuitDialog();
                    }
                    break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
            }
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    /*******
     * 设置横屏样式
     *******/
    private void setLandscapeLayout() {
        zoomButton.setImageResource(R.drawable.videoplaying_zoomout);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the window extend
        // past the screen decorations; setPortraitLayout clears both flags.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        /* 播放视频播放控件宽高保持16:9比例 */
        int height = screenWidth * 9 / 16;
        // Height is width × 9 / 16 with integer division: a screen 1920 pixels wide gives 1080, so
        // the centred video exactly fills a 1920×1080 container.
        videoView.getHolder().setFixedSize(screenWidth, height);

        // The container takes the whole screen and the video is centred inside it.
        fullLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        layoutParams = new RelativeLayout.LayoutParams(screenWidth, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerLayout.setLayoutParams(fullLayoutParams);
        videoView.setLayoutParams(layoutParams);
        // A new PtzTouchListener is built on each layout switch, with mainHandler and channelId.
        PtzTouchListener ptzTouchListener = new PtzTouchListener(this, mainHandler, channelId);
        videoView.setOnTouchListener(ptzTouchListener);

        toolbar.setVisibility(View.GONE);
        // Only when online: a stream that has started but still shows loading is moved to ready,
        // and one that has not started shows loading.
        if (!isOffline) {
            if (isPlayStarted) {
                if (playStateView.isShowLoading()) {
                    mainHandler.sendEmptyMessage(MSG_PLAY_READY);
                }
            } else {
                mainHandler.sendEmptyMessage(MSG_SHOW_LOADING);
            }
        }
    }

    /*******
     * 设置竖屏样式
     *******/
    private void setPortraitLayout() {
        zoomButton.setImageResource(R.drawable.videoplaying_zoomin);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        /* 通过DisplayMetrics来获取屏幕尺寸 */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // For a screen 1080 pixels wide, 1080 × 9 / 16 = 607 after integer division, used for both
        // the container and the video.
        int height = screenWidth * 9 / 16;
        videoView.getHolder().setFixedSize(screenWidth, height);

        fullLayoutParams = new RelativeLayout.LayoutParams(screenWidth, height);
        layoutParams = new RelativeLayout.LayoutParams(screenWidth, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerLayout.setLayoutParams(fullLayoutParams);
        videoView.setLayoutParams(layoutParams);
        PtzTouchListener ptzTouchListener = new PtzTouchListener(this, mainHandler, channelId);
        videoView.setOnTouchListener(ptzTouchListener);

        // Brings back the toolbar that the landscape layout hid.
        toolbar.setVisibility(View.VISIBLE);
    }

    /*******
     * 开始播放视频流
     *
     * @param streamType 直播或回看
     * @param url        播放地址
     *******/
    public void startStream(int streamType, String url) {
        // Shows loading, stops any running stream together with its frames, then starts both the
        // GL view and PlayManager on channelId.
        mainHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        if (isPlaying) {
            stopStream(true,currentMode);
        }
        videoView.startPlayback(channelId, streamType, url);

        // In MODE_PLAYBACK, PlayManager gets its address from StreamUrlBuilder.build(mDevice, 1)
        // and url only reaches the GL view; other modes pass url to both.
        if (streamType==MODE_PLAYBACK){
            String httpUrl = StreamUrlBuilder.build(mDevice, 1);
            PlayManager.getInstance().startPlay(mainHandler, this, httpUrl, channelId, streamType);
        }else {
            PlayManager.getInstance().startPlay(mainHandler, this, url, channelId, streamType);
        }

        // isPlayStarted stays false until CallbackReceiver reports that playback has started.
        currentMode = streamType;
        isPlaying = true;
        isPlayStarted = false;
    }

    /**
     * 停止视频播放
     */
    public void stopStream(boolean isStopPlayFrame, int type) {
        // true stops the GL playback; false calls enableTexture instead, as the pause button and
        // onPause do. PlayManager is always stopped, with type as the stream mode.
        if (isStopPlayFrame) {
            videoView.stopPlayback();
        } else {
            videoView.enableTexture();
        }
        PlayManager.getInstance().stopPlay(mainHandler, channelId, 0, 0, type);
        isPlaying = false;
    }

    /**
     * 显示自动关闭界面dialog
     */
    private void showAutoCloseDialog() {
        // The counter and the dialog's initial "10" text must match; each tick then shows the
        // decremented value.
        closeCountdown = 10;
        closeDialog = new CommonDialog(this, CommonDialog.DlgStyle.NONE, getString(R.string.close_prompt),"10"
                + getString(R.string.auto_close_touch_screen_to_cancel), new CommonDialog.OnDlgClkListener() {

            @Override
            public void onDlgPositiveBtnClk() {

            }

            @Override
            public void onDlgOneBtnClk() {

            }

            @Override
            public void onDlgNegativeBtnClk() {

            }

            // Cancelling the dialog restarts the idle timer.
            @Override
            public void onCancel() {
                resetIdleTimer();
            }
        });
        // The dialog is skipped when the activity is finishing, but the countdown is still
        // scheduled.
        if (!isFinishing()) {
            closeDialog.show();
        }
        if (mainHandler.hasMessages(MSG_IDLE_TIMEOUT)) {
            mainHandler.removeMessages(MSG_IDLE_TIMEOUT);
        }
        // The idle message is dropped, and one countdown tick is queued unless one is already
        // waiting.
        if (!mainHandler.hasMessages(MSG_CLOSE_COUNTDOWN)) {
            mainHandler.sendEmptyMessageDelayed(MSG_CLOSE_COUNTDOWN, COUNTDOWN_INTERVAL_MS);
        }
    }

    /**
     * 重置计时器
     */
    private void resetIdleTimer() {
        // Also stops a running countdown, but does not dismiss closeDialog; the next idle timeout
        // is then 300000 ms away.
        if (mainHandler.hasMessages(MSG_IDLE_TIMEOUT)) {
            mainHandler.removeMessages(MSG_IDLE_TIMEOUT);
        }
        if (mainHandler.hasMessages(MSG_CLOSE_COUNTDOWN)) {
            mainHandler.removeMessages(MSG_CLOSE_COUNTDOWN);
        }
        mainHandler.sendEmptyMessageDelayed(MSG_IDLE_TIMEOUT, IDLE_TIMEOUT_MS);
    }

    /**
     * 重置控制条计时器
     */
    private void resetControlHideTimer() {
        // Only restarts the 5000 ms hide delay; it never shows the controls.
        if (mainHandler.hasMessages(MSG_HIDE_CONTROLS)) {
            mainHandler.removeMessages(MSG_HIDE_CONTROLS);
        }
        mainHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_HIDE_DELAY_MS);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event, moves included, restarts both timers before normal dispatch, so the
        // screen does not time out while in use.
        resetIdleTimer();
        resetControlHideTimer();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * event bus
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OperationType event) {
        // Tags are compared ignoring case. DELETE finishes; SETPASSWD and DELPASSWD only change
        // mDevice's flag, which takes effect at the next onResume, device selection or add-photo.
        if (event != null) {
            if (event.getTag().equalsIgnoreCase("DELETE")) {
                finish();
            } else if (event.getTag().equalsIgnoreCase("SETPASSWD")) {
                mDevice.setNeedPasswd(true);
            } else if (event.getTag().equalsIgnoreCase("DELPASSWD")) {
                mDevice.setNeedPasswd(false);
            }
        }
    }

    /**
     * 显示离线状态
     */
    private void showOfflineState() {
        // Stops the stream with its frames, queues MSG_PLAY_READY to leave loading, and sets the
        // offline message at once; when isOffline is set, the queued message shows it again and
        // hides the PTZ toggle.
        if (isPlaying) {
            stopStream(true,currentMode);
        }
        mainHandler.sendEmptyMessage(MSG_PLAY_READY);
        if (bottomContainer.getVisibility() == View.VISIBLE) {
            bottomContainer.setVisibility(View.GONE);
            ptzToggleButton.setVisibility(View.GONE);
        }
        playStateView.showEmptyWithMsg(getString(R.string.offline_tips));
        playRelativeLayout.setVisibility(View.GONE);
        setPtzShown(false);
    }

    /**
     * 设置播放状态
     *
     * @param isPlayStarted
     */
    private void setPlayingState(boolean isPlayStarted) {
        // Does nothing unless a stream is running. true switches to content with the pause icon;
        // false returns to loading with the play icon and hides the password box and controls.
        if (isPlaying) {
            if (isPlayStarted) {
                this.isPlayStarted = true;
                playStateView.showContent();
                if (passwdContainer.getVisibility() == View.VISIBLE) {
                    passwdContainer.setVisibility(View.GONE);
                }
                mainHandler.sendEmptyMessage(MSG_PLAY_READY);
                pauseButton.setImageResource(R.drawable.pause_pressed);
                pauseButton.setTag("pause");
            } else {
                this.isPlayStarted = false;
                mainHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                pauseButton.setImageResource(R.drawable.play_pressed);
                pauseButton.setTag("play");
                passwdContainer.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
                ptzToggleButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 输入密码界面
     *
     * @param isShow
     */
    private void setPasswdVisible(boolean isShow) {
        // Showing the box clears any loading state through MSG_PLAY_READY when a stream is
        // running, and hides the control bar and PTZ toggle.
        if (isShow) {
            if (isPlaying) {
                mainHandler.sendEmptyMessage(MSG_PLAY_READY);
            }
            if (passwdContainer.getVisibility() == View.GONE) {
                passwdContainer.setVisibility(View.VISIBLE);
            }
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                bottomContainer.setVisibility(View.GONE);
                ptzToggleButton.setVisibility(View.GONE);
            }
            playStateView.showContent();
        } else {
            if (passwdContainer.getVisibility() == View.VISIBLE) {
                passwdContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 校验设备密码
     *
     * @param passwd
     */
    private void checkDevicePasswd(String deviceId, String passwd) {
        // Sends deviceId and passwd to "checkDevicePasswd.action"; the reply arrives as a String
        // in onSuccess.
        LogUtils.debug(TAG, "deviceId: " + deviceId);
        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        params.a("deviceId", deviceId);
        params.a("passwd", passwd);
        com.caoustc.okhttplib.a.m.b("checkDevicePasswd.action", params, new com.caoustc.okhttplib.a.a.c_2() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }

            private void handleResult(String result) {
                LogUtils.debug(TAG, result);
                ApiResponse<BaseOperateEntity> rs = ResponseParser.getInstance().parseBaseOperateEntity(result);
                // Status 24578 shows the server's message; 24577 starts playback when the data is
                // true and shows a password error when it is false; any other status is ignored.
                if (rs.getStatusCode() == 24578) {
                    KeyboardUtils.showToast(CruiseVideoActivity.this, rs.getResponseEntity().getMessage());
                } else if (rs.getStatusCode() == 24577) {
                    if (((BaseOperateEntity) rs.getResponseEntity().getData()).isData()) {

                        // A correct password resets the state and starts the stream directly in
                        // MODE_PLAYBACK.
                        KeyboardUtils.hideKeyboard(CruiseVideoActivity.this, passwdEdit.getXEditText());
                        passwdVerified = true;
                        setPlayingState(false);
                        videoView.stopPlayback();
                        startStream(MODE_PLAYBACK, null);
                    } else {
                        KeyboardUtils.showToast(CruiseVideoActivity.this,
                                getString(R.string.password_error));
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorInfo) {
                ToastHelper.showToast(CruiseVideoActivity.this, errorInfo);
            }
        });
        // Runs right after the request is sent, not after the reply, so the field is already empty
        // while waiting.
        passwdEdit.getXEditText().setText("");
    }

    /**
     * 设置音频开关
     */
    private void setVolumeOn(boolean enable) {
        // Applies the audio setting to PlayManager first, then the icon, and stores the Boolean in
        // the tag for the next toggle.
        PlayManager.getInstance().setAudioPlayback(enable, channelId, currentMode);
        if (enable) {
            volumeButton.setImageResource(R.drawable.play_volume_on_selector);
        } else {
            volumeButton.setImageResource(R.drawable.play_volume_off_selector);
        }
        volumeButton.setTag(enable);
    }



    /**
     * 设置ptz可见性
     */
    private void refreshPtzVisibility() {
        // The arrows appear only when the user asked for them and the toggle button is visible;
        // otherwise ptzShown is reset to false.
        if (ptzToggleButton.getVisibility() == View.VISIBLE && ptzShown) {
            setPtzShown(true);
        } else {
            setPtzShown(false);
        }
    }

    /**
     * 控制PTZ显示隐藏
     * @param isShown
     */
    private void setPtzShown(boolean isShown) {
        ptzShown = isShown;
        if (ptzShown){
            ptzLeftButton.setVisibility(View.VISIBLE);
            ptzUpButton.setVisibility(View.VISIBLE);
            ptzRightButton.setVisibility(View.VISIBLE);
            ptzDownButton.setVisibility(View.VISIBLE);
        } else {
            ptzLeftButton.setVisibility(View.GONE);
            ptzUpButton.setVisibility(View.GONE);
            ptzRightButton.setVisibility(View.GONE);
            ptzDownButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLongClick(View v) {

        // Each arrow sets ptzPressed and starts a new repeat thread with its own message code.
        // Returning false leaves the long press unconsumed, so the click listener also fires once
        // when the finger lifts.
        switch (v.getId()){
            case R.id.cruise_video_play_video_ptz_left:
                ptzPressed = true;
                Thread ptzLeftLongClickThread = createPtzRepeatThread(MSG_PTZ_LEFT);
                ptzLeftLongClickThread.start();
                break;

            case R.id.cruise_video_play_video_ptz_up:
                ptzPressed = true;
                Thread ptzUpLongClickThread = createPtzRepeatThread(MSG_PTZ_UP);
                ptzUpLongClickThread.start();
                break;

            case R.id.cruise_video_play_video_ptz_right:
                ptzPressed = true;
                Thread ptzRightLongClickThread = createPtzRepeatThread(MSG_PTZ_RIGHT);
                ptzRightLongClickThread.start();
                break;

            case R.id.cruise_video_play_video_ptz_down:
                ptzPressed = true;
                Thread ptzDownLongClickThread = createPtzRepeatThread(MSG_PTZ_DOWN);
                ptzDownLongClickThread.start();
                break;
        }

        return false;
    }

    /**
     * Loops while ptzPressed: sleep 500 ms, then post msgId. The flag is checked before each
     * sleep, so a press released 1.2 s after the thread starts gives posts at about 0.5, 1.0 and
     * 1.5 s.
     */
    private Thread createPtzRepeatThread(final int msgId) {
        return new Thread(){
            @Override
            public void run() {
                while (ptzPressed) {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged and the loop goes on; only ptzPressed ends
                        // it.
                        LogUtils.error("InterruptedException",e+"");
                        e.printStackTrace();
                    }
                    mainHandler.sendEmptyMessage(msgId);
                }
                super.run();
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()){
            case R.id.cruise_video_play_video_ptz_left:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ptzPressed = false;
                }
                break;
            case R.id.cruise_video_play_video_ptz_up:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ptzPressed = false;
                }
                break;
            case R.id.cruise_video_play_video_ptz_right:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ptzPressed = false;
                }
                break;
            case R.id.cruise_video_play_video_ptz_down:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ptzPressed = false;
                }
                break;
        }
        // Returning false lets the button keep its normal press, click and long-click handling;
        // this method only clears ptzPressed on ACTION_UP or ACTION_CANCEL.
        return false;
    }

    /**
     * 回放调用方法
     */
    public void startPlay(){
        // Always plays MODE_PLAYBACK with a null url; loading is posted here and again by
        // startStream.
        mainHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        startStream(MODE_PLAYBACK,null);
    }

    @SuppressLint("SimpleDateFormat")
    private void takeSnapshot() {

        // Needs mounted external storage; the file goes to Constants.StoragePaths.tempDir, named
        // quickcapture_ plus a 14-digit yyyyMMddHHmmss stamp and .jpg.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {


            KeyboardUtils.showToast(this, getString(R.string.start_snapshot));

            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
            final String time = df.format(new Date());
            final String dir = Constants.StoragePaths.tempDir + "quickcapture_" + time + ".jpg";

            Observable.create(new Observable.OnSubscribe<Integer>() {
                @Override
                public void call(Subscriber<? super Integer> subscriber) {
                    // Stream argument is 2 when currentMode is MODE_LIVE and 1 otherwise.
                    subscriber.onNext(currentMode == 1 ? 2 : 1);
                }
            }).debounce(800L, TimeUnit.MILLISECONDS)
                .switchMap(new Func1<Integer, Observable<Integer>>() {
                // debounce holds the single value for 800 ms, then switchMap calls
                // PlayManager.takeSnapshot with the path and that stream argument.
                @Override
                public Observable<Integer> call(final Integer stream) {
                    return Observable.create(new Observable.OnSubscribe<Integer>() {
                        @Override
                        public void call(Subscriber<? super Integer> subscriber) {
                            int type = PlayManager.getInstance().takeSnapshot(dir, stream);
                            subscriber.onNext(type);
                        }
                    });
                }
            }).subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer type) {

                    // Result 1 posts MSG_SNAPSHOT_DONE with the path under "dir", and the handler
                    // reads only "dir"; any other result shows a failure toast.
                    if (type == 1) {
                        // 拍照成功
                        Message msg = Message.obtain();
                        Bundle b = new Bundle();
                        b.putInt("kuickShot", type);
                        b.putString("dir", dir);
                        msg.what = MSG_SNAPSHOT_DONE;
                        msg.setData(b);
                        mainHandler.sendMessage(msg);
                    } else {
                        KeyboardUtils.showToast(CruiseVideoActivity.this, getString(R.string.fail_snapshot));
                    }
                }
            });
        } else {
            KeyboardUtils.showToast(this, getString(R.string.SDcard_does_not_exist));
        }
    }

    /**
     * 设备连接状态回调
     */
    private class CallbackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            /* 收到设备连接状态广播 */
            if (intent != null) {
                // A missing extra gives -1 and is skipped; ids that are not listed fall to the
                // default and do nothing.
                int messageId = intent.getIntExtra("Message_CallBack_Id", -1);
                if (messageId != -1) {
                    switch (messageId) {
                        case 100:
                        case 18210:
                            // 100 and 18210 both clear passwdVerified, which allows the single-tap
                            // control toggle, mark playback started and restart the idle timer.
                            passwdVerified = false;
                            setPlayingState(true);
                            if (mainHandler.hasMessages(MSG_IDLE_TIMEOUT)) {
                                mainHandler.removeMessages(MSG_IDLE_TIMEOUT);
                            }
                            mainHandler.sendEmptyMessageDelayed(MSG_IDLE_TIMEOUT, IDLE_TIMEOUT_MS);
                            break;
                        case 18209:
                            // 18209 shows the offline state and a two-button dialog whose positive
                            // button finishes the activity.
                            showOfflineState();
                            setPlayingState(false);

                            CommonDialog dialog = new CommonDialog(CruiseVideoActivity.this,
                                    CommonDialog.DlgStyle.TWO_BTN,
                                    getString(R.string.error_prompt),
                                    getString(R.string.failed_connect_server_to_quit), new CommonDialog.OnDlgClkListener() {

                                @Override
                                public void onDlgPositiveBtnClk() {
                                    finish();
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
                            dialog.show();

                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
