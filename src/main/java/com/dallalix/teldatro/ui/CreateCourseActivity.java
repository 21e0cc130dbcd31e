/*
 * Runs the form for creating a live course: title, cover picture, start-now or scheduled time with
 * duration, who may watch, and which users to remind. The cover picture moves from choosePicture
 * through an album or camera result in onActivityResult into cropImage, and the cropped file in
 * cropUri is then shown, uploaded and used as the cover URL. Reminded users come back as a
 * TypedUsers EventBus event, which fills selectedUserIds and the tag on remindPeopleText. Pressing
 * the create button runs a chain of checks, then createCourse posts the form to
 * "saveTraining.action". On an "ok" reply in start-now mode, the response fills LiveManager and
 * LiveSessionConfig before LiveActivity opens; in scheduled mode it only shows a success message.
 */
package com.dallalix.teldatro.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.BitmapUtils;
import com.dallalix.teldatro.color.ExpressionChecker;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.holder.TypedUsers;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.tencentlive.manager.LiveManager;
import com.dallalix.teldatro.tencentlive.model.LiveSessionConfig;
import com.dallalix.teldatro.tencentlive.anim.FileUtils;
import com.dallalix.teldatro.tencentlive.views.LiveActivity;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.SwitchButton;
import com.dallalix.teldatro.widgets.ZJDateTimeSelecterNew.ZJDateTimeSelector;
import com.dallalix.teldatro.widgets.ZJDateTimeSelecterNew.ZJJudgeDate;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.widgets.ActionSheet;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Describe:发起直播选择界面
 */
public class CreateCourseActivity extends ToolbarActivity
{
    /**
     * Extras key for the people selector; the value sent under it is the same type string that
     * onEventMainThread later matches.
     */
    public static final String problemEditTag = ProblemEditActivity.class.getSimpleName();

    /**
     * Request codes for onActivityResult; each value must be distinct so every result reaches its
     * own case.
     */
    private static final int REQUEST_CROP = 100;

    private static final int REQUEST_PICK_ALBUM = 300;

    private static final int REQUEST_CAPTURE = 400;

    // 封面图片
    @ViewInject (R.id.createcourse_pic)
    private CircularImageView coverImage;

    // 标题
    @ViewInject (R.id.createcourse_live_title_et)
    private EditText titleEdit;

    // 封面图片提示
    @ViewInject (R.id.tv_pic_tip)
    private TextView picTip;

    // 立即开播的switchButton
    @ViewInject (R.id.createcourse_live_now)
    private SwitchButton liveNowSwitch;

    @ViewInject (R.id.createcourse_livetime_ll)
    private LinearLayout liveTimeLayout;

    // 直播开始时间
    @ViewInject (R.id.createcourse_starttime_rl)
    private RelativeLayout startTimeLayout;

    @ViewInject (R.id.createcourse_live_starttime_tv)
    private TextView startTimeText;

    // 直播时长
    @ViewInject (R.id.createcourse_live_timelength_rl)
    private RelativeLayout timeLengthLayout;

    @ViewInject (R.id.createcourse_live_timelength_tv)
    private EditText timeLengthEdit;

    // @提醒人
    @ViewInject (R.id.createcourse_reminded_ll)
    private LinearLayout remindLayout;

    // 谁可以观看
    @ViewInject (R.id.createcourse_purview_rl)
    private RelativeLayout purviewLayout;

    @ViewInject (R.id.createcourse_remind_people_tv)
    private TextView remindPeopleText;

    // 创建直播按钮
    @ViewInject (R.id.createcourse_createlive_bt)
    private Button createButton;

    @ViewInject (R.id.createcourse_who_purview)
    private TextView purviewText;

    @ViewInject (R.id.createcourse_bind)
    private TextView bindText;

    /**
     * Image to be cropped: first the pre-created camera target, then replaced by the chosen file
     * when the result comes from the album.
     */
    private Uri sourceUri;

    /**
     * File the crop writer fills; null until the first crop starts, and read by the crop result,
     * by the upload and by the live session cover URL.
     */
    private Uri cropUri;

