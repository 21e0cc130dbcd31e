/*
 * Shows one scene of a check task as a page: a picture pager with an indicator on top, and below
 * it a list of shops that can each be rated and given a remark, with the ratings submitted
 * together. The constructor inflates and binds the views. initData or refreshPicture then calls
 * loadSingleScene, whose response stores scene and drives refreshSceneView. The shared state is
 * scene and evaluations. Ratings from the row radio groups and remarks from the bottom edit bar
 * both go into evaluations, which is kept parallel to scene.getDbViewShops() by index.
 * submitEvaluations sends that list as JSON, and takeSnapshot appends a new picture to scene.
 */
package com.dallalix.teldatro.ui.checkcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.google.gson.Gson;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.holder.SceneHandledEvent;
import com.dallalix.teldatro.model.DbViewShop;
import com.dallalix.teldatro.model.Evaluations;
import com.dallalix.teldatro.model.Remark;
import com.dallalix.teldatro.model.Scenes;
import com.dallalix.teldatro.model.ShakeCheckEntity;
import com.dallalix.teldatro.model.SingleScene;
import com.dallalix.teldatro.model.SnapShotPictures;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.CheckCenterPicModifyActivity;
import com.dallalix.teldatro.image.ImageLoader;
import com.teldatro.framework.indicator.CirclePageIndicator;
import com.teldatro.framework.inject.ViewInjector;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.InputMethodLinearLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡店的预置位详情
 */
public class ScenePageView implements ViewPager.OnPageChangeListener {
    /**
     * Log tag passed to LogUtils when a response body is logged.
     */
    public static final String TAG = ScenePageView.class.getSimpleName();
    /**
     * Last scene received by loadSingleScene; it stays null until the first accepted response.
     * Both adapters, submitEvaluations and takeSnapshot read it, and takeSnapshot adds pictures to
     * its list.
     */
    private SingleScene scene;
    /**
     * Created in initData, but attached to descriptionList only in refreshSceneView, after a scene
     * exists, because its getCount reads scene.
     */
    private ShopListAdapter shopAdapter;
    /**
     * Built lazily by refreshSceneView or takeSnapshot the first time pictures are available, then
     * reused for later updates.
     */
    private ScenePictureAdapter pictureAdapter;
    /**
     * Loaded once in the constructor; requests add its token only when it is non-null, while
     * getView reads its show name directly.
     */
    private User currentUser;
    private Activity activity;
    private Scenes sceneInfo;
    /***
     * 记录预览时当前图片的位置Index
     */
    private int currentPictureIndex = 0;
    /**
     * Root view of the page, returned by getScenePageView for the host to place.
     */
    public View scenePageView;
    /**
     * Ratings and remarks to submit, one entry per shop at the same index as
     * scene.getDbViewShops(). It starts empty and is rebuilt from the shop data whenever its size
     * differs from the shop count. Once the sizes match, entries are kept, so earlier edits
     * survive.
     */
    private List<Evaluations> evaluations;
    /**
     * Trimmed content of remarkEditText, refreshed on every text change and used to decide whether
     * the remark submit button is visible.
     */
    private String remarkText;
    /**
     * Row position whose remark is being edited, set by that row's remark button. The remark
     * submit handler writes into evaluations at this index unless the value is -2.
     */
    private int editingShopIndex = -1;
    private int listIndex = -1;
    /**
     * -1 marks a full load. Any other value, set through refreshPicture, makes refreshSceneView
     * update only the pictures and leave the list adapter and save button as they are.
     */
    private int refreshType = -1;
    /**
     * Mirrors the submit state so that finishing a snapshot does not re-enable the save button
     * while a submit is still pending.
     */
    private boolean isSubmitting = false;

