/*
 * Shows one alarm's details and lets the user handle it, forward it, view its picture or play its
 * video. onCreate reads the alarm id from the intent, initData requests the alarm from
 * getAlarms.action, and showAlarmInfo fills the views from the alarmInfor field after a successful
 * reply. Every button handler reads that same field. Save posts handleAlarm.action and finishes
 * after sending a refresh event. Forward opens ProblemEditActivity with the alarm's fields, the
 * picture opens ProblemPicShowActivity, and play fetches the device through getDeviceInfo.action
 * before opening VideoPlayActivity.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a_2;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.gson.BaseNetEntityData;
import com.dallalix.teldatro.holder.AlarmRefreshEvent;
import com.dallalix.teldatro.model.AlarmInfor;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.result.AlarmInforResult;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 常规报警界面
 */
public class AlarmInforActivity extends ToolbarActivity {

    /**
     * Root scroll view; playVideo anchors its snackbar to it.
     */
    @ViewInject(value = R.id.alarm_infor_scrollview)
    private ScrollView scrollView;
    /**
     * 图片区域
     */
    @ViewInject(value = R.id.alarm_infor_pic)
    private ImageView pictureView;
    /**
     * 店面名称
     */
    @ViewInject(value = R.id.alarm_infor_shop)
    private TextView shopView;
    /**
     * 时间
     */
    @ViewInject(value = R.id.alarm_infor_data)
    private TextView dataView;

    @ViewInject(value = R.id.alarm_infor_alarmtype)
    private TextView alarmTypeView;

    @ViewInject(value = R.id.alarm_infor_alarmdes)
    private TextView descriptionView;
    /**
     * 提交区域
     */
    @ViewInject(value = R.id.alarm_infor_commit_layout)
    private LinearLayout commitLayout;
    /**
     * 保存
     */
    @ViewInject(value = R.id.alarm_infor_bt_save)
    private Button saveButton;
    /**
     * 转发
     */
    @ViewInject(value = R.id.alarm_infor_bt_forwarding)
    private Button forwardButton;

    /**
     * 播放视频按钮
     */
    @ViewInject(value = R.id.alarm_play_video)
    private ImageButton playVideoButton;

    /**
     * Set only by a successful loadAlarm reply; it stays null before that or when the reply holds
     * no alarm, and the play and picture handlers check for this.
     */
    private AlarmInfor alarmInfor;
    private String TAG2 = AlarmInforActivity.class.getSimpleName();

    /**
     * Serves as both the intent extra key and the request parameter name for the alarm id.
     */
    public static final String ALARM_ID_KEY = "alarmId";

