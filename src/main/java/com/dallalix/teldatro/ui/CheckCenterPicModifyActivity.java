/*
 * Shows a photo fetched from a URL in a zoomable view and lets the user draw freehand or circle
 * marks over it, then uploads the marked picture. onCreate reads the intent extras, initData
 * starts loadImage, and a successful load calls setupMarkLayer, which waits for the next layout
 * pass to size both overlay views to the area the image fills on screen. enterPathMode and
 * exitEditMode switch the toolbar between viewing and marking, and the radio group picks which
 * overlay is active through drawMode. Saving composes the image and marks on an AsyncTask into a
 * temp PNG, then handleMessage3 reacts to the posted message ids, uploads the file and, on
 * success, posts a PresetInfo event and closes.
 */
package com.dallalix.teldatro.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.drawer.ShapeCircleView;
import com.dallalix.teldatro.drawer.TuyaView;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.holder.PresetInfo;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.dallalix.teldatro.widgets.StateView;
import com.teldatro.framework.animation.AnimationType;
import com.teldatro.framework.animation.AnimationHelper;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.photoview.PhotoView;
import com.umeng.a.c_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description：巡店-照片标记View
 */
public class CheckCenterPicModifyActivity extends BaseActivity {
    // handler message id
    private static final int MSG_SAVING = 327681;
    /**
     * Ids posted to mainHandler from the save task and dispatched in handleMessage3; they only
     * need to be distinct from each other.
     */
    private static final int MSG_SAVE_SUCCESS = 327682;
    private static final int MSG_SAVE_FAILED = 327683;
    private static final int MSG_SDCARD_UNMOUNTED = 327684;


    // Draw mode
    private static final int MODE_PATH = 0;
    /**
     * Value of drawMode; redo, undo and composeResultBitmap use it to choose between tuyaView and
     * circleView.
     */
    private static final int MODE_CIRCLE = 1;

    // Intent extra
    public static final String EXTRA_IMAGE_URL = "INTENT_IMAGE_URL";
    public static final String EXTRA_IMAGE_ID = "INTENT_IMAGE_ID";
    public static final String EXTRA_PRESET_ID = "INTENT_PRESET_ID";
    public static final String EXTRA_CAN_EDIT = "INTENT_CAN_EDIT";
    public static final String EXTRA_FROM_WHERE = "INTENT_FROM_WHERE";

    public static final String TAG = CheckCenterPicModifyActivity.class.getSimpleName();

    private String imageUrl;

    @ViewInject(R.id.check_center_pic_modify_stateview)
    private StateView stateView;

    @ViewInject(R.id.check_center_pic_modify_photo)
    private PhotoView photoView;

    @ViewInject(R.id.check_center_pic_modify_radio_group)
    private RadioGroup radioGroup;

    @ViewInject(R.id.check_center_pic_modify_edit_layout)
    private LinearLayout editLayout;

    @ViewInject(R.id.check_center_pic_modify_title)
    private TextView titleText;

    @ViewInject(R.id.check_center_pic_modify_cancel)
    private ImageButton cancelButton;

    @ViewInject(R.id.check_center_pic_modify_save)
    private ImageButton saveButton;

    @ViewInject(R.id.check_center_pic_modify_back)
    private ImageButton backButton;

    @ViewInject(R.id.check_center_pic_modify_redo_mark)
    private ImageButton redoButton;

    @ViewInject(R.id.check_center_pic_modify_undo_mark)
    private ImageButton undoButton;

    @ViewInject(R.id.check_center_pic_modify_edit_mode)
    private TextView editModeText;

    @ViewInject(R.id.check_center_pic_modify_tuya_view)
    private TuyaView tuyaView;

    @ViewInject(R.id.check_center_pic_modify_circle_view)
    private ShapeCircleView circleView;

    @ViewInject(R.id.check_center_pic_modify_tuya_layout)
    private RelativeLayout tuyaLayout;


    /**
     * Defaults used when the activity is started without extras; imageId and presetId stay -1 only
     * in that case.
     */
    private int fromWhere = 0;
    private int imageId = -1;
    private int presetId = -1;
    private boolean canEdit = true;

    private Bitmap originalBitmap = null;
    private Bitmap resultBitmap = null;

    // 标记区域的布局参数
    private RelativeLayout.LayoutParams markLayoutParams = null;

    // 标记区域margin
    private int topMargin = 0;
    private int leftMargin = 0;