    /**
     * Root layout whose size-change callback is used to restore the normal layout when it reports
     * isShowing as false.
     */
    @ViewInject(R.id.scenes_page)
    private InputMethodLinearLayout inputLayout;
    @ViewInject(R.id.vp_check)
    private ViewPager picturePager;
    @ViewInject(R.id.lv_description)
    private ListView descriptionList;
    @ViewInject(R.id.indicator)
    private CirclePageIndicator pageIndicator;
    /**
     * Holds the pager and indicator; it is shown while the scene has pictures, and noPictureLayout
     * takes its place otherwise.
     */
    @ViewInject(R.id.rl_viewpage)
    private RelativeLayout pagerContainer;
    @ViewInject(R.id.rl_nonepicture)
    private RelativeLayout noPictureLayout;
    /**
     * Container for pictureHeadView; it is hidden while a remark is being edited so the edit bar
     * has room.
     */
    @ViewInject(R.id.rl_picturehead)
    private RelativeLayout pictureHeadLayout;

    /**
     * Submits evaluations. It is disabled during a submit or a snapshot, and hidden while editing
     * a remark or when the scene cannot be operated.
     */
    @ViewInject(R.id.bt_save)
    private Button saveButton;
    /**
     * Starts takeSnapshot; its label and enabled state follow setSnapshotButtonState.
     */
    @ViewInject(R.id.none_snapshot_retry_btn)
    private Button retryButton;

    /**
     * Header layout inflated on its own and injected separately, so fields whose ids live in it
     * are filled too.
     */
    private View pictureHeadView;

    /**
     * Bottom remark edit bar, visible only between a row's remark tap and resetRemarkInput or the
     * hide of the input.
     */
    @ViewInject(R.id.secenes_operate_bottom_layout)
    private LinearLayout operateBottomLayout;
    @ViewInject(R.id.secenes_operate_edit_text)
    private EditText remarkEditText;
    @ViewInject(R.id.secenes_operate_edit_submit_btn)
    private Button submitRemarkButton;

    /**
     * Only builds and wires the views; no data is requested until initData or refreshPicture is
     * called.
     */
    public ScenePageView(Activity mActivity, Scenes mScene) {
        this.activity = mActivity;
        this.sceneInfo = mScene;
        // The user may be null here, which is why each request checks it before adding a token.
        this.currentUser = FileCookieStore.getInstance(mActivity).loadUser(mActivity);
        initViews();
    }

    /**
     * Reloads the scene from the server. For example, refreshPicture(1) sets refreshType to 1, so
     * the following refreshSceneView updates pictures only, and any ratings shown in the list stay
     * in place.
     */
    public void refreshPicture(int mRefreshPic) {
        this.refreshType = mRefreshPic;
        loadSingleScene();
    }

    /**
     * Must run before the list and remark handlers are used, since it creates shopAdapter and a
     * fresh, empty evaluations list. Calling it again drops any ratings not yet submitted.
     */
    public void initData() {
        this.shopAdapter = new ShopListAdapter();
        this.evaluations = new ArrayList<Evaluations>();
        loadSingleScene();
    }

    private void initViews() {
        pictureHeadView = View.inflate(activity, R.layout.list_head_picture, null);
        scenePageView = View.inflate(activity, R.layout.list_check_scenespage, null);
        // Inject
        ViewInjector.inject(this, scenePageView);
        ViewInjector.inject(this, pictureHeadView);
        pictureHeadLayout.addView(pictureHeadView);
        bindListeners();
    }

