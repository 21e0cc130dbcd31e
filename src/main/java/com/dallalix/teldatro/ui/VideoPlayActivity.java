package com.dallalix.teldatro.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.dallalix.maclt.gesture.PtzTouchListener;
import com.dallalix.maclt.gesture.SimpleTouchListener;
import com.dallalix.maclt.opengl.MyGLSurfaceView;
import com.dallalix.maclt.player.PlayManager;
import com.dallalix.maclt.util.StreamUrlBuilder;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.EventRegistrar;
import com.dallalix.teldatro.color.JsonParser;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.holder.IdHolder;
import com.dallalix.teldatro.holder.ImagePosition;
import com.dallalix.teldatro.holder.OperationType;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.model.PresettingInfo;
import com.dallalix.teldatro.model.ShakeCheckEntity;
import com.dallalix.teldatro.model.VideoTimeInfo;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.ui.picker.ImageClipActivity;
import com.dallalix.teldatro.widgets.CommonDialog;
import com.dallalix.teldatro.widgets.CustomViewPager;
import com.dallalix.teldatro.widgets.VideoTimeView;
import com.mustafaferhan.MFCalendarView;
import com.teldatro.framework.adapter.HolderFactory;
import com.teldatro.framework.adapter.ItemHolder;
import com.teldatro.framework.adapter.PagedAdapter;
import com.teldatro.framework.animation.AnimationHelper;
import com.teldatro.framework.animation.AnimationType;
import com.teldatro.framework.inject.ViewInjector;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.settingview.item.BasicItemViewH;
import com.teldatro.framework.settingview.model.SettingItem;
import com.teldatro.framework.settingview.model.SettingItemGroup;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.DensityUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.util.ShakeDetector;
import com.teldatro.framework.util.SoundPlayer;
import com.teldatro.framework.widgets.NoneScrollGridView;
import com.teldatro.framework.widgets.XEditText;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Controller for the playback screen. It is the long-click and touch listener for the four PTZ
 * arrow buttons only, while its onClick override is the click listener for every button wired in
 * initEvents.
 */
@SuppressLint({"NewApi", "SimpleDateFormat"})
@TargetApi(Build.VERSION_CODES.KITKAT)
public class VideoPlayActivity extends ToolbarActivity implements View.OnLongClickListener, View.OnTouchListener {
    // Public so other code can post it. Handling it refills the preset grid from presetList, which
    // loadPresets sets before sending the message.
    public static final int MSG_PRESET_LOADED = 1024;
    // Request codes for onActivityResult. A picked or captured image first goes to
    // ImageClipActivity under REQUEST_CLIP_IMAGE, and only the clip result leads to an upload.
    private static final int REQUEST_PICK_IMAGE = 300;
    private static final int REQUEST_CAPTURE_IMAGE = 400;
    private static final int REQUEST_CLIP_IMAGE = 500;

    /** intent */
    public static final String EXTRA_VIDEO_ONE = "INTENT_VIDEO_ONE";
    // Extra keys read in onCreate. The value under EXTRA_TAG_FROM is compared with
    // EXTRA_FROM_MINE, ignoring case, when deciding whether the settings menu item may be shown.
    public static final String EXTRA_TAG_FROM = "INTENT_TAG_FROM";
    public static final String EXTRA_TAG_POS = "INTENT_TAG_POS";
    public static final String EXTRA_FROM_PARK = "INTENT_FROM_PARK";
    public static final String EXTRA_FROM_MINE = "INTENT_FROM_MINE";

    // When EXTRA_VIDEO_ONE is present, onCreate reads a serialized Device under this key, not an
    // index.
    public static final String EXTRA_DEVICE_POSITION = "DEVICE_POSITION";

    /** 播放模式 */
    public static final int MODE_PLAYBACK = 1;

    public static final int MODE_LIVE = 2;

    // Static, so its value outlives this activity. startPlay stores the last mode used, and the
    // next instance's onResume picks the basic or playback tab from it before any stream has
    // started.
    public static int playMode = MODE_LIVE;
    private Vibrator vibrator;
    // Moves to the next device on a shake. It is stopped in onPause, restarted in onResume, and
    // paused for 1500 ms after each shake.
    private ShakeDetector shakeDetector;


    /** view */
    @ViewInject(R.id.video_play_poster_delete04)
    private ImageView posterDelete04;
    @ViewInject(R.id.video_play_passwd_container)
    private LinearLayout passwdContainer;
    @ViewInject(R.id.video_play_passwd_edit)
    private XEditText passwdEdit;
    @ViewInject(R.id.video_play_passwd_check)
    private Button passwdCheckButton;
    @ViewInject(R.id.video_play_container_bottom_quickshot)
    private ImageButton quickShotButton;
    @ViewInject(R.id.video_play_container_bottom_talkback)
    private ImageButton talkbackButton;
    @ViewInject(R.id.video_play_container_bottom_favor)
    private ImageButton favorButton;
    @ViewInject(R.id.video_play_container_bottom_volume)
    private ImageButton volumeButton;
    @ViewInject(R.id.video_play_container_bottom_zoomin)
    private ImageButton zoomButton;
    @ViewInject(R.id.video_play_video_can_ptz)
    private ImageButton ptzToggleButton;
    @ViewInject(R.id.video_play_video_ptz_left)
    private ImageButton ptzLeftButton;
    @ViewInject(R.id.video_play_video_ptz_up)
    private ImageButton ptzUpButton;
    @ViewInject(R.id.video_play_video_ptz_right)
    private ImageButton ptzRightButton;
    @ViewInject(R.id.video_play_video_ptz_down)
    private ImageButton ptzDownButton;
    @ViewInject(R.id.video_play_pictures_grid)
    private NoneScrollGridView pictureGrid;
    @ViewInject(R.id.video_play_pictures_none)
    private TextView noPicturesText;
    @ViewInject(R.id.video_play_pictures_more)
    private ImageView moreButton;
    @ViewInject(R.id.basic)
    private Button basicTabButton;
    @ViewInject(R.id.voice_chat)
    private Button voiceChatTabButton;
    @ViewInject(R.id.video_playback)
    private Button playbackTabButton;
    @ViewInject(R.id.video_play_scrollview)
    private LinearLayout basicPanel;
    @ViewInject(R.id.video_play_back)
    private LinearLayout playbackPanel;
    @ViewInject(R.id.rb_day)
    private RadioButton dayRadio;
    @ViewInject(R.id.rb_hour)
    private RadioButton hourRadio;
    @ViewInject(R.id.video_play_container_bottom)
    private RelativeLayout bottomControls;
    @ViewInject(R.id.video_play_pictures_container)
    private RelativeLayout picturesContainer;
    @ViewInject(R.id.video_play_container_bottom_resolution)
    private TextView resolutionText;
    @ViewInject(R.id.video_play_container_bottom_pause)
    private ImageButton pauseButton;
    @ViewInject(R.id.video_play_container_layout)
    private RelativeLayout playerContainer;
    @ViewInject(R.id.video_play_video_view)
    private MyGLSurfaceView videoView;
    @ViewInject(R.id.video_play_offline_layout)
    private LinearLayout offlineLayout;
    @ViewInject(R.id.video_play_loop_pager)
    private CustomViewPager loopPager;
    @ViewInject(R.id.video_play_poster_image01)
    private ImageView posterImage01;
    @ViewInject(R.id.video_play_poster_image02)
    private ImageView posterImage02;
    @ViewInject(R.id.video_play_poster_image03)
    private ImageView posterImage03;
    @ViewInject(R.id.video_play_poster_image04)
    private ImageView posterImage04;
    @ViewInject(R.id.video_play_poster_delete01)
    private ImageView posterDelete01;
    @ViewInject(R.id.video_play_poster_delete02)
    private ImageView posterDelete02;
    @ViewInject(R.id.video_play_poster_delete03)
    private ImageView posterDelete03;

    /** arrtibutes */
    public static final String TAG = VideoPlayActivity.class.getSimpleName();
    // Created in initTimeSlider during onCreate, registered in onStart and unregistered in onStop.
    private EventRegistrar eventRegistrar;

    // The device whose stream is shown. It is the element at devicePosition in the application's
    // device list and is read again whenever the pager selects a page.
    private Device currentDevice;

    // Built lazily by showResolutionPopup and reused. The hide-controls message and both
    // orientation layouts dismiss it if it is showing.
    private PopupWindow resolutionPopup;


    // Receives the local "Message_CallBack" broadcast from its registration in initData until
    // onDestroy.
    private ConnectionReceiver messageReceiver;

    // Same value as MSG_REQUERY_DEVICE, so every MSG_REQUERY_DEVICE lands in this case and runs
    // refreshData, which reloads pictures, presets and recording lists.
    private static final int MSG_REFRESH_DATA = 0x900;

    private static final int MSG_QUICK_CAPTURE_DONE = 0x1010;
    // resetUiState posts this 10 ms ahead. Its handler runs refreshDeviceState, which starts the
    // stream or shows the password or offline state.
    private static final int MSG_START_SESSION = 0x1011;

    private static final int MSG_PLAY_START = 0x100;
    private static final int MSG_RESET_VIEW = 0x200;
    private static final int MSG_SHAKE_RESET = 0x300;
    private String fromSource = "";
    // -1 means a normal multi-device launch. Any other value from EXTRA_VIDEO_ONE makes onCreate
    // replace the device list with the single passed device.
    private int singleVideoFlag = -1;

    private String savedImagePath;

    // 300000 ms, five minutes, after a play-started broadcast or the last touch,
    // MSG_AUTO_CLOSE_WARN opens the countdown dialog.
    private static final int AUTO_CLOSE_DELAY = 5 * 60 * 1000;
    private static final int MSG_AUTO_CLOSE_WARN = 0x500;
    private static final int MSG_COUNTDOWN = 0x600;
    private static final int ONE_SECOND_MS = 1000;
    // The controls hide 5000 ms after they are shown or last touched.
    private static final int CONTROLS_HIDE_DELAY = 5 * ONE_SECOND_MS;
    private static final int MSG_HIDE_CONTROLS = 0x700;
    private static final int MSG_SHOW_CONTROLS = 0x800;
    // Equal to MSG_REFRESH_DATA (0x900). handleMessage3 has no separate case for this name.
    private static final int MSG_REQUERY_DEVICE = 0x900;


    @ViewInject(R.id.rb_minutes)
    private RadioButton minuteRadio;
    @ViewInject(R.id.vtv_time)
    private VideoTimeView timeView;
    @ViewInject(R.id.mFCalendarView)
    private MFCalendarView calendarView;
    @ViewInject(R.id.tv_live)
    private TextView liveText;
    @ViewInject(R.id.tv_time)
    private TextView timeText;
    @ViewInject(R.id.video_play_container_bottom_favor2)
    private ImageButton favorButtonSecondary;
    @ViewInject(R.id.video_play_container_bottom_snapshot2)
    private ImageButton snapshotButton;
    @ViewInject(R.id.video_play_mendian_device_manager)
    private ImageButton deviceManagerButton;
    @ViewInject(R.id.mb_play)
    private ImageButton playButton;
    @ViewInject(R.id.video_play_quick_capture)
    private ImageButton quickCaptureButton;
    @ViewInject(R.id.video_play_preset_grid)
    private NoneScrollGridView presetGrid;
    @ViewInject(R.id.video_play_preset)
    private RelativeLayout presetContainer;
    @ViewInject(R.id.rl_play)
    private RelativeLayout playOverlay;

    // Set in onCreateOptionsMenu and null until the menu is built, which is why the handler cases
    // check it before use.
    private MenuItem settingMenuItem;

    // True between startPlay and stopPlay. switchPlayState does nothing while it is false, and
    // several callers stop the old stream only when it is set.
    private boolean playStarted;
    // 开始播放时间
    private String playStartTime;
    // 终止播放时间
    private String playEndTime;


    // Recorded spans of the selected day, from loadDayRecords. It is null before any load and
    // while a load is in progress, and the slider runnable stops re-posting itself while it is
    // null.
    private ArrayList<VideoTimeInfo> timeInfos;
    // Dates in yyyy-MM-dd form that have recordings in the displayed month, assigned on the main
    // thread after loadMonthRecords parses the response. onDateChanged loads a day only if its
    // date is in this list.
    private ArrayList<String> recordDays;

    // Advances the slider once a second while a stream runs. startTimeSlider starts it and
    // stopTimeSlider removes it.
    private Runnable timeSliderRunnable;
    private Runnable timeHideRunnable;

    // Seconds left in the auto-close dialog. showAutoCloseDialog resets it to 10 and each
    // MSG_COUNTDOWN decrements it.
    private int autoCloseCountdown = 10;
    // Every PlayManager, view and gesture call here passes this channel, and this class never
    // changes it from 0.
    private int channelId = 0;
    // Index into both the application's device list and pageViews. The two lists have the same
    // size because initPagerViews inflates one page per device.
    private int devicePosition = 0;

    // currentPage follows the selected pager page for showNextDevice. pageCount is the number of
    // pages, and the play-start and reset messages recompute it from pageViews.
    private int currentPage = 0;
    private int pageCount = 0;

    // One loading view per device. While the current one is VISIBLE the video is hidden behind it,
    // so several paths test its visibility to tell whether frames are showing.
    private List<View> pageViews = new ArrayList<View>();
    // Screen-dim wake lock, acquired in onResume and released in onPause, so the screen stays on
    // while this screen is in front.
    private PowerManager.WakeLock wakeLock = null;

