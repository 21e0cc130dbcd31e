/*
 * Loads one problem record by its id, shows it, and lets the user give feedback on it, forward it,
 * add remarks, browse its pictures and play video from its device. initData calls loadProblem,
 * whose success callback stores the record in problemData and posts message 0x1001 to mainHandler;
 * handleMessage3 then fills every view from that record. The radio group turns the user's choice
 * into submitStatus, which submitFeedback sends. The forward panel's callback calls
 * forwardProblem. EventBus events add remarks, pass chosen users to the panel and replace the main
 * picture URL, and most handlers read problemData, so they expect the load to have finished.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.event.ProblemRefreshEvent;
import com.dallalix.teldatro.holder.RemarkHolder;
import com.dallalix.teldatro.holder.ImagePosition;
import com.dallalix.teldatro.holder.TypedUsers;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.gson.BaseNetEntityData;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.color.DateUtils;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.model.Evaluation;
import com.dallalix.teldatro.model.PictureInfo;
import com.dallalix.teldatro.model.ProblemClassify;
import com.dallalix.teldatro.model.ProblemOperateData;
import com.dallalix.teldatro.model.Remark;
import com.dallalix.teldatro.model.ShakeCheckEntity;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.model.obj.DetailedRules;
import com.dallalix.teldatro.model.obj.RemarkObj;
import com.dallalix.teldatro.ui.adapter.RemarkAdapter;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.ui.fragment.ForwardFragment;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.widgets.NoneScrollListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 问题操作界面
 */
public class ProblemOperateActivity extends ToolbarActivity implements ViewPagerEx.OnPageChangeListener, BaseSliderView.OnSliderClickListener {

    /**
     * Key for the problem id in the launching intent's extras. A missing key reads as 0, and
     * loadProblem then sends no request.
     */
    public final static String PROBLEM_ID_EXTRA = "INTENT_PROBLEM_ID";

    /**
     * Log tag for the debug lines that record each raw server response.
     */
    private final static String TAG11 = ProblemOperateActivity.class.getSimpleName();

    // 图片文件路径
    private String filePath = null;

    // 问题ID
    private int problemId = 0;

    /**
     * Stays null until getSingleProblem.action succeeds with data. After that it is read by
     * handleMessage3, the radio listener, playVideo, onSliderClick and the ImagePosition event
     * handler.
     */
    private ProblemOperateData problemData = null;

    private String fileUrl = null;

    // 1为已整改、2为不整改 维持原状、3为整改不通过、4为整改通过
    private int submitStatus = 0;

    // forward fragment
    private ForwardFragment operateFragment = null;

    // 当前图片所在位置
    private int imagePosition = 0;

    /**
     * Shows only the date part of the end time. It turns red and gets an overdue suffix when the
     * date helper reports it has expired.
     */
    @ViewInject(R.id.problem_operate_date)
    private TextView dateView;

    // 门店名
    @ViewInject(R.id.problem_operate_shop_name)
    private TextView shopNameView;

    /**
     * Filled from the problem classify name. It keeps its layout text when the classify or its
     * name is missing.
     */
    @ViewInject(R.id.problem_operate_category_name)
    private TextView categoryNameView;

    /**
     * Made visible only when the first evaluation has detailed rules; nothing in this class hides
     * it again.
     */
    @ViewInject(R.id.problem_operate_category_detail_layout)
    private LinearLayout categoryDetailLayout;

    @ViewInject(R.id.problem_operate_category_detail)
    private TextView categoryDetailView;

    @ViewInject(R.id.problem_operate_people_name)
    private TextView peopleNameView;

    @ViewInject(R.id.problem_operate_description)
    private TextView descriptionView;

    /**
     * Filled with the filtered remarks of the first evaluation, then extended by RemarkHolder
     * events.
     */
    @ViewInject(R.id.problem_operate_remark_list)
    private NoneScrollListView remarkListView;