    /**
     * Stays -1 until onCreate reads the intent extra.
     */
    private int alarmId = -1;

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
        return R.layout.activity_alarminfor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the id is set before the base class's creation work runs;
        // the extra must be present because the cast value is unboxed into an int.
        alarmId = (Integer) getIntent().getExtras().get(ALARM_ID_KEY);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected void initEvents() {
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleAlarm();
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // Forwarding passes the shop, device, picture, alarm and image ids with source
                // type 7, then finishes this screen as ProblemEditActivity opens.
                bundle.putInt("INTENT_SHOP_ID", alarmInfor.getDepId());
                bundle.putInt("INTENT_SOURCE_TYPE", 7);
                bundle.putString("INTENT_DEVICE_ID", alarmInfor.getDeviceId() + "");
                bundle.putString("INTENT_IMAGE_URL", alarmInfor.getPicUrl());
                bundle.putString("INTENT_SHOP_NAME", alarmInfor.getDepName());
                bundle.putInt("INTENT_ALARM_ID", alarmInfor.getId());
                bundle.putInt("INTENT_IMAGE_ID", alarmInfor.getAttachId());

                openActivityWithExtrasAndFinish(ProblemEditActivity.class, bundle);
            }
        });

        playVideoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playback is tried only after the alarm has loaded and names a device; a device
                // id of 0 counts as no device.
                if (alarmInfor != null && alarmInfor.getDeviceId() != 0)
                    playVideo();
            }
        });

        pictureView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the full picture only when a picture URL was loaded.
                if(alarmInfor != null && alarmInfor.getPicUrl()!=null) {
                    Bundle extras = new Bundle();
                    extras.putString("INTENT_IMAGE_URL", alarmInfor.getPicUrl());
                    openActivityWithExtras(ProblemPicShowActivity.class, extras);
                }

            }
        });
    }

    @Override
    protected void initData() {

        setTitle(R.string.message_alarm_title);
        // loadAlarm is asynchronous, so the privilege check below runs before any alarm data
        // arrives.
        loadAlarm();

        // The save and forward area is shown only to users holding the ALARM_DEL privilege.
        if (!hasPrivilege("ALARM_DEL")) {
            commitLayout.setVisibility(View.GONE);
        } else {
            commitLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initView() {
        // nothing
    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {
        // nothing
    }

    @Override
    public void onClick(View v) {
        // nothing
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        // Clears any loading indicator still showing when the screen returns to the foreground,
        // before the base class resumes.
        dismissLoading();
        super.onResume();
    }

    private void loadAlarm() {

        n params = new n(this);
        // Without a current user no request is sent and the views stay empty.
        if (getCurrentUser() != null) {
            params.a("token", getCurrentUser().getToken());
            params.a(ALARM_ID_KEY, alarmId);

            // The a_2 callback is typed with AlarmInforResult, so onSuccess receives a parsed
            // result object rather than a string.
            m.b("getAlarms.action", params, new a_2<AlarmInforResult>() {

                @Override
                public void onSuccess(AlarmInforResult responseObj) {
                    handleResult((AlarmInforResult) responseObj);
                }

                @Override
                public void onStart() {
                    // do nothing
                }

                public void handleResult(AlarmInforResult jsonResult) {

                    // isSucceed receives this activity as context; on a failed result nothing is
                    // shown.
                    if (jsonResult.isSucceed(AlarmInforActivity.this)) {

                        // The alarm sits two levels down in the reply, under data and then data
                        // again.
                        alarmInfor = jsonResult.getData().getData();

                        if (alarmInfor != null) {
                            showAlarmInfo();
                        }
                    }
                }

                @Override
                public void onFailure(int failureCode, String msg) {
                    // Failures are only logged; the views keep their empty state.
                    LogUtils.debug(TAG2, "code --> " + failureCode + " msg --> " + msg);
                }
            });

        }
    }

    private void showAlarmInfo() {

        // 设置图片显示
        ImageLoader.loadImage(AlarmInforActivity.this, alarmInfor.getPicUrl(), pictureView);

        // 设置店铺名称
        shopView.setText(alarmInfor.getDepName());

        // 创建时间
        dataView.setText(alarmInfor.getCreateTimeStr());

        // 报警类型
        switch (alarmInfor.getAlertType()) {
            // Alert types 1 to 5 each pick a label string; any other value leaves the type text
            // unchanged.
            case 1:
                alarmTypeView.setText(R.string.alarm_type_offline);
                break;
            case 2:
                alarmTypeView.setText(R.string.alarm_type_online);
                break;
            case 3:
                alarmTypeView.setText(R.string.alarm_type_move);
                break;
            case 4:
                alarmTypeView.setText(R.string.alarm_type_channel);
                break;
            case 5:
                alarmTypeView.setText(R.string.alarm_type_vacancy);
                break;

            default:
                break;
        }
        // 报警描述
        descriptionView.setText(alarmInfor.getDescription());

        // 是否已经处理了.
        if (alarmInfor.getIsHandled() == 0) {
            // Save shows only while the alarm is unhandled, meaning isHandled is 0; any other
            // value hides it.
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }

        // Forward is shown whenever an alarm has loaded, whether it is handled or not.
        forwardButton.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the loaded alarm as handled on the server, sending its id and, if a user is logged in,
     * the token.
     */
    private void handleAlarm() {

        n params = new n(this);
        int alarId = alarmInfor.getId();
        if (getCurrentUser() != null) {
            params.a("token", getCurrentUser().getToken());

        }
        params.a(ALARM_ID_KEY, alarId);
        m.b("handleAlarm.action", params, new a_2<AlarmInforResult>() {

            @Override
            public void onSuccess(AlarmInforResult responseObj) {
                handleResult((AlarmInforResult) responseObj);
            }

            @Override
            public void onStart() {
                // The loading indicator shown here is dismissed on both success and failure.
                showLoading(getResources().getString(R.string.message_submit_ing));
            }

            public void handleResult(AlarmInforResult jsonResult) {

                dismissLoading();
                if (jsonResult.isSucceed(AlarmInforActivity.this)) {
                    // Subscribers get an AlarmRefreshEvent before this screen finishes; a failed
                    // result leaves the screen open.
                    EventBus.getDefault().post(new AlarmRefreshEvent());
                    // 处理成功
                    finish();
                }
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                dismissLoading();
                LogUtils.debug(TAG2, "code --> " + failureCode + " msg --> " + msg);
            }
        });

    }

    private void playVideo() {

        n params = new n(this);
        int deviceId = alarmInfor.getDeviceId();
        if (getCurrentUser() != null) {
            params.a("token", getCurrentUser().getToken());
        }
        // The device is requested by the alarm's deviceId.
        params.a("id", deviceId);

        // The loading indicator receives the same action name and params as the request below; it
        // is dismissed on failure or after the reply is parsed.
        showLoadingWithCancelRequest(getString(R.string.alarm_start_video), "getDeviceInfo.action", params, false);

        m.b("getDeviceInfo.action", params, new c_2() {

            @Override
            protected void onSuccess(Object responseObj) {
                handleResult((String) responseObj);
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                dismissLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected void handleResult(String jsonResult) {
                // The TypeReference keeps the two-level generic type, so the inner data parses as
                // a Device.
                BaseNetData<BaseNetEntityData<Device>> baseData = JSON.parseObject(jsonResult, new TypeReference<BaseNetData<BaseNetEntityData<Device>>>() {
                });

                dismissLoading();

                // Only a result exactly equal to ok goes on; any other result ends with the
                // indicator dismissed and nothing else shown.
                if (baseData != null && baseData.getResult().equals("ok")) {

                    Device mDevice = baseData.getData().getData();

                    if (mDevice == null) {
                        // A reply without a device shows a snackbar on the scroll view instead of
                        // opening video.
                        SnackbarHelper.showSnackbar(scrollView, getString(R.string.no_access_device_information));
                    } else if (mDevice != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("INTENT_SHOP_ID", alarmInfor.getDepId());
                        // The bundle carries the alarm's shop and device fields, the Device object
                        // under DEVICE_POSITION and an INTENT_TAG_FROM marker for
                        // VideoPlayActivity.
                        bundle.putInt("INTENT_VIDEO_ONE", 7);
                        bundle.putString("INTENT_DEVICE_ID", alarmInfor.getDeviceId() + "");
                        bundle.putString("INTENT_IMAGE_URL", alarmInfor.getPicUrl());
                        bundle.putString("INTENT_SHOP_NAME", alarmInfor.getDepName());
                        bundle.putSerializable("DEVICE_POSITION", mDevice);
                        bundle.putString("INTENT_TAG_FROM", "INTENT_FROM_PARK");

                        openActivityWithExtras(VideoPlayActivity.class, bundle);
                    }
                }
            }
        });

    }
}
