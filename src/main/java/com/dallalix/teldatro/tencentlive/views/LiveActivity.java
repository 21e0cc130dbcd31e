/*
 * Runs one stay in a live room on a screen built wholly in code. onCreate fixes the role, and the
 * room is entered from initData; a successful entry sets inRoom, stamps startTime, syncs once and
 * starts a MSG_HEART_BEAT chain on mainHandler that re-sends itself every 30 seconds. exitRoom
 * undoes all of this and is reached from the close button, back, a kick event and onDestroy, so
 * inRoom is what stops a second run. The room id, title, speaker, avatar and both counts are
 * static values on LiveSessionConfig, which this screen reads and also writes when it counts a
 * heart or a leaving viewer.
 */
package com.dallalix.teldatro.tencentlive.views;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.holder.BdMessageHolder;
import com.dallalix.teldatro.holder.BdMessageWrapper;
import com.dallalix.teldatro.tencentlive.anim.BaseHeartAnimation;
import com.dallalix.teldatro.tencentlive.anim.HeartAnimation;
import com.dallalix.teldatro.tencentlive.manager.LiveManager;
import com.dallalix.teldatro.tencentlive.model.LiveSessionConfig;
import com.dallalix.teldatro.tencentlive.model.LiveUserInfo;
import com.dallalix.teldatro.tencentlive.net.RoomApi;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.LogUtils;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 直播间. Extra "id_status": 1 opens the room of LiveSessionConfig's course as its host, 0 joins it
 * as a viewer. While in the room the course is synced to the server (RoomApi.syncHeartBeat) on
 * entering, every HEART_BEAT_INTERVAL and on each heart; the host's leaving ends the course
 * (RoomApi.exitRoom) and reports its time, a viewer's leaving takes him off the view count.
 */
public class LiveActivity extends BaseActivity {

    private static final String TAG = LiveActivity.class.getSimpleName();

    /**
     * What of the only message handleMessage3 acts on; each one handled posts the next, so exactly
     * one chain runs until exitRoom removes it.
     */
    private static final int MSG_HEART_BEAT = 0x2001;
    /**
     * 30 * 1000 ms, so a sync goes out every 30 seconds while in the room.
     */
    private static final long HEART_BEAT_INTERVAL = 30 * 1000;

    /**
     * True only when the extra, or LiveManager's value when the extra is absent, equals 1. It
     * picks createRoom or joinRoom, whose avatar is shown, and what exitRoom reports.
     */
    private boolean host;
    /**
     * Set only in the enter callback's onSuccess and cleared first thing in exitRoom; it gates the
     * per-heart sync and makes exitRoom safe to call from several exit paths.
     */
    private boolean inRoom = false;
    /**
     * Local time text of the successful entry, which the host sends with the leaving time to
     * reportTime.
     */
    private String startTime;

