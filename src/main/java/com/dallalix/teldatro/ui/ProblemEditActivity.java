/*
 * Collects the fields of a problem report (shop, category and rules, one handler, copy recipients,
 * due date, text and pictures) and submits them with the pictures as temporary thumbnail files.
 * Launch extras set the source type, shop, device, alarm and image, and the source type decides
 * the title, the button text and where the shop id sent with the report comes from. Picker screens
 * hand their choices back as EventBus events (RulesHolder, FavorShopHolder, TypedUsers,
 * ImagePosition), and main-thread handlers store them in view tags and fields. loadShopManagers
 * posts its result as a TypedUsers event too, so a handler filled in automatically goes through
 * the same path as a manual choice. The activity is subscribed from the end of onCreate until
 * onDestroy.
 */
package com.dallalix.teldatro.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import com.dallalix.teldatro.color.DateUtils;
import com.dallalix.teldatro.color.ExpressionChecker;
import com.dallalix.teldatro.helper.GalleryHelper;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.holder.AlarmRefreshEvent;
import com.dallalix.teldatro.event.ProblemRefreshEvent;
import com.dallalix.teldatro.holder.FavorShopHolder;
import com.dallalix.teldatro.holder.ImagePosition;
import com.dallalix.teldatro.holder.RulesHolder;
import com.dallalix.teldatro.holder.TypedUsers;
import com.dallalix.teldatro.model.FavorShop;
import com.dallalix.teldatro.model.PictureInfo;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.result.obj.RulesObj;
import com.dallalix.teldatro.ui.adapter.PhotoGridAdapter;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.DateCalenderPopWindow;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.FileUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.inject.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProblemEditActivity extends ToolbarActivity {
    /**
     * sourceType is compared with these values. CREATE, DEVICE and ALARM get their own branches in
     * submitProblem, LOCAL_PIC and CAMERA only decide whether onCreate sets picPath, and the raw
     * number is sent as the sourceType parameter.
     */
    public static final int SOURCE_TYPE_LOCAL_PIC = 1;
    public static final int SOURCE_TYPE_ALBUM = 2;
    public static final int SOURCE_TYPE_CAMERA = 3;
    public static final int SOURCE_TYPE_CREATE = 4; // 创建问题
    public static final int SOURCE_TYPE_DEVICE = 6; // 设备
    public static final int SOURCE_TYPE_ALARM = 7; // 报警
    public static final String INTENT_SOURCE_TYPE_KEY = "INTENT_SOURCE_TYPE";

    // 选择完成关键字
    public static final String OPERATE_NAME_KEY = "OPERATE_NAME";
    public static final String FORWARD_NAME_KEY = "FORWARD_NAME";
    /**
     * Like OPERATE_NAME_KEY, this is both the mode sent to the people selector under the TAG key
     * and the type a returning TypedUsers event carries, which tells the handler which field to
     * fill.
     */
    public static final String COPY_NAME_KEY = "COPY_NAME";
    public static final String REMOVE_ME_KEY = "REMOVE_ME";

    // intent key
    public static final String INTENT_IMAGE_URL_KEY = "INTENT_IMAGE_URL";
    public static final String INTENT_IMAGE_ID_KEY = "INTENT_IMAGE_ID";
    /**
     * Sent to ProblemPicModifyActivity with a picture's grid index. The ImagePosition handler uses
     * the position that comes back to replace that entry in the grid.
     */
    public static final String INTENT_IMAGE_POS_KEY = "INTENT_IMAGE_POS";
    public static final String INTENT_SHOP_NAME_KEY = "INTENT_SHOP_NAME";
    /**
     * Used in both directions: read from the launch extras, and sent to ProblemShopSelectActivity
     * with the id of the shop chosen last.
     */
    public static final String INTENT_SHOP_ID_KEY = "INTENT_SHOP_ID";
    public static final String INTENT_DEVICE_ID_KEY = "INTENT_DEVICE_ID";
    public static final String INTENT_ALARM_ID_KEY = "INTENT_ALARM_ID";
    public static final String INTENT_PRESET_NO_KEY = "INTENT_PRESET_NO";
    /**
     * Used as the log tag, and also as the bundle key under which the people selector gets its
     * mode (OPERATE_NAME_KEY or COPY_NAME_KEY).
     */
    public final static String TAG = ProblemEditActivity.class.getSimpleName();

    @ViewInject(R.id.problem_create_shop_name)
    private TextView shopNameText;
    @ViewInject(R.id.problem_create_category_name)
    private TextView categoryNameText;
    @ViewInject(R.id.problem_create_operate_people_name)
    private TextView operatePeopleNameText;
    @ViewInject(R.id.problem_create_copy_people_layout)
    private LinearLayout copyPeopleLayout;
    @ViewInject(R.id.problem_create_copy_people_name)
    private TextView copyPeopleNameText;
    @ViewInject(R.id.problem_create_text)
    private EditText contentEdit;
    @ViewInject(R.id.problem_create_pic_gv)
    private GridView picGridView;
    @ViewInject(R.id.problem_create_date)
    private TextView dateText;

    /**
     * Set by a RulesHolder event. While it is null, submitProblem sends neither a category id nor
     * rule ids.
     */
    private RulesObj selectedCategory;

    private PhotoGridAdapter picAdapter;
    /**
     * Each id here gets the activity as its click listener, so a new clickable view needs both an
     * entry here and a case in onClick.
     */
    private int[] clickableViewIds = {R.id.problem_create_shop_select_btn,
            R.id.problem_create_category_select_btn,
            R.id.problem_create_operate_people_select_btn,
            R.id.problem_create_shop_name_layout,
            R.id.problem_create_category_name_layout,
            R.id.problem_create_operate_people_layout,
    		R.id.problem_create_date_layout,
    		R.id.problem_create_date_btn,
            R.id.problem_create_copy_people_layout,
            R.id.problem_create_copy_people_select_btn};

    /**
     * When non-empty, the grid starts with just this picture and a limit of one picture.
     */
    private String imageUrl = null; // 原始图片url
    /**
     * Doubles as a flag: when not -1, initData loads the picture's info, and submitProblem sends
     * it as curPicId if no picture file could be made.
     */
    private int imageId = -1; // 原始图片id
    /**
     * Stays 0 when the extra is missing. No constant uses 0, so the screen then takes the
     * send-to-problem title and button.
     */
    private int sourceType = 0;
    /**
     * Filled asynchronously in initData. submitProblem takes its department as the shop for
     * sources other than CREATE and DEVICE.
     */
    private PictureInfo pictureInfo = null;
    private String picPath = null;

    /**
     * submitProblem refuses to send while this is empty. It can come from the extras, the
     * picture's department or a shop chosen in the selector.
     */
    public String shopName = null;
    private int shopId = -1;

    private String deviceId = null;
    /**
     * Holds the filtered editor text, not the raw text, and is kept up to date by the TextWatcher
     * in initView.
     */
    private String description = null;
    private int alarmId = -1;
    private int selectedPosition = 0;
    /**
     * Created on the first click on the date row and reused afterwards.
     */
    private DateCalenderPopWindow dateDialog = null;
    /**
     * Replaced by the list inside each RulesHolder event, so it can be the same list object the
     * event carries.
     */
    private List<RulesObj> selectedRules = new ArrayList<RulesObj>();
    /**
     * Total picture limit used to work out how many more pictures the gallery may return.
     */
    private int maxPicCount = 4;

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
        return R.layout.activity_problem_create;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All extras are optional. Integer ids default to -1, strings to null and the source type
        // to 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imageUrl = extras.getString(INTENT_IMAGE_URL_KEY);
            imageId = extras.getInt(INTENT_IMAGE_ID_KEY, -1);
            sourceType = extras.getInt(INTENT_SOURCE_TYPE_KEY);
            if (sourceType != SOURCE_TYPE_LOCAL_PIC &&
                    sourceType != SOURCE_TYPE_CAMERA && imageUrl != null) {
                picPath = imageUrl.replaceAll("file://", "");
            }
            shopName = extras.getString(INTENT_SHOP_NAME_KEY);
            shopId = extras.getInt(INTENT_SHOP_ID_KEY, -1);
            // A missing shop, image or alarm id reads as -1, the value the checks further down
            // take for none.
            deviceId = extras.getString(INTENT_DEVICE_ID_KEY);
            alarmId = extras.getInt(INTENT_ALARM_ID_KEY, -1);
        }
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister call in onDestroy. The @Subscribe handlers
        // below only receive events in between.
        EventBus.getDefault().register(this);
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        for (int id : clickableViewIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.problem_create_date_layout:
            case R.id.problem_create_date_btn:
            	// The first click builds the popup through showDatePicker. Later clicks reuse it
            	// after seeding it again with the date shown now.
            	if( null == dateDialog ){
            		showDatePicker(v, dateText.getText().toString());
            	}else {
            		dateDialog.setDate(dateText.getText().toString());
            		dateDialog.show(v);
            	}
            	break;
            case R.id.problem_create_shop_name_layout:
            case R.id.problem_create_shop_select_btn:
                // The shop can only be changed in create mode. Other sources keep the shop from
                // their extras or from the picture's info.
                if (sourceType == SOURCE_TYPE_CREATE) {
                    Bundle extras = new Bundle();
                    if (shopNameText.getTag() != null) {
                        extras.putInt(INTENT_SHOP_ID_KEY,
                                ((FavorShop) shopNameText.getTag()).getId());
                    }
                    openActivityWithExtras(ProblemShopSelectActivity.class, extras);
                }
                break;
            case R.id.problem_create_category_name_layout:
            case R.id.problem_create_category_select_btn:
                openActivity(ProblemCategoryActivity.class);
                break;
            case R.id.problem_create_operate_people_layout:
            case R.id.problem_create_operate_people_select_btn:
                // The same selector serves both the handler and the copy rows. The TAG entry tells
                // it which one, and INTENT_USER_ID carries the ids chosen so far, if any.
                Bundle extrasp = new Bundle();
                extrasp.putString(TAG, OPERATE_NAME_KEY);
                if (operatePeopleNameText.getTag() != null) {
                    extrasp.putIntArray("INTENT_USER_ID",
                            (int[]) operatePeopleNameText.getTag());
                }
                openActivityWithExtras(
                        ProblemOperatePeopleSelectActivity.class,
                        extrasp);
                break;
            case R.id.problem_create_copy_people_layout:
            case R.id.problem_create_copy_people_select_btn:
                Bundle extrac = new Bundle();
                extrac.putString(TAG, COPY_NAME_KEY);
                if (copyPeopleNameText.getTag() != null) {
                    extrac.putIntArray("INTENT_USER_ID",
                            (int[]) copyPeopleNameText.getTag());
                }
                openActivityWithExtras(
                        ProblemOperatePeopleSelectActivity.class,
                        extrac);
                break;

        }
    }

    @Override
    protected void handleMessage3(Message msg) {
    }

    @Override
    protected void initView() {
        bindClickListeners();
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so description always holds the filtered form of the
                // whole current text.
                description = ExpressionChecker.filterExpression(s);
            }
        });

        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell at index size() comes after the last picture and is the add cell. For
                // example, with 2 pictures, tapping position 2 lets the gallery return at most 4 -
                // 2 = 2 more.
                if (position == picAdapter.getPaths().size()) {
                    GalleryHelper.openGallery(maxPicCount - picAdapter.getPaths().size(), new GalleryPicker.Callback() {
                        @Override
                        public void onSelectFailure(int requestCode, String errorMsg) {

                        }

                        @Override
                        public void onSelectSuccess(int requestCode, List<GalleryImage> resultList) {
                            // New paths are added after the existing ones in the adapter's list,
                            // and the grid is then redrawn.
                            List<String> pathList = picAdapter.getPaths();
                            pathList.addAll(convertToPaths(resultList));
                            picAdapter.setPaths(pathList);
                            picAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // Tapping a picture opens the edit screen with its path and index. An edited
                    // picture comes back as an ImagePosition event.
                    Bundle extras = new Bundle();
                    extras.putString(INTENT_IMAGE_URL_KEY, picAdapter.getPaths().get(position));
                    extras.putInt(INTENT_IMAGE_POS_KEY, position);
                    openActivityWithExtras(ProblemPicModifyActivity.class, extras);
                }
            }
        });
    }

    @Override
    protected void initData() {
        if (sourceType == SOURCE_TYPE_CREATE) {
            // The title and the commit button text in onCreateOptionsMenu both split on create
            // mode versus any other source.
            setTitle("创建问题");
        } else {
            setTitle("发送到问题");
        }
        // The adapter gets two thirds of the screen width in integer pixels, e.g. 1080 * 2 / 3 =
        // 720.
        picAdapter = new PhotoGridAdapter(this, getResources().getDisplayMetrics().widthPixels * 2 / 3);
        // A picture passed in at launch fills the grid alone with a limit of 1, otherwise up to 4
        // pictures are allowed.
        if (!TextUtils.isEmpty(imageUrl)) {
            List<String> path = new ArrayList<String>();
            path.add(imageUrl);
            picAdapter.setPaths(path);
            picAdapter.setMaxPic(1);
        } else {
            picAdapter.setMaxPic(4);
        }
        // A fully transparent selector hides the grid's default press highlight.
        picGridView.setSelector(new ColorDrawable(0x00000000));
        picGridView.setAdapter(picAdapter);
        if (shopName != null) {
            shopNameText.setText(shopName);
        }

        // With a preset shop, the shop's managers are loaded, and the first of them ends up as the
        // handler through the TypedUsers event.
        if (shopId != -1) {
            loadShopManagers(shopId);
        }
        // Default due date is the current date plus three days. submitProblem sends whatever this
        // text shows as endTime.
        dateText.setText(DateUtils.formatDate(DateUtils.addDays(DateUtils.getCurrentDate(),3)));
        // Looks up the launch picture's info. Its department, when present, replaces the shop name
        // and triggers a manager load.
        if (imageId != -1) {
            n params = new n(this);
            if (getCurrentUser() != null) {
                params.put("token", getCurrentUser()
                        .getToken());
            }
            params.put("curPicId", String.valueOf(imageId));
            m.b("getPictureInfoDo.action", params, new c_2() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object object) {
                    handleResult((String) object);
                }

                public void handleResult(String jsonResult) {
                    LogUtils.debug(TAG, jsonResult);
                    ApiResponse<PictureInfo> apiResponse =
                            ResponseParser.getInstance().parsePictureInfo(jsonResult);
                    // Only status 24577 goes on to read the data. Any other status shows the
                    // response message as a toast.
                    if (apiResponse.getStatusCode() == 24577) {
                        pictureInfo = apiResponse.getResponseEntity().getData();
                        if (pictureInfo != null) {
                            FavorShop departmentDo = pictureInfo.getDepartmentDo();
                            if (departmentDo != null) {
                                if (!TextUtils.isEmpty(departmentDo.getName())) {
                                    shopName = departmentDo.getName();
                                    shopNameText.setText(shopName);
                                }
                                // Managers are loaded for the department even when its name is
                                // empty and the shown shop name stays as it was.
                                loadShopManagers(departmentDo.getId());
                            }
                        }
                    } else {
                        KeyboardUtils.showToast(ProblemEditActivity.this, apiResponse.getResponseEntity().getMessage());
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogUtils.debug(TAG, "fail ---> " + msg);
                }
            });

        }
    }

    /**
     * Keeps the gallery's order and returns an empty list for an empty selection.
     */
    private List<String> convertToPaths(List<GalleryImage> list) {
        ArrayList<String> picList = new ArrayList<>();
        for (GalleryImage obj : list) {
            picList.add(obj.getPath());
        }
        return picList;
    }

    /**
     * onCommit writes the chosen date back into dateText, the only place submitProblem reads the
     * due date from.
     */
    private void showDatePicker(View v, String date) {
        dateDialog = new DateCalenderPopWindow(this);
        dateDialog.setListener(new DateCalenderPopWindow.IDateCalenderListener() {
            @Override
            public void onCommit(String date) {
                dateText.setText(date);
            }

            @Override
            public void onDismiss() {

            }

        });

        // The date argument only decides whether to seed the popup. The value itself is read again
        // from dateText.
        if (!TextUtils.isEmpty(date)) {
            dateDialog.setDate(dateText.getText().toString());
        }

        dateDialog.show(v);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One menu resource serves both modes, and only the commit item's title changes.
        getMenuInflater().inflate(R.menu.menu_right, menu);
        MenuItem item = menu.findItem(R.id.action_commit);
        if (sourceType == SOURCE_TYPE_CREATE) {
            item.setTitle(R.string.problem_edit_create);
        } else {
            item.setTitle(R.string.problem_edit_send);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case R.id.action_commit:
                submitProblem();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard so it does not stay up over the next screen.
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initEvents() {
    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType type) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImagePosition imagePosition) {
        if (imagePosition != null) {
            if (imagePosition.getImagePath() != null && !TextUtils.isEmpty(imagePosition.getImagePath())) {
                picPath = imagePosition.getImagePath();
                int position = imagePosition.getPosition();
                if (!CollectionUtils.isEmpty(picAdapter.getPaths())) {
                    List<String> path = picAdapter.getPaths();
                    path.set(position, picPath);
                    picAdapter.setPaths(path);
                    picAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RulesHolder rulesHolder) {
        if (rulesHolder != null) {
            selectedCategory = rulesHolder.getClassify();
            selectedRules.clear();
            selectedRules = rulesHolder.getIdList();

            StringBuilder sBuilder = new StringBuilder();

            // Example: category "A" with rules "x" and "y" builds
            // "A;<br><small>x;</small><br><small>y;</small>", with no break after the last rule.
            sBuilder.append(selectedCategory.getName() == null ? "" : selectedCategory.getName() + ";");
            if (!CollectionUtils.isEmpty(rulesHolder.getIdList())) {
                sBuilder.append("<br>");
                int size = selectedRules.size();
                for (int i = 0; i < selectedRules.size(); i++) {
                    sBuilder.append("<small>").append(selectedRules.get(i).getName()).append(";").append("</small>");
                    if (i != size - 1) {
                        sBuilder.append("<br>");
                    }
                }
            }
            categoryNameText.setText(Html.fromHtml(sBuilder.toString()));
        } else {
            categoryNameText.setText("");
            selectedCategory = null;
            selectedRules.clear();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FavorShopHolder favorShopHolder) {
        if (favorShopHolder != null && favorShopHolder.getFavorShop() != null) {
            shopName = favorShopHolder.getFavorShop().getName();
            shopNameText.setText(shopName);
            shopNameText.setTag(favorShopHolder.getFavorShop());
            if (TextUtils.isEmpty(operatePeopleNameText.getText())) {
                loadShopManagers(favorShopHolder.getFavorShop().getId());
            }
        } else {
            shopNameText.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TypedUsers typedUsers) {
        if (typedUsers != null) {
            if (!CollectionUtils.isEmpty(typedUsers.getUsers())) {
                List<User> users = typedUsers.getUsers();
                int len = users.size();
                switch (typedUsers.getType()) {
                    case OPERATE_NAME_KEY:
                        int[] operateId = new int[len];
                        for (int i = 0; i < len; i++) {
                            operateId[i] = users.get(i).getId();
                        }
                        operatePeopleNameText.setTag(operateId);
                        // 单选
                        operatePeopleNameText.setText(users.get(0).getShowName());
                        // The copy row appears once a handler is set and is hidden again when the
                        // handler list comes back empty.
                        copyPeopleLayout.setVisibility(View.VISIBLE);
                        break;
                    case COPY_NAME_KEY:
                        int[] copyId = new int[len];
                        for (int i = 0; i < len; i++) {
                            copyId[i] = users.get(i).getId();
                        }
                        copyPeopleNameText.setTag(copyId);
                        // 多选
                        StringBuffer nameBuffer = new StringBuffer();
                        for (int i = 0; i < len; i++) {
                            nameBuffer.append(users.get(i).getShowName());
                            if (i != len - 1) {
                                nameBuffer.append(";");
                            }
                        }
                        copyPeopleNameText.setText(nameBuffer.toString().trim());
                        break;
                    default:
                        break;
                }
            } else {
                // An empty user list clears the tag and the text of the row named by the event's
                // type only.
                switch (typedUsers.getType()) {
                    case OPERATE_NAME_KEY:
                        operatePeopleNameText.setTag(null);
                        operatePeopleNameText.setText("");
                        copyPeopleLayout.setVisibility(View.GONE);
                        break;
                    case COPY_NAME_KEY:
                        copyPeopleNameText.setTag(null);
                        copyPeopleNameText.setText("");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void hideKeyboard() {
        KeyboardUtils.hideSoftInput(this, contentEdit);
    }

    /**
     * Builds the parameters in order and stops with a toast, before any thumbnail work or upload,
     * when the shop name or the handler is missing.
     */
    private void submitProblem() {
        n params = new n();
        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser()
                    .getToken());
        }
        // The alarm id goes out as "id" only for alarm sources that were given an id.
        if (sourceType == SOURCE_TYPE_ALARM && alarmId != -1) {
            params.put("id", String.valueOf(alarmId));
        }
        String endTime = dateText.getText().toString();
        if (!TextUtils.isEmpty(endTime)) {
            params.put("endTime", endTime);
        }
        // 门店
        if (TextUtils.isEmpty(shopName)) {
            // The check uses shopName, which every source can fill, rather than the shop tag,
            // which only the shop selector sets.
            KeyboardUtils.showToast(this, "请选择门店");
            return;
        }
        // 分配给
        if (operatePeopleNameText.getTag() != null) {
            // Only the first handler id is sent, which matches the single name shown in the
            // handler row.
            int[] operateId = (int[]) operatePeopleNameText.getTag();
            params.put("dealUserIds", operateId[0]);
        } else {
            KeyboardUtils.showToast(this, "请选择处理人");
            return;
        }

        // Where deptId and problemName come from depends on the source. Create mode uses the
        // selected shop's tag, so a shop name that only came from the extras sends no deptId.
        // Device mode needs both extras, and other sources use the picture's department when its
        // info has loaded.
        if (sourceType == SOURCE_TYPE_CREATE) {
            FavorShop favorShop = (FavorShop) shopNameText.getTag();
            if (favorShop != null) {
                params.put("deptId", favorShop.getId());
                params.put("problemName", favorShop.getName());
            }
        } else if (sourceType == SOURCE_TYPE_DEVICE) {
            if (shopName != null && shopId != -1) {
                params.put("deptId", shopId);
                params.put("problemName", shopName);
                params.put("deviceId", deviceId);
            }
        } else if (pictureInfo != null) {
            FavorShop departmentDo = pictureInfo.getDepartmentDo();
            if (departmentDo != null) {
                params.put("deptId", String.valueOf(departmentDo.getId()));
                params.put("problemName", String.valueOf(departmentDo.getName()));
            }
        }

        // category
        if (selectedCategory != null) {
            // Rule ids are sent only together with a category, joined by commas, e.g. rules 3 and
            // 7 become "3,7".
            params.put("problemClassifyId", selectedCategory.getId());

            // rules
            if (!CollectionUtils.isEmpty(selectedRules)) {

            	StringBuilder nameBuffer = new StringBuilder();
            	for (int i = 0; i < selectedRules.size(); i++) {
            		nameBuffer.append(selectedRules.get(i).getId());
            		if (i != selectedRules.size() - 1) {
            			nameBuffer.append(",");
            		}
            	}
            	String userIdStr = nameBuffer.toString().trim();
            	params.put("detailedRuleIds", userIdStr);
            }
        }

        // 抄送人
        if (copyPeopleNameText.getTag() != null) {
            // Copy user ids are joined by commas, e.g. {12, 15} becomes "12,15". A missing or
            // empty array sends nothing.
            int[] copyId = (int[]) copyPeopleNameText.getTag();
            if (copyId != null && copyId.length != 0) {
                StringBuilder nameBuffer = new StringBuilder();
                for (int i = 0; i < copyId.length; i++) {
                    nameBuffer.append(copyId[i]);
                    if (i != copyId.length - 1) {
                        nameBuffer.append(",");
                    }
                }
                String userIdStr = nameBuffer.toString().trim();
                params.put("copyUserIds", userIdStr);
            }
        }
        if (!TextUtils.isEmpty(description)) {
            params.put("description", description);
        }

        List<String> mListPicUrl = picAdapter.getPaths();
        List<File> mListFilePic = new ArrayList<File>();
        String tempPath;
        String mUrl;
        for (int i = 0, size = mListPicUrl.size(); i < size; i++) {
            mUrl = mListPicUrl.get(i);
            mUrl = mUrl.replace("file://", "");
            Bitmap thumb;
            try {
                thumb = BitmapUtils.getThumbnail(mUrl);
                tempPath = BitmapUtils.createTempPath(1);
                FileUtil.saveBitmap(tempPath, thumb);
                File f = new File(tempPath);
                if (f.exists()) {
                    mListFilePic.add(f);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The thumbnail files are sent as "temps". Only when none could be made does the launch
        // picture's id go out as curPicId instead.
        if (!CollectionUtils.isEmpty(mListFilePic)) {
            params.put("temps", mListFilePic);
        } else {
            if (imageId != -1) {
                params.put("curPicId", imageId);
            }
        }

        params.put("sourceType", String.valueOf(sourceType));

        // The loading dialog shown here is dismissed by both the success and the failure
        // callbacks.
        showLoadingWithCancelRequest(
                getString(R.string.dialog_wait_message),
                "saveToProblem.action", params, false);
        m.b("saveToProblem.action", params, new c_2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((String) object);
            }

            public void handleResult(String jsonResult) {
                dismissLoading();
                LogUtils.debug(TAG, jsonResult);
                ApiResponse<BaseOperateEntity> apiResponse = ResponseParser.getInstance().parseBaseOperateEntity(jsonResult);
                // Status 24578 shows the server's message and keeps the screen open. Status 24577
                // shows a success toast, posts a refresh event and closes the screen, and any
                // other status only closes the dialog.
                if (apiResponse.getStatusCode() == 24578) {
                    KeyboardUtils.showToast(ProblemEditActivity.this,
                            apiResponse.getResponseEntity().getMessage());
                } else if (apiResponse.getStatusCode() == 24577) {
                    KeyboardUtils.showToast(ProblemEditActivity.this, "保存成功！");
                    if (sourceType == SOURCE_TYPE_ALARM) {
                        // Alarm sources post an AlarmRefreshEvent, and every other source posts a
                        // ProblemRefreshEvent.
                        EventBus.getDefault().post(new AlarmRefreshEvent());
                    } else {
                        EventBus.getDefault().post(new ProblemRefreshEvent());
                    }
                    ProblemEditActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissLoading();
                KeyboardUtils.showToast(ProblemEditActivity.this, msg);
            }

        });

    }

    /**
     * The result is not applied directly. A non-empty list is posted as a TypedUsers event with
     * OPERATE_NAME_KEY, so onEventMainThread sets the handler ids, shows the first name and
     * reveals the copy row. Errors are only logged.
     */
    private void loadShopManagers(int departmentId) {
        n params = new n(this);
        params.put("deptId", String.valueOf(departmentId));
        if (getCurrentUser() != null) {
            params.put("token", getCurrentUser()
                    .getToken());
        }
        m.b("getShopManager.action",  params,
                new c_2() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object object) {
                        handleResult((String) object);
                    }

                    public void handleResult(String jsonResult) {
                        LogUtils.debug(TAG, jsonResult);
                        ApiResponse<User> apiResponse = ResponseParser.getInstance().parseUserList(jsonResult);
                        if (apiResponse.getStatusCode() == 24577) {
                            List<User> list = apiResponse.getResponseEntity().getList();
                            if (!CollectionUtils.isEmpty(list)) {
                                EventBus.getDefault().post(new TypedUsers(OPERATE_NAME_KEY, list));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        LogUtils.debug(TAG, "code --> " + code + " msg --> " + msg);
                    }
                });
    }
}
