/*
 * Shake-to-inspect screen: a shake, or a tap on the right-hand tip, calls requestRandomCheck, and
 * the entries in the reply fill a list with image, play and share actions. On start, initData sets
 * up the ShakeDetector and calls loadInitData. Its reply stores the total and posts
 * MSG_INIT_LOADED, which shows the total and lets shakes through. Reply callbacks hand results to
 * the UI through mainHandler messages handled in handleMessage3, and isRequesting blocks new
 * shakes while a random check is open. EventBus events from the image and problem editors update
 * or remove rows at the remembered selectedPosition and problemPosition.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caoustc.okhttplib.a.a.c_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.holder.ImagePosition;
import com.dallalix.teldatro.event.ProblemRefreshEvent;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.model.ShakeCheckEntity;
import com.dallalix.teldatro.model.ShakeInitData;
import com.dallalix.teldatro.ui.adapter.ShakeCheckAdapter;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.util.ShakeDetector;
import com.teldatro.framework.util.SoundPlayer;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.widgets.ActionSheet;
import com.teldatro.framework.widgets.DrawableText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 摇一摇巡检页面
 */
public class ShakeCheckActivity extends ToolbarActivity{
    private static final String TAG = ShakeCheckActivity.class.getSimpleName();
    /**
     * Both codes are handled in handleMessage3, separately from 4097, which is sent when a
     * random-check result arrives.
     */
    private static final int MSG_RESUME_SHAKE = 65537;
    private static final int MSG_INIT_LOADED = 65538;
    @ViewInject(R.id.shake_check_info)
    TextView infoText;
    @ViewInject(R.id.shake_check_tips)
    DrawableText tipsText;
    @ViewInject(R.id.shake_check_right_tips)
    DrawableText rightTipsText;
    @ViewInject(R.id.shake_check_list_view)
    ListView listView;
    private Vibrator vibrator;
    private ShakeDetector shakeDetector;
    /**
     * Set from the init reply and shown in infoText when MSG_INIT_LOADED is handled.
     */
    private int total = 0;
    /**
     * The rows on screen; adapter positions index into this list. Message 4097 replaces it with
     * newEntities.
     */
    private List<ShakeCheckEntity> entities = new ArrayList<>();
    /**
     * Holds the latest random-check result until message 4097 is handled on the main thread.
     */
    private List<ShakeCheckEntity> newEntities = new ArrayList<>();
    private ShakeCheckAdapter adapter = null;
    /**
     * Set in onStart and cleared on success or failure; while true, shakes are ignored.
     */
    private boolean isRequesting = false;
    /**
     * Row whose image was tapped last; used when an ImagePosition event carries position -1.
     */
    private int selectedPosition = 0;
    private int problemPosition = 0;
    /**
     * Becomes true only when MSG_INIT_LOADED is handled, so a failed init leaves shaking off for
     * the rest of the screen's life.
     */
    private boolean shakeReady = false;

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
        return R.layout.activity_shake_check;
    }

    private void initShakeDetector() {
        this.vibrator = (Vibrator)this.getSystemService(VIBRATOR_SERVICE);
        this.shakeDetector = new ShakeDetector(this);
        this.shakeDetector.addListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                // A shake stops the detector before requesting, so one shake yields one request.
                // Listening resumes 1500 ms later through MSG_RESUME_SHAKE.
                if(!ShakeCheckActivity.this.isRequesting && ShakeCheckActivity.this.shakeReady) {
                    ShakeCheckActivity.this.vibrator.vibrate(500L);
                    SoundPlayer.play(ShakeCheckActivity.this, R.raw.shake);
                    ShakeCheckActivity.this.shakeDetector.stopListening();
                    ShakeCheckActivity.this.requestRandomCheck();
                    ShakeCheckActivity.this.mainHandler.sendEmptyMessageDelayed(MSG_RESUME_SHAKE, 1500L);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void handleMessage3(Message msg) {
        switch (msg.what) {
            case 4097:
                // An empty result keeps the current rows and only shows a toast saying every
                // device has been handled.
                if (this.newEntities.size() == 0) {
                    KeyboardUtils.showToast(this, "当前所有设备已处理，请重新下一轮巡检");
                } else {
                    // The list reference is swapped, the adapter refilled and the view scrolled to
                    // the top; the tip hides once results exist.
                    this.entities = this.newEntities;
                    this.adapter.clearItems();
                    this.adapter.addItems(this.entities);
                    this.adapter.notifyDataSetChanged();
                    this.listView.setSelection(0);
                    this.tipsText.setVisibility(View.GONE);
                }
                break;
            case MSG_RESUME_SHAKE:
                // Fires 1500 ms after a shake unless onPause has already removed it.
                this.shakeDetector.startListening();
                break;
            case MSG_INIT_LOADED:
                this.shakeReady = true;
                this.infoText.setText(this.getString(R.string.shake_check_info, new Object[]{Integer.valueOf(this.total)}));
                break;
        }

    }

    @Override
    protected void initView() {
        this.rightTipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tap calls requestRandomCheck directly, without the isRequesting and
                // shakeReady checks that guard shakes.
                ShakeCheckActivity.this.requestRandomCheck();
            }
        });
        this.tipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void initData() {
        this.setTitle(R.string.title_shake_check);
        this.initShakeDetector();
        this.loadInitData();
        // The adapter is created after loadInitData has started, but handleMessage3 is the first
        // code to use it.
        this.adapter = new ShakeCheckAdapter(this, new ShakeCheckAdapter.ItemActionListener() {
            @Override
            public void onImageClick(int position) {
                ShakeCheckActivity.this.selectedPosition = position;
                Bundle mBundle = new Bundle();
                mBundle.putString("INTENT_FROM", "INTENT_FROM_RANDOM_CHECK");
                mBundle.putInt("INTENT_IMAGE_POS", position);
                // The whole row list goes to PicModifyPagerActivity; an edited image comes back
                // later as an ImagePosition event.
                mBundle.putSerializable("INTENT_IMAGE_TAG", (Serializable)ShakeCheckActivity.this.entities);
                ShakeCheckActivity.this.openActivityWithExtras(PicModifyPagerActivity.class, mBundle);
            }

            @Override
            public void onPlayClick(int position) {
                ShakeCheckActivity.this.openDeviceList(position);
            }

            @Override
            public void onShareClick(final int position) {
                ActionSheet.create(ShakeCheckActivity.this,ShakeCheckActivity.this.getSupportFragmentManager()).setCancelButtonTitle("取消")
                        .addButtons(new String[]{ "发送到问题"})
                        .setCancelable(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            }

                            @Override
                            public void onItemClick(ActionSheet actionSheet, int index) {
                                // The sheet has a single button, so only index 0 acts.
                                switch(index) {
                                    case 0:
                                        // Remembered so ProblemRefreshEvent removes this entry from
                                        // the list.
                                        ShakeCheckActivity.this.problemPosition = position;
                                        Bundle mBundle = new Bundle();
                                        mBundle.putString("INTENT_IMAGE_URL", ((ShakeCheckEntity)ShakeCheckActivity.this.entities.get(position)).getUrl());
                                        mBundle.putInt("INTENT_IMAGE_ID", ((ShakeCheckEntity)ShakeCheckActivity.this.entities.get(position)).getId());
                                        mBundle.putInt("INTENT_IMAGE_POS", position);
                                        mBundle.putInt("INTENT_SOURCE_TYPE", 2);
                                        ShakeCheckActivity.this.openActivityWithExtras(ProblemEditActivity.class, mBundle);
                                }

                            }
                        })
                        .show();
            }
        });
        this.listView.setAdapter(this.adapter);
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
        // Listening starts on every resume, even before init finishes; onShake's shakeReady check
        // keeps early shakes from doing anything.
        this.shakeDetector.startListening();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending resume message is dropped so it cannot restart the detector while the screen
        // is paused.
        this.mainHandler.removeMessages(MSG_RESUME_SHAKE);
        this.shakeDetector.stopListening();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered in onDestroy, so events reach only a
        // live activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(ImagePosition logEvent) {
        // Only events with a non-empty image path update a row.
        if(logEvent != null && logEvent.getImagePath() != null && !TextUtils.isEmpty(logEvent.getImagePath())) {
            int position = logEvent.getPosition();
            // -1 means the sender gave no position, so the row from the last image tap is used.
            if(logEvent.getPosition() == -1) {
                position = this.selectedPosition;
            }

            ((ShakeCheckEntity)this.adapter.getItems().get(position)).setUrl("file://" + logEvent.getImagePath());
            this.adapter.notifyDataSetChanged();
        }

    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(ProblemRefreshEvent logEvent) {
        if(logEvent != null) {
            // Removes the row that was last sent to a problem, then refills the adapter from the
            // shortened list.
            this.entities.remove(this.problemPosition);
            this.adapter.clearItems();
            this.adapter.getItems().addAll(this.entities);
            this.adapter.notifyDataSetChanged();
        }

    }

    private void loadInitData() {
        n params = new n(this);
        if(this.getCurrentUser() != null) {
            params.a("token", this.getCurrentUser().getToken());
        }

        // The loading dialog is shown here rather than in onStart, which is empty for this call.
        this.showLoading(this.getString(R.string.shake_check_init_msg));
        m.b("initRandomCheck.action", params, new c_2() {
            @Override
            public void onSuccess(Object object) {
                this.handleResponse((String)object);
            }

            public void handleResponse(String result) {
                LogUtils.debug(ShakeCheckActivity.TAG, result);
                ShakeCheckActivity.this.dismissLoading();
                ApiResponse<ShakeInitData> responseData = ResponseParser.getInstance().parseShakeInitData(result);
                // Only status 24577 counts as success; any other status shows the message from the
                // reply.
                if(responseData.getStatusCode() == 24577) {
                    ShakeInitData data = (ShakeInitData)responseData.getResponseEntity().getData();
                    if(data != null) {
                        ShakeCheckActivity.this.total = data.getTotal();
                        // total is set before the message so the info text shows the new value.
                        ShakeCheckActivity.this.mainHandler.sendEmptyMessage(MSG_INIT_LOADED);
                    }
                } else {
                    // On a non-success status MSG_INIT_LOADED is never sent, so shakeReady stays
                    // false.
                    KeyboardUtils.showToast(ShakeCheckActivity.this, responseData.getResponseEntity().getMessage());
                }

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                LogUtils.debug(ShakeCheckActivity.TAG, errorMessage);
                ShakeCheckActivity.this.dismissLoading();
                KeyboardUtils.showToast(ShakeCheckActivity.this, ShakeCheckActivity.this.getString(R.string.shake_check_init_error_msg));
            }
        });
    }

    private void requestRandomCheck() {
        n params = new n(this);
        if(this.getCurrentUser() != null) {
            params.a("token", this.getCurrentUser().getToken());
        }

        // The loading dialog receives the action name and parameters so it can cancel this same
        // call.
        this.showLoadingWithCancelRequest(this.getString(R.string.dialog_wait_message), "randomCheck.action", params, false);
        m.b("randomCheck.action", params, 60000L, new c_2() {
            @Override
            public void onSuccess(Object object) {
                this.handleResponse((String)object);
            }

            public void handleResponse(String result) {
                // The flag is cleared before parsing so a later shake can start a new request
                // whatever the reply holds.
                ShakeCheckActivity.this.isRequesting = false;
                ShakeCheckActivity.this.dismissLoading();
                LogUtils.debug(ShakeCheckActivity.TAG, result);
                ApiResponse<ShakeCheckEntity> responseData = ResponseParser.getInstance().parseShakeCheckListPage(result);
                if(responseData.getStatusCode() == 24577) {
                    // The list is handed over to the main thread through message 4097, where
                    // handleMessage3 applies it.
                    ShakeCheckActivity.this.newEntities = responseData.getResponseEntity().getList();
                    ShakeCheckActivity.this.mainHandler.sendEmptyMessage(4097);
                } else {
                    KeyboardUtils.showToast(ShakeCheckActivity.this, responseData.getResponseEntity().getMessage());
                }

            }

            @Override
            public void onStart() {
                ShakeCheckActivity.this.isRequesting = true;
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                ShakeCheckActivity.this.isRequesting = false;
                ShakeCheckActivity.this.dismissLoading();
                KeyboardUtils.showToast(ShakeCheckActivity.this, errorMessage);
            }
        });
    }

    /**
     * Gathers the device of every row in row order, so index position in the list matches the
     * tapped row.
     */
    private void openDeviceList(int position) {
        List<Device> listDvcs = new ArrayList();
        int size = this.adapter.getCount();
        if(size != 0) {
            for(int i = 0; i < size; ++i) {
                Device dvc = ((ShakeCheckEntity)this.adapter.getItems().get(i)).getDevice();
                // One row without a device stops the whole action with a "not yet available" toast
                // and nothing opens.
                if(dvc == null) {
                    KeyboardUtils.showToast(this, "暂未开通");
                    return;
                }

                String dvcName = dvc.getName();
                // Each device's display name is set to its plain name before the list is handed to
                // the player.
                dvc.setRealShowName(dvcName);
                listDvcs.add(dvc);
            }
        }

        // The device list is stored on the application object, and the bundle carries only the
        // index and the source tag. With no rows, an empty list is stored and the player is still
        // opened.
        this.getBaseApplication().setDevices(listDvcs);
        Bundle mBundle = new Bundle();
        mBundle.putInt("INTENT_TAG_POS", position);
        mBundle.putString("INTENT_TAG_FROM", "INTENT_FROM_MINE");
        this.playVideoWithNetworkCheck(this, mBundle);
    }

}
