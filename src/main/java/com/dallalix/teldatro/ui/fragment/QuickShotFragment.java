/*
 * Collects a text description and up to three local photos and saves them through
 * saveLiveCheckPoints.action. The host gets cancel, add-photo and submit-success through Callback
 * and returns photos with addPicture. Tapping a photo opens ProblemPicModifyActivity, and the
 * edited path comes back as an ImagePosition event that replaces the tapped slot.
 * restoreFromBundle loads earlier saved data and keeps its photo list, so a submit encodes and
 * sends pictures only when the grid differs from it. After a save the fragment posts
 * MessageWithPics with the text and photos, then calls onSubmitSuccess.
 */
package com.dallalix.teldatro.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.BitmapUtils;
import com.dallalix.teldatro.color.ExpressionChecker;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.holder.ImagePosition;
import com.dallalix.teldatro.holder.MessageWithPics;
import com.dallalix.teldatro.ui.ProblemPicModifyActivity;
import com.dallalix.teldatro.ui.adapter.PhotoGridAdapter2;
import com.dallalix.teldatro.ui.base.BaseFragment;
import com.dallalix.teldatro.widgets.MaterialDialog;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.widgets.NoneScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuickShotFragment extends BaseFragment {

    @ViewInject(R.id.fragment_cruise_quick_et)
    private EditText descriptionEditText;
    @ViewInject(R.id.fragment_cruise_quick_gridview)
    private NoneScrollGridView pictureGrid;
    @ViewInject(R.id.fragment_cruise_quick_cancel)
    private ImageView cancelView;
    @ViewInject(R.id.fragment_cruise_quick_commit)
    private TextView commitView;
    @ViewInject(R.id.fragment_cruise_quick_layout)
    private LinearLayout contentLayout;
    @ViewInject(R.id.fragment_cruise_quick_add)
    private ImageButton addButton;

    /**
     * Grid slot last tapped; onEventMainThread writes the edited image back to this index.
     */
    private int selectedPosition;
    private PhotoGridAdapter2 imageAdapter;
    private Callback callback;

    /**
     * Sent as "id"; set only by newInstance, while evaluationId can also be replaced by
     * restoreFromBundle.
     */
    private String taskId;
    private String evaluationId;
    /**
     * Emoji-filtered copy of the text box kept by the TextWatcher; this field, not the EditText,
     * is what gets sent and posted, and it stays null until an edit or a restore sets it.
     */
    private String description;
    /**
     * Photo paths as last restored; compared with the grid at submit to decide whether pictures
     * are sent again.
     */
    private List<String> picList = new ArrayList<>();
    //用于上传保存时提示
    private boolean hasSavedData = false;


    /**
     * Photo limit, checked by both addPicture and handleAddClick.
     */
    private int maxCount = 3;

    /**
     * callback may be null; each place that uses it checks for that first.
     */
    public static QuickShotFragment newInstance(String taskId,String evaluationId, Callback callback) {
        QuickShotFragment quickShotFragment = new QuickShotFragment();
        quickShotFragment.taskId = taskId;
        quickShotFragment.evaluationId =evaluationId;
        quickShotFragment.callback = callback;
        return quickShotFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cruise_quick_shot, container, false);
    }

    @Override
    protected void handleMessage4(Message message) {
        switch (message.what) {
            // Posted only after a save returns a result of "ok".
            case 4097:
                //发布描述与图片的更新事件
                EventBus.getDefault().post(new MessageWithPics(description, imageAdapter.getItems()));
                if(callback != null) {
                    callback.onSubmitSuccess();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity(), descriptionEditText);
                if(callback != null) {
                    callback.onCancel();
                }
            }
        });

        descriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit recomputes description from the whole text, keeping it equal to the
                // box without emoji.
                description = ExpressionChecker.filterEmoji(s);
            }
        });
        /**
         * 提交
         */
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();

            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAddClick();
            }
        });

    }

    @Override
    protected void initListeners() {
        // Pairs with the unregister in onDestroy; ImagePosition events are delivered only after
        // this runs.
        EventBus.getDefault().register(this);
        imageAdapter = new PhotoGridAdapter2(getActivity(), true, getResources().getDisplayMetrics().widthPixels,
                new PhotoGridAdapter2.OnPhotoClickListener() {
                    @Override
                    public void onPhotoClick(int position, String item) {
                        QuickShotFragment.this.selectedPosition = position;
                        Bundle bundle = new Bundle();
                        bundle.putString("INTENT_IMAGE_URL", "file://" + item);
                        openActivityWithExtras(ProblemPicModifyActivity.class, bundle);
                    }
                });
        pictureGrid.setAdapter(imageAdapter);

    }

    private void submit() {
        // The first save goes straight out; with restored saved data the user must confirm
        // overwriting it, and cancelling sends nothing.
        if(!hasSavedData) {
            uploadCheckPoints(taskId, evaluationId);
        }else {
            final MaterialDialog dialog = new MaterialDialog(getActivity());
            dialog.setCancelable(true).setMessage(getString(R.string.ubmission_overwrite_data_to_do))
                    .setPositiveButton(R.string.btn_ok_none_space, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            uploadCheckPoints(taskId, evaluationId);


                        }
                    }).setNegativeButton(R.string.cancel, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).show();
        }
    }


    public void restoreFromBundle(Bundle bundle) {
        // Must run after initListeners, since it writes to the adapter and the text box. A missing
        // "HAS" counts as no saved data, and a missing "picList" leaves picList null, which the
        // isEmpty check below allows.
        this.evaluationId = bundle.getString("evaluationId");
        this.description = bundle.getString("message");
        this.hasSavedData = bundle.getBoolean("HAS",false);
        this.picList = bundle.getStringArrayList("picList");


        if (description != null) {
            descriptionEditText.setText(description);
            descriptionEditText.setSelection(description.length());
        }

        // The grid is replaced by the restored photos rather than added to.
        imageAdapter.clearItems();
        if (!CollectionUtils.isEmpty(picList)) {
            imageAdapter.addItems(picList);
        }

        imageAdapter.notifyDataSetChanged();
    }


    public void addPicture(String path) {
        // With three photos present a fourth is refused with a snackbar; below the limit the path
        // is appended.
        if (imageAdapter.getCount() >= maxCount) {
            SnackbarHelper.showSnackbar(contentLayout, getString(R.string.only_three_snapshots));
        } else {
            imageAdapter.getItems().add(path);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 检测图片数目
     */
    public void handleAddClick() {
        // Clicks that isFastClick reports for the 800 ms window are dropped; otherwise the limit
        // is checked before asking the host for a photo.
        if (!KeyboardUtils.isFastClick(800L)) {
            if (imageAdapter.getCount() >= maxCount) {
                SnackbarHelper.showSnackbar(addButton, getString(R.string.only_three_snapshots));
            } else {
                if(callback != null) {
                    callback.onAddPhoto();
                }
            }
        }

    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity(), descriptionEditText);
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard whenever the fragment pauses.
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNetworkChanged(NetworkState.NetType netType) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void loadData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImagePosition event) {
        // Null or empty paths are ignored; a valid one overwrites the slot at selectedPosition, so
        // the photo count stays the same.
        if (event != null && event.getImagePath() != null &&!TextUtils.isEmpty(event.getImagePath())) {
            String mImageUrl = event.getImagePath();
            imageAdapter.getItems().set(selectedPosition, mImageUrl);
            imageAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 上传保存点位（包含编辑状态）
     * @param id 巡店详情的id
     * @param detailId 巡店详情下的任务点位下的某个点位id
     */
    private void uploadCheckPoints(String id, String detailId) {

        final n params = new n(this);
        if (getUser2() != null)
            params.a("token", getUser2().getToken());
        // This local list is the grid's current content and hides the field of the same name,
        // which holds the restored list.
        List<String> picList = imageAdapter.getItems();
        params.a("id", id);
        params.a("evaluationId", detailId);
        params.a("description", description);

        // Pictures are encoded and sent with picChanged 1 only when the grid differs from the
        // restored list; otherwise only the text goes. Both lists are cast to ArrayList, so both
        // must have that type.
        if(!CollectionUtils.isEqual((ArrayList<String>) picList,(ArrayList<String>) this.picList)) {
            params.a("picChanged",1);
            params.a("pic", BitmapUtils.encodeImages(picList));
        }
        // Shows a progress dialog for this request; both result paths below dismiss it.
        showRequestLoading(getString(R.string.dialog_upload_message),"saveLiveCheckPoints.action",params,false);

        m.b("saveLiveCheckPoints.action", params, new c_2() {

            @Override
            protected void onSuccess(Object data) {
                handleResult((String) data);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected void handleResult(String responseString) {
                // The base class's onSuccess gets the raw string before it is parsed here.
                super.onSuccess(responseString);
                BaseNetData<BaseNetData<String>> basic = JSON.parseObject(responseString, new TypeReference<BaseNetData<BaseNetData<String>>>() {
                });
                dismissLoading();
                // Only a result of "ok" counts as saved; anything else shows the result text in a
                // snackbar.
                if (basic != null && basic.getResult().equals("ok")) {

                    handler.sendEmptyMessage(4097);
                } else {
                    SnackbarHelper.showSnackbar(contentLayout, basic != null ? basic.getResult() : null);
                }
            }


            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                dismissLoading();
                SnackbarHelper.showSnackbar(contentLayout,msg != null ? msg:null);

            }
        });
    }


    /**
     * Hooks the host implements: onCancel after the keyboard is hidden, onAddPhoto when a slot is
     * free, onSubmitSuccess after a save.
     */
    public interface Callback {
        void onCancel();

        void onAddPhoto();

        void onSubmitSuccess();
    }


}
