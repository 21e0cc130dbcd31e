/*
 * Lets an enterprise account view and upload up to four certificate pictures, then logs the user
 * out. initData builds the photo grid adapter and calls loadPictures, whose callback replaces the
 * grid's paths with the picture URLs from the getCertificates.action reply. Grid taps either open
 * the gallery to append local paths or open ProblemPicModifyActivity for an existing picture. The
 * upload button compresses each path into a new image file and passes the files to the
 * saveEnterpriseCers.action call, together with the token and the enterpriseId read in onCreate.
 * When the reply's status matches, returnToLogin sends the user back to LoginActivity.
 */
package com.dallalix.teldatro.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.caoustc.gallery.GalleryPicker;
import cn.caoustc.gallery.model.GalleryImage;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.BitmapUtils;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.helper.GalleryHelper;
import com.dallalix.teldatro.holder.LogoutEvent;
import com.dallalix.teldatro.model.PictureInfo;
import com.dallalix.teldatro.tencentlive.manager.LiveManager;
import com.dallalix.teldatro.ui.adapter.PhotoGridAdapter;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.FileUtil;
import com.teldatro.framework.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
    添加企业资质界面
 */
public class EnterpriseCertificationActivity extends ToolbarActivity {

    @ViewInject(R.id.enterprise_certification_gv)
    private GridView          gridView;
    @ViewInject(R.id.enterprise_upload_pictures)
    private Button            uploadButton;
    @ViewInject(R.id.enterprise_change_account)
    private TextView          changeAccountView;