    // TAG
    public String logTag = CreateCourseActivity.class.getSimpleName();

    // 立即开播?
    private boolean liveNow = true;

    // 是否选择的是公开?
    private boolean isPublic = true;

    // 谁可以观看
    private int purviewType = 0;

    // 权限
    private boolean hasPermission = false;

    /**
     * Built once in initData and reused each time the start-time row is tapped.
     */
    private Dialog timeDialog;

    private ZJDateTimeSelector dateTimeSelector;

    private LayoutInflater inflater;

    private View dialogView;

    /**
     * Null until the first selection event arrives; each event replaces the whole list rather than
     * adding to it.
     */
    private List<Integer> selectedUserIds;

    /**
     * Registers with EventBus here and unregisters in onDestroy, so selection events reach only a
     * live screen; asks for the permissions early, and the create press checks them again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        hasPermission = requestStoragePermissions();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_createcourse;
    }

    @Override
    public boolean showTitle() {
        return true;
    }

    @Override
    public boolean showBackButton()
    {
        return true;
    }

    @Override
    protected void handleMessage3(Message message) {
    }

    @Override
    protected void initView() {
        // Keeps liveNow and the scheduled-time rows in step with the switch; every other click
        // goes through onClick.
        liveNowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                applyLiveNowMode(isChecked);
            }
        });
        coverImage.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
        timeLengthLayout.setOnClickListener(this);
        createButton.setOnClickListener(this);
        purviewLayout.setOnClickListener(this);
    }

    @Override
    protected void initData()
    {
        setTitle(R.string.createcourse_title_course);
        liveNowSwitch.setChecked(liveNow);
        // 创建对话框
        inflater = LayoutInflater.from(this);
        // The picker view is inflated once and bound to the selector, and the dialog built from it
        // is kept in timeDialog.
        dialogView = inflater.inflate(R.layout.datapick_datetimeselector, null);
        dateTimeSelector = new ZJDateTimeSelector(dialogView, true);
        createTimeDialog(dialogView, dateTimeSelector, startTimeText);
    }

    @Override
    public void initEvents() {
    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.createcourse_pic:// 设置封面照片
                choosePicture();
                break;
            case R.id.createcourse_starttime_rl:// 预约直播时间
                // If the row already holds text that parses in this pattern, the picker opens at
                // that moment; otherwise the calendar keeps the current time, which is also what
                // happens on a ParseException.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date nowTime = new Date();
                dateTimeSelector.setBeginDate(nowTime);
                String time = startTimeText.getText().toString();
                Calendar calendar = Calendar.getInstance();
                // 如果是预置时间,那么我们以预置时间打开对话框
                if (ZJJudgeDate.isDate(time, "yyyy-MM-dd HH:mm"))
                {
                    try
                    {
                        calendar.setTime(simpleDateFormat.parse(time));
                    }
                    catch (ParseException e)
                    {
                        Log.i("time", "choseDateTime " + e.getMessage());
                    }
                }
                dateTimeSelector.initDateTimePicker(calendar.getTime());
                timeDialog.show();
                break;
            case R.id.createcourse_live_timelength_rl:
                // 打开默认键盘,并且让默认显示的时间长度为选中状态
                timeLengthEdit.setFocusable(true);
                timeLengthEdit.requestFocus();
                timeLengthEdit.setSelection(timeLengthEdit.getText().length());
                KeyboardUtils.showKeyboard(this, timeLengthEdit);
                break;
            case R.id.createcourse_purview_rl:
                showPurviewDialog();
                break;
            case R.id.createcourse_reminded_ll:
                // Passes on the ids chosen earlier, stored as an int[] tag by onEventMainThread,
                // so the selector can start from them; on the first open the tag is null and only
                // the type string is sent.
                Bundle extrac = new Bundle();
                extrac.putString(problemEditTag, "REMOVE_ME");
                if (remindPeopleText.getTag() != null)
                {
                    extrac.putIntArray("INTENT_USER_ID", (int[]) remindPeopleText.getTag());
                }
                openActivityWithExtras(ProblemOperatePeopleSelectActivity.class, extrac);
                break;
            case R.id.createcourse_createlive_bt:// 创建直播
                // Checks run in this order: signature, title, audience, start time in scheduled
                // mode, permissions, expressions in the title; the first one that fails shows its
                // message and ends this press with break.
                if(LiveManager.getInstance().getSignature()==null){
                    KeyboardUtils.showToast(this,getString(R.string.wait_get_signature));
                    // Without a signature the press stops after posting message 4112 to
                    // mainHandler, so the user has to press again.
                    mainHandler.sendEmptyMessage(4112);
                    break;
                }
                if (!isTitleFilled())
                {
                    KeyboardUtils.showToast(this, getResources().getString(R.string.createcourse_title_null));
                    break;
                }

                if (!isAudienceValid())
                {
                    KeyboardUtils.showToast(this, getResources().getString(R.string.createcourse_add_bind));
                    break;
                }

                // Only scheduled mode needs a start time; the duration is not checked here but
                // parsed in createCourse.
                if (!liveNow && TextUtils.isEmpty(startTimeText.getText()))
                {
                    KeyboardUtils.showToast(this, getString(R.string.please_select_start_time));
                    break;
                }

                // When any permission is missing, requestStoragePermissions starts a system
                // request and returns false, so this press stops even if the user then grants
                // access.
                hasPermission = requestStoragePermissions();

                if (!hasPermission)
                {
                    KeyboardUtils.showToast(this, getResources().getString(R.string.createcourse_add_permission));
                    break;
                }
                
                if (ExpressionChecker.containsExpression(titleEdit.getText().toString()))
                {
                    ToastHelper.showToastInActivity(this, getString(R.string.not_support_expression));
                    break;
                }
                
                // 如果上面找到对应的东东都成立,创建直播
                createCourse();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread. Only a non-empty list with type "REMOVE_ME" updates the selection;
     * an empty or null list hides and clears the names text for any type.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TypedUsers event)
    {
        if (event != null)
        {
            if (!CollectionUtils.isEmpty(event.getUsers()))
            {
                List<User> userList = event.getUsers();
                int size = userList.size();
                switch (event.getType())
                {
                
                    case "REMOVE_ME":

                        // A fresh list, so each event replaces the previous selection.
                        selectedUserIds = new ArrayList<Integer>();

                        // 选择提醒人

                        int[] copyUserIds = new int[size];
                        for (int i = 0; i < size; i++)
                        {
                            copyUserIds[i] = userList.get(i).getId();
                            selectedUserIds.add(userList.get(i).getId());
                        }

                        // The id array is kept as the view tag so that reopening the selector can
                        // pass it back.
                        remindPeopleText.setTag(copyUserIds);

                        // Names are joined with ";" and no trailing separator, so users A, B and C
                        // show as "A;B;C".
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < size; i++)
                        {
                            sb.append(userList.get(i).getShowName());
                            if (i != size - 1)
                            {
                                sb.append(";");
                            }
                        }
                        remindPeopleText.setText(sb.toString().trim());

                        remindPeopleText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
            else
            {
                remindPeopleText.setVisibility(View.GONE);
                remindPeopleText.setText(null);
            }
        }
    }

    /**
     * Checked means start now: the time rows are hidden and the button shows the start-now text.
     * Unchecked shows the rows. liveNow is read later by onClick and createCourse.
     */
    private void applyLiveNowMode(boolean isChecked)
    {
        if (isChecked)
        {
            liveNow = true;
            liveTimeLayout.setVisibility(View.GONE);
            // 立即开播界面
            createButton.setText(R.string.createcourse_live_now);
        }
        else
        {
            liveNow = false;
            // 显示直播开始时间
            liveTimeLayout.setVisibility(View.VISIBLE);
            createButton.setText(R.string.createcourse_title_course);
        }
    }