    private RelativeLayout.LayoutParams videoLayoutParams = null;
    private RelativeLayout.LayoutParams containerLayoutParams = null;

    // Poster image and delete views keyed 0 to 3, filled in initData.
    private SparseArray<ImageView> posterImages = new SparseArray<ImageView>();
    private SparseArray<ImageView> posterDeleteButtons = new SparseArray<ImageView>();

    private SettingItem currentSettingItem = null;
    private SettingItemGroup currentSettingGroup = null;
    // Holds the three placeholder groups built by initSettingItems. currentSettingItem and
    // currentSettingGroup are scratch fields used while building them.
    private List<SettingItemGroup> settingGroups = new ArrayList<SettingItemGroup>();

    // The auto-close dialog. It is set to null when the countdown reaches zero, and onDestroy
    // dismisses it if it is still set.
    private CommonDialog countdownDialog = null;

    // Set by onPause so the next onResume knows to restart the stream. onResume clears it.
    private boolean wasPaused = false;
    // Becomes false when a play-started broadcast arrives, and true again when refreshDeviceState
    // or a successful password check stops the stream. The single-tap control toggle only acts
    // while it is false.
    private boolean isStopped = true;
    // True once frames have arrived through switchPlayState(true), and false after
    // switchPlayState(false) or a new startPlay. enterLandscape uses it to choose between clearing
    // the loading view and resetting the view.
    private boolean playbackPaused = false;
    // Set by refreshDeviceState from the device status. While it is true, quick captures and the
    // show-controls message are refused, and tapping live only schedules a refresh.
    private boolean deviceOffline = false;
    private boolean talkbackOn = false;
    private boolean ptzEnabled = false;
    // Volatile because onLongClick and onTouch write it on the main thread while the
    // createPtzRepeatThread loop reads it on a worker thread. All four arrows share this one flag.
    private volatile boolean ptzPressing = false;

    // Latest picture list from loadDevicePictures, handed whole to PicModifyPagerActivity when a
    // grid item is clicked.
    private List<ShakeCheckEntity> pictureList = new ArrayList<ShakeCheckEntity>();
    private PagedAdapter<ShakeCheckEntity> pictureAdapter = null;

    // Set from the preset response before MSG_PRESET_LOADED is sent. ptzGoPreset with b true
    // indexes it by grid position.
    private List<PresettingInfo> presetList = null;
    private PagedAdapter<PresettingInfo> presetAdapter = null;


    private String deviceId = null;
    private String shopName = null;
    private int shopId = -1;
    // -1 unless the launching intent carries INTENT_PRESET_NO, in which case initTimeSlider moves
    // the camera to that preset at once.
    private int presetNo = -1;

    // Built in onCreate as the decimal text of shopId, and passed to the device manager screen
    // together with shopName.
    private String rootId = null;

    // Set while the timeline is dragged: false when onChangingTime reports the text "没有录像", true
    // for any other time. onChanged starts playback only while it is true, then clears it.
    private boolean hasRecording = false;

    public SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    public SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
    public SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    // Year, month and day of the selected date as zero-padded text, starting at today. The
    // calendar listener and the live button change them, and they are joined as year-month-day
    // plus a time to build playback ranges.
    private String yearStr = yearFormat.format(new Date());
    private String monthStr = monthFormat.format(new Date());
    private String dayStr = dayFormat.format(new Date());

    private Thread captureThread = null;

    // Set from the device in onCreate, initData and resetUiState: getIsSlave 0 gives 1, any other
    // value gives 0. The popup changes it and restarts live, and StreamUrlBuilder.build uses it
    // for the live URL.
    private int resolutionMode = 1; // 1，高清  0，流畅