    /**
     * Anchor for the error snackbars in playVideo.
     */
    @ViewInject(R.id.problem_operate_root_layout)
    private RelativeLayout rootLayout;

    /**
     * Opens the comments page for this problem. A remark added there comes back through the
     * RemarkHolder event.
     */
    @ViewInject(R.id.problem_operate_add_remark_button)
    private ImageButton addRemarkButton;

    // 状态
    @ViewInject(R.id.problem_operate_status_text)
    private TextView statusText;

    /**
     * Shown together with groupButtons when the record says it can be operated, and hidden again
     * when the evaluation status is 4.
     */
    @ViewInject(R.id.problem_operate_commit_layout)
    private LinearLayout commitLayout;

    @ViewInject(R.id.problem_operate_group_btn)
    private RadioGroup groupButtons;

    @ViewInject(R.id.problem_operate_bt_save)
    private Button saveButton;

    @ViewInject(R.id.problem_operate_bt_forwarding)
    private Button forwardingButton;

    /**
     * Made visible only when the record has a device id above 0, which is the id playVideo sends.
     */
    @ViewInject(R.id.problem_oprate_play_video)
    private ImageButton playVideoButton;

    /**
     * Receives the "creator, time, source" line, built only when the record has a creator.
     */
    @ViewInject(R.id.problem_operate_fromwhere)
    private TextView fromWhereView;

    /**
     * One slide per problem picture. Page changes update imagePosition, and clicking a slide opens
     * the picture pager.
     */
    @ViewInject(R.id.problem_operate_sliderlayout)
    private SliderLayout sliderLayout;

    /**
     * Shown instead of sliderLayout when the record has no pictures.
     */
    @ViewInject(R.id.problem_operate_nopicture)
    private ImageView noPictureView;

    /**
     * Created in initData before loadProblem runs, so it exists by the time a response is handled.
     */
    private RemarkAdapter remarkAdapter;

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
        return R.layout.activity_problem_operate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras can be null when the activity is started without any, and then problemId stays 0.
        Bundle bundleInfo = this.getIntent().getExtras();

        if (bundleInfo != null) {
            problemId = bundleInfo.getInt(PROBLEM_ID_EXTRA);
        }

        // The id is read before this call, so any setup the base class runs already sees it. The
        // EventBus registration made next is undone in onDestroy.
        super.onCreate(savedInstanceState);