    // 标记区域宽高
    private int markWidth = 0;
    private int markHeight = 0;

    // 图片容器View宽高
    private int viewWidth = 0;
    private int viewHeight = 0;

    // 图片宽高
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;

    private int drawMode = MODE_PATH;

    /**
     * Fixed file name, so each save overwrites the previous temp picture instead of accumulating
     * files.
     */
    private final String tempPicPath = Constants.Path.uploadDir + "temp_modify_pic.png";


    @Override
    protected void initConfig() {
        super.initConfig();
        setContentView(R.layout.activity_check_center_pic_modify);
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        // With a bundle present, a missing int extra becomes 0 and a missing boolean becomes
        // false, so an intent without EXTRA_CAN_EDIT hides the edit entry and one without
        // EXTRA_IMAGE_ID sends 0, not -1.
        Bundle localBundle = getIntent().getExtras();
        if (localBundle != null) {
            fromWhere = localBundle.getInt(EXTRA_FROM_WHERE);
            imageId = localBundle.getInt(EXTRA_IMAGE_ID);
            presetId = localBundle.getInt(EXTRA_PRESET_ID);
            imageUrl = localBundle.getString(EXTRA_IMAGE_URL);
            canEdit = localBundle.getBoolean(EXTRA_CAN_EDIT);
        }
        super.onCreate(paramBundle);
    }