    // 设置图片
    private void choosePicture()
    {
        // Asks for camera, read and write storage access, then offers two choices: index 0 opens
        // the album and index 1 opens the camera. Refusal only shows a snackbar.
        checkPermissions(getString(R.string.access_photos_albums_r_w_permissions), new BaseActivity.PermissionCallback()
        {
            @Override
            public void onPermissionGranted() {
                ActionSheet
                        .createBuilder(CreateCourseActivity.this,
                           getSupportFragmentManager())
                        .setCancelButtonTitle(getResources().getString(R.string.cancel))
                        .setOtherButtonTitles(getResources().getString(R.string.btn_pic_photo),
                           getResources().getString(R.string.btn_take_photo))
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener()
                        {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            }
                            
                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index)
                            {
                                switch (index)
                                {
                                    case 0:
                                        // Pre-creates a file whose name ends in "_select"; an
                                        // album result later replaces sourceUri with the path of
                                        // the picked file.
                                        sourceUri = createImageUri("_select");
                                        Intent intent_album = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent_album.setType("image/*");
                                        startActivityForResult(intent_album, REQUEST_PICK_ALBUM);
                                        break;
                                    case 1:
                                        // The camera writes straight into sourceUri through
                                        // EXTRA_OUTPUT, and onActivityResult crops that same URI.
                                        sourceUri = createImageUri("");
                                        Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, sourceUri);
                                        startActivityForResult(intent_photo, REQUEST_CAPTURE);
                                    default:
                                        break;
                                }
                            }
                        }).show();
            }

            @Override
            public void onPermissionDenied() {
                SnackbarHelper.showSnackbar(toolbar, getString(R.string.no_permission_pictures_r_w));
            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // 显示谁可以观看
    private void showPurviewDialog()
    {
        // Index 0 makes the course public (isPublic true, purviewType 0); index 1 marks designated
        // viewers (isPublic false, purviewType 1). Cancelling keeps the current choice.
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(getResources().getString(R.string.cancel))
            .setOtherButtonTitles(getResources().getString(R.string.text_live_all_see),
               getResources().getString(R.string.createcourse_designated))
            .setCancelableOnTouchOutside(true)
            .setListener(new ActionSheet.ActionSheetListener()
            {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index)
                {
                    switch (index)
                    {
                        case 0:// 公开,任何人都可以看我的直播
                            purviewText.setText(R.string.text_live_all_see);
                            isPublic = true;
                            purviewType = 0;
                            bindText.setText(R.string.createcourse_binded_who);
                            break;
                        case 1:// 指定观看人
                            purviewText.setText(R.string.createcourse_designated);
                            isPublic = false;
                            purviewType = 1;// 指定观看人,需要选择观看人
                            bindText.setText(R.string.createcourse_who);
                            break;
                        default:
                            break;
                    }
                }
            }).show();
    }

    /**
     * The file name is the user id, then type, then a 14-digit timestamp and ".jpg"; user 42 with
     * "_crop" gives "42_crop" plus the digits plus ".jpg". Without write permission it requests
     * that permission with code 2 and returns null. Otherwise any old file of that name is
     * replaced by a new empty one, and on IOException the trace is printed and the URI is still
     * returned.
     */
    private Uri createImageUri(String type)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String date = simpleDateFormat.format(new Date());
        String filename = LiveManager.getInstance().getUserId() + type + date + ".jpg";
        File outputImage = new File(Constants.StoragePaths.cacheDir, filename);
        Uri imageUri = null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                                              new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                              2);
        }
        else
        {
            try
            {
                if (outputImage.exists())
                {
                    outputImage.delete();
                }
                outputImage.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            imageUri = Uri.fromFile(outputImage);
        }
        return imageUri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled pick, photo or crop leaves the
        // earlier cover unchanged.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_PICK_ALBUM:
                    // The album URI is turned into a file path; a null path ends the flow without
                    // cropping.
                    String path = FileUtils.getPathFromUri(this, data.getData());
                    if (path != null)
                    {
                        File file = new File(path);
                        sourceUri = Uri.fromFile(file);
                        cropImage(sourceUri);
                    }
                    break;
                case REQUEST_CAPTURE:
                    cropImage(sourceUri);
                    break;
                case REQUEST_CROP:
                    picTip.setVisibility(View.GONE);
                    try
                    {
                        String url = cropUri.getEncodedPath().replace("file://", "");
                        Bitmap bitmap = BitmapUtils.loadBitmap(url);
                        coverImage.setImageBitmap(bitmap);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Describe:判断标题是否符合要求
     *
     * @return 不为空
     */
    private boolean isTitleFilled()
    {
        return !titleEdit.getText().toString().isEmpty();
    }

    /**
     * A public course is always valid; designated viewing needs at least one selected user.
     */
    private boolean isAudienceValid()
    {
        return isPublic || !CollectionUtils.isEmpty(selectedUserIds);
    }

    public void cropImage(Uri uri)
    {
        // Each crop gets a new target file, which becomes cropUri.
        cropUri = createImageUri("_crop");
        // 调用系统中自带的的剪裁功能
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect ratio 500:309 with a 500 by 309 pixel output; the result is written to cropUri
        // instead of being returned in the intent, and it comes back under REQUEST_CROP.
        intent.putExtra("aspectX", 500);
        intent.putExtra("aspectY", 309);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 309);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);// 黑边
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * 创建选择开始时间的对话框
     *
     */
    public void createTimeDialog(View view, final ZJDateTimeSelector dateTimeSelector, final TextView txtView)
    {
        // The confirm button writes the selector's time with ":00" added into txtView
        // (startTimeText here), and createCourse sends that text as startTime. Cancel changes
        // nothing.
        timeDialog = new AlertDialog.Builder(this).setTitle(R.string.createcourse_start_time)
            .setView(view)
            .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    txtView.setText(dateTimeSelector.getTime() + ":00");
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Always sends token, title, announcer and status 0, plus a compressed cover when cropUri is
     * set. isPrivate carries purviewType (0 public, 1 designated). Scheduled mode adds startTime
     * and duration, and audience is added whenever users are selected. A loading indicator appears
     * before the request.
     */
    public void createCourse()
    {
        com.caoustc.okhttplib.a.n params = new com.caoustc.okhttplib.a.n();
        params.a("token", getCurrentUser().getToken());
        params.a("title", titleEdit.getText().toString().trim());
        if (cropUri != null)
        {
            File file = BitmapUtils.compressToFile(Uri.decode(cropUri.toString()).replace("file://", ""));
            if (file != null)
            {
                params.a("pic", file);
            }
        }
        params.a("announcer", LiveManager.getInstance().getUserId());
        params.a("status", 0);

        showLoadingWithCancelRequest(getString(R.string.please_wait), null, null, false);

        // 如果是分享权限,且没有选择分享用户
        if (purviewType == 1 && (selectedUserIds == null || selectedUserIds.size() == 0))
        {
            // Designated viewing with no selected users sends no request.
            KeyboardUtils.showToast(this, getString(R.string.createcourse_add_bind));
        }
        else
        {
            // 是否公开
            params.a("isPrivate", purviewType);

            // 如果是预约直播时间和时长
            if (!liveNow)
            {
                params.a("startTime", startTimeText.getText().toString());
                // The duration is read as a decimal number, so "90" gives 90 and "010" gives 10.
                // Text that is not a number stops the creation.
                try
                {
                    params.a("duration", Integer.parseInt(timeLengthEdit.getText().toString().trim()));
                }
                catch (NumberFormatException e)
                {
                    dismissLoading();
                    KeyboardUtils.showToast(this, getString(R.string.createcourse_fail));
                    return;
                }
            }

            // 如果是分享,设置分享对象,judge if this user has been selected
            if (selectedUserIds != null && selectedUserIds.size() != 0)
            {
                // Ids are joined with commas, so [3, 7, 12] becomes "3,7,12". This is sent in
                // public mode as well whenever the list is not empty.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < selectedUserIds.size(); i++)
                {
                    sb.append(selectedUserIds.get(i));
                    if (i != selectedUserIds.size() - 1)
                    {
                        sb.append(",");
                    }
                }

                String userIdStr = sb.toString().trim();

                params.a("audience", userIdStr);
            }

            // 开始网络访问
            m.b("saveTraining.action", params, new com.caoustc.okhttplib.a.a.c_2()
            {
                // The reply to "saveTraining.action" arrives here and is cast to String before
                // parsing.
                @Override
                public void onSuccess(Object response)
                {
                    handleResult((String) response);
                }

                // The loading indicator is dismissed first, so it closes even when parsing fails,
                // and a JSONException is only printed. Any "result" other than "ok" is shown to
                // the user as it is.
                public void handleResult(String result)
                {
                    LogUtils.debug(logTag, result);
                    dismissLoading();
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(result);
                        // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
                        JSONObject response = (JSONObject) jsonParser.nextValue();
                        String code = response.getString("result");
                        if (code.equals("ok"))
                        {
                            // The new course id, read from data.data, becomes both the LiveManager
                            // course id and the session room id.
                            final int couresid = response.getJSONObject("data").getInt("data");
                            if (liveNow)
                            {
                                // 初始化当前的SessionControl
                                LiveSessionConfig.initSession();

                                // 设置信息: 立即直播
                                // 直接创建直播,进行创建直播
                                Intent intent = new Intent(CreateCourseActivity.this, LiveActivity.class);
                                // Start-now mode sets live status 1 and host mode, fills the
                                // session from the form and the current user, then opens
                                // LiveActivity.
                                intent.putExtra("id_status", 1);
                                // 创建直播的状态就是1
                                LiveManager.getInstance().setLiveStatus(1);
                                // 设置现在是主播
                                LiveManager.getInstance().setHost(true);
                                /*直播管理实体类,存储直播ID*/
                                LiveManager.getInstance().setCourseId(couresid);
                                // 直播室标题
                                LiveSessionConfig.setTitle(titleEdit.getText().toString());
                                // 主播ID
                                LiveSessionConfig.setHostId(LiveManager.getInstance().getUserId());
                                // 主播名称
                                LiveSessionConfig.setHostName(getCurrentUser().getShowName());
                                // 会话控制类设置本场直播的ID
                                LiveSessionConfig.setRoomId(couresid);
                                // A new room begins with zero members and zero praise; the session
                                // role is set to 1.
                                LiveSessionConfig.setMemberCount(0);
                                LiveSessionConfig.setRole(1);
                                // The cover URL is set only if a crop was made; otherwise the
                                // session keeps whatever cover it already had.
                                if (cropUri != null)
                                {
                                    LiveSessionConfig.setCoverUrl(cropUri.toString());
                                }
                                // 存储点赞数
                                LiveSessionConfig.setPraiseCount(0);
                                startActivity(intent);
                            }
                            else
                            {
                                KeyboardUtils.showToast(CreateCourseActivity.this, getString(R.string.createcourse_success));
                            }
                            // Runs in both modes after an "ok" reply, so back does not return to a
                            // form that has already been submitted.
                            finish();
                        }
                        else
                        {
                            KeyboardUtils.showToast(CreateCourseActivity.this, code);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                // Logs the code and message, closes the loading indicator and shows the failure
                // text.
                @Override
                public void onFailure(int code, String msg)
                {
                    LogUtils.debug(logTag, "code --> " + code + " msg --> " + msg);
                    dismissLoading();
                    // 创建直播失败
                    KeyboardUtils.showToast(CreateCourseActivity.this, getString(R.string.createcourse_fail));
                }
            });
        }
    }

    private boolean requestStoragePermissions()
    {
        // On API 23 and above it gathers whichever of write, read, camera and phone-state
        // permissions are missing. If none are missing it returns true; otherwise it requests them
        // with code 2 and returns false at once, without waiting for the answer. Below API 23 it
        // returns true.
        if (Build.VERSION.SDK_INT >= 23)
        {
            List<String> permissionNeed = new ArrayList<String>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionNeed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionNeed.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // camera
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                permissionNeed.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                permissionNeed.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (permissionNeed.size() == 0)
            {
                return true;
            }
            ActivityCompat.requestPermissions(this, permissionNeed.toArray(new String[0]), 2);
            return false;
        }
        else
        {
            return true;
        }
    }
}