    /**
     * Holds the list of picture paths shown in the grid; initData creates it, and both the gallery
     * callback and loadPictures replace its paths.
     */
    private PhotoGridAdapter  adapter;
    private String            TAG=EnterpriseCertificationActivity.class.getSimpleName();
    /**
     * Stays -1 until onCreate overwrites it from the intent extra; uploadCertificates sends it as
     * enterpriseId.
     */
    private int               enterpriseId = -1;
    public static final String ENTERPRISE_ID_EXTRA = "ENTERPRISEID";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0, not -1, when ENTERPRISE_ID_EXTRA is absent from the extras.
        enterpriseId=getIntent().getExtras().getInt(ENTERPRISE_ID_EXTRA);
        LogUtils.debug(TAG,""+enterpriseId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enterprisecertification;
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected void initView() {
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadCertificates();
            }
        });

        changeAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false skips the upload-success notice that returnToLogin gives
                // LoginActivity after a successful upload.
                returnToLogin(false);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An index equal to the path count is the cell just past the last picture, so this
                // branch adds pictures, while any other index edits an existing one.
                if(position == adapter.getPaths().size()) {
                    // 图库读取
                    GalleryHelper.openGallery(4 - adapter.getPaths().size(), new GalleryPicker.Callback() {
                        @Override
                        public void onPicked(int requestCode, List<GalleryImage> imgList) {
                            List<String> pathList = adapter.getPaths();

                            // Picked paths are appended after the existing ones, so pictures that
                            // were loaded or picked earlier keep their places.
                            pathList.addAll(extractPaths(imgList));

                            adapter.setPaths(pathList);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(int requestCode, String errorMsg) {

                        }
                    });
                }else {
                    Bundle bundle=new Bundle();
                    // The editor receives the tapped path and its index under these two keys.
                    bundle.putString("INTENT_IMAGE_URL", adapter.getPaths().get(position));
                    bundle.putInt("INTENT_IMAGE_POS", position);
                    openActivityWithExtras(ProblemPicModifyActivity.class,bundle);
                }
            }
        });
    }

    @Override
    public boolean showBackButton() {
        return false;
    }

    /**
     * Maps gallery results to their photo paths in the same order, one entry per image; an empty
     * list gives an empty result.
     */
    private List<String> extractPaths(List<GalleryImage> imgList) {
        ArrayList<String> picList = new ArrayList<>();

        for (GalleryImage obj : imgList) {
            picList.add(obj.getPhotoPath());
        }

        return picList;
    }

    @Override
    protected void initData() {
        setTitle(R.string.title_enterprise_certification);
        // Passes two thirds of the screen width to the adapter, e.g. 720 pixels on a display 1080
        // pixels wide.
        adapter = new PhotoGridAdapter(this, getResources().getDisplayMetrics().widthPixels * 2 / 3);
        adapter.setMaxPic(4);
        // The transparent selector hides the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(adapter);
        // 加载数据
        loadPictures();
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        dismissLoading();
    }

    /**
     * Logs out in three places in order, first the live manager, then an EventBus LogoutEvent for
     * subscribers, then the application, before replacing this screen with LoginActivity.
     */
    private void returnToLogin(boolean passCheck) {
        LiveManager.getInstance().logout(this);
        org.greenrobot.eventbus.EventBus.getDefault().post(new LogoutEvent());
        getBaseApplication().logout();
        // After a successful upload, LoginActivity receives the upload-success text under
        // push_kicked and a reminder title under push_title.
        if(passCheck) {
            Bundle bundle = new Bundle();
            bundle.putString("push_kicked", getString(R.string.message_certified_upload_success));
            bundle.putString("push_title", getString(R.string.message_reminder));
            openActivityWithExtrasAndFinish(LoginActivity.class, bundle);
        }else {

            openActivityAndFinish(LoginActivity.class);
        }
    }


    /**
     * Runs only when a current user exists; otherwise the grid keeps whatever paths it had and no
     * message is shown.
     */
    private void loadPictures() {
        n params = new n();

        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser().getToken());

            // The callback's onSuccess casts the response to String and hands it to handleResponse
            // below.
            m.b("getCertificates.action", params, new c_2() {

                @Override
                public void onSuccess(Object responseObj) {
                    handleResponse((String) responseObj);
                }

                public void handleResponse(String response) {
                    LogUtils.debug(TAG, response);
                    ApiResponse<PictureInfo> apir = ResponseParser.getInstance().parsePictureInfoList(response);
                    // Only status 24577 fills the grid; any other status shows the parsed entity's
                    // message as a toast.
                    if (apir.getStatusCode() == 24577) {
                        List<PictureInfo> pics = apir.getResponseEntity().getList();
                        List<String> piclists=new ArrayList<>();
                        // Keeps the server order with one URL per PictureInfo; an empty list
                        // clears the grid.
                        for (PictureInfo pictureinfo : pics) {
                            piclists.add(pictureinfo.getPicUrl());
                        }
                        adapter.setPaths(piclists);
                        // notifyDataSetInvalidated makes the grid rebuild from the replaced list
                        // instead of updating the old one.
                        adapter.notifyDataSetInvalidated();
                    } else {
                        ToastHelper.showToastInActivity(EnterpriseCertificationActivity.this, apir.getResponseEntity().getMessage());
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(int failureCode, String errorMessage) {
                    ToastHelper.showToastInActivity(EnterpriseCertificationActivity.this, errorMessage);
                }
            });
        }
    }

    /**
     * Nothing is sent without a current user; otherwise each grid path is first turned into a
     * compressed file.
     */
    private void uploadCertificates() {
        n params = new n();

        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser().getToken());
            params.put("enterpriseId",enterpriseId);
            List<String> mListPicUrl = adapter.getPaths();
            List<File> mListFilePic = new ArrayList<File>();
            for (String picUrl : mListPicUrl) {
                String surffix = picUrl.replace("file://", "");
                File fileTemp;
                try {
                    Bitmap bitmapSmall = BitmapUtils.compressImage(surffix);
                    // Each picture gets a fresh path from createImagePath(1) and is added only if
                    // the saved file exists.
                    String strNewFileDir = BitmapUtils.createImagePath(1);
                    FileUtil.saveBitmap(strNewFileDir, bitmapSmall);
                    fileTemp = new File(strNewFileDir);
                    if (fileTemp.exists()) {
                        mListFilePic.add(fileTemp);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // If the grid was empty or every picture failed, a toast asks for pictures and no
            // upload is started.
            if (CollectionUtils.isEmpty(mListFilePic)) {
                ToastHelper.showToastInActivity(this, getString(R.string.picture_can_not_be_empty));
            } else {
                params.put("certificate",mListFilePic);

                // The loading dialog shown here is dismissed on both the success path and the
                // failure path.
                showLoading(getString(R.string.dialog_upload_message));
                m.b("saveEnterpriseCers.action", params, new c_2() {
                                    @Override
                                    public void onSuccess(Object responseObj) {
                                        handleResponse((String) responseObj);
                                    }

                                    public void handleResponse(String response) {
                                        LogUtils.debug(TAG, response);
                                        ApiResponse<PictureInfo> apir = ResponseParser.getInstance().parsePictureInfoList(response);
                                        // Status 24577 ends the flow by logging out and opening
                                        // LoginActivity with the success notice; any other status
                                        // keeps the user here with the server's message.
                                        if (apir.getStatusCode() == 24577) {
                                            returnToLogin(true);
                                        } else {
                                            ToastHelper.showToastInActivity(EnterpriseCertificationActivity.this, apir.getResponseEntity().getMessage());
                                        }
                                        // This also runs after returnToLogin, so the dialog is
                                        // closed whichever branch was taken.
                                        dismissLoading();
                                    }

                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onFailure(int failureCode, String errorMessage) {
                                        dismissLoading();
                                        ToastHelper.showToastInActivity(EnterpriseCertificationActivity.this, errorMessage);
                                    }
                                });
            }
        }
    }
}