    @Override
    protected void initView() {

        editModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterPathMode();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMarkPic();
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redo and undo act only on the overlay matching drawMode; the hidden overlay is
                // untouched.
                switch (drawMode) {
                    case MODE_PATH:
                        tuyaView.redo();
                        break;
                    case MODE_CIRCLE:
                        circleView.redo();
                        break;
                    default:
                        break;
                }

            }
        });
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (drawMode) {
                    case MODE_PATH:
                        tuyaView.undo();
                        break;
                    case MODE_CIRCLE:
                        circleView.undo();
                        break;
                    default:
                        break;
                }


            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                // Switching mode calls setupMarkLayer, which clears both overlays, so marks drawn
                // in the other mode are discarded rather than carried over.
                switch (checkedId) {
                    case R.id.check_center_pic_modify_path_mark:
                        drawMode = MODE_PATH;
                        titleText.setText(CheckCenterPicModifyActivity.this.getString(R.string.arbitrary_shape));
                        tuyaView.setVisibility(View.VISIBLE);
                        circleView.setVisibility(View.GONE);
                        setupMarkLayer();
                        break;
                    case R.id.check_center_pic_modify_circle_mark:
                        drawMode = MODE_CIRCLE;
                        titleText.setText(CheckCenterPicModifyActivity.this.getString(R.string.circular_mark));
                        tuyaView.setVisibility(View.GONE);
                        circleView.setVisibility(View.VISIBLE);
                        setupMarkLayer();
                        break;
                    default:
                        break;
                }
            }
        });

        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                loadImage();
            }
        });
    }

    @Override
    protected void initData() {
        // The edit entry also starts disabled until onLoadSuccess enables it, so marking can't
        // begin before originalBitmap exists.
        if (canEdit) {
            editModeText.setVisibility(View.VISIBLE);
        } else {
            editModeText.setVisibility(View.GONE);
        }

        // Without a URL there is nothing to load or mark, so the empty state is shown and
        // loadImage is never called.
        if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
            stateView.showEmpty();
            return;
        }

        // 加载图片
        loadImage();

    }

    private void loadImage() {
        // Also used as the retry action, so a failed load can be repeated from the state view.
        stateView.showLoading();
        ImageLoader.load(this, imageUrl, photoView, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                // Kept for setupMarkLayer and composeResultBitmap, which read its dimensions and
                // pixels; both fail if called before this is set.
                originalBitmap = bitmap;
                photoView.setMinimumScale(1.0f);
                photoView.setMaximumScale(3.5f);
                // Starting at scale 1.0 matches the geometry setupMarkLayer computes, which
                // assumes the image is shown unzoomed at full view width.
                photoView.setScale(1.0f);
                setupMarkLayer();
                stateView.showContent();
                editModeText.setEnabled(true);
            }

            @Override
            public void onLoadFailed() {
                stateView.showRetry();
            }
        });


    }

    private void setupMarkLayer() {
        // Every call wipes marks in both overlays, which is how mode switches and exitEditMode
        // discard unsaved drawing.
        tuyaView.clear();
        circleView.clear();

        // 图片宽高
        bitmapWidth = originalBitmap.getWidth();
        bitmapHeight = originalBitmap.getHeight();

        ViewTreeObserver vto = photoView.getViewTreeObserver();
        // The view size is only known after layout, so the overlay sizing is deferred to the next
        // global layout pass; the listener removes itself so it runs once per setupMarkLayer call.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                photoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // 容器View宽高
                viewWidth = photoView.getWidth();
                viewHeight = photoView.getHeight();
                // 图片实际显示的高度
                int actualBitmapHeight = (viewWidth * bitmapHeight) / bitmapWidth;
                // 标记区域的宽高
                markWidth = viewWidth;
                markHeight = actualBitmapHeight;
                // 标记区域的margin
                leftMargin = 0;
                topMargin = (viewHeight - actualBitmapHeight) / 2;
                // 设置标记区域的布局参数
                markLayoutParams = new RelativeLayout.LayoutParams(markWidth, markHeight);
                markLayoutParams.leftMargin = leftMargin;
                markLayoutParams.topMargin = topMargin;
                tuyaView.setLayoutParams(markLayoutParams);
                // The overlay canvases get the on-screen mark size, so drawn coordinates are in
                // view pixels, not bitmap pixels.
                tuyaView.initCanvas(markWidth, markHeight);

                circleView.setLayoutParams(markLayoutParams);
                circleView.initCanvas(markWidth, markHeight);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        c_2.a(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.b(TAG);
    }

    /**
     * 进入自由涂鸦编辑
     */
    private void enterPathMode() {
        titleText.setText(getString(R.string.arbitrary_shape));
        radioGroup.check(R.id.check_center_pic_modify_path_mark);
        // radioGroup.check triggers the change listener when the selection differs, which sets
        // drawMode and rebuilds the overlays before the panel slides in.
        AnimationHelper.play(AnimationType.SlideInUp).duration(200L).into(editLayout);
        editLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        editModeText.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        tuyaView.setVisibility(View.VISIBLE);
        circleView.setVisibility(View.GONE);
        // Zoom is turned off while marking so the photo stays aligned with the overlay rectangle
        // computed for scale 1.0.
        photoView.setZoomable(false);
    }

    /**
     * 退出标记编辑模式
     */
    private void exitEditMode() {
        // Rebuilding the mark layer here throws away any unsaved marks before the edit panel
        // hides.
        titleText.setText(getString(R.string.title_add_mark));
        setupMarkLayer();
        AnimationHelper.play(AnimationType.SlideOutDown).duration(200L).into(editLayout);
        backButton.setVisibility(View.VISIBLE);
        editModeText.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        tuyaView.setVisibility(View.GONE);
        circleView.setVisibility(View.GONE);
        photoView.setZoomable(true);
    }


    private void saveMarkPic() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // 显示菊花
                mainHandler.sendEmptyMessage(MSG_SAVING);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The old temp file is removed first so the upload step cannot pick up a picture
                // from an earlier save.
                new File(tempPicPath).delete();
                resultBitmap = composeResultBitmap();
                if (resultBitmap != null) {
                    // 保存到指定路径
                    boolean sdCardIsMounted = Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED);
                    // Nothing is written without mounted external storage; the user is told
                    // instead.
                    if (!sdCardIsMounted) {
                        mainHandler.sendEmptyMessage(MSG_SDCARD_UNMOUNTED);
                    } else {
                        try {
                            FileOutputStream fos = new FileOutputStream(new File(tempPicPath));
                            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            mainHandler.sendEmptyMessage(MSG_SAVE_FAILED);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An IOException can happen after the file was created, so the partial
                            // file is deleted to keep the existence check in handleMessage3
                            // meaningful.
                            new File(tempPicPath).delete();
                            mainHandler.sendEmptyMessage(MSG_SAVE_FAILED);
                        }
                    }
                } else {
                    // 保存失败
                    mainHandler.sendEmptyMessage(MSG_SAVE_FAILED);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Sent after every background run, whatever the outcome; the success branch of
                // handleMessage3 therefore checks for the temp file before uploading.
                mainHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
            }
        }.execute();
    }


    /* 将标记位图与底图合成 */
    private Bitmap composeResultBitmap() {
        // The result has the on-screen mark size, not the original resolution, so the photo is
        // scaled down or up to fit under the overlay.
        Bitmap bmpTemp = Bitmap.createBitmap(markWidth, markHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpTemp);
        Matrix matrix = new Matrix();
        // Example: markWidth 1080 over bitmapWidth 800 gives 1.35, and markHeight 810 over
        // bitmapHeight 600 also gives 1.35; the flooring in setupMarkLayer can make the two scales
        // differ slightly.
        float scaleW = (float) markWidth / (float) bitmapWidth;
        float scaleH = (float) markHeight / (float) bitmapHeight;
        matrix.postScale(scaleW, scaleH);
        Bitmap scaleBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, bitmapWidth,
                bitmapHeight, matrix, true);
        canvas.drawBitmap(scaleBitmap, 0, 0, null);
        // Only the active overlay's bitmap is drawn, at 0,0, because it was created with the same
        // width and height as this canvas.
        switch (drawMode) {
            case MODE_PATH:
                canvas.drawBitmap(tuyaView.getResultBitmap(), 0, 0, null);
                break;
            case MODE_CIRCLE:
                canvas.drawBitmap(circleView.getResultBitmap(), 0, 0, null);
                break;
            default:
                break;
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bmpTemp;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the references are dropped; the bitmaps are not recycled here.
        if (resultBitmap != null) {
            resultBitmap = null;
        }
        if (originalBitmap != null) {
            originalBitmap = null;
        }
        System.gc();
    }

    @Override
    protected void handleMessage3(Message msg) {
        switch (msg.what) {
            case MSG_SAVING:
                // 显示菊花
                showLoading(getString(R.string.being_saved));
                break;
            case MSG_SAVE_SUCCESS:
                // 上传图片
                File tempPicFile = new File(tempPicPath);
                if (!tempPicFile.exists()) {
                    dismissLoading();
                    return;
                }
                n params = new n(this);
                User user = FileCookieStore.getInstance(this).loadUser(this);
                // The token is sent only when a stored user exists, and curPicId only when an
                // image id other than -1 was passed.
                if (user != null) {
                    params.a("token", user.getToken());
                }
                if (imageId != -1) {
                    params.a("curPicId", String.valueOf(imageId));
                }
                params.a("temp", tempPicFile);
                // The temp file goes out under the key "temp" to the "saveMarkPic.action"
                // endpoint.
                m.b("saveMarkPic.action", params, new com.caoustc.okhttplib.a.a.c_2() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object response) {
                        // The response object is cast to String; parsing and status handling
                        // happen in onSaveResult.
                        onSaveResult((String) response);
                    }

                    public void onSaveResult(String response) {
                        LogUtils.debug(TAG, response);
                        dismissLoading();
                        ApiResponse<BaseOperateEntity> responseData = ResponseParser.getInstance()
                                .parseBaseOperateEntity(response);
                        // 24578: 失败, 24577: 成功
                        if (responseData.getStatusCode() == 24578) {
                            KeyboardUtils.showToast(CheckCenterPicModifyActivity.this, responseData
                                    .getResponseEntity().getMessage());
                        } else if (responseData.getStatusCode() == 24577) {
                            KeyboardUtils.showToast(CheckCenterPicModifyActivity.this,
                                    getString(R.string.save_success));
                            // Posting presetId and fromWhere lets the screen that opened this one
                            // refresh the matching preset before this activity finishes.
                            org.greenrobot.eventbus.EventBus.getDefault()
                                    .post(new PresetInfo(presetId, fromWhere));
                            finish();
                        }

                    }

                    @Override
                    public void onFailure(int failureCode, String msg) {
                        dismissLoading();
                        // The failure code is inserted into the localized server-error text, so
                        // the toast shows the numeric code.
                        KeyboardUtils.showToast(CheckCenterPicModifyActivity.this,
                                String.format(getString(R.string.server_response_error), failureCode));
                    }
                });

                break;
            case MSG_SDCARD_UNMOUNTED:
                // The upload is never attempted in this case because the save task skipped writing
                // the file.
                dismissLoading();
                // 提示插入内存卡
                KeyboardUtils.showToast(this, getString(R.string.insert_memory_card));
                break;
            case MSG_SAVE_FAILED:
                dismissLoading();
                // 图片保存失败
                KeyboardUtils.showToast(this, getString(R.string.failed_to_save_pic));
                break;
            default:
                break;
        }

    }

    /**
     * Left empty; all click handling is wired through the per-view listeners set in initView.
     */
    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType type) {

    }

    @Override
    public void onClick(View view) {

    }
}