    // Evaluated once when the activity object is constructed, so it holds a temp-directory name
    // stamped with that moment. onActivityResult passes it to the clip screen after a camera
    // capture.
    private String capturePath = createImagePath(1);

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
        return R.layout.activity_video_play;
    }

    // Reads the launch extras, picks the device and sets resolutionMode before calling
    // super.onCreate. It then registers for EventBus events and prepares the time slider.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            devicePosition = extras.getInt(EXTRA_TAG_POS, 0);
            fromSource = extras.getString(EXTRA_TAG_FROM);
            deviceId = extras.getString("INTENT_DEVICE_ID");
            shopName = extras.getString("INTENT_SHOP_NAME");
            shopId = extras.getInt("INTENT_SHOP_ID");
            presetNo = extras.getInt("INTENT_PRESET_NO", -1);

            // Concatenation turns the shop id into text, e.g. 12 becomes "12".
            rootId = "" + shopId;

            singleVideoFlag = extras.getInt(EXTRA_VIDEO_ONE, -1);
            // Single-device launch: the application's device list becomes a one-element list
            // holding the passed Device, so the lookup below only works with position 0.
            if (singleVideoFlag != -1) {
                currentDevice = (Device) extras.getSerializable(EXTRA_DEVICE_POSITION);

                List<Device> mList = new ArrayList<Device>();
                mList.add(currentDevice);

                getBaseApplication().setDevices(mList);

            }
        }
        // Needs a non-empty device list and an in-range devicePosition; otherwise get throws and
        // the activity cannot start.
        currentDevice = getBaseApplication().getDevices().get(devicePosition);
        if(currentDevice.getIsSlave() == 0){
            resolutionMode = 1;
        }else{
            resolutionMode = 0;
        }
        // Runs after the device and resolution are chosen, so anything the base class does during
        // creation already sees them.
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy. The three onEventMainThread subscribers receive
        // ImagePosition, OperationType and IdHolder events.
        EventBus.getDefault().register(this);
        initTimeSlider();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // eventRegistrar exists here because initTimeSlider ran in onCreate. onStop calls
        // unregister.
        eventRegistrar.register(this);
    }

    // Builds the two slider runnables, resets the scale to one day and creates eventRegistrar.
    // When a preset was passed in, it also sends the camera there right away.
    private void initTimeSlider() {
        // timeInfos is still null here, so the timeline starts empty.
        timeView.setVideoTimeInfoslist(timeInfos);
        timeSliderRunnable = new Runnable() {
            @Override
            public void run() {
                // Re-posts itself before advancing, so the chain runs until stopTimeSlider removes
                // it or timeInfos becomes null, as it does at the start of loadDayRecords.
                if (timeInfos != null) {
                    mainHandler.postDelayed(timeSliderRunnable, ONE_SECOND_MS);
                    timeView.moveSlider(true, 0);
                }
            }
        };
        // Hides the time tip. showTimeTip posts it 2000 ms after the latest change.
        timeHideRunnable = new Runnable() {
            @Override
            public void run() {
                timeText.setVisibility(View.GONE);
            }
        };
        dayRadio.setChecked(true);
        timeView.setTimeFormat(VideoTimeView.TIME_DAY);
        eventRegistrar = EventRegistrar.getInstance(this);



        // Passes b false, so presetNo is sent plus one, e.g. 2 sends param1 3.
        if(presetNo != -1){
            ptzGoPreset(presetNo, false);
        }
    }


    // One click dispatcher for the buttons wired in initEvents. Most media buttons are debounced
    // with KeyboardUtils.isFastClick and restart the control hide timer.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // PTZ mode only toggles in landscape. In portrait the toast asks the user to rotate
            // and use gestures.
            case R.id.video_play_video_can_ptz:
                int ori = getResources().getConfiguration().orientation;
                switch (ori) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        ptzEnabled = !ptzEnabled;
                        updatePtzButtons();
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        KeyboardUtils.showToast(VideoPlayActivity.this, "请横屏，使用手势操作");
                        break;
                }
                break;
            // One PTZ step per click. The second argument is 3, 1, 4 or 2 for left, up, right and
            // down, the same pairs the 44444, 66666, 33333 and 55555 handler cases send while an
            // arrow is held.
            case R.id.video_play_video_ptz_left:
                PlayManager.getInstance().ptzControl(3, 3, channelId);
                break;
            case R.id.video_play_video_ptz_up:
                PlayManager.getInstance().ptzControl(3, 1, channelId);
                break;
            case R.id.video_play_video_ptz_right:
                PlayManager.getInstance().ptzControl(3, 4, channelId);
                break;
            case R.id.video_play_video_ptz_down:
                PlayManager.getInstance().ptzControl(3, 2, channelId);
                break;
            // Resumes from the play overlay in the stored mode: live restarts the live stream,
            // playback re-requests playStartTime to playEndTime.
            case R.id.mb_play:
                playOverlay.setVisibility(View.GONE);

                if (playMode == MODE_LIVE) {
                    playLive();
                } else {
                    requestPlayback(playStartTime, playEndTime);
                }

                // The pause button's tag is the play state other code reads: "pause" means a
                // stream is running and "play" means it is stopped.
                pauseButton.setImageResource(R.drawable.pause_pressed);
                pauseButton.setTag("pause");

                bottomControls.setVisibility(View.GONE);
                break;
            case R.id.video_play_container_bottom:
                resetHideControlsTimer();
                break;
            case R.id.video_play_container_bottom_pause:

                // A second press within 1000 ms is ignored.
                if (!KeyboardUtils.isFastClick(1000)) {
                    if (mainHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                        mainHandler.removeMessages(MSG_HIDE_CONTROLS);
                    }
                    // Pausing. In playback mode the current slider time on the selected day
                    // becomes the start of the resume range, and 23:59:59 becomes its end.
                    if (pauseButton.getTag().equals("pause")) {
                        if (playMode == MODE_PLAYBACK) {
                            playStartTime = yearStr + "-" + monthStr + "-" + dayStr + " " + timeView.getNowTime();
                            playEndTime = yearStr + "-" + monthStr + "-" + dayStr + " 23:59:59";
                        }

                        playOverlay.setVisibility(View.VISIBLE);
                        pauseButton.setImageResource(R.drawable.play_pressed);
                        pauseButton.setTag("play");
                        // false keeps the video view and calls enableTexture instead of
                        // stopPlayback.
                        stopPlay(false, playMode);

                        // 暂停只显示loading页面，不显示视频
                        if (pageViews.get(devicePosition).getVisibility() == View.VISIBLE
                                && !mainHandler.hasMessages(MSG_PLAY_START)) {
                            mainHandler.sendEmptyMessage(MSG_PLAY_START);
                        }
                    } else if (pauseButton.getTag().equals("play")) {
                        playOverlay.setVisibility(View.GONE);
                        if (playMode == MODE_LIVE) {
                            playLive();
                        } else {
                            requestPlayback(playStartTime, playEndTime);
                        }

                        pauseButton.setImageResource(R.drawable.pause_pressed);
                        pauseButton.setTag("pause");
                        bottomControls.setVisibility(View.GONE);
                    }
                }

                break;
            // Only requests the other orientation. onConfigurationChanged then applies the layout
            // change.
            case R.id.video_play_container_bottom_zoomin:
                if (DensityUtil.isLandscape(VideoPlayActivity.this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else if (DensityUtil.isPortrait(VideoPlayActivity.this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                break;
            // Refused while offline or while the device needs a password. Otherwise it captures
            // only when the loading page is hidden and either the stream is paused (tag "play") or
            // playback has started.
            case R.id.video_play_container_bottom_quickshot:
                if (!KeyboardUtils.isFastClick(800)) {
                    if (deviceOffline) {
                        KeyboardUtils.showToast(getApplicationContext(),
                                getString(R.string.device_offline));
                        break;
                    } else {
                        if (currentDevice.isNeedPasswd()) {
                            KeyboardUtils.showToast(VideoPlayActivity.this, getString(R.string.message_needpassword));
                            break;
                        }
                    }
                    resetHideControlsTimer();
                    // 加载页面显示时不进行快拍
                    if (!pageViews.get(devicePosition).isShown()) {
                        if (pauseButton.getTag() != null && pauseButton.getTag().equals("play")) {
                            quickCapture();
                        } else if (playStarted) {
                            quickCapture();
                        }
                    } else {
                        KeyboardUtils.showToast(getApplicationContext(),
                                getString(R.string.message_quick_fail_message));
                    }
                }
                break;
            // The button's tag holds the current audio state as a Boolean, set to true when play
            // starts. The click flips it through setVolume.
            case R.id.video_play_container_bottom_volume:
                if (!KeyboardUtils.isFastClick(800)) {
                    resetHideControlsTimer();
                    Boolean isOpen = true;
                    if (volumeButton != null) {
                        isOpen = (Boolean) volumeButton.getTag();
                    }

                    setVolume(!isOpen);
                }
                break;
            // Only flips the button's selected state and talkbackOn; no stream call is made here.
            case R.id.video_play_container_bottom_talkback:
                if (!KeyboardUtils.isFastClick(800)) {
                    resetHideControlsTimer();
                    if (talkbackOn) {
                        talkbackButton.setSelected(false);
                    } else {
                        talkbackButton.setSelected(true);
                    }
                    talkbackOn = !talkbackOn;
                }
                break;
            // Requests the opposite of the device's current favourite flag. The button and the
            // flag change only after the success branch of setFavor.
            case R.id.video_play_container_bottom_favor:
                if (!KeyboardUtils.isFastClick(800)) {
                    resetHideControlsTimer();
                    if (getBaseApplication().getDevices() != null && !getBaseApplication().getDevices().isEmpty()) {
                        if (currentDevice.getIsFavor() == 1) {
                            setFavor(false);
                        } else {
                            setFavor(true);
                        }
                    }
                }
                break;
            // Returns from onClick instead of breaking: in playback mode the resolution cannot
            // change and no popup is shown.
            case R.id.video_play_container_bottom_resolution:

                if (playMode != MODE_LIVE) {
                    KeyboardUtils.showToast(VideoPlayActivity.this, "录像暂不支持切换分辨率功能");
                    return;
                }
                showResolutionPopup(resolutionText);
                break;

            case R.id.video_play_passwd_check:
                // The input is trimmed, and an empty password is refused before any request. The
                // check also needs a non-empty device list.
                String passwd = passwdEdit.getXEditText().getText().toString().trim();
                if (!TextUtils.isEmpty(passwd)) {
                    if (!CollectionUtils.isEmpty(getBaseApplication().getDevices())) {
                        checkDevicePasswd(currentDevice.getId(), passwd);
                    }
                } else {
                    KeyboardUtils.showToast(VideoPlayActivity.this, "验证密码不可为空");
                }
                break;
            // Each tab highlights its own button and clears the other two backgrounds. The basic
            // and playback tabs swap panels only when their own panel is not already visible.
            case R.id.basic:
                if (basicPanel.getVisibility() != View.VISIBLE) {
                    basicTabButton.setBackgroundResource(R.drawable.videoplay_tab_selected);
                    voiceChatTabButton.setBackgroundColor(0);
                    playbackTabButton.setBackgroundColor(0);

                    basicPanel.setVisibility(View.VISIBLE);
                    playbackPanel.setVisibility(View.GONE);
                }
                break;
            // The voice-chat tab hides the basic panel but leaves the playback panel as it was.
            case R.id.voice_chat:
                basicPanel.setVisibility(View.GONE);
                voiceChatTabButton.setBackgroundResource(R.drawable.videoplay_tab_selected);
                basicTabButton.setBackgroundColor(0);
                playbackTabButton.setBackgroundColor(0);
                break;
            case R.id.video_playback:
                if (playbackPanel.getVisibility() != View.VISIBLE) {
                    playbackTabButton.setBackgroundResource(R.drawable.videoplay_tab_selected);
                    voiceChatTabButton.setBackgroundColor(0);
                    basicTabButton.setBackgroundColor(0);

                    basicPanel.setVisibility(View.GONE);
                    playbackPanel.setVisibility(View.VISIBLE);

                    // Opening playback leaves PTZ mode and hides the controls at once.
                    if (ptzEnabled) {
                        ptzEnabled = !ptzEnabled;
                        updatePtzButtons();
                    }

                    mainHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
                }
                break;

            // Server-side snapshot through snapshot(), separate from the local quick capture.
            case R.id.video_play_container_bottom_snapshot2:
                if (!KeyboardUtils.isFastClick(800)) {
                    resetHideControlsTimer();
                    snapshot();
                }
                break;
            // Same checks as the quickshot button, except that no paused or started state is
            // required.
            case R.id.video_play_quick_capture:
                if (!KeyboardUtils.isFastClick(800)) {
                    if (deviceOffline) {
                        KeyboardUtils.showToast(getApplicationContext(),
                                getString(R.string.device_offline));
                        break;
                    } else {
                        if (currentDevice.isNeedPasswd()) {
                            KeyboardUtils.showToast(VideoPlayActivity.this, getString(R.string.message_needpassword));
                            break;
                        }
                    }
                    resetHideControlsTimer();
                    // 加载页面显示时不进行快拍
                    if (!pageViews.get(devicePosition).isShown()) {
                        quickCapture();
                    } else {
                        KeyboardUtils.showToast(getApplicationContext(),
                                getString(R.string.message_quick_fail_message));
                    }
                }

                break;

            // Same behaviour as the first favourite button.
            case R.id.video_play_container_bottom_favor2:
                if (!KeyboardUtils.isFastClick(800)) {
                    resetHideControlsTimer();
                    if (getBaseApplication().getDevices() != null && !getBaseApplication().getDevices().isEmpty()) {
                        if (currentDevice.getIsFavor() == 1) {
                            setFavor(false);
                        } else {
                            setFavor(true);
                        }
                    }
                }
                break;

            // Needs both shopName and rootId from the launch; otherwise only a toast is shown.
            case R.id.video_play_mendian_device_manager:
                if (TextUtils.isEmpty(shopName) || TextUtils.isEmpty(rootId)) {
                    ToastHelper.showToast(this, "设备列表获取异常");
                    return;
                }
                Bundle indexextras = new Bundle();
                indexextras.putString("INTENT_ROOT_ID_TAG", rootId);
                indexextras.putString("INTENT_SHOP_NAME", shopName);
                openActivityWithExtras(MineIndexDeviceActivity.class, indexextras);
                break;
            case R.id.video_play_pictures_more:
                Bundle extras = new Bundle();
                extras.putString("INTENT_ID_TAG", currentDevice.getId());
                openActivityWithExtras(DeviceSnapshotMoreActivity.class, extras);
                break;

            // Switching back to the day scale re-supplies timeInfos. In live mode it also moves
            // the slider to the current time of day in seconds: 14:30:15 gives 14*3600 + 30*60 +
            // 15 = 52215.
            case R.id.rb_day:
                if (timeView.getTimeFormat() != VideoTimeView.TIME_DAY) {
                    timeView.setTimeFormat(VideoTimeView.TIME_DAY);
                    if (timeInfos != null) {
                        timeView.setVideoTimeInfoslist(timeInfos);
                    }

                    if (playMode == MODE_LIVE) {
                        Calendar calendar = Calendar.getInstance();
                        float seconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
                                + calendar.get(Calendar.SECOND);
                        timeView.moveSlider(false, seconds);
                    }
                }

                break;
            // The hour and minute scales only change the timeline format; the data is left as it
            // is.
            case R.id.rb_hour:
                if (timeView.getTimeFormat() != VideoTimeView.TIME_HOUR) {
                    timeView.setTimeFormat(VideoTimeView.TIME_HOUR);
                }
                break;
            case R.id.rb_minutes:
                if (timeView.getTimeFormat() != VideoTimeView.TIME_MINUTE) {
                    timeView.setTimeFormat(VideoTimeView.TIME_MINUTE);
                }
                break;
            // Returns to live. The selected date is reset to today first, so later playback ranges
            // are built for today.
            case R.id.tv_live:
                if (!KeyboardUtils.isFastClick(600)) {
                    yearStr = yearFormat.format(new Date());
                    monthStr = monthFormat.format(new Date());
                    dayStr = dayFormat.format(new Date());

                    // With a password pending, only the panel is shown and the slider is parked at
                    // the current time.
                    if (currentDevice.isNeedPasswd()) {
                        showPasswdPanel(true);

                        Calendar calendar = Calendar.getInstance();
                        float seconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
                                + calendar.get(Calendar.SECOND);
                        timeView.moveSlider(false, seconds);
                        break;
                    }

                    if (!deviceOffline) {
                        showLoading("请稍后…");
                        playLive();
                    } else {
                        // Offline: MSG_REQUERY_DEVICE is sent after 1000 ms and runs refreshData.
                        mainHandler.sendEmptyMessageDelayed(MSG_REQUERY_DEVICE, 1000);
                        KeyboardUtils.showToast(getApplicationContext(),
                                getString(R.string.device_offline));
                    }
                }
                break;
            default:
                break;
        }
    }

    // Main-thread handler for every message this screen sends itself. The timers are delayed
    // messages, so cancelling a timer means removing its what-code before sending a new one.
    @Override
    protected void handleMessage3(Message msg) {
        switch (msg.what) {

            // Shows the controls unless the device is offline. It slides them in if hidden, adds
            // the PTZ toggle for live PTZ devices, and always re-arms the 5000 ms hide.
            case MSG_SHOW_CONTROLS:
                if (deviceOffline) {
                    break;
                }
                if (mainHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                    mainHandler.removeMessages(MSG_HIDE_CONTROLS);
                }
                if (bottomControls.getVisibility() == View.GONE) {
                    bottomControls.setVisibility(View.VISIBLE);
                    AnimationHelper.create(AnimationType.SlideInUp).setDuration(500L).start(bottomControls);
                    if (playMode == MODE_LIVE && currentDevice.getPtzEnable() == 1) {
                        if (ptzToggleButton.getVisibility() == View.VISIBLE) {
                            ptzToggleButton.setVisibility(View.GONE);
                        }
                        ptzToggleButton.setVisibility(View.VISIBLE);
                        AnimationHelper.create(AnimationType.SlideInDown).setDuration(500L).start(ptzToggleButton);
                    }
                }
                if (mainHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                    mainHandler.removeMessages(MSG_HIDE_CONTROLS);
                }
                mainHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_HIDE_DELAY);
                break;
            // Removes any queued hide, dismisses the resolution popup and slides the controls out
            // if they are visible.
            case MSG_HIDE_CONTROLS:
                if (mainHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                    mainHandler.removeMessages(MSG_HIDE_CONTROLS);
                }
                // hide popup
                if (resolutionPopup != null && resolutionPopup.isShowing()) {
                    resolutionPopup.dismiss();
                }
                if (bottomControls.getVisibility() == View.VISIBLE) {
                    if (currentDevice.getPtzEnable() == 1) {
                        AnimationHelper.create(AnimationType.SlideOutUp).setDuration(500L).start(ptzToggleButton);
                    }
                    AnimationHelper.create(AnimationType.SlideOutDown).setDuration(500L).start(bottomControls);
                    // Uses the same 500 ms as the slide-out animations, so the views become GONE
                    // when the slide ends.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomControls.setVisibility(View.GONE);
                            ptzToggleButton.setVisibility(View.GONE);
                        }
                    }, 500);
                }
                break;
            case MSG_AUTO_CLOSE_WARN:
                showAutoCloseDialog();
                break;
            // One tick per second: the dialog text shows the seconds left, and the next tick is
            // posted before the zero check so the removals at zero cancel it. Starting from 10,
            // the tenth tick reaches 0, about ten seconds after the dialog appears, then dismisses
            // the dialog and finishes the activity.
            case MSG_COUNTDOWN:
                autoCloseCountdown--;
                countdownDialog.setMessageText(autoCloseCountdown + "秒后视频自动关闭，轻触屏幕即可取消!!!");
                mainHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, ONE_SECOND_MS);
                if (autoCloseCountdown == 0) {
                    if (mainHandler.hasMessages(MSG_AUTO_CLOSE_WARN)) {
                        mainHandler.removeMessages(MSG_AUTO_CLOSE_WARN);
                    }
                    if (mainHandler.hasMessages(MSG_COUNTDOWN)) {
                        mainHandler.removeMessages(MSG_COUNTDOWN);
                    }
                    if (countdownDialog != null && countdownDialog.isShowing()) {
                        countdownDialog.dismiss();
                        countdownDialog = null;
                    }

                    finish();

                }
                break;
            // Shake detection resumes 1500 ms after a shake, so one shake moves at most one page.
            case MSG_SHAKE_RESET:
                shakeDetector.startListening();
                break;
            case MSG_REFRESH_DATA:
                refreshData();
                break;
            // Reveals the video. The current page's loading view slides up over 200 ms and is then
            // hidden, while every other page keeps its loading view visible. Then the PTZ toggle,
            // audio state, favourite button and settings item are set for the current device.
            case MSG_PLAY_START:
                dismissLoading();
                pageCount = pageViews.size();
                for (int i = 0; i < pageCount; i++) {
                    if (i == devicePosition) {
                        final int pos = i;
                        // Y moves from 0 to -1.0 of the view's own height, so the loading view
                        // slides fully upward.
                        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
                        animation.setDuration(200);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                pageViews.get(pos).clearAnimation();
                                pageViews.get(pos).setVisibility(View.GONE);
                            }
                        });
                        pageViews.get(pos).startAnimation(animation);
                    } else {
                        pageViews.get(i).setVisibility(View.VISIBLE);
                    }
                }
                // show ptz button or not
                if (currentDevice.getPtzEnable() == 1) {
                    if (deviceOffline) {
                        ptzToggleButton.setVisibility(View.GONE);
                    } else {
                        ptzToggleButton.setVisibility(View.VISIBLE);
                    }
                } else if (currentDevice.getPtzEnable() == 0) {
                    ptzToggleButton.setVisibility(View.GONE);
                }
                // Audio counts as on when play starts; the volume click reads this tag.
                volumeButton.setTag(true);
                volumeButton.setOnClickListener(this);

                if (getBaseApplication().getDevices() != null && !getBaseApplication().getDevices().isEmpty()) {
                    if (currentDevice.getIsFavor() == 1) {
                        favorButtonSecondary.setSelected(true);
                    } else {
                        favorButtonSecondary.setSelected(false);
                    }
                }
                if (settingMenuItem != null) {
                    // 拥有权限->是我的则显示，不是则不显示
                    if (hasPrivilege("VIDEO_CONFIG") && fromSource.equalsIgnoreCase(EXTRA_FROM_MINE)) {

                        // settingEnable values other than 1 and 0 leave the item's visibility
                        // unchanged.
                        if (currentDevice.getSettingEnable() == 1) {
                            settingMenuItem.setVisible(true);
                        } else if (currentDevice.getSettingEnable() == 0) {
                            settingMenuItem.setVisible(false);
                        }
                    }
                }

                // 横屏状态下 如果不支持ptz 则不显示ptz 按钮
                if (DensityUtil.isLandscape(this)) {
                    if (currentDevice.getPtzEnable() != 1) {
                        ptzLeftButton.setVisibility(View.GONE);
                        ptzUpButton.setVisibility(View.GONE);
                        ptzRightButton.setVisibility(View.GONE);
                        ptzDownButton.setVisibility(View.GONE);
                    }
                }
                break;
            // Undoes MSG_PLAY_START: every loading view is shown again, and the overlay, controls,
            // PTZ toggle, arrows and settings item are hidden.
            case MSG_RESET_VIEW:
                playOverlay.setVisibility(View.GONE);
                if (settingMenuItem != null) {
                    settingMenuItem.setVisible(false);
                }
                bottomControls.setVisibility(View.GONE);
                ptzToggleButton.setVisibility(View.GONE);

                pageCount = pageViews.size();
                for (int i = 0; i < pageCount; i++) {
                    pageViews.get(i).setVisibility(View.VISIBLE);
                }

                ptzLeftButton.setVisibility(View.GONE);
                ptzUpButton.setVisibility(View.GONE);
                ptzRightButton.setVisibility(View.GONE);
                ptzDownButton.setVisibility(View.GONE);
                break;
            // Clears the adapter's own list and refills it from presetList, so the grid shows
            // exactly the last loaded presets.
            case MSG_PRESET_LOADED:
                presetContainer.setVisibility(View.VISIBLE);
                presetAdapter.getList().clear();
                presetAdapter.notifyDataSetChanged();
                presetAdapter.getList().addAll(presetList);
                presetAdapter.notifyDataSetChanged();
                break;
            // Sent by the capture thread with the saved file path. It opens the problem editor on
            // that image, adding shop and device extras with source type 6 only when shopName is
            // set and shopId is not -1.
            case MSG_QUICK_CAPTURE_DONE:
                Bundle mBundle = msg.getData();
                int kuickShotFlag = mBundle.getInt("kuickShot");
                String dir = mBundle.getString("dir");
                if (kuickShotFlag == 1) {
                    Bundle pmextras = new Bundle();
                    pmextras.putString("INTENT_IMAGE_URL", "file://" + dir);
                    if (!TextUtils.isEmpty(shopName) && shopId != -1) {
                        pmextras.putString("INTENT_SHOP_NAME", shopName);
                        pmextras.putInt("INTENT_SHOP_ID", shopId);
                        pmextras.putString("INTENT_DEVICE_ID", deviceId);
                        pmextras.putInt("INTENT_SOURCE_TYPE", 6);
                    }
                    openActivityWithExtras(ProblemEditActivity.class, pmextras);
                } else {
                    KeyboardUtils.showToast(getApplicationContext(),
                            getString(R.string.message_quick_fail_message));
                }
                break;

            // Runs the session start scheduled by resetUiState.
            case MSG_START_SESSION:
                refreshDeviceState();
                break;
            // Repeat steps from a held PTZ arrow, sent every 200 ms by createPtzRepeatThread. Each
            // code maps to the same ptzControl call as a click on that arrow.
            case 33333:
                PlayManager.getInstance().ptzControl(3, 4, channelId);
                break;

            case 44444:
                PlayManager.getInstance().ptzControl(3, 3, channelId);
                break;

            case 55555:
                PlayManager.getInstance().ptzControl(3, 2, channelId);
                break;
            case 66666:
                PlayManager.getInstance().ptzControl(3, 1, channelId);
                break;
            // A single tap on the pager, sent 200 ms after the tap, toggles the controls while a
            // stream runs. If the controls are showing it hides them; otherwise it makes volume,
            // and the PTZ toggle for live PTZ devices, visible before showing them.
            case 88888:

                if (!isStopped && playStarted) {
                    if (bottomControls.getVisibility() == View.VISIBLE) {
                        mainHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
                    } else if (bottomControls.getVisibility() == View.GONE) {
                        if (playMode == MODE_LIVE) {
                            volumeButton.setVisibility(View.VISIBLE);
                            if (currentDevice.getPtzEnable() == 1) {
                                ptzToggleButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ptzToggleButton.setVisibility(View.GONE);
                        }

                        // 显示控制器
                        mainHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
                    }
                }
                break;
            default:
                break;
        }
    }

    // Wires views to this activity. Each PTZ arrow gets three listeners: click for one step, long
    // click to start a repeat thread, and touch to stop that thread on release.
    @Override
    protected void initEvents() {
        quickShotButton.setOnClickListener(this);

        bottomControls.setOnClickListener(this);
        talkbackButton.setOnClickListener(this);
        favorButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        passwdCheckButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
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

        basicTabButton.setOnClickListener(this);
        voiceChatTabButton.setOnClickListener(this);
        playbackTabButton.setOnClickListener(this);

        favorButtonSecondary.setOnClickListener(this);
        snapshotButton.setOnClickListener(this);
        deviceManagerButton.setOnClickListener(this);

        quickCaptureButton.setOnClickListener(this);
        liveText.setOnClickListener(this);
        dayRadio.setOnClickListener(this);
        hourRadio.setOnClickListener(this);
        minuteRadio.setOnClickListener(this);
        playButton.setOnClickListener(this);
        resolutionText.setOnClickListener(this);
        // onChangingTime fires while the timeline is dragged and onChanged when the drag settles.
        // The drag sets hasRecording, and the settle acts on it.
        timeView.setOnChangeVideoTime(new VideoTimeView.OnChangeVideoTime() {
            @Override
            public void onChangingTime(String time) {
                // Dragging hides the play overlay and shows the chosen time as a tip that stays
                // 2000 ms after the latest change.
                if (playOverlay.getVisibility() == View.VISIBLE) {
                    playOverlay.setVisibility(View.GONE);
                }
                hasRecording = !time.equals("没有录像");

                showTimeTip(time);
            }

            @Override
            public void onChanged(String time) {
                // A pending password takes priority over playback: only the password panel is
                // shown.
                if (currentDevice.isNeedPasswd()) {
                    showPasswdPanel(true);
                } else if (hasRecording) {
                    String nowId = currentDevice.getId();
                    // timeView's id tag is set when day records arrive for a device, so a mismatch
                    // means the current device's records have not loaded yet. Integer.valueOf
                    // needs a numeric device id and throws NumberFormatException otherwise.
                    if (timeView.getIdTag() != Integer.valueOf(nowId).intValue()) {
                        KeyboardUtils.showToast(VideoPlayActivity.this,
                                getString(R.string.message_waitdata_message));
                    } else {
                        // Plays from the chosen time to the end of the selected day. hasRecording
                        // is cleared so the next settle needs a new drag.
                        bottomControls.setVisibility(View.INVISIBLE);
                        mainHandler.sendEmptyMessage(MSG_RESET_VIEW);
                        showLoading("请稍后…");
                        hasRecording = false;
                        String startTime = yearStr + "-" + monthStr + "-" + dayStr + " " + time;
                        String endTime = yearStr + "-" + monthStr + "-" + dayStr + " 23:59:59";
                        requestPlayback(startTime, endTime);
                        Log.d("tag", "时间已选好:" + time);

                    }
                }
            }
        });
        // These calendar callbacks keep yearStr, monthStr and dayStr in step with what the
        // calendar shows.
        calendarView.setOnCalendarViewListener(new com.mustafaferhan.c_2() {
            @Override
            public void onDisplayedMonthChanged(int month, int year, String monthStr) {
                // Pads the month to two digits so the time parameters keep a fixed shape: 3
                // becomes "03", 11 stays "11".
                if (month < 10) {
                    VideoPlayActivity.this.monthStr = "0" + month;
                } else {
                    VideoPlayActivity.this.monthStr = "" + month;
                }
                VideoPlayActivity.this.yearStr = "" + year;
                loadMonthRecords();
            }

            @Override
            public void onDateChanged(String date) {
                // Expects three parts joined by "-", year first. Fewer parts make the indexing
                // throw.
                String[] separatedTime = date.split("-");
                yearStr = separatedTime[0];
                monthStr = separatedTime[1];
                dayStr = separatedTime[2];
                String yMD = yearStr + "-" + monthStr + "-" + dayStr;

                // Only dates listed in recordDays load a day. Any other date shows the
                // no-recording toast, and nothing at all happens while recordDays is still null.
                if (recordDays != null) {
                    for (int i = 0; i < recordDays.size(); i++) {
                        if (yMD.equals(recordDays.get(i))) {
                            showLoading("请稍后…");
                            // When a previous day is loaded, the slider is stopped and the scale
                            // reset to one day before the new day is requested.
                            if (timeInfos != null) {
                                if (mainHandler != null) {
                                    mainHandler.removeCallbacks(timeSliderRunnable);
                                }
                                dayRadio.setChecked(true);
                                timeView.setTimeFormat(VideoTimeView.TIME_DAY);
                            }
                            loadDayRecords();
                            return;
                        }
                    }
                    ToastHelper.showToast(VideoPlayActivity.this, "当前没有录像");
                }
            }
        });

        // Saves a playback resume range and the clicked position, then opens the picture pager on
        // the whole list. An ImagePosition event with position -1 later falls back to this saved
        // position.
        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (pictureAdapter != null) {
                    playStartTime = yearStr + "-" + monthStr + "-" + dayStr + " "
                            + timeView.getNowTime();
                    playEndTime = yearStr + "-" + monthStr + "-" + dayStr + " 23:59:59";

                    pendingPosition = position;
                    Bundle extras = new Bundle();
                    extras.putString("INTENT_FROM", "INTENT_FROM_SNAPSHOT");
                    extras.putInt("INTENT_IMAGE_POS", position);
                    extras.putSerializable("INTENT_IMAGE_TAG", (Serializable) pictureList);
                    openActivityWithExtras(PicModifyPagerActivity.class, extras);
                }
            }
        });
    }

    // Parses the replayDeviceRec.action response for a playback URL over the range. Any running
    // stream is stopped with its frame cleared and the view reset before the call. A failure
    // callback, or the unsupported and exception markers, start live playback instead.
    private void requestPlayback(String startTime, String endTime) {
        if (playStarted) {
            stopPlay(true, playMode);
        }
        mainHandler.sendEmptyMessage(MSG_RESET_VIEW);

        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        params.a("token", getCurrentUser().getToken());
        params.a("id", currentDevice.getId());
        params.a("startTime", startTime);
        params.a("endTime", endTime);
        m.b("replayDeviceRec.action", params,
                new com.caoustc.okhttplib.a.a.c_2() {
                    @Override
                    public void onSuccess(Object o) {
                        String response = (String) o;
                        // parseVideoUrl may return the markers "NOT_SUPPORTED" or "EXCEPTION"
                        // instead of a URL; both fall back to live. A null URL starts nothing, and
                        // the button is set back to "play".
                        String url = ResponseParser.getInstance().parseVideoUrl(response);
                        Log.d(TAG, "是否支持录像回放" + url);
                        if (url != null && url.equals("NOT_SUPPORTED")) {
                            KeyboardUtils.showToast(VideoPlayActivity.this, getString(R.string.message_nosupport_message));
                            playLive();
                        } else if (url != null && url.equals("EXCEPTION")) {
                            KeyboardUtils.showToast(VideoPlayActivity.this, getString(R.string.message_novideo_message));
                            playLive();
                        } else if (url != null) {
                            startPlay(1, url);
                        } else {
                            dismissLoading();
                            KeyboardUtils.showToast(VideoPlayActivity.this, getString(R.string.message_novideo_message));
                            pauseButton.setImageResource(R.drawable.play_pressed);
                            pauseButton.setTag("play");
                            return;
                        }
                        // Reached after a playback start or either live fallback; only the
                        // null-URL branch returns before this.
                        pauseButton.setImageResource(R.drawable.pause_pressed);
                        pauseButton.setTag("pause");
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(int failureCode, String msg) {
                        // Every failure callback falls back to live.
                        playLive();
                    }
                });
    }

    // Sets up everything that does not depend on the network. The device session itself begins
    // later, when the MSG_START_SESSION posted by resetUiState is handled.
    @Override
    protected void initData() {
        // Posts MSG_START_SESSION 10 ms ahead, so the rest of this method, including the pager
        // pages, is in place before the session starts.
        resetUiState();

        PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired in onResume and released in onPause.
        wakeLock = powerMgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "WakeLock");
        messageReceiver = new ConnectionReceiver();
        // Unregistered in onDestroy. onReceive turns the broadcast ids into play-state changes.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("Message_CallBack"));

        initSettingItems();

        pictureAdapter = new PagedAdapter<ShakeCheckEntity>(new HolderFactory<ShakeCheckEntity>() {
            @Override
            public ItemHolder<ShakeCheckEntity> createHolder() {
                return new ItemHolder<ShakeCheckEntity>() {
                    @ViewInject(R.id.pictures_center_grid_item_image)
                    private ImageView gridItemImage;

                    @Override
                    public void bindData(int position, ShakeCheckEntity itemData) {
                        // An item with no URL binds nothing, so its image view is left as it was.
                        if (itemData != null) {
                            String imageUrl = itemData.getUrl();
                            if (!TextUtils.isEmpty(imageUrl)) {
                                ImageLoader.loadImage(VideoPlayActivity.this, imageUrl, gridItemImage);
                            }
                        }
                    }

                    @Override
                    public View createView(LayoutInflater layoutInflater) {
                        View convertView = layoutInflater.inflate(R.layout.pictures_center_grid_item, null);
                        ViewInjector.inject(this, convertView);
                        return convertView;
                    }
                };

            }
        }, this);
        pictureGrid.setAdapter(pictureAdapter);

        initShakeDetector();
        // Must run after the device list is final, since it inflates one page per device.
        initPagerViews();
        /** collect poster imageview */
        posterImages.put(0, posterImage01);
        posterImages.put(1, posterImage02);
        posterImages.put(2, posterImage03);
        posterImages.put(3, posterImage04);

        posterDeleteButtons.put(0, posterDelete01);
        posterDeleteButtons.put(1, posterDelete02);
        posterDeleteButtons.put(2, posterDelete03);
        posterDeleteButtons.put(3, posterDelete04);

        /** init preset grid */
        presetAdapter = new PagedAdapter<PresettingInfo>(new HolderFactory<PresettingInfo>() {
            @Override
            public ItemHolder<PresettingInfo> createHolder() {
                return new ItemHolder<PresettingInfo>() {
                    private TextView presetText;

                    @Override
                    public View createView(LayoutInflater layoutInflater) {
                        View presetView = layoutInflater.inflate(R.layout.video_play_grid_preset, null);
                        presetText = (TextView) presetView.findViewById(R.id.tv_grid_preset);
                        ViewInjector.inject(this, presetView);
                        return presetView;
                    }

                    @Override
                    public void bindData(int position, PresettingInfo itemData) {
                        if (itemData != null) {
                            String textPreset = itemData.getName();
                            presetText.setText(textPreset);
                        }
                    }
                };
            }
        }, this);
        presetGrid.setAdapter(presetAdapter);
        // A preset click passes b true, so i is the grid position and the preset's own id is sent.
        presetGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ptzGoPreset(i, true);
            }
        });


        // Places the slider at the current time of day, in seconds.
        Calendar calendar = Calendar.getInstance();
        float seconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
                + calendar.get(Calendar.SECOND);
        timeView.moveSlider(false, seconds);

        // Same device-based resolution rule as onCreate, now with the label set to match.
        if(currentDevice.getIsSlave() == 0){
            resolutionMode = 1;
            resolutionText.setText(R.string.device_setting_highdefinition);
        }else{
            resolutionMode = 0;
            resolutionText.setText(R.string.device_setting_smooth);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_setting, menu);
        // Kept for the handler: MSG_PLAY_START may show it and MSG_RESET_VIEW hides it, both only
        // when it is not null.
        settingMenuItem = menu.findItem(R.id.action_setting);
        settingMenuItem.setVisible(false);// 默认隐藏，当获知设备能够进行设备设置时显示
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {
            // Stores the current device on the application before opening settings with its
            // position.
            case R.id.action_setting:
                if (getBaseApplication().getDevices() != null && !getBaseApplication().getDevices().isEmpty()) {
                    getBaseApplication().setCurrentDevice(currentDevice);
                    Bundle bundle = new Bundle();
                    bundle.putInt(EXTRA_TAG_POS, devicePosition);
                    openActivityWithExtras(MineDeviceSettingActivity.class, bundle);
                }
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }


        return handled;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType type) {

    }

    // Grid position of the last picture opened in the pager, used when an ImagePosition event
    // carries position -1.
    private int pendingPosition = 0;

    /**
     * 置换用
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImagePosition event) {
        if (event != null) {
            if (event.getImagePath() != null) {
                if (!TextUtils.isEmpty(event.getImagePath())) {
                    int position = event.getPosition();
                    if (event.getPosition() == -1) {
                        position = pendingPosition;
                    }
                    pictureAdapter.getList().get(position).setUrl(
                            "file://" + event.getImagePath());
                    pictureAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    // Turns broadcasts into state changes using the int extra Message_CallBack_Id. Id -1 and any
    // other unlisted id are ignored.
    private class ConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int msgId = intent.getIntExtra("Message_CallBack_Id", -1);
                if (msgId != -1) {
                    switch (msgId) {
                        // 100 falls through to 18210 without a break, so both ids mean the video
                        // has started.
                        case 100:

                        case 18210:
                            // 视频开始播放
                            isStopped = false;
                            // isStopped is cleared first so the single-tap toggle works as soon as
                            // frames arrive. Then the loading view is removed, the auto-close
                            // timer restarted at five minutes and the slider started.
                            switchPlayState(true);

                            if (mainHandler.hasMessages(MSG_AUTO_CLOSE_WARN)) {
                                mainHandler.removeMessages(MSG_AUTO_CLOSE_WARN);
                            }
                            mainHandler.sendEmptyMessageDelayed(MSG_AUTO_CLOSE_WARN,
                                    AUTO_CLOSE_DELAY);
                            startTimeSlider();
                            break;

                        // 18209 is treated as a connection failure: the stream stops, the offline
                        // layout appears, and a dialog offers to leave, finishing only on the
                        // positive button.
                        case 18209: {// 连接失败
                            showOfflineState();

                            switchPlayState(false);

                            CommonDialog dialog = new CommonDialog(VideoPlayActivity.this, CommonDialog.DlgStyle.TWO_BTN, "错误提示",
                                    "连接服务器失败,是否退出?", new CommonDialog.OnDlgClkListener() {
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
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Pager over pageViews. Positions are reduced modulo pageCount, and a view is added only when
    // detached and removed only when attached, so no view is attached twice.
    private class DevicePagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // getCount returns pageCount, so positions run from 0 to pageCount - 1 and the modulo
            // leaves them unchanged; position 2 with 3 pages is page 2.
            int pos = position % pageCount;
            View v = pageViews.get(pos);
            if (v.getParent() != null) {
                container.removeView(v);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int pos = position % pageCount;
            View v = pageViews.get(pos);
            if (v.getParent() == null) {
                container.addView(v);
            }

            return v;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Changing page changes the device: page, position and device are updated, then
         * resetUiState schedules a new session for it.
         */
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            devicePosition = position;
            currentDevice = getBaseApplication().getDevices().get(devicePosition);

            resetUiState();
        }
    }

    // Builds three placeholder items, each wrapped in its own group by addSettingItem. That method
    // reads currentSettingItem, so the item must be assigned before each call.
    private void initSettingItems() {
        currentSettingItem = new SettingItem();
        currentSettingItem.setIcon(getResources().getDrawable(R.drawable.videoplaying_local));
        currentSettingItem.setTitle("暂无位置");
        addSettingItem();

        currentSettingItem = new SettingItem();
        currentSettingItem.setIcon(getResources().getDrawable(R.drawable.videoplaying_tel));
        currentSettingItem.setTitle("暂无电话");
        addSettingItem();

        currentSettingItem = new SettingItem();
        currentSettingItem.setIcon(getResources().getDrawable(R.drawable.videoplaying_near));
        currentSettingItem.setTitle("查看附近的店");
        addSettingItem();

    }

    private void addSettingItem() {
        currentSettingGroup = new SettingItemGroup();
        currentSettingGroup.setItem(currentSettingItem);
        currentSettingGroup.setClickable(true);
        currentSettingGroup.setItemView(new BasicItemViewH(this));
        settingGroups.add(currentSettingGroup);
    }

    // Inflates one loading page per device and attaches the adapter and page listener. With an
    // empty device list it returns early and creates no pages.
    private void initPagerViews() {
        if (CollectionUtils.isEmpty(getBaseApplication().getDevices())) {
            return;
        }
        pageCount = getBaseApplication().getDevices().size();

        if (pageCount == 0) {
            return;
        }

        for (int i = 0; i < pageCount; i++) {
            View loadingView = LayoutInflater.from(this).inflate(R.layout.video_play_loading, null);
            pageViews.add(loadingView);
        }
        loopPager.setAdapter(new DevicePagerAdapter());
        loopPager.addOnPageChangeListener(new PageChangeListener());
        // Opens the pager on the launching device's page.
        loopPager.setCurrentItem(devicePosition);
    }

    // Each shake vibrates for 500 ms, plays a sound, pauses detection and moves to the next
    // device. MSG_SHAKE_RESET turns detection back on 1500 ms later.
    private void initShakeDetector() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        shakeDetector = new ShakeDetector(this);
        shakeDetector.addListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                vibrator.vibrate(500);
                SoundPlayer.play(VideoPlayActivity.this, R.raw.shake);
                shakeDetector.stopListening();
                showNextDevice();
                mainHandler.sendEmptyMessageDelayed(MSG_SHAKE_RESET, 1500);
            }
        });
    }

    // Moves forward only, with no wrap. With 3 pages, page 1 goes to 2, and on page 2 a toast says
    // this is the last device.
    private void showNextDevice() {
        if (currentPage < pageCount - 1) {
            currentPage++;
            loopPager.setCurrentItem(currentPage, false);
        } else
            KeyboardUtils.showToast(this, "已经是最后一个设备啦！");
    }

    // Starts a session for currentDevice. It clears the password field, shows the device name and
    // stops any stream, then plays live if the device is online without a password, or shows the
    // password panel or the offline state. Every branch sends MSG_REQUERY_DEVICE a second later,
    // directly or through playLive, which reloads the side data.
    private void refreshDeviceState() {

        passwdEdit.getXEditText().setText("");
        KeyboardUtils.hideKeyboard(this, passwdEdit.getXEditText());

        if (!getBaseApplication().getDevices().isEmpty() && currentDevice != null) {
            setTitle(currentDevice.getName());

            isStopped = true;
            switchPlayState(false);
            videoView.stopPlayback();

            // Status 1 counts as online; any other value counts as offline.
            if (currentDevice.getStatus() == 1) {
                deviceOffline = false;
                if (!currentDevice.isNeedPasswd()) {
                    showPasswdPanel(false);
                    playLive();
                } else {
                    // Removing before sending keeps only one refresh pending.
                    if (mainHandler.hasMessages(MSG_REQUERY_DEVICE)) {
                        mainHandler.removeMessages(MSG_REQUERY_DEVICE);
                    }
                    mainHandler.sendEmptyMessageDelayed(MSG_REQUERY_DEVICE, 1000);
                    showPasswdPanel(true);
                }
            } else {
                deviceOffline = true;
                if (mainHandler.hasMessages(MSG_REQUERY_DEVICE)) {
                    mainHandler.removeMessages(MSG_REQUERY_DEVICE);
                }
                mainHandler.sendEmptyMessageDelayed(MSG_REQUERY_DEVICE, 1000);
                showOfflineState();
                KeyboardUtils.showToast(getApplicationContext(),
                        getString(R.string.device_offline));
            }
        }
    }

    // Restores the tab for playMode, takes the wake lock, resumes shake detection, applies the
    // orientation layout, and restarts the stream if one was running when the screen paused.
    @Override
    protected void onResume() {
        super.onResume();

        if (playMode == MODE_PLAYBACK) {
            basicPanel.setVisibility(View.GONE);
            playbackPanel.setVisibility(View.VISIBLE);
            playbackTabButton.setBackgroundResource(
                    R.drawable.videoplay_tab_selected);
            basicTabButton.setBackgroundColor(0);
            voiceChatTabButton.setBackgroundColor(0);
        } else {
            basicPanel.setVisibility(View.VISIBLE);
            playbackPanel.setVisibility(View.GONE);
            voiceChatTabButton.setBackgroundColor(0);
            playbackTabButton.setBackgroundColor(0);
            basicTabButton.setBackgroundResource(
                    R.drawable.videoplay_tab_selected);
        }
        com.umeng.a.c_2.a(TAG);
        wakeLock.acquire();
        if (shakeDetector != null) {
            shakeDetector.startListening();
        }

        // 启动时可能会自动弹出横屏 适配显示
        if (DensityUtil.isLandscape(this)) {
            enterLandscape();
        } else if (DensityUtil.isPortrait(this)) {
            exitLandscape();
        }

        // Resumes only after a pause, for an online device at a valid position, and only if the
        // pause button shows "pause", meaning a stream was running. A device that needs a password
        // gets the panel instead.
        if (wasPaused) {
            if (!CollectionUtils.isEmpty(getBaseApplication().getDevices())  &&
                    devicePosition < getBaseApplication().getDevices().size() && currentDevice.getStatus() == 1) {
                if (currentDevice.isNeedPasswd()) {
                    showPasswdPanel(true);
                } else {
                    if (pauseButton.getTag() != null && pauseButton.getTag().equals("pause")) {
                        if (playMode == MODE_PLAYBACK) {
                            requestPlayback(playStartTime, playEndTime);
                        } else {
                            playLive();
                        }
                    }
                }
            }
            // Always sets false, since this line runs only when wasPaused is true.
            wasPaused = wasPaused ? false : true;
        }
    }

    // Mirrors onResume. It releases the wake lock, stops shake detection, cancels the session and
    // auto-close timers, hides the controls and the password panel, records a resume range from
    // the slider, and stops a running stream.
    @Override
    protected void onPause() {
        super.onPause();

        com.umeng.a.c_2.b(TAG);

        wasPaused = true;
        wakeLock.release();

        if (shakeDetector != null) {
            shakeDetector.stopListening();
        }

        if (mainHandler.hasMessages(MSG_START_SESSION)) {
            mainHandler.removeMessages(MSG_START_SESSION);
        }
        if (mainHandler.hasMessages(MSG_AUTO_CLOSE_WARN)) {
            mainHandler.removeMessages(MSG_AUTO_CLOSE_WARN);
        }
        if (mainHandler.hasMessages(MSG_COUNTDOWN)) {
            mainHandler.removeMessages(MSG_COUNTDOWN);
        }

        if (bottomControls.getVisibility() == View.VISIBLE) {
            bottomControls.setVisibility(View.GONE);
            if (currentDevice.getPtzEnable() == 1 && ptzToggleButton.getVisibility() != View.GONE) {
                ptzToggleButton.setVisibility(View.GONE);
                AnimationHelper.create(AnimationType.SlideOutUp).setDuration(500L).start(ptzToggleButton);
            }
            AnimationHelper.create(AnimationType.SlideOutDown).setDuration(500L).start(bottomControls);
        }

        KeyboardUtils.hideKeyboard(this, passwdEdit.getXEditText());
        showPasswdPanel(false);

        // The current slider time and the end of the selected day are kept so onResume can
        // re-request playback from where it stopped.
        playStartTime = yearStr + "-" + monthStr + "-" + dayStr + " "
                + timeView.getNowTime();
        playEndTime = yearStr + "-" + monthStr + "-" + dayStr + " 23:59:59";

        // Stops with false, keeping the view and enabling its texture.
        if (playStarted) {
            stopPlay(false, playMode);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        eventRegistrar.unregister();
    }

    // Releases what onCreate and initData set up: the dialog, the EventBus registration, the
    // broadcast receiver, the stream and the sound player.
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (countdownDialog != null) {
            countdownDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);

        if (playStarted) {
            stopPlay(false, playMode);
        }

        // Stops the view even when no stream is marked as started.
        videoView.stopPlayback();

        SoundPlayer.release();
    }

    // Applies the landscape or portrait layout; any other orientation changes nothing.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int ori = getResources().getConfiguration().orientation;
        switch (ori) {
            case Configuration.ORIENTATION_LANDSCAPE:
                enterLandscape();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                exitLandscape();
                break;
            default:
                break;
        }
    }

    // In landscape, back returns to portrait instead of leaving; in portrait it performs the
    // normal back action. The back key is consumed in every case, including other orientations
    // where nothing happens.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    onBackPressed();
                    break;
            }

            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    // Full-screen layout: the container fills the screen, the video is centred at a 16:9 height of
    // the width, paging is disabled, and touches on the video drive PTZ gestures.
    private void enterLandscape() {
        // hide function button
        if (resolutionPopup != null && resolutionPopup.isShowing()) {
            resolutionPopup.dismiss();
        }
        zoomButton.setImageResource(R.drawable.videoplaying_zoomout);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // 16:9 height from the width: 1920 wide gives 1920 * 9 / 16 = 1080.
        int playHeight = screenWidth * 9 / 16;

        videoView.getHolder().setFixedSize(screenWidth, playHeight);

        containerLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        videoLayoutParams = new RelativeLayout.LayoutParams(screenWidth, playHeight);
        videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        playerContainer.setLayoutParams(containerLayoutParams);
        loopPager.setLayoutParams(containerLayoutParams);
        videoView.setLayoutParams(videoLayoutParams);

        loopPager.setPagingEnabled(false);

        // Touches on the video now go to PTZ gestures on this channel, with mainHandler passed in.
        PtzTouchListener decoderTouchListener = new PtzTouchListener(this, mainHandler, channelId);
        videoView.setOnTouchListener(decoderTouchListener);

        toolbar.setVisibility(View.GONE);

        // For an online device, the loading view is removed if frames have arrived and it is still
        // up; otherwise the view is reset.
        if (!deviceOffline) {
            if (playbackPaused) {
                if (pageViews.get(devicePosition).getVisibility() == View.VISIBLE) {
                    mainHandler.sendEmptyMessage(MSG_PLAY_START);
                }
            } else {
                mainHandler.sendEmptyMessage(MSG_RESET_VIEW);
            }
        }
    }

    // Returns to the normal layout: a 16:9 video below the header margin, paging for more than one
    // device, and the toolbar shown.
    private void exitLandscape() {
        // hide function button
        if (resolutionPopup != null && resolutionPopup.isShowing()) {
            resolutionPopup.dismiss();
        }
        zoomButton.setImageResource(R.drawable.videoplaying_zoomin);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Integer division rounds down: 1080 wide gives 1080 * 9 / 16 = 607.
        int playHeight = screenWidth * 9 / 16;

        videoView.getHolder().setFixedSize(screenWidth, playHeight);

        containerLayoutParams = new RelativeLayout.LayoutParams(screenWidth, playHeight);
        // COMPLEX_UNIT_PX returns the value unchanged, so the top margin is the header dimension
        // in pixels.
        containerLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.common_margin_header),
                getResources().getDisplayMetrics());
        videoLayoutParams = new RelativeLayout.LayoutParams(screenWidth, playHeight);
        videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        playerContainer.setLayoutParams(containerLayoutParams);
        loopPager.setLayoutParams(videoLayoutParams);
        videoView.setLayoutParams(videoLayoutParams);


        // With a single device there is nothing to page, so taps on the video go to
        // SimpleTouchListener.
        if (pageCount == 1) {
            loopPager.setPagingEnabled(false);
            SimpleTouchListener listener = new SimpleTouchListener(this, mainHandler);
            videoView.setOnTouchListener(listener);
        } else {
            loopPager.setPagingEnabled(true);
        }

        // A single tap on the pager sends the toggle message 88888 after 200 ms.
        loopPager.setOnSingleTouchListener(new CustomViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                VideoPlayActivity.this.mainHandler.sendEmptyMessageDelayed(88888, 200);
            }
        });

        toolbar.setVisibility(View.VISIBLE);

        if (!deviceOffline) {
            ptzLeftButton.setVisibility(View.GONE);
            ptzUpButton.setVisibility(View.GONE);
            ptzRightButton.setVisibility(View.GONE);
            ptzDownButton.setVisibility(View.GONE);
        }
    }

    // Starts a stream on the view and in PlayManager, first stopping any running stream with its
    // frame cleared. For live the url argument is not used and the URL is built from the device
    // and resolutionMode; playback uses the given url.
    public void startPlay(int videoflag, String url) {
        if (playStarted) {
            stopPlay(true, playMode);
        }
        mainHandler.sendEmptyMessage(MSG_RESET_VIEW);
        // playing
        videoView.startPlayback(channelId, videoflag, url);
        // call decoder manager
        if (videoflag == MODE_LIVE) {
            String url1 = StreamUrlBuilder.build(currentDevice, resolutionMode);
            PlayManager.getInstance().startPlay(mainHandler, this, url1, channelId, videoflag);
        } else {
            PlayManager.getInstance().startPlay(mainHandler, this, url, channelId, videoflag);
        }
        // The stored mode feeds stopPlay, volume, capture and resume decisions. playbackPaused
        // stays false until the play-started broadcast arrives.
        playMode = videoflag;
        playStarted = true;
        playbackPaused = false;

    }

    // isStopPlayFrame true clears the view with stopPlayback, and false calls enableTexture.
    // Either way PlayManager stops the channel for mode vflag and the slider stops.
    public void stopPlay(boolean isStopPlayFrame, int vflag) {
        if (isStopPlayFrame) {
            videoView.stopPlayback();
        } else {
            videoView.enableTexture();
        }
        PlayManager.getInstance().stopPlay(mainHandler, channelId, 0, 0, vflag);
        playStarted = false;
        stopTimeSlider();
    }

    // Shows the resolution choices just above the anchor view. The popup is built on first use and
    // reused afterwards.
    private void showResolutionPopup(View v) {
        if (resolutionPopup == null) {
            TextView mTxtPrompt = new TextView(this);
            TextView mTxtMessage = new TextView(this);

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.popupwindow_resolution, null);

            TextView smoothTv = (TextView) view.findViewById(R.id.resolution_smooth);
            TextView highTv = (TextView) view.findViewById(R.id.resolution_tandarddefinition);

            smoothTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resolutionPopup.dismiss();
                    // A choice restarts live only when it differs from the current mode.
                    if (resolutionMode != 0) {
                        resolutionMode = 0;
                        resolutionText.setText(R.string.device_setting_smooth);
                        startPlay(MODE_LIVE, null);
                    }
                }
            });
            highTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resolutionPopup.dismiss();
                    if (resolutionMode != 1) {
                        resolutionMode = 1;
                        resolutionText.setText(R.string.device_setting_highdefinition);
                        startPlay(MODE_LIVE, null);
                    }
                }
            });

            // Measured with UNSPECIFIED specs so the popup takes the content's natural size.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
            int height = view.getMeasuredHeight();
            int width = view.getMeasuredWidth();

            resolutionPopup = new PopupWindow(view, width, height);
        }

        resolutionPopup.setFocusable(true);
        resolutionPopup.setOutsideTouchable(true);
        resolutionPopup.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Centred horizontally over the anchor and placed just above it. An anchor at x 500 and
        // 100 wide with a 200-wide popup gives x = 500 + 50 - 100 = 450; y is the anchor's top
        // minus the popup height.
        resolutionPopup.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0] + v.getWidth() / 2 - resolutionPopup.getWidth() / 2,
                location[1] - resolutionPopup.getHeight());
    }

    /** 弹出自动关闭对话框 */
    private void showAutoCloseDialog() {
        // Resets the count to 10 seconds and builds a dialog with no buttons. Cancelling it
        // restarts the five-minute timer.
        autoCloseCountdown = 10;
        countdownDialog = new CommonDialog(this, CommonDialog.DlgStyle.NONE, "关闭提示", "10秒后视频自动关闭，轻触屏幕即可取消!!!", new CommonDialog.OnDlgClkListener() {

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
                resetAutoCloseTimer();
            }
        });
        // The dialog is not shown while the activity is finishing, but the countdown below still
        // starts.
        if (!isFinishing()) {
            countdownDialog.show();
        }
        if (mainHandler.hasMessages(MSG_AUTO_CLOSE_WARN)) {
            mainHandler.removeMessages(MSG_AUTO_CLOSE_WARN);
        }
        // Starts the one-second countdown unless it is already ticking.
        if (!mainHandler.hasMessages(MSG_COUNTDOWN)) {
            mainHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, ONE_SECOND_MS);
        }
    }

    /** 重置自动关闭定时器 */
    private void resetAutoCloseTimer() {
        // Cancels any pending warning and countdown, then arms the warning five minutes ahead.
        // dispatchTouchEvent calls this on every touch.
        if (mainHandler.hasMessages(MSG_AUTO_CLOSE_WARN)) {
            mainHandler.removeMessages(MSG_AUTO_CLOSE_WARN);
        }
        if (mainHandler.hasMessages(MSG_COUNTDOWN)) {
            mainHandler.removeMessages(MSG_COUNTDOWN);
        }
        mainHandler.sendEmptyMessageDelayed(MSG_AUTO_CLOSE_WARN, AUTO_CLOSE_DELAY);
    }

    /** 重置定时隐藏UI定时器 */
    private void resetHideControlsTimer() {
        // Replaces any pending hide with one 5000 ms from now.
        if (mainHandler.hasMessages(MSG_HIDE_CONTROLS)) {
            mainHandler.removeMessages(MSG_HIDE_CONTROLS);
        }
        mainHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_HIDE_DELAY);
    }

    // Every touch anywhere restarts both timers before normal dispatch, so a touch during the
    // countdown stops it and keeps the controls up.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        resetAutoCloseTimer();
        resetHideControlsTimer();

        return super.dispatchTouchEvent(ev);
    }

    // DELETE closes the screen. SETPASSWD and DELPASSWD only change the current device's password
    // flag, which later checks read. Other tags, such as the FAVORORNOT that setFavor posts, do
    // nothing here, and getTag must not be null.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OperationType event) {
        if (event != null) {
            if (event.getTag().equalsIgnoreCase("DELETE")) {
                finish();
            } else if (event.getTag().equalsIgnoreCase("SETPASSWD")) {
                currentDevice.setNeedPasswd(true);

            } else if (event.getTag().equalsIgnoreCase("DELPASSWD")) {
                currentDevice.setNeedPasswd(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdHolder event) {

    }

    // Offline view: stops the stream with the frame cleared, removes the loading view through
    // MSG_PLAY_START so the offline layout can be seen, and hides the controls, the overlay and
    // every PTZ button.
    private void showOfflineState() {
        // stop play
        stopPlay(true, playMode);
        mainHandler.sendEmptyMessage(MSG_PLAY_START);
        // hide buttons
        if (bottomControls.getVisibility() == View.VISIBLE) {
            bottomControls.setVisibility(View.GONE);
            ptzToggleButton.setVisibility(View.GONE);
        }
        // show offline layout
        if (offlineLayout.getVisibility() == View.GONE) {
            offlineLayout.setVisibility(View.VISIBLE);
        }
        playOverlay.setVisibility(View.GONE);

        ptzToggleButton.setVisibility(View.GONE);
        ptzLeftButton.setVisibility(View.GONE);
        ptzRightButton.setVisibility(View.GONE);
        ptzUpButton.setVisibility(View.GONE);
        ptzDownButton.setVisibility(View.GONE);
    }

    // Does nothing unless a stream has been started. true marks frames as arrived, hides the
    // offline and password layers and removes the loading view; false resets the view and hides
    // the controls and password panel. Both set the pause button to match.
    private void switchPlayState(boolean isPlay) {
        if (playStarted) {
            if (isPlay) {
                playbackPaused = true;
                if (offlineLayout.getVisibility() == View.VISIBLE) {
                    offlineLayout.setVisibility(View.GONE);
                }
                if (passwdContainer.getVisibility() == View.VISIBLE) {
                    passwdContainer.setVisibility(View.GONE);
                }

                mainHandler.sendEmptyMessage(MSG_PLAY_START);
                pauseButton.setImageResource(R.drawable.pause_pressed);
                pauseButton.setTag("pause");
            } else {
                playbackPaused = false;
                mainHandler.sendEmptyMessage(MSG_RESET_VIEW);
                pauseButton.setImageResource(R.drawable.play_pressed);
                pauseButton.setTag("play");
                passwdContainer.setVisibility(View.GONE);
                bottomControls.setVisibility(View.GONE);
                ptzToggleButton.setVisibility(View.GONE);
            }
        }
    }

    // Prepares the UI for currentDevice and schedules its session. Pending session, auto-close and
    // show messages are removed first, so after several quick page changes only the last device
    // gets a session.
    private void resetUiState() {
        if (mainHandler.hasMessages(MSG_START_SESSION)) {
            mainHandler.removeMessages(MSG_START_SESSION);
        }
        if (offlineLayout.getVisibility() == View.VISIBLE) {
            offlineLayout.setVisibility(View.GONE);
        }
        if (mainHandler.hasMessages(MSG_AUTO_CLOSE_WARN)) {
            mainHandler.removeMessages(MSG_AUTO_CLOSE_WARN);
        }
        if (mainHandler.hasMessages(MSG_SHOW_CONTROLS)) {
            mainHandler.removeMessages(MSG_SHOW_CONTROLS);
        }

        if (getBaseApplication().getDevices() != null && !getBaseApplication().getDevices().isEmpty()) {
            if (currentDevice.getIsFavor() == 1) {
                favorButtonSecondary.setSelected(true);
            } else if (currentDevice.getIsFavor() == 0) {
                favorButtonSecondary.setSelected(false);
            }
        }

        ptzLeftButton.setVisibility(View.GONE);
        ptzUpButton.setVisibility(View.GONE);
        ptzRightButton.setVisibility(View.GONE);
        ptzDownButton.setVisibility(View.GONE);

        dayRadio.setChecked(true);

        if(currentDevice.getIsSlave() == 0){
            resolutionMode = 1;
            resolutionText.setText(R.string.device_setting_highdefinition);
        }else{
            resolutionMode = 0;
            resolutionText.setText(R.string.device_setting_smooth);
        }
        mainHandler.sendEmptyMessageDelayed(MSG_START_SESSION, 10);
    }

    // Every clip request uses a 4:3 aspect. A picked or captured image goes to the clip screen
    // with a new upload path, and a successful clip is uploaded if its file exists.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle extras = new Bundle();
            extras.putInt("ASPECT_RATIO_X", 4);
            extras.putInt("ASPECT_RATIO_Y", 3);
            switch (requestCode) {
                // The picker returns its path in RESULT_PICKER_PATH.
                case REQUEST_PICK_IMAGE:
                    savedImagePath = createImagePath(0);
                    extras.putString("KEY_SAVED_IMAGE_PATH", savedImagePath);
                    extras.putString("KEY_IMAGE_PATH",
                            data.getStringExtra("RESULT_PICKER_PATH"));

                    openActivityForResultWithExtras(ImageClipActivity.class,
                            REQUEST_CLIP_IMAGE, extras);
                    break;
                // The camera image is at capturePath, which was fixed when the activity was
                // constructed.
                case REQUEST_CAPTURE_IMAGE:
                    savedImagePath = createImagePath(0);
                    extras.putString("KEY_SAVED_IMAGE_PATH", savedImagePath);
                    extras.putString("KEY_IMAGE_PATH", capturePath);
                    openActivityForResultWithExtras(ImageClipActivity.class,
                            REQUEST_CLIP_IMAGE, extras);
                    break;
                case REQUEST_CLIP_IMAGE:
                    // upload the picture to server
                    File file = new File(savedImagePath);
                    if (file.exists()) {
                        uploadPicture();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * create image file
     *
     * @param path ：为0则创建上传用路径，为1则创建普通临时路径
     */
    @SuppressLint("SimpleDateFormat")
    private String createImagePath(int path) {
        // The stamp has one-second resolution, so two calls within the same second give the same
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append("teldatro_image_");
        sb.append(timeStamp);
        sb.append(".jpg");

        String imageFileName = sb.toString();
        // 0 selects the upload directory, any other value the temp directory. The name is
        // "teldatro_image_" plus a yyyyMMddHHmmss stamp plus ".jpg".
        return (path == 0) ? Constants.StoragePaths.uploadDir + imageFileName : Constants.StoragePaths.tempDir
                + imageFileName;
    }

    // Passes the clipped file at savedImagePath under the key "temp" to addPromote.action, with
    // the token and, when devices exist, the current device id. A loading dialog shows until a
    // callback arrives.
    private void uploadPicture() {
        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        params.a("token", getCurrentUser().getToken());
        if (!CollectionUtils.isEmpty(getBaseApplication().getDevices())) {
            params.a("deviceId", currentDevice.getId());
        }
        params.a("temp", new File(savedImagePath));
        showLoading("图片上传中");
        m.b("addPromote.action", params, new com.caoustc.okhttplib.a.a.c_2() {

            @Override
            public void onSuccess(Object o) {
                String response = (String) o;
                dismissLoading();
                LogUtils.debug(TAG, response);

                ApiResponse<BaseOperateEntity> responseData = ResponseParser.getInstance()
                        .parseBaseOperateEntity(response);

                // 24578 carries a message. INVALID_TOKEN, compared ignoring case, logs the user
                // out, posts LogoutEvent and opens the login screen; any other message is shown.
                // 24577 shows the success toast.
                if (responseData.getCode() == 24578) {
                    if (responseData.getData().getMessage().equalsIgnoreCase("INVALID_TOKEN")) {
                        getBaseApplication().logout();
                        EventBus.getDefault().post(
                                new LogoutEvent());
                        openActivity(LoginActivity.class);
                    } else {
                        KeyboardUtils.showToast(VideoPlayActivity.this,
                                responseData.getData().getMessage());
                    }
                } else if (responseData.getCode() == 24577) {
                    KeyboardUtils.showToast(VideoPlayActivity.this, "操作成功");
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int failureCode, String msg) {
                dismissLoading();
                ToastHelper.showToastInActivity(VideoPlayActivity.this, msg);
            }
        });
    }

    // Showing the panel removes the loading view if a stream is running, then hides the controls
    // and the offline layer so the panel is the only layer. Hiding only hides the panel.
    private void showPasswdPanel(boolean isShow) {
        if (isShow) {
            if (playStarted) {
                mainHandler.sendEmptyMessage(MSG_PLAY_START);
            }

            if (passwdContainer.getVisibility() == View.GONE) {
                passwdContainer.setVisibility(View.VISIBLE);
            }
            if (bottomControls.getVisibility() == View.VISIBLE) {
                bottomControls.setVisibility(View.GONE);
                ptzToggleButton.setVisibility(View.GONE);
            }
            if (offlineLayout.getVisibility() == View.VISIBLE) {
                offlineLayout.setVisibility(View.GONE);
            }
        } else {
            if (passwdContainer.getVisibility() == View.VISIBLE) {
                passwdContainer.setVisibility(View.GONE);
            }
        }
    }

    // Checks the typed password with checkDevicePasswd.action. On 24577 the entity's isData result
    // decides: true clears the device's password flag, hides the panel and restarts live from a
    // stopped view, while false reports a wrong password. 24578 shows the returned message.
    private void checkDevicePasswd(String deviceId, String passwd) {
        LogUtils.debug(TAG, "deviceId: " + deviceId);

        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        params.a("deviceId", deviceId);
        params.a("passwd", passwd);

        m.b("checkDevicePasswd.action", params,
                new com.caoustc.okhttplib.a.a.c_2() {
                    @Override
                    public void onSuccess(Object o) {
                        String response = (String) o;
                        LogUtils.debug(TAG, response);

                        ApiResponse<BaseOperateEntity> responseData = ResponseParser.getInstance()
                                .parseBaseOperateEntity(response);
                        if (responseData.getCode() == 24578) {
                            KeyboardUtils.showToast(VideoPlayActivity.this,
                                    responseData.getData().getMessage());
                        } else if (responseData.getCode() == 24577) {
                            if (responseData.getData().getEntity().isData()) {
                                KeyboardUtils.hideKeyboard(VideoPlayActivity.this,
                                        passwdEdit.getXEditText());

                                currentDevice.setNeedPasswd(false);
                                showPasswdPanel(false);
                                isStopped = true;
                                switchPlayState(false);
                                videoView.stopPlayback();
                                startPlay(MODE_LIVE, null);
                            } else {
                                KeyboardUtils.showToast(VideoPlayActivity.this,
                                		"密码错误");
                            }
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(int failureCode, String msg) {
                        ToastHelper.showToastInActivity(VideoPlayActivity.this, msg);
                    }
                });
        // The field is cleared right after the call is made, without waiting for a callback.
        passwdEdit.getXEditText().setText("");
    }

    // Saves the current frame on a new thread to the temp directory as quickcapture_ plus a
    // yyyyMMddHHmmss stamp and .jpg, provided external storage is mounted. Success reaches the
    // main thread as MSG_QUICK_CAPTURE_DONE.
    private void quickCapture() {
        System.out.println("开始快拍");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            String name = df.format(new Date());
            final String dir = Constants.StoragePaths.tempDir + "quickcapture_" + name + ".jpg";
            // The flag is 2 in playback and 1 in live, the reverse of the MODE_ constant values.
            int vflag;
            if (playMode == MODE_PLAYBACK) {
                vflag = 2;
            } else {
                vflag = 1;
            }
            if (captureThread != null) {
                captureThread = null;
            }
            final int captureFlag = vflag;
            captureThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only a result of 1 counts as success, and only that result reaches the
                    // handler.
                    int kuickShot = PlayManager.getInstance().takeSnapshot(dir, captureFlag);
                    if (kuickShot == 1) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("kuickShot", kuickShot);
                        bundle.putString("dir", dir);
                        message.what = MSG_QUICK_CAPTURE_DONE;
                        message.setData(bundle);
                        mainHandler.sendMessage(message);
                    } else {
                        KeyboardUtils.showToast(VideoPlayActivity.this, "快拍失败");
                    }
                }
            });
            captureThread.start();
        } else {
            KeyboardUtils.showToast(this, "SDcard不存在");
        }
    }

    // Calls snapshot.action, which is refused while a password is pending. The token is added only
    // for a logged-in user with a non-empty token, and the 24577 branch reloads the picture grid.
    private void snapshot() {
        if (currentDevice.isNeedPasswd()) {
            KeyboardUtils.showToast(VideoPlayActivity.this, getString(R.string.message_needpassword));
            return;
        }
        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        params.a("id", currentDevice.getId());
        if (!(getCurrentUser() == null || TextUtils.isEmpty(getCurrentUser().getToken()))) {
            params.a("token", getCurrentUser().getToken());
        }

        m.b("snapshot.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            public void onSuccess(Object o) {
                String response = (String) o;
                LogUtils.error(TAG, response);

                ApiResponse<ShakeCheckEntity> responseData = ResponseParser.getInstance().parseShakeCheckEntity(
                        response);
                if (responseData.getCode() == 24578) {
                    KeyboardUtils.showToast(VideoPlayActivity.this,
                            responseData.getData().getMessage());
                } else if (responseData.getCode() == 24577) {
                    KeyboardUtils.showToast(VideoPlayActivity.this, "抓拍成功");
                    loadDevicePictures();
                }
            }

            @Override
            public void onStart() {
                KeyboardUtils.showToast(VideoPlayActivity.this, "开始抓拍");
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                ToastHelper.showToastInActivity(VideoPlayActivity.this, msg);
            }
        });
    }

    // Calls addFavor.action or deleteFavor.action. On 24577 the button, the device flag and an
    // OperationType("FAVORORNOT") event all follow the new state.
    private void setFavor(final boolean isAddFaovr) {
        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        params.a("id", currentDevice.getId());
        if (!(getCurrentUser() == null || TextUtils.isEmpty(getCurrentUser().getToken()))) {
            params.a("token", getCurrentUser().getToken());
        }

        String url = "addFavor.action";
        if (!isAddFaovr) {
            url = "deleteFavor.action";
        }
        m.b(url, params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            public void onSuccess(Object o) {
                String response = (String) o;

                ApiResponse<BaseOperateEntity> responseData = ResponseParser.getInstance()
                        .parseBaseOperateEntity(response);

                if (responseData.getCode() == 24578) {
                    KeyboardUtils.showToast(VideoPlayActivity.this,
                            responseData.getData().getMessage());
                } else if (responseData.getCode() == 24577) {
                    if (isAddFaovr) {
                        favorButtonSecondary.setSelected(true);
                        if (getBaseApplication().getDevices() != null
                                && !getBaseApplication().getDevices().isEmpty()) {
                            currentDevice.setIsFavor(1);
                        }

                    } else {
                        favorButtonSecondary.setSelected(false);
                        if (getBaseApplication().getDevices() != null
                                && !getBaseApplication().getDevices().isEmpty()) {
                            currentDevice.setIsFavor(0);
                        }
                    }
                    EventBus.getDefault().post(
                            new OperationType("FAVORORNOT"));
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                ToastHelper.showToastInActivity(VideoPlayActivity.this, msg);
            }
        });
    }

    // Passes state "1" or "0" for the current device with a null callback.
    private void setAudioState(boolean isOpen) {
        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        params.a("deviceId", currentDevice.getId());
        if (isOpen) {
            params.a("state", "1");
        } else {
            params.a("state", "0");
        }
        m.b("setAudioState.action", params, null);
    }

    // Switches audio in PlayManager for the current mode and stores the new state as the button's
    // Boolean tag.
    private void setVolume(boolean isOpen) {
        PlayManager.getInstance().setAudioPlayback(isOpen, channelId, playMode);
        if (isOpen) {
            volumeButton.setImageResource(R.drawable.play_volume_on_selector);
        } else {
            volumeButton.setImageResource(R.drawable.play_volume_off_selector);
        }
        volumeButton.setTag(isOpen);
    }

    // Loads the first four pictures (index 0, num 4) and replaces both pictureList and the grid's
    // list. An empty result shows the none text instead of the grid.
    private void loadDevicePictures() {
        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        params.a("id", currentDevice.getId());
        params.a("index", "0");
        params.a("num", "4");
        if (getCurrentUser() != null && !TextUtils.isEmpty(getCurrentUser().getToken())) {
            params.a("token", getCurrentUser().getToken());
        }

        m.b("getDevicePictureList.action", params,
                new com.caoustc.okhttplib.a.a.c_2() {
                    @Override
                    public void onSuccess(Object o) {
                        String response = (String) o;
                        LogUtils.debug(TAG, response);

                        ApiResponse<ShakeCheckEntity> responseData = ResponseParser.getInstance()
                                .parseShakeCheckPage(response);
                        if (responseData.getCode() == 24578) {
                            KeyboardUtils.showToast(VideoPlayActivity.this,
                                    responseData.getData().getMessage());
                        } else if (responseData.getCode() == 24577) {
                            // pictureList becomes the parsed list, and the adapter's own list
                            // receives its elements through addAll.
                            pictureList = responseData.getData().getList();

                            pictureAdapter.getList().clear();
                            pictureAdapter.notifyDataSetChanged();
                            pictureAdapter.getList().addAll(pictureList);
                            pictureAdapter.notifyDataSetChanged();
                            if (pictureAdapter != null) {
                                if (pictureAdapter.getCount() != 0) {
                                    pictureGrid.setVisibility(View.VISIBLE);
                                    noPicturesText.setVisibility(View.GONE);
                                } else {
                                    pictureGrid.setVisibility(View.GONE);
                                    noPicturesText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(int failureCode, String msg) {
                        KeyboardUtils.showToast(VideoPlayActivity.this, String
                                .format(getString(R.string.server_response_error), failureCode));
                    }
                });
    }

    // Arrows appear only when the PTZ toggle is visible and PTZ mode is on. Otherwise they become
    // INVISIBLE, which keeps their layout space.
    private void updatePtzButtons() {
        if (ptzToggleButton.getVisibility() == View.VISIBLE && ptzEnabled) {
            ptzLeftButton.setVisibility(View.VISIBLE);
            ptzUpButton.setVisibility(View.VISIBLE);
            ptzRightButton.setVisibility(View.VISIBLE);
            ptzDownButton.setVisibility(View.VISIBLE);
        } else {
            ptzLeftButton.setVisibility(View.INVISIBLE);
            ptzUpButton.setVisibility(View.INVISIBLE);
            ptzRightButton.setVisibility(View.INVISIBLE);
            ptzDownButton.setVisibility(View.INVISIBLE);
        }
    }

    // tag is one of the handler codes 33333, 44444, 55555 or 66666.
    private Thread createPtzRepeatThread(final int tag){
        Thread thread = new Thread(){
            @Override
            public void run() {
                // Sends the direction message every 200 ms until ACTION_UP or ACTION_CANCEL clears ptzPressing, so
                // the loop ends within about 200 ms of release.
                while(ptzPressing){
                    VideoPlayActivity.this.mainHandler.sendEmptyMessage(tag);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        LogUtils.error("InterruptedException", "" + e);
                        e.printStackTrace();
                    }
                }
                super.run();
            }
        };

        return thread;
    }

    // Holding an arrow sets ptzPressing and starts a thread that repeats its direction code;
    // onTouch clears the flag on release. Returning false leaves the long press unconsumed, so the
    // view can still perform its click on release and send one more step.
    @Override
    public boolean onLongClick(View view) {
        switch(view.getId()){
            case R.id.video_play_video_ptz_left:
                ptzPressing = true;
                Thread leftThread = createPtzRepeatThread(44444);
                leftThread.start();
                break;
            case R.id.video_play_video_ptz_up:
                ptzPressing = true;

                Thread upThread = createPtzRepeatThread(66666);
                upThread.start();
                break;
            case R.id.video_play_video_ptz_right:
                ptzPressing = true;

                Thread rightThread = createPtzRepeatThread(33333);
                rightThread.start();
                break;
            case R.id.video_play_video_ptz_down:
                ptzPressing = true;

                Thread downThread = createPtzRepeatThread(55555);
                downThread.start();
                break;
            default:
                break;
        }
        return false;
    }

    // Release or cancel on any arrow clears the shared flag, which ends the repeat loop. Returning
    // false lets the button's own click and long-press handling still run.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(v.getId()){
            case R.id.video_play_video_ptz_left:
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    ptzPressing = false;
                }
                break;
            case R.id.video_play_video_ptz_up:
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    ptzPressing = false;
                }
                break;
            case R.id.video_play_video_ptz_right:
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    ptzPressing = false;
                }
                break;
            case R.id.video_play_video_ptz_down:
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    ptzPressing = false;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 获取一个月中有录像的日期
     */
    public void loadMonthRecords() {

        // Requests the month's recording days for yearStr + monthStr in yyyyMM form. The response
        // is parsed on a new thread, and the marked dates reach recordDays and the calendar on the
        // main thread.
        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        params.a("token", getCurrentUser().getToken());

        params.a("id", currentDevice.getId());
        params.a("time", yearStr + monthStr);
        // Captured so the dates are built for the month that was requested, even if the user moves
        // on before the response arrives.
        final String year = yearStr;
        final String month = monthStr;

        m.b("getDeviceMonthRec.action", params,
                new com.caoustc.okhttplib.a.a.c_2() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        final String response = (String) o;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String days = JsonParser.parseMonthRecord(response);
                                if (days != null) {
                                    final ArrayList<String> marked = new ArrayList<String>();
                                    // For days "0101": i 0 reads the last character "1" and marks
                                    // day 01, i 1 reads "0", i 2 reads "1" and marks day 03, and i
                                    // 3 reads "0", giving year-month-01 and year-month-03.
                                    for (int i = 0; i < days.length(); i++) {
                                        // days 从末位起依次对应1号、2号……，"1" 表示当天有录像
                                        if ("1".equals(days.substring(days.length() - i - 1,
                                                days.length() - i))) {
                                            // Single-digit days get a leading zero so the dates
                                            // match the yyyy-MM-dd text compared in onDateChanged.
                                            if (i + 1 < 10) {
                                                marked.add(year + "-" + month + "-0"
                                                        + (i + 1));
                                            } else {
                                                marked.add(year + "-" + month + "-"
                                                        + (i + 1));
                                            }

                                        }

                                    }
                                    // The calendar is a view: it is marked on the main thread.
                                    calendarView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            recordDays = marked;
                                            calendarView.setEvents(marked);
                                        }
                                    });
                                }

                            }
                        }).start();

                    }

                    @Override
                    public void onFailure(int failureCode, String msg) {

                    }
                });
    }

    /**
     * 获取一天中 有录像的时间段
     */
    public void loadDayRecords() {
        // Clears the timeline and timeInfos before the request, which also stops the slider
        // runnable, so nothing from the previous day shows while loading.
        timeView.setVideoTimeInfoslist(null);

        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        timeInfos = null;

        // Kept so the response is tagged with the device that was current when the call was made;
        // onChanged compares this tag with the current device.
        final String id = currentDevice.getId();
        if (currentDevice != null) {
            params.a("id", currentDevice.getId());
            params.a("token", getCurrentUser().getToken());
            // The day parameter is yyyyMMdd, built from the selected date.
            params.a("time", yearStr + monthStr + dayStr);

            m.b("getDeviceDayRec.action", params,
                    new com.caoustc.okhttplib.a.a.c_2() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(Object o) {
                            String response = (String) o;
                            timeInfos = JsonParser.parseDayRecord(response);
                            timeView.setIdTag(Integer.valueOf(id));
                            timeView.setVideoTimeInfoslist(timeInfos);

                            dismissLoading();
                        }

                        @Override
                        public void onFailure(int failureCode, String msg) {
                            dismissLoading();
                            ToastHelper.showToastInActivity(VideoPlayActivity.this, msg);
                        }
                    });
        }
    }

    // Removes any pending tick, then ticks first after 2000 ms and every second after that.
    public void startTimeSlider() {
        if (timeSliderRunnable != null) {
            stopTimeSlider();
        }
        mainHandler.postDelayed(timeSliderRunnable, 2000);
    }

    public void stopTimeSlider() {
        mainHandler.removeCallbacks(timeSliderRunnable);
    }

    // Each call cancels the previous hide, so the tip disappears 2000 ms after the latest call.
    public void showTimeTip(String time) {
        if (timeHideRunnable != null) {
            mainHandler.removeCallbacks(timeHideRunnable);
        }
        timeText.setVisibility(View.VISIBLE);
        timeText.setText(time);
        mainHandler.postDelayed(timeHideRunnable, 2000);
    }

    // Resets the view, re-enables paging, starts live and sends MSG_REQUERY_DEVICE after 1000 ms,
    // which refreshes pictures, presets and recordings.
    public void playLive() {
        mainHandler.sendEmptyMessage(MSG_RESET_VIEW);
        loopPager.setPagingEnabled(true);
        startPlay(MODE_LIVE, null);
        if (mainHandler.hasMessages(MSG_REQUERY_DEVICE)) {
            mainHandler.removeMessages(MSG_REQUERY_DEVICE);
        }
        mainHandler.sendEmptyMessageDelayed(MSG_REQUERY_DEVICE, 1000);
    }

    // Reloads the side data for currentDevice and returns the timeline and calendar to today: day
    // scale, slider at the current second of the day, then month and day recordings.
    public void refreshData() {
        loadDevicePictures();
        loadPresets();
        dayRadio.setChecked(true);
        timeView.setTimeFormat(VideoTimeView.TIME_DAY);
        Calendar calendar = Calendar.getInstance();
        float seconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
                + calendar.get(Calendar.SECOND);
        timeView.moveSlider(false, seconds);
        // The calendar gets today's date in yyyy-MM-dd form, but loadMonthRecords and
        // loadDayRecords use the stored yearStr, monthStr and dayStr, which this method does not
        // reset.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String date = df.format(calendar.getTime());
        calendarView.setDate(date);
        calendarView.c();
        loadMonthRecords();
        loadDayRecords();
    }

    // Loads the device's presets. A non-empty list goes to the main thread through
    // MSG_PRESET_LOADED, an empty one hides the preset area, and the failure callback does
    // nothing.
    public void loadPresets() {
        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        if (currentDevice != null) {
            params.a("deviceId", currentDevice.getId());
        }
        m.b("getDevicePreset.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int failureCode, String msg) {
            }

            @Override
            public void onSuccess(Object o) {
                String response = (String) o;
                ApiResponse<PresettingInfo> responseData = ResponseParser.getInstance()
                        .parsePresettingInfoList(response);

                if (responseData.getCode() == 24577) {
                    presetList = responseData.getData().getList();
                    if (presetList != null && presetList.size() > 0) {
                        mainHandler.sendEmptyMessage(MSG_PRESET_LOADED);
                    } else {
                        presetContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    // Calls ptzCtrlAll.action with commandValue 15 and param2 0, and no callback. With b true, i
    // is a grid position and param1 comes from that preset's id; with b false, i is the preset
    // number itself and param1 is i + 1, e.g. 2 sends 3.
    public void ptzGoPreset(int i, boolean b) {
        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n(this);
        params.a("token", getCurrentUser().getToken());
        if (null != currentDevice) {
            params.a("id", currentDevice.getId());
            params.a("commandValue", "15");
            if (b) {
                params.a("param1", presetList.get(i).getId() + 1);
            } else {
                params.a("param1", i + 1);
            }
            params.a("param2", "0");
            m.b("ptzCtrlAll.action", params, null);
        }
    }

}