        // 绑定事件
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        // Only delegates to the base class.
        super.onStart();
    }

    @Override
    protected void handleMessage3(Message msg) {

        // 0x1001 is the only message handled here. loadProblem sends it only after storing a
        // non-null problemData.
        switch (msg.what) {

            case 0x1001: {
                // 加载门店问题图片
                List<PictureInfo> probleampicturelist = problemData.getPictures();

                // Each picture URL becomes a center-cropped slide with this activity as its click
                // listener. Nothing removes earlier slides first.
                if (!CollectionUtils.isEmpty(probleampicturelist)) {

                    for (PictureInfo probleampicture : probleampicturelist) {
                        TextSliderView textSliderView = new TextSliderView(this);
                        textSliderView.image(probleampicture.getPicUrl()).setScaleType(BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(this);

                        sliderLayout.addSlider(textSliderView);
                    }
                    // Registered once, after all slides are added. onPageSelected keeps
                    // imagePosition in step with the visible slide.
                    sliderLayout.addOnPageChangeListener(ProblemOperateActivity.this);

                    // The slider and the no-picture image are switched as a pair, so only one of
                    // them shows.
                    noPictureView.setVisibility(View.GONE);
                    sliderLayout.setVisibility(View.VISIBLE);
                } else {
                    noPictureView.setVisibility(View.VISIBLE);
                    sliderLayout.setVisibility(View.GONE);
                }

                // 日期
                String endTimeShow = problemData.getEndTimeShow();

                // When the end time is empty, the date view keeps its layout text.
                if (!TextUtils.isEmpty(endTimeShow)) {
                    // Keeps the text before the first space; a string with no space is kept whole.
                    // The date is passed to the expiry check and also shown before the overdue
                    // suffix.
                    String date = endTimeShow.split(" ")[0];
                    dateView.setText(date == null ? "" : date );
                    if (DateUtils.isDateExpired(date)) {
                        dateView.setTextColor(getResources().getColor(R.color.message_red));
                        dateView.setText(date + getString(R.string.problem_edit_date_over));
                    }
                }

                String shopName = problemData.getDeptName();

                if (!TextUtils.isEmpty(shopName)) {
                    shopNameView.setText(shopName);
                }

                // When the device id is 0 or below, the button keeps the visibility set in the
                // layout.
                if (problemData.getDeviceId() > 0) {
                    playVideoButton.setVisibility(View.VISIBLE);
                }
                ProblemClassify problemClassify = problemData.getProblemClassify();

                if (problemClassify != null) {
                    // 品类名
                    String problemClassifyName = problemClassify.getProblemClassifyName();

                    if (!TextUtils.isEmpty(problemClassifyName)) {
                        categoryNameView.setText(problemClassifyName);
                    }
                }

                // The "to" user's show name goes to peopleNameView; an empty name leaves the view
                // unchanged.
                User toUser = problemData.getToUser();

                if (toUser != null) {
                    String showName = toUser.getShowName();

                    if (!TextUtils.isEmpty(showName)) {
                        peopleNameView.setText(showName);
                    }
                }

                // 问题描述
                String description = problemData.getDescription();

                if (!TextUtils.isEmpty(description)) {
                    descriptionView.setText(description);
                }

                // 评价list
                if (!CollectionUtils.isEmpty(problemData.getEvaluations())) { // 问题评价list

                    // Only the first evaluation is used. The rules, remarks and status below all
                    // come from it.
                    Evaluation evaluation = problemData.getEvaluations().get(0); // 只取第一条

                    if (evaluation != null) {
                        // 品类检查 细则 evaluation -- DetailedRules
                        List<DetailedRules> rules = evaluation.getDetailedRules(); //细则解析

                        if (!CollectionUtils.isEmpty(evaluation.getDetailedRules())) {
                            categoryDetailLayout.setVisibility(View.VISIBLE);

                            StringBuilder sb = new StringBuilder();

                            // Each rule description is followed by ";", with a newline between
                            // rules but not after the last. Rules "A" and "B" give "A;\nB;".
                            for (int i = 0; i < rules.size(); i++) {
                                sb.append(rules.get(i).getDescription()).append(";");

                                if (i != (rules.size() - 1)) {
                                    sb.append("\n");
                                }
                            }
                            categoryDetailView.setText(sb.toString());
                        }
                        // 评论列表
                        if (!CollectionUtils.isEmpty(evaluation.getRemark()) && evaluation.getRemark().size() > 0) {
                            // Drops remarks with no user name and remarks with neither content nor
                            // counted forward entries before they reach the list.
                            List<Remark> remarkList = filterRemarks(evaluation.getRemark());

                            if (!CollectionUtils.isEmpty(remarkList)) {
                                // The adapter's items are replaced rather than appended to. The
                                // list becomes visible only when something survives filtering.
                                remarkAdapter.getItems().clear();
                                remarkAdapter.getItems().addAll(remarkList);
                                remarkAdapter.notifyDataSetChanged();
                                remarkListView.setVisibility(View.VISIBLE);
                            }

                        }
                        // 0表示不可操作，1表示可操作
                        int isOperate = problemData.getIsOperate();

                        // This runs before the status switch below, so status 4 can hide the
                        // controls again after they are shown here.
                        if (isOperate == 1) {
                            groupButtons.setVisibility(View.VISIBLE);
                            commitLayout.setVisibility(View.VISIBLE);
                        }
                        // 问题来源
                        StringBuilder sb = new StringBuilder();

                        // With sourceType 3 the text reads "name 创建于time,图片抓拍". A source type
                        // outside 1 to 9 leaves the line ending in the comma.
                        if (problemData.getCreater() != null) {
                            sb.append(problemData.getCreater().getShowName());
                            sb.append(" 创建于");
                            sb.append(problemData.getCreateTimeShow());
                            sb.append(",");

                            switch (problemData.getSourceType()) {
                                case 1: { // 点检
                                    sb.append("点检");
                                    break;
                                }
                                case 2: { // 一键巡检
                                    sb.append("一键巡检");
                                    break;
                                }
                                case 3: { // 图片抓拍
                                    sb.append("图片抓拍");
                                    break;
                                }
                                case 4: { // 手动创建
                                    sb.append("手动创建");
                                    break;
                                }
                                case 5: { // 在线考评
                                    sb.append("在线考评");
                                    break;
                                }
                                case 6: { // 图片快拍
                                    sb.append("图片快拍");
                                    break;
                                }
                                case 7: { // 告警
                                    sb.append("告警");
                                    break;
                                }
                                case 8: { // 现场巡店
                                    sb.append("现场巡店");
                                    break;
                                }
                                case 9: { // 远程巡店
                                    sb.append("远程巡店");
                                    break;
                                }
                            }
                            fromWhereView.setText(sb);
                        }
                        // 0待处理 1已整改，请复检 2不整改，维持原状 3整改不通过 4整改通过 5合格 6不合格
                        switch (evaluation.getStatus()) {

                            case 0: { // 待处理
                                statusText.setText("暂未处理");
                                statusText.setTextColor(getResources().getColor(R.color.gray));
                                break;
                            }

                            case 1: { // 已整改
                                statusText.setText("已整改，请求复检");
                                statusText.setTextColor(getResources().getColor(R.color.green));
                                break;
                            }

                            case 2: { // 不整改
                                statusText.setText("不整改，维持原状");
                                statusText.setTextColor(getResources().getColor(R.color.red));
                                break;
                            }

                            case 3: { // 整改不通过
                                statusText.setText("整改不通过");
                                statusText.setTextColor(getResources().getColor(R.color.red));
                                break;
                            }

                            case 4: { // 整改通过
                                statusText.setText("整改通过");

                                statusText.setTextColor(getResources().getColor(R.color.green));

                                // Hides the feedback controls that the isOperate check may have
                                // just shown, so a passed problem offers no further feedback from
                                // here. A status outside 0 to 6 leaves statusText unchanged.
                                groupButtons.setVisibility(View.GONE);
                                commitLayout.setVisibility(View.GONE);
                                break;
                            }

                            case 5: { // 合格
                                statusText.setText("合格");
                                statusText.setTextColor(getResources().getColor(R.color.green));
                                break;
                            }

                            case 6: { // 不合格
                                statusText.setText("不合格");
                                statusText.setTextColor(getResources().getColor(R.color.red));
                                break;
                            }
                        }

                    } else {
                        // Reached when the first evaluation entry is null. When the evaluations
                        // list is empty, statusText is not touched at all.
                        statusText.setText("暂未处理");
                    }
                }
                break;
            }

        }
    }

    @Override
    protected void initView() {
        // Both callbacks hide the panel and toggle the toolbar, matching the single toggle made
        // when the forward button opens it. A forward runs only after the panel is closed.
        operateFragment = ForwardFragment.newInstance(new ForwardFragment.ForwardListener() {

            @Override
            public void onForward(int forwardUserId, String copyUserIds, String message) {
                hideFragmentToBottom(operateFragment);
                toggleToolbar();
                // 这里开始转交问题
                forwardProblem(forwardUserId, copyUserIds, message);
            }

            @Override
            public void onCancel() {
                hideFragmentToBottom(operateFragment);
                toggleToolbar();
            }
        });

        // The panel is added and then hidden at once, so the page opens with it off screen.
        addFragment(R.id.common_fragment_container, operateFragment, false);
        hideFragmentToBottom(operateFragment);

        addRemarkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle bundleInfo = new Bundle();
                // This literal has the same value as PROBLEM_ID_EXTRA.
                bundleInfo.putInt("INTENT_PROBLEM_ID", problemId);
                openActivityWithExtras(ProbleamCommentsActivity.class, bundleInfo);
            }
        });

        // The listener field is an instance initializer, so it is already set by the time initView
        // runs.
        groupButtons.setOnCheckedChangeListener(checkedChangeListener);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sends the status chosen in the radio group, or shows a prompt if none was
                // chosen.
                submitFeedback();
            }
        });

        forwardingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The toolbar toggle here is undone by the panel's forward or cancel callback, or
                // by the back key.
                showFragmentFromBottom(operateFragment);
                toggleToolbar();
            }
        });

        playVideoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is visible only when the device id is above 0, and playVideo sends
                // that id.
                playVideo();
            }
        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.problem_operate_title);
        remarkAdapter = new RemarkAdapter(this);
        remarkListView.setAdapter(remarkAdapter);
        // The request is asynchronous; the views are filled later, from handleMessage3.
        loadProblem();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the forward panel first if it is showing, and otherwise finishes the page.
        // Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Hiding the panel also toggles the toolbar, undoing the toggle made when the forward
            // button opened it.
            if (operateFragment != null && operateFragment.isVisible()) {
                hideFragmentToBottom(operateFragment);
                toggleToolbar();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 过滤评论列表
    private List<Remark> filterRemarks(List<Remark> list) {

        // Builds a new list in input order and leaves the input list unmodified.
        List<Remark> realList = new ArrayList<>();

        for (Remark remark : list) {
            String userName = remark.getUsername();
            String content = remark.getContent(); // 评论内容
            List<RemarkObj> operateDos = remark.getOperateDos(); // 转交 下属信息

            // 统计需要计入的转交记录
            int num = 0;

            // Forward entries with operate status 0 and operate type 1 are not counted. A remark
            // with an empty content and only such an entry gets num 0 and is dropped. Adding one
            // entry with status 1 makes num 1, and the remark is kept.
            for (RemarkObj obj : operateDos) {

                if (obj.getOperateSatus() == 0 && obj.getOperateType() == 1) {
                    continue;
                }
                num++;
            }

            // 过滤用户名为空的
            if (!TextUtils.isEmpty(userName)) {

                // This branch is left empty on purpose: a remark with no content and no counted
                // forward entries is dropped.
                if (num == 0 && TextUtils.isEmpty(content)) {
                    // 评论内容和转交内容为空
                } else {
                    // 评论有内容或者转交有内容
                    realList.add(remark);
                }
            }
        }
        return realList;
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so no event reaches the
        // activity after it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType type) {

    }

    /**
     * Runs on the main thread. A non-empty path replaces the main picture's URL, which playVideo
     * later sends as INTENT_IMAGE_URL. The slides already built are not changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImagePosition message) {

        if (message != null && message.getImagePath() != null && !TextUtils.isEmpty(message.getImagePath())) {
            filePath = message.getImagePath();
            // 文件路径前拼接 file://
            fileUrl = "file://" + filePath;

            // 设置图片
            problemData.getPicture().setPicUrl(fileUrl);
        }
    }

    /**
     * Passes the chosen users and their type to the forward panel, which holds the selection until
     * it calls onForward.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TypedUsers users) {

        if (users != null) {
            operateFragment.updateSelectedUsers(users.getType(), users.getUsers());
        }
    }

    /**
     * A remark from this event is added to the end without going through filterRemarks, and the
     * list is made visible even if it was empty before.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RemarkHolder holder) {

        if (holder != null && holder.getRemark() != null) {
            remarkAdapter.getItems().add(holder.getRemark());
            remarkAdapter.notifyDataSetChanged();
            remarkListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载问题
     */
    private void loadProblem() {

        // With an id of 0, no request is sent and no loading dialog appears.
        if (problemId != 0) {
            n params = new n(this);

            // The token is added only when a user is signed in. The request goes out without it
            // otherwise.
            if (getCurrentUser() != null) {
                params.put("token", getCurrentUser().getToken());
            }
            params.put("problemId", String.valueOf(problemId));

            // onStart shows the loading dialog. handleResponse and onFailure each dismiss it, so
            // it closes on either outcome.
            m.b("getSingleProblem.action", params, new c_2() {

                @Override
                public void onSuccess(Object object) {
                    handleResponse((String) object);
                }

                public void handleResponse(String str) {
                    dismissLoading();

                    LogUtils.debug(TAG11, str);

                    // The parser turns the raw string into a status code plus an entity holding
                    // either the data or a message.
                    final ApiResponse<ProblemOperateData> responseData = ResponseParser.getInstance().parseProblemOperateData(str);

                    int statusCode = responseData.getStatusCode();

                    // 24577 表示成功
                    if (statusCode == 24577) {

                        // A success with null data leaves the page unfilled and shows no message.
                        problemData = (ProblemOperateData) responseData.getResponseEntity().getData();

                        if (problemData != null) {
                            // 发送消息
                            mainHandler.sendEmptyMessage(0x1001);
                        }

                    } else {
                        // For any other code, the server's message is shown as a toast.
                        ToastHelper.showToast(ProblemOperateActivity.this, responseData.getResponseEntity().getMessage());
                    }
                }

                @Override
                public void onStart() {
                    showLoading("加载中");
                }

                @Override
                public void onFailure(int i, String s) {
                    // A transport failure is only logged; the user sees nothing beyond the dialog
                    // closing.
                    LogUtils.debug(TAG11, "fail ---> " + s);
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Maps the radio choice and problemData's status to submitStatus and a preview of the status
     * text. Negative with status 3 gives 3, negative with 5 gives 2, positive with 3 gives 4, and
     * positive with 5 gives 1. Any other status leaves submitStatus as it was, so with no earlier
     * choice it stays 0 and saving only prompts the user.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // This reads the record's own status, not the first evaluation's status that
            // handleMessage3 shows.
            int status = problemData.getStatus();

            switch (checkedId) {

                // 负反馈
                case R.id.problem_operate_negative: {

                    switch (status) {

                        case 3: {
                            // 整改不通过
                            submitStatus = 3; // 1为已整改、2为不整改 维持原状、3为整改不通过、4为整改通过

                            statusText.setText("整改不通过");
                            statusText.setTextColor(getResources().getColor(R.color.red));
                            break;
                        }

                        case 5: {
                            // 不整改
                            submitStatus = 2; // 1为已整改、2为不整改 维持原状、3为整改不通过、4为整改通过

                            statusText.setText("不整改，维持原状");
                            statusText.setTextColor(getResources().getColor(R.color.red));
                            break;
                        }
                    }
                    break;

                }
                // 正反馈
                case R.id.problem_operate_positive: {

                    switch (status) {

                        case 3: {
                            // 整改通过
                            submitStatus = 4; // 1为已整改、2为不整改 维持原状、3为整改不通过、4为整改通过

                            statusText.setText("整改通过");
                            statusText.setTextColor(getResources().getColor(R.color.green));
                            break;
                        }

                        case 5: {
                            // 已整改
                            submitStatus = 1; // 1为已整改、2为不整改 维持原状、3为整改不通过、4为整改通过

                            statusText.setText("已整改，请求复检");
                            statusText.setTextColor(getResources().getColor(R.color.green));
                            break;
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * 提交问题处理反馈
     */
    public void submitFeedback() {
        // The token and a non-zero, non -1 problem id are added when present. The request is only
        // sent once a status has been chosen.
        n params = new n(this);

        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser().getToken());
        }

        if (problemId != -1 && problemId != 0) {
            params.put("problemId", String.valueOf(problemId));
        }

        // A status of 0 means no valid radio choice has been made yet, so the user is prompted and
        // no request is sent.
        if (submitStatus == 0) {
            // 处理后再提交
            KeyboardUtils.showToast(this, "请处理后再提交!");

        } else {
            params.put("status", submitStatus);
            // The loading dialog is shown here instead of in the callback's onStart, which is
            // empty.
            showLoading(getString(R.string.dialog_wait_message));

            m.b("submitFeedBackProblem.action", params, new c_2() {

                @Override
                public void onSuccess(Object object) {
                    handleResponse((String) object);
                }

                public void handleResponse(String str) {
                    dismissLoading();

                    LogUtils.debug(TAG11, str);

                    final ApiResponse<BaseOperateEntity> responseData = ResponseParser.getInstance().parseBaseOperateEntity(str);

                    int statusCode = responseData.getStatusCode();

                    // 24578 表示失败，24577 表示成功
                    if (statusCode == 24578) {

                        ToastHelper.showToast(ProblemOperateActivity.this, responseData.getResponseEntity().getMessage());

                    } else if (statusCode == 24577) {

                        ToastHelper.showToast(ProblemOperateActivity.this, "保存成功！");
                        // The refresh event is posted before finish so that its subscribers can
                        // reload after this change.
                        EventBus.getDefault().post(new ProblemRefreshEvent());
                        finish();
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(int i, String s) {
                    dismissLoading();

                    // The failure text from the request is shown to the user as a toast.
                    ToastHelper.showToast(ProblemOperateActivity.this, s);
                }
            });
        }
    }

    // 转交问题
    private void forwardProblem(int forwardUserId, String copyUserIds, String message) {
        // Called from the forward panel's onForward after the panel is hidden. The forward user id
        // is always sent, while the message and copy ids are added only when non-empty.
        n params = new n(this);

        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser().getToken());
        }

        if (problemId != -1 && problemId != 0) {
            params.put("problemId", String.valueOf(problemId));
        }

        if (!TextUtils.isEmpty(message)) {
            params.put("messages", message);
        }

        params.put("forwardUserId", forwardUserId);

        if (!TextUtils.isEmpty(copyUserIds)) {
            params.put("copyUserIds", copyUserIds);
        }

        // The response handling matches submitFeedback's: the failure code toasts the server
        // message, the success code toasts, posts a refresh and finishes, and any other code only
        // closes the dialog.
        showLoading(getString(R.string.dialog_wait_message));
        m.b("forwardingOrCopy.action", params, new c_2() {
            @Override
            public void onSuccess(Object object) {
                handleResponse((String) object);
            }

            public void handleResponse(String str) {
                dismissLoading();

                LogUtils.debug(TAG11, str);

                final ApiResponse<BaseOperateEntity> responseData = ResponseParser.getInstance().parseBaseOperateEntity(str);

                int statusCode = responseData.getStatusCode();

                // 24578 表示失败，24577 表示成功
                if (statusCode == 24578) {
                    ToastHelper.showToast(ProblemOperateActivity.this, responseData.getResponseEntity().getMessage());

                } else if (statusCode == 24577) {
                    ToastHelper.showToast(ProblemOperateActivity.this, "保存成功！");

                    EventBus.getDefault().post(new ProblemRefreshEvent());
                    finish();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int failureCode, String msg) {
                dismissLoading();
                // The failure text from the request is shown to the user as a toast.
                ToastHelper.showToast(ProblemOperateActivity.this, msg);
            }
        });
    }

    private void playVideo() {
        n params = new n(this);
        // Reads problemData, which is set by the time the play button can be visible, since the
        // button is shown only from handleMessage3.
        int deviceId = problemData.getDeviceId();

        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser().getToken());
        }
        params.put("id", deviceId);

        // The loading dialog is given the same action name and parameters as the request sent
        // next.
        showLoadingWithCancelRequest(getString(R.string.alarm_start_video), "getDeviceInfo.action", params, false);
        m.b("getDeviceInfo.action", params, new c_2() {

            @Override
            protected void onSuccess(Object object) {
                handleResponse((String) object);
            }

            @Override
            public void onStart() {
            }

            protected void handleResponse(String str) {
                // The anonymous TypeReference keeps the nested generic types, so fastjson builds a
                // Device for the innermost data.
                BaseNetData<BaseNetEntityData<Device>> data = JSON.parseObject(str, new TypeReference<BaseNetData<BaseNetEntityData<Device>>>() {});
                dismissLoading();

                // Only a result of "ok" with a non-null device opens the player; every other
                // outcome shows the same video error snackbar.
                if (data != null && data.getResult().equals("ok")) {
                    Device mDevice = data.getData().getData();

                    if (mDevice == null) {
                        SnackbarHelper.showSnackbar(rootLayout, getString(R.string.problem_operate_video_error));
                    } else {
                        Bundle bundleInfo = new Bundle();

                        // The preset number is sent only when the record has a scene.
                        if (problemData.getScene() != null) {
                            // presetNo
                            bundleInfo.putInt("INTENT_PRESET_NO", problemData.getScene().getPresetNo());
                        }
                        bundleInfo.putInt("INTENT_SHOP_ID", problemData.getDeptId());
                        bundleInfo.putInt("INTENT_VIDEO_ONE", 7);
                        bundleInfo.putString("INTENT_DEVICE_ID", problemData.getDeviceId() + "");
                        // This may be the local file URL set by an ImagePosition event instead of
                        // the URL loaded from the server.
                        bundleInfo.putString("INTENT_IMAGE_URL", problemData.getPicture().getPicUrl());
                        bundleInfo.putString("INTENT_SHOP_NAME", problemData.getDeptName());
                        bundleInfo.putSerializable("DEVICE_POSITION", mDevice);
                        bundleInfo.putString("INTENT_TAG_FROM", "INTENT_FROM_PARK");
                        openActivityWithExtras(VideoPlayActivity.class, bundleInfo);
                    }

                } else {
                    SnackbarHelper.showSnackbar(rootLayout, getString(R.string.problem_operate_video_error));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failure only closes the dialog, with no message shown.
                dismissLoading();
            }
        });
    }

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {
        // Every picture of the record is sent, not just the clicked one, along with imagePosition.
        // With three pictures and the second slide showing, the pager gets all three and index 1.
        List<ShakeCheckEntity> mPictureList = new ArrayList<>();

        // With no pictures there are no slides, so nothing opens.
        if (!CollectionUtils.isEmpty(problemData.getPictures())) {

            for (PictureInfo pictureInfo : problemData.getPictures()) {
                ShakeCheckEntity shakeCheckEntity = new ShakeCheckEntity();
                shakeCheckEntity.setId(pictureInfo.getId());
                shakeCheckEntity.setDevice(pictureInfo.getDeviceDo());
                shakeCheckEntity.setUrl(pictureInfo.getPicUrl());

                // 设置图片的名字
                shakeCheckEntity.setName("ProblemOperate");
                mPictureList.add(shakeCheckEntity);
            }

            Bundle bundleInfo = new Bundle();
            bundleInfo.putString("INTENT_FROM", "INTENT_FROM_PROBLEAM_OPERATE");
            bundleInfo.putInt("INTENT_IMAGE_POS", imagePosition);
            // ArrayList is Serializable, so the cast holds and the whole list travels in the
            // bundle.
            bundleInfo.putSerializable("INTENT_IMAGE_TAG", (Serializable) mPictureList);
            openActivityWithExtras(PicModifyPagerActivity.class, bundleInfo);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the selected slide index for onSliderClick, which uses it as the pager's starting
        // position.
        imagePosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