    /**
     * Wires the save, retry, remark submit, remark text and list touch handlers. They all share
     * evaluations, editingShopIndex and scene, so they assume initData has run and a scene has
     * loaded.
     */
    private void bindListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty evaluations list counts as not evaluated, so a save before any rating
                // or remark shows the toast instead of sending anything.
                if (isAllEvaluated()) {
                    submitEvaluations();
                } else {
                    KeyboardUtils.showToast(activity,
                            activity.getString(R.string.evaluation_are_submitted_after_operation));
                }

            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that isFastDoubleClick(600L) reports as a repeat is ignored, so rapid taps
                // do not start two snapshots.
                if (!KeyboardUtils.isFastDoubleClick(600L)) {
                    takeSnapshot();
                }
            }
        });
        // Only the hide transition is handled here; the showing side is set up by the row's remark
        // button.
        inputLayout.setOnSizeChangedListenner(new InputMethodLinearLayout.OnSizeChangedListener() {

            @Override
            public void onSizeChanged(boolean isShowing, int with, int height) {
                if (!isShowing) {
                    operateBottomLayout.setVisibility(View.GONE);
                    pictureHeadLayout.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });
        submitRemarkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes the typed remark into evaluations for the row being edited. The remark is
                // kept only in evaluations, and getView reads it from there because an entry now
                // exists for every row.
                if (editingShopIndex != -2) {
                    DbViewShop mDbViewShop = scene.getDbViewShops()
                            .get(editingShopIndex);
                    // Rebuilds a full parallel list when sizes differ, copying each shop's id,
                    // count and status. For example, with 3 shops and an empty list, three entries
                    // are built before the remark is set on entry editingShopIndex.
                    if (evaluations.size() != scene.getDbViewShops().size()) {
                        evaluations.clear();
                        for (int j = 0; j < scene.getDbViewShops().size(); j++) {
                            Evaluations evalua = new Evaluations();
                            evalua.setDbViewShopId(scene.getDbViewShops().get(j).getId());
                            evalua.setCount(scene.getDbViewShops().get(j).getCount());
                            evalua.setState(scene.getDbViewShops().get(j).getStatus());
                            evaluations.add(evalua);
                        }
                    }
                    String remark = remarkEditText.getText().toString();
                    evaluations.get(editingShopIndex).setRemark(remark);
                    shopAdapter.notifyDataSetChanged();
                }
                // Runs whether or not a remark was stored, so the edit bar always closes after
                // this button.
                resetRemarkInput();
            }
        });
        remarkEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means text made only of spaces leaves the submit button hidden, so a
                // blank remark cannot be sent.
                remarkText = s.toString().trim();
                if (remarkText == null || TextUtils.isEmpty(remarkText)) {
                    submitRemarkButton.setVisibility(View.GONE);
                } else {
                    submitRemarkButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // 触摸列表时隐藏软键盘
        descriptionList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the list still receives the touch for scrolling and row clicks
                // after the keyboard is hidden.
                if (v.getId() == R.id.lv_description) {
                    KeyboardUtils.hideKeyboard(activity, remarkEditText);
                }
                return false;
            }
        });

    }

    /**
     * 获取单个预置位数据
     */
    private void loadSingleScene() {
        // Requests the current scene. The token is added only with a user, and taskId and sceneId
        // only with sceneInfo. The request is then handed to m.b under the name
        // getSingleScene.action.
        n params = new n();
        if (currentUser != null) {
            params.a("token", currentUser.getToken());
        }
        if (sceneInfo != null) {
            params.a("taskId", String.valueOf(sceneInfo.getTaskRecordId()));
            params.a("sceneId", String.valueOf(sceneInfo.getId()));
        }
        // onStart and onFailure do nothing, so a failed load leaves the previous scene and views
        // unchanged and shows no message.
        m.b("getSingleScene.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            public void onSuccess(Object response) {
                handleSceneResult((String) response);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {

            }

            /**
             * 处理所有预置位信息
             *
             * @param result 网络请求的返回值
             */
            public void handleSceneResult(String result) {
                LogUtils.debug(TAG, result);
                ApiResponse<SingleScene> responseData = ResponseParser
                        .getInstance().parseSingleScene(result);
                // Only status 24577 leads to reading the data. Any other code shows the message
                // carried in the response.
                if (responseData.getStatusCode() == 24577) {
                    // Each accepted load replaces scene with a new object. evaluations is not
                    // cleared here, so its entries stay in use as long as its size equals the new
                    // shop count.
                    scene = (SingleScene) responseData.getResponseEntity().getData();
                    if (scene != null) {
                        refreshSceneView();
                    } else {
                        KeyboardUtils.showToast(activity,
                                activity.getString(R.string.no_relevant_data));
                    }
                } else {
                    KeyboardUtils.showToast(activity,
                            responseData.getResponseEntity().getMessage());
                }
            }
        });
    }

    /**
     * Returns true only for a non-empty list in which every count is non-null. For example, counts
     * ["1", null] give false and ["1", "-1"] give true, so N/A counts as rated.
     */
    private boolean isAllEvaluated() {
        if (!CollectionUtils.isEmpty(evaluations)) {
            for (int index = 0; index < evaluations.size(); index++) {
                if (evaluations.get(index).getCount() == null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void submitEvaluations() {
        // Puts the save button into its submitting state first; the success, error and failure
        // paths all call setSubmitButtonState(false) to undo it.
        setSubmitButtonState(true);
        n params = new n();
        if (currentUser != null) {
            params.a("token", currentUser.getToken());
        }
        if (sceneInfo != null) {
            params.a("taskId", String.valueOf(sceneInfo.getTaskRecordId()));
            params.a("sceneId", String.valueOf(sceneInfo.getId()));
        }
        // curPicId is sent only when pictures exist, taken from the page last reported to
        // onPageSelected.
        if (scene.getPictures() != null && scene.getPictures().size() != 0) {
            params.a("curPicId", String.valueOf("" + scene.getPictures().get(currentPictureIndex).getId()));
        }
        Gson gson = new Gson();
        // Gson turns the whole list, including remarks, into one JSON array string sent as the
        // evaluations value.
        String evaluationsJson = gson.toJson(evaluations);
        params.a("evaluations", evaluationsJson);
        m.b("submitSceneToProblem.action", params, new com.caoustc.okhttplib.a.a.c_2() {
            @Override
            public void onSuccess(Object response) {
                handleSubmitResult((String) response);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                setSubmitButtonState(false);
            }

            public void handleSubmitResult(String result) {
                setSubmitButtonState(false);
                ApiResponse responseData = ResponseParser.getInstance()
                        .parseBaseResult(result);
                if (responseData.getStatusCode() == 24577) {
                    // Success is announced only through SceneHandledEvent. This view does not
                    // reload itself.
                    EventBus.getDefault().post(
                            new SceneHandledEvent());
                } else {
                    KeyboardUtils.showToast(activity, responseData
                            .getResponseEntity().getMessage());
                }
            }
        });
    }

    /**
     * Shows either the pager or the placeholder. The adapter, pager, indicator and listener are
     * wired once, on the first load that has pictures; later loads only hand the new scene to
     * updateScene. Because refreshType is checked, a full load also attaches the shop list and
     * decides whether the save button is shown.
     */
    private void refreshSceneView() {
        if (scene != null) {
            if (scene.getPictures() != null
                    && scene.getPictures().size() != 0) {
                if (pictureAdapter != null) {
                    pagerContainer.setVisibility(View.VISIBLE);
                    noPictureLayout.setVisibility(View.GONE);
                    pictureAdapter.updateScene(scene);
                } else {
                    pictureAdapter = new ScenePictureAdapter(scene);
                    pagerContainer.setVisibility(View.VISIBLE);
                    noPictureLayout.setVisibility(View.GONE);
                    picturePager.setAdapter(pictureAdapter);
                    // Keeps up to three pages on each side of the current one alive, so swiping
                    // back does not recreate them at once.
                    picturePager.setOffscreenPageLimit(3);
                    pageIndicator.setViewPager(picturePager);
                    pageIndicator.setSnap(true);
                    // Registers this object as the page listener so onPageSelected keeps
                    // currentPictureIndex up to date for submitEvaluations.
                    pageIndicator.setOnPageChangeListener(this);
                    pageIndicator.onPageSelected(0);
                }
            } else {
                // With no pictures, the placeholder holding the retry button is shown instead.
                pagerContainer.setVisibility(View.GONE);
                noPictureLayout.setVisibility(View.VISIBLE);
            }
            if (refreshType == -1) {
                if (scene.getDbViewShops() != null) {
                    descriptionList.setAdapter(shopAdapter);
                }
                // Saving is offered only for an operable scene whose state is not 1. getView uses
                // the same test to show or hide each row's radio group and remark button.
                if (scene.isOperate() && scene.getState() != 1) {
                    saveButton.setVisibility(View.VISIBLE);
                } else {
                    saveButton.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Stored so submitEvaluations can send the id of the picture currently shown.
        currentPictureIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public View getScenePageView() {
        return scenePageView;
    }

    /**
     * Rows come straight from scene.getDbViewShops(), so getCount and getView need scene to be
     * loaded. Each row's displayed rating and remark come from evaluations once an entry exists
     * for that row.
     */
    class ShopListAdapter extends BaseAdapter {

        private List<DbViewShop> shops;

        public ShopListAdapter() {


        }

        @Override
        public Object getItem(int position) {
            return getShopName(position);
        }

        @Override
        public int getCount() {
            return scene.getDbViewShops().size();
        }

        public String getShopName(int position) {
            return scene.getDbViewShops().get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds or recycles a row, then fills its name, rating and remark. It chooses values from
         * evaluations when that list reaches this position, and otherwise from the shop's server
         * data. Finally it attaches fresh listeners bound to this position.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(activity,
                        R.layout.list_item_sence_page, null);
                holder = new ItemViewHolder();
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.list_item_check_pager_name);
                holder.statusText = (TextView) convertView
                        .findViewById(R.id.list_item_check_pager_status);
                holder.remarkText = (TextView) convertView
                        .findViewById(R.id.list_item_check_pager_remark);
                holder.addRemarkButton = (ImageButton) convertView.findViewById(R.id.list_item_check_pager_add_remark_button);
                holder.statusGroup = (RadioGroup) convertView
                        .findViewById(R.id.list_item_check_pager_group_btn);
                holder.unfitRadio = (RadioButton) convertView
                        .findViewById(R.id.list_item_check_pager_unfit);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // 防止滑动回调onCheckedChanged
            holder.statusGroup.setOnCheckedChangeListener(null);
            if (scene.isOperate() && scene.getState() != 1) {
                holder.statusGroup.setVisibility(View.VISIBLE);
                holder.addRemarkButton.setVisibility(View.VISIBLE);
            } else {
                holder.statusGroup.setVisibility(View.GONE);
                holder.addRemarkButton.setVisibility(View.GONE);
            }

            // Numbers rows from 1. For example, position 0 with shop name "A" shows "1. A".
            holder.nameText.setText(position + 1 + ". "
                    + scene.getDbViewShops().get(position).getName());
            // "-2" matches no case below, so a row with no data falls to the default branch and
            // clears its rating. A remark taken from evaluations is shown under the current user's
            // name, while one from the server uses its own username.
            String count = "-2";
            String content = null;
            String userName = currentUser.getShowName();
            if (evaluations.size() > position) {
                count = evaluations.get(position).getCount();
                content = evaluations.get(position).getRemark();
            } else if (scene.getDbViewShops().size() > position) {
                count = scene.getDbViewShops().get(position).getCount();
                if (scene.getDbViewShops().get(position).getRemarks() != null
                        && !scene.getDbViewShops().get(position).getRemarks().isEmpty()) {
                    content = scene.getDbViewShops().get(position).getRemarks()
                            .get(0).getContent();
                    userName = scene.getDbViewShops().get(position).getRemarks()
                            .get(0).getUsername();
                }
            }
            // A null or empty count clears the rating and the remark text; the remark block below
            // then sets the remark again from content.
            if (!TextUtils.isEmpty(count)) {
                /***
                 * -1:N/A
                 * 0:未合格
                 * 1:合格
                 */
                switch (count) {
                    // Maps the stored count to label, color and radio button: "-1" is N/A, "0" is
                    // unqualified and "1" is qualified. These are the same strings the radio
                    // listener writes back.
                    case "-1":
                        holder.statusText.setText(activity.getString(R.string.not_applicable));
                        holder.statusText.setTextColor(activity.getResources().getColor(R.color.gray));
                        holder.statusGroup.check(R.id.list_item_check_pager_unfit);
                        break;
                    case "0":
                        holder.statusText.setText(activity.getString(R.string.unqualified));
                        holder.statusText.setTextColor(activity.getResources().getColor(R.color.red));
                        holder.statusGroup.check(R.id.list_item_check_pager_negative);
                        break;
                    case "1":
                        holder.statusText.setText(activity.getString(R.string.qualified));
                        holder.statusText.setTextColor(activity.getResources().getColor(R.color.green));
                        holder.statusGroup.check(R.id.list_item_check_pager_positive);
                        break;
                    default:
                        // Any other count, such as the "-2" default, leaves no radio checked and
                        // no status label.
                        holder.statusGroup.clearCheck();
                        holder.statusText.setText(null);
                        break;
                }

            } else {
                holder.statusGroup.clearCheck();
                holder.statusText.setText(null);
                holder.remarkText.setText(null);
            }


            // 校正备注信息
            if (!TextUtils.isEmpty(content)) {
                // Builds the line as userName, then the say string, then the content, and trims
                // it.
                StringBuffer sb = new StringBuffer();
                sb.append(userName);
                sb.append(activity.getString(R.string.say));
                sb.append(content);
                String itemRemark = sb.toString().trim();
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(itemRemark);
                // Colors the first userName.length() + 2 characters differently from the rest. For
                // example, userName "abc" gives a first span of [0, 5) and a second span from 5 to
                // the end.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(
                                activity.getResources().getColor(
                                        R.color.telephone_text)),
                        0,
                        userName.length() + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                spannableStringBuilder.setSpan(new ForegroundColorSpan(
                                activity.getResources().getColor(
                                        R.color.main_text_black_color)),
                        userName.length() + 2,
                        itemRemark.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                holder.remarkText.setText(spannableStringBuilder);
                holder.remarkText.setVisibility(View.VISIBLE);
            } else {
                holder.remarkText.setText(null);
                holder.remarkText.setVisibility(View.GONE);
            }
            // Captured so the listener updates the status text of this row's views.
            final ItemViewHolder finalHolder = holder;
            holder.statusGroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            DbViewShop mDbViewShop = scene
                                    .getDbViewShops().get(position);

                            // Builds a full parallel list when sizes differ; this path copies id
                            // and count from each shop.
                            if (evaluations.size() != scene
                                    .getDbViewShops().size()) {
                                evaluations.clear();
                                for (int j = 0; j < scene.getDbViewShops()
                                        .size(); j++) {
                                    Evaluations evalua = new Evaluations();
                                    evalua.setDbViewShopId(scene
                                            .getDbViewShops().get(j).getId());
                                    evalua.setCount(scene
                                            .getDbViewShops().get(j).getCount());
                                    evaluations.add(evalua);
                                }
                            }
                            // Writes the new count on both the DbViewShop and the evaluations
                            // entry, so a later rebuild from the shops keeps the choice.
                            switch (checkedId) {
                                case R.id.list_item_check_pager_positive:
                                    scene.getDbViewShops().get(position)
                                            .setCount("1");
                                    evaluations.get(position).setCount("1");
                                    finalHolder.statusText.setText(activity
                                            .getString(R.string.qualified));
                                    finalHolder.statusText.setTextColor(activity.getResources().getColor(
                                            R.color.green));
                                    break;
                                case R.id.list_item_check_pager_negative:
                                    scene.getDbViewShops().get(position)
                                            .setCount("0");
                                    evaluations.get(position).setCount("0");
                                    finalHolder.statusText.setText(activity
                                            .getString(R.string.unqualified));
                                    finalHolder.statusText.setTextColor(activity.getResources().getColor(
                                            R.color.red));
                                    break;
                                case R.id.list_item_check_pager_unfit:
                                    scene.getDbViewShops().get(position)
                                            .setCount("-1");
                                    evaluations.get(position).setCount("-1");
                                    finalHolder.statusText.setText(activity
                                            .getString(R.string.not_applicable));
                                    finalHolder.statusText.setTextColor(activity.getResources().getColor(
                                            R.color.gray));
                                    break;

                                default:
                                    break;
                            }

                        }
                    });

            // 备注按钮点击事件
            holder.addRemarkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens remark editing for this row. It records the position, swaps the header
                    // and save button for the edit bar, and prefills the remark already stored in
                    // evaluations with the cursor at its end. It then shows the keyboard and
                    // scrolls the list to the row.
                    editingShopIndex = position;
                    pictureHeadLayout.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    operateBottomLayout.setVisibility(View.VISIBLE);
                    // Cleared first so text from another row does not stay when this row has no
                    // stored remark.
                    remarkEditText.setText("");
                    remarkEditText.requestFocus();
                    String lastReamrk = "";
                    if (evaluations.size() > position) {
                        lastReamrk = evaluations.get(position).getRemark();
                    }
                    if (!TextUtils.isEmpty(lastReamrk)) {
                        remarkEditText.setText(lastReamrk);
                        remarkEditText.setSelection(lastReamrk.length());
                    }
                    KeyboardUtils.showKeyboard(activity, remarkEditText);
                    descriptionList.setSelection(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Row view references, created once per inflated row and kept in the row's tag for reuse.
     */
    public final class ItemViewHolder {
        public TextView nameText;

        public TextView statusText;

        public TextView remarkText;

        public ImageButton addRemarkButton;

        public RadioGroup statusGroup;

        public RadioButton unfitRadio;
    }

    /**
     * One page per entry in its own scene's picture list. Because takeSnapshot adds to that same
     * list, notifyDataSetChanged is enough to show a new picture.
     */
    class ScenePictureAdapter extends PagerAdapter {

        private SingleScene scene;

        /**
         * Swaps in the newly loaded scene and redraws the pages.
         */
        public void updateScene(SingleScene mSingleScene) {
            scene = null;
            this.scene = mSingleScene;
            notifyDataSetChanged();
        }

        public ScenePictureAdapter(SingleScene mSingleScene) {
            this.scene = mSingleScene;
        }

        @Override
        public int getCount() {
            return scene.getPictures().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so
            // replaced or added pictures are shown rather than stale views.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Creates a full-size ImageView for the picture URL. Tapping it opens
         * CheckCenterPicModifyActivity with the URL, sceneInfo id, picture id, the scene's
         * isOperate flag and a from-where value of 0.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            System.gc();
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            final String pictureUrl = scene.getPictures().get(position)
                    .getPicUrl();
            ImageLoader.loadImage(activity, pictureUrl, image);
            container.addView(image);
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,
                            CheckCenterPicModifyActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("INTENT_IMAGE_URL", pictureUrl);
                    extras.putInt(
                            "INTENT_PRESET_ID",
                            sceneInfo.getId());
                    extras.putInt(
                            "INTENT_FROM_WHERE",
                            0);
                    extras.putInt(
                            "INTENT_IMAGE_ID",
                            scene.getPictures().get(position).getId());
                    extras.putBoolean(
                            "INTENT_CAN_EDIT",
                            scene.isOperate());
                    intent.putExtras(extras);
                    activity.startActivity(intent);
                }
            });

            return image;
        }
    }

    /**
     * 手动抓拍当前预置位的图片
     */
    private void takeSnapshot() {
        // Disables the retry and save buttons until a result or failure arrives. taskId is passed
        // as returned by getTaskRecordId, presetId as a string, and the token only when it is
        // non-empty. 180000L is an extra argument to m.b that the other requests do not pass.
        setSnapshotButtonState(true);
        n params = new n();
        params.a("taskId", sceneInfo.getTaskRecordId());
        params.a("presetId", "" + sceneInfo.getId());
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getToken())) {
            params.a("token", currentUser.getToken());
        }
        m.b("snapshot.action", params, 180000L, new com.caoustc.okhttplib.a.a.c_2() {

            @Override
            public void onSuccess(Object response) {
                handleSnapshotResult((String) response);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                setSnapshotButtonState(false);
                KeyboardUtils.showToast(activity, activity.getString(R.string.toast_fail_message));
            }

            public void handleSnapshotResult(String result) {
                LogUtils.error(TAG, result);
                setSnapshotButtonState(false);
                ApiResponse<ShakeCheckEntity> responseData = ResponseParser
                        .getInstance().parseShakeCheckEntity(result);
                // 24578 shows the response message, and 24577 appends the returned picture. Any
                // other code only restores the buttons, which was already done above.
                if (responseData.getStatusCode() == 24578) {
                    KeyboardUtils.showToast(activity, responseData
                            .getResponseEntity().getMessage());
                } else if (responseData.getStatusCode() == 24577) {
                    SnapShotPictures mSnapShotPictures = new SnapShotPictures();
                    ShakeCheckEntity mShakeCheckEntity = (ShakeCheckEntity) responseData
                            .getResponseEntity().getData();
                    mSnapShotPictures
                            .setId(mShakeCheckEntity.getId());
                    mSnapShotPictures
                            .setPicUrl(mShakeCheckEntity.getUrl());
                    // Adds the new picture to the scene's list, building and wiring the picture
                    // adapter if this is the first picture. notifyDataSetChanged then shows it
                    // either way.
                    scene.getPictures().add(
                            mSnapShotPictures);
                    if (pictureAdapter == null) {
                        pictureAdapter = new ScenePictureAdapter(
                                scene);
                        pagerContainer.setVisibility(View.VISIBLE);
                        noPictureLayout.setVisibility(View.GONE);
                        picturePager.setAdapter(pictureAdapter);
                        pageIndicator.setViewPager(picturePager);
                        pageIndicator.setSnap(true);
                        pageIndicator.setOnPageChangeListener(ScenePageView.this);
                        pageIndicator.onPageSelected(0);
                    }
                    pictureAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * While a snapshot runs, both retry and save are disabled. Afterwards save is re-enabled only
     * if no submit is pending, based on isSubmitting.
     */
    private void setSnapshotButtonState(boolean isSnapShot) {
        if (isSnapShot) {
            retryButton.setText(activity.getString(R.string.message_snapshot_ing));
            retryButton.setEnabled(false);
            saveButton.setEnabled(false);
        } else {
            retryButton.setText(activity.getString(R.string.btn_retry_snapshot));
            retryButton.setEnabled(true);
            saveButton.setEnabled(!isSubmitting);
        }
    }

    /**
     * Stores the flag that setSnapshotButtonState reads, then sets the save label and enabled
     * state to match.
     */
    private void setSubmitButtonState(boolean isSubmit) {
        isSubmitting = isSubmit;
        if (isSubmit) {
            saveButton.setText(activity.getString(R.string.message_submit_ing));
            saveButton.setEnabled(false);
        } else {
            saveButton.setText(activity.getString(R.string.btn_submit_result));
            saveButton.setEnabled(true);
        }
    }

    /**
     * Clearing the text also fires the text watcher, which hides the remark submit button. The
     * layout then returns to header and save button, and the keyboard is hidden.
     */
    private void resetRemarkInput() {
        remarkEditText.setText(null);
        operateBottomLayout.setVisibility(View.GONE);
        pictureHeadLayout.setVisibility(View.VISIBLE);
        KeyboardUtils.hideKeyboard(activity, remarkEditText);
        saveButton.setVisibility(View.VISIBLE);
    }
}