    private FrameLayout heartLayout;
    private TextView viewCountText;
    private TextView heartText;
    private ImageView closeButton;
    private HeartAnimation heartAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which runs initData and enters the room. The extra and
        // LiveManager are kept in step by the callers; the extra wins.
        host = getIntent().getIntExtra("id_status", LiveManager.getInstance().getIdStatus()) == 1;
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        exitRoom();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        // A black FrameLayout stacks the host block in the centre, the top bar, a heart column on
        // the end edge and the heart button in the bottom corner.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        // 主播
        LinearLayout hostLayout = new LinearLayout(this);
        hostLayout.setOrientation(LinearLayout.VERTICAL);
        hostLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView hostAvatar = new ImageView(this);
        hostAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        hostLayout.addView(hostAvatar, new LinearLayout.LayoutParams(dp(96), dp(96)));
        TextView hostName = whiteText(16);
        hostName.setPadding(0, dp(8), 0, 0);
        hostLayout.addView(hostName);
        root.addView(hostLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // 标题栏: title, view count, leave
        LinearLayout topBar = new LinearLayout(this);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(dp(12), dp(12), dp(12), dp(12));
        TextView titleText = whiteText(16);
        titleText.setSingleLine(true);
        // Width 0 with weight 1 lets the title take whatever width the count and close button
        // leave, and single-line keeps it from pushing them down.
        topBar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        viewCountText = whiteText(14);
        viewCountText.setPadding(dp(8), 0, dp(8), 0);
        topBar.addView(viewCountText);
        closeButton = new ImageView(this);
        closeButton.setImageResource(R.drawable.back_selector);
        topBar.addView(closeButton, new LinearLayout.LayoutParams(dp(32), dp(32)));
        root.addView(topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // 点赞: the hearts rise in heartLayout above the button
        heartLayout = new FrameLayout(this);
        // A 100dp column over the full height on the end side; the animation places each rising
        // heart in it.
        root.addView(heartLayout, new FrameLayout.LayoutParams(dp(100), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        heartText = whiteText(16);
        heartText.setGravity(Gravity.CENTER);
        heartText.setPadding(dp(12), dp(12), dp(12), dp(12));
        FrameLayout.LayoutParams heartParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        heartParams.setMargins(0, 0, dp(16), dp(16));
        root.addView(heartText, heartParams);

        setContentView(root);

        // The HeartLayout attributes come from the activity's theme; the array is recycled only
        // after Config2 has read it.
        TypedArray a = obtainStyledAttributes(R.styleable.HeartLayout);
        heartAnimation = new HeartAnimation(BaseHeartAnimation.Config2.fromTypedArray(a,
                dp(30), dp(70), dp(30), dp(32), dp(32)));
        a.recycle();

        String speaker = LiveSessionConfig.getSpeaker();
        String title = LiveSessionConfig.getTitle();
        // An empty or null title falls back to the speaker, so a course without a title shows the
        // speaker's name in both places.
        titleText.setText(TextUtils.isEmpty(title) ? speaker : title);
        hostName.setText(speaker);
        // The host sees his own thumbnail from LiveUserInfo, a viewer the host's avatar from the
        // session; null or empty shows my_face.
        String avatar = host ? LiveUserInfo.getInstance().getThumbUrl() : LiveSessionConfig.getHostAvatar();
        if (TextUtils.isEmpty(avatar)) {
            hostAvatar.setImageResource(R.drawable.my_face);
        } else {
            Glide.with(this).load(avatar).into(hostAvatar);
        }
    }

    @Override
    protected void initView() {
        closeButton.setOnClickListener(this);
        heartText.setOnClickListener(this);
        // Shows the counts already in LiveSessionConfig before the room is entered.
        showCounts();
    }

    @Override
    protected void initData() {
        enterRoom();
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            exitRoom();
            finish();
        } else if (v == heartText) {
            // The count rises locally before anything else, so the label and the heart animation
            // react even outside the room; each click makes a new heart TextView for the
            // animation.
            LiveSessionConfig.setHeartBeat(LiveSessionConfig.getHeartBeat() + 1);
            showCounts();
            TextView heart = new TextView(this);
            heart.setText("\u2665");
            heart.setTextColor(Color.RED);
            heart.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            heartAnimation.start(heart, heartLayout);
            // Outside the room no sync is sent for a heart.
            if (inRoom) {
                RoomApi.getInstance().syncHeartBeat();
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitRoom();
        super.onBackPressed();
    }

    @Override
    protected void handleMessage3(Message msg) {
        switch (msg.what) {
            case MSG_HEART_BEAT:
                RoomApi.getInstance().syncHeartBeat();
                // Re-posting from inside the handler keeps one sync per interval; removeMessages
                // in exitRoom breaks the chain.
                mainHandler.sendEmptyMessageDelayed(MSG_HEART_BEAT, HEART_BEAT_INTERVAL);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType newNetType) {

    }

    /**
     * 被踢下线: leave the room, then the home screen logs the user out as for any kick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BdMessageWrapper wrapper) {
        // Only a wrapper carrying data counts as a kick; after leaving, the same data is posted
        // again as a BdMessageHolder for other subscribers.
        if (wrapper != null && wrapper.getData() != null) {
            exitRoom();
            finish();
            EventBus.getDefault().post(new BdMessageHolder(wrapper.getData()));
        }
    }

    /**
     * 进入房间: the host creates the room, a viewer joins it. A refusal (no live login yet) closes
     * the screen.
     */
    private void enterRoom() {
        // One callback serves both createRoom and joinRoom.
        ILiveCallBack callBack = new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtils.debug(TAG, "进入房间成功 " + LiveSessionConfig.getRoomId());
                // inRoom is set before the first sync and the scheduling, so an exitRoom after
                // this point is sure to cancel the chain.
                inRoom = true;
                startTime = now();
                RoomApi.getInstance().syncHeartBeat();
                mainHandler.sendEmptyMessageDelayed(MSG_HEART_BEAT, HEART_BEAT_INTERVAL);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogUtils.debug(TAG, "进入房间失败 " + module + " " + errCode + " " + errMsg);
                // The SDK's error text is shown as is; inRoom stays false, so the exitRoom in
                // onDestroy returns at once.
                ToastHelper.showToast(LiveActivity.this, errMsg);
                finish();
            }
        };
        if (host) {
            ILiveRoomManager.getInstance().createRoom(LiveSessionConfig.getRoomId(), callBack);
        } else {
            ILiveRoomManager.getInstance().joinRoom(LiveSessionConfig.getRoomId(), callBack);
        }
    }

    /**
     * 退出房间; does nothing when not in the room, so it may run more than once.
     */
    private void exitRoom() {
        if (!inRoom) {
            return;
        }
        // Cleared before any other step, so a later call, such as onDestroy after the close
        // button, stops at the check above.
        inRoom = false;
        mainHandler.removeMessages(MSG_HEART_BEAT);
        // A null callback: the quit's outcome is not observed here.
        ILiveRoomManager.getInstance().quitRoom(null);
        if (host) {
            // The host ends the course on the server and reports the span from startTime to now.
            RoomApi.getInstance().exitRoom();
            RoomApi.getInstance().reportTime(startTime, now());
        } else {
            // A viewer takes himself off the count before the last sync, e.g. a count of 5 becomes
            // 4.
            LiveSessionConfig.setViewCount(LiveSessionConfig.getViewCount() - 1);
            RoomApi.getInstance().syncHeartBeat();
        }
    }

    private void showCounts() {
        // Both labels are rebuilt from LiveSessionConfig on every call, never kept here.
        viewCountText.setText("观看 " + LiveSessionConfig.getViewCount());
        heartText.setText("\u2665 " + LiveSessionConfig.getHeartBeat());
    }

    private TextView whiteText(int sizeDp) {
        TextView text = new TextView(this);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        return text;
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density; at density 2.0, dp(96) gives 192, and the
        // cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static String now() {
        // Local time in the default time zone as "yyyy-MM-dd HH:mm:ss", with a new formatter on
        // every call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
