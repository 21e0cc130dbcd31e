/*
 * Shows check-result counts for one task. onCreate reads the task id from the launching intent.
 * initData shows a loading dialog and passes an action name, the task id, the current user's token
 * if there is one, and a callback to m.b. The callback parses the response string with
 * ResponseParser and, on the handled success status, fills seven count views through two span
 * helpers that color the number and the surrounding text differently. canFinishOnBack and the
 * back-to-list button both post a CheckCenterResultBackEvent on the default EventBus before the
 * screen closes.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.event.CheckCenterResultBackEvent;
import com.dallalix.teldatro.model.CheckCenterOperateResultData;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class CheckCenterOperateResultActivity extends ToolbarActivity {
    private static final String TAG = CheckCenterOperateResultActivity.class.getSimpleName();
    /**
     * Intent extra key read in onCreate; callers must store the task id under it as an int.
     */
    public static final String EXTRA_TASK_ID = "INTENT_TASKID_TAG";
    @ViewInject(R.id.check_center_operate_result_title)
    private TextView titleView;
    @ViewInject(R.id.check_center_operate_result_points_count)
    private TextView pointsCountView;
    @ViewInject(R.id.check_center_operate_result_Check_count)
    private TextView checkCountView;
    @ViewInject(R.id.check_center_operate_result_finished_points)
    private TextView finishedPointsView;
    @ViewInject(R.id.check_center_operate_result_unfinished_points)
    private TextView unfinishedPointsView;
    @ViewInject(R.id.check_center_operate_result_qualified_points)
    private TextView qualifiedPointsView;
    @ViewInject(R.id.check_center_operate_result_NoApplyCount_points)
    private TextView noApplyPointsView;
    @ViewInject(R.id.check_center_operate_result_unqualified_points)
    private TextView unqualifiedPointsView;
    @ViewInject(R.id.check_center_operate_result_back_list)
    private Button backListButton;


    /**
     * Stays -1 when the intent has no extras, and is then sent as the string "-1".
     */
    private int taskId = -1;
    /**
     * Set only in the response callback from the parsed entity; it can remain null when the
     * response carries no data.
     */
    private CheckCenterOperateResultData resultData = null;


    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public boolean showTitle() {
        return true;
    }

    @Override
    public boolean canFinishOnBack() {
        // Posts the event each time it is asked and then allows the finish, so listeners are told
        // of a back press just as they are for the list button.
        EventBus.getDefault().post(new CheckCenterResultBackEvent());
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_center_operate_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so taskId is already set when the base class runs its setup.
        // If extras exist but lack the key, getInt yields 0 rather than -1.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            taskId = bundle.getInt(EXTRA_TASK_ID);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void handleMessage3(Message message) {
    }

    @Override
    protected void initView() {
        // Posts the same event as canFinishOnBack before finishing, so both ways out notify
        // listeners.
        backListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new CheckCenterResultBackEvent());
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.title_check_point_result_title);
        // The dialog is closed in both handleResponse and onFailure; onStart does nothing with it.
        showLoading(getResources().getString(R.string.dialog_wait_message));
        n params = new n(this);
        params.a("taskId", String.valueOf(taskId));
        // The token is added only when a user is present; otherwise only taskId is sent.
        if (getCurrentUser() != null) {
            params.a("token", getCurrentUser().getToken());
        }
        m.b("getCheckResultTj.action", params, new c_2() {

            @Override
            public void onSuccess(Object obj) {
                handleResponse((String) obj);
            }

            public void handleResponse(String response) {
                LogUtils.debug(TAG, response);
                // Dismissed before parsing, so the dialog closes whatever status comes back.
                dismissLoading();
                ApiResponse<CheckCenterOperateResultData> apiResponse = ResponseParser.getInstance().parseCheckCenterOperateResult(response);
                // Only the two codes here are acted on; any other status leaves the views as laid
                // out, with no toast.
                if (apiResponse.getStatusCode() == 24577) {//请求成功
                    resultData = (CheckCenterOperateResultData) apiResponse.getResponseEntity().getData();
                    // With null data nothing is filled in, and with an empty record name the
                    // layout's title text stays.
                    if (resultData != null) {
                        if (!TextUtils.isEmpty(resultData.getRecordName())) {//设置标题
                            String nameString = resultData.getRecordName() + getString(R.string.inspection_results);
                            titleView.setText(nameString);
                        }
                        // The second argument picks the label from buildCountText's array, so
                        // indexes 0 to 3 here must keep that array's order.
                        pointsCountView.setText(buildCountText(resultData.getCount(), 0));//创建现场
                        checkCountView.setText(buildCountText(resultData.getItemAllCount(), 1));//检查项总数
                        finishedPointsView.setText(buildCountText(resultData.getCheckCount(), 2));//已检查现场
                        qualifiedPointsView.setText(buildCountText(resultData.getItemOkCount(), 3));//合格数量

                        // Indexes 0 to 2 select labels in buildFailureCountText, which colors the
                        // number red instead of green.
                        unfinishedPointsView.setText(buildFailureCountText(resultData.getUnCheckCount(), 0));//未检查现场
                        noApplyPointsView.setText(buildFailureCountText(resultData.getItemNoApplyCount(), 1));//不适用数量
                        unqualifiedPointsView.setText(buildFailureCountText(resultData.getItemUnokCount(), 2));//不合格数量

                    }
                } else if (apiResponse.getStatusCode() == 24578) {//请求失败
                    ToastUtils.showToast(CheckCenterOperateResultActivity.this, apiResponse.getResponseEntity().getMessage());
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int failureCode, String error) {
                // Only closes the dialog. failureCode and error are not shown, so every count
                // keeps its layout text.
                dismissLoading();
            }
        });
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType state) {

    }

    /**
     * Builds label, count and the unit suffix, then colors three ranges: the label and the suffix
     * with the sub color, and the digits with green. Range ends come from string lengths. For
     * example, with a 4-character label and count 12, the spans are [0,4), [4,6) and [6,end). A
     * type outside 0 to 3 throws ArrayIndexOutOfBoundsException. For a negative count, the minus
     * sign falls inside the digit span because String.valueOf includes it.
     */
    private SpannableStringBuilder buildCountText(int count, int type) {//type 0 创建现场 1 检查项总数  2 已检查现场  3 合格数量

        String[] typeStr = new String[]{getString(R.string.number_scene), getString(R.string.count_inspection),
                getString(R.string.already_scene_number), getString(R.string.number_of_qualified)};
        StringBuffer sb = new StringBuffer();
        sb.append(typeStr[type]);
        sb.append(count);
        sb.append(getString(R.string.ge));
        // The last span runs to the trimmed length, so trailing spaces from the suffix fall
        // outside every span.
        String resultStr = sb.toString().trim();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(resultStr);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.check_center_points_sub_color)), 0, typeStr[type].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置前景色
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.check_center_points_green_color)), typeStr[type].length(), typeStr[type].length() + String.valueOf(count).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置前景色
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.check_center_points_sub_color)), typeStr[type].length() + String.valueOf(count).length(), resultStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置前景色

        return spannableStringBuilder;
    }

    /**
     * Same layout as buildCountText, but with three labels and the red color for the digits. type
     * must be 0 to 2, or the array lookup throws.
     */
    private SpannableStringBuilder buildFailureCountText(int count, int type) {//type 0 未检查现场 1 不适用数量 2 不合格数量
        String[] typeStr = new String[]{getString(R.string.no_point_number_scene), getString(R.string.not_apply_number),
                getString(R.string.number_of_unqualified)};
        StringBuffer sb = new StringBuffer();
        sb.append(typeStr[type]);
        sb.append(count);
        sb.append(getString(R.string.ge));
        String resultStr = sb.toString().trim();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(resultStr);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.check_center_points_sub_color)), 0, typeStr[type].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置前景色
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), typeStr[type].length(), typeStr[type].length() + String.valueOf(count).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置前景色
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.check_center_points_sub_color)), typeStr[type].length() + String.valueOf(count).length(), resultStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置前景色

        return spannableStringBuilder;
    }
}
