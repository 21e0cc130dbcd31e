/*
 * Builds the about screen and checks for app updates. initData fills the shared items list through
 * addSettingItem and hands it to the bottom SettingView, and initEvents maps that view's click
 * positions to an update check and the guide screen. checkUpdate posts the platform and a type
 * code derived from the package name, then parses the JSON reply with fastjson. It either toasts
 * that the app is current or calls showUpdateDialog, which starts DownloadService with the new
 * version's URL once the user confirms.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.caoustc.okhttplib.a.a.c_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.ActivityStack;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.StringUtils;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.gson.BaseVersionEntity;
import com.dallalix.teldatro.model.Version;
import com.dallalix.teldatro.services.DownloadService;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.MaterialDialog;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.settingview.SettingView;
import com.teldatro.framework.settingview.model.SettingItem;
import com.teldatro.framework.settingview.model.SettingItemGroup;
import com.teldatro.framework.settingview.item.BasicItemViewH;
import com.teldatro.framework.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * about activity
 * 关于
 */
public class AboutUsActivity extends ToolbarActivity {

    /**
     * Tag passed to the paired calls in onResume and onPause.
     */
    public static final String TAG = AboutUsActivity.class.getSimpleName();

    @ViewInject(R.id.about_us_settingview)
    private SettingView settingView;

    @ViewInject(R.id.about_us_app_name)
    private TextView appNameView;

    @ViewInject(R.id.about_us_settingview_bottom)
    private SettingView bottomSettingView;

    @ViewInject(R.id.about_us_version)
    private TextView versionView;

    /**
     * Scratch item that initData fills before each addSettingItem call; addSettingItem reads it,
     * so it must be set before that call.
     */
    private SettingItem currentItem = null;
    private SettingItemGroup currentItemView = null;
    /**
     * List that addSettingItem appends to and that setAdapter receives; its order fixes the
     * positions the click listeners get.
     */
    private List<SettingItemGroup> items = new ArrayList<SettingItemGroup>();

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
        return R.layout.activity_about_us;
    }

    @Override
    public void onClick(View v) {
        // nothing
    }

    @Override
    protected void handleMessage3(Message msg) {

    }

    @Override
    protected void initEvents() {
        // Position 0 opens a mail composer and position 1 the phone dialer; any other position
        // does nothing.
        settingView.setOnSettingViewItemClickListener(new SettingView.OnSettingViewItemClickListener() {

            @Override
            public void onItemClick(int position) {

                switch (position) {
                    case 0:

                        Uri uri = Uri.parse("mailto:support@vendor.example");
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        // Above SDK 19 the SENDTO intent starts directly; on 19 and below it goes
                        // through a chooser titled by the choose_email string.
                        if(Build.VERSION.SDK_INT>19){
                            startActivity(it);
                        }else{
                            startActivity(Intent.createChooser(it, getString(R.string.choose_email)));
                        }
                        break;
                    case 1:
                        Uri uri1 = Uri.parse("tel:" + "400-000-0000");
                        // ACTION_DIAL only opens the dialer with the number filled in, so the user
                        // still places the call and no call permission is needed.
                        Intent it1 = new Intent(Intent.ACTION_DIAL, uri1);
                        startActivity(it1);

                        break;
                }
            }
        });

        bottomSettingView.setOnSettingViewItemClickListener(new SettingView.OnSettingViewItemClickListener() {

            @Override
            public void onItemClick(int position) {

                // Position 0 is the update-check item and 1 the join item, in the order initData
                // adds them to the bottom list.
                switch (position) {
                    case 0:
                        // 检测更新
                        checkUpdate();
                        break;
                    case 1:
                        Bundle bundle = new Bundle();
                        // The INTENT_TAG_FROM extra carries this screen's marker to
                        // GuidePageActivity.
                        bundle.putString("INTENT_TAG_FROM", "INTENT_TAG_FROM_ABOUT");
                        openActivityWithExtras(GuidePageActivity.class, bundle);
                        break;
                }
            }

        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.title_about_us);

        if (!"com.example.app.partner4".equals("com.example.app.partner4")) {
            // 开发邮箱
            currentItem = new SettingItem();
            currentItem.setTitle(getString(R.string.about_kfyx));
            currentItem.setSubTitle("support@vendor.example");
            addSettingItem();
            // 咨询热线
            currentItem = new SettingItem();
            currentItem.setTitle(getString(R.string.about_zxrx));
            currentItem.setSubTitle("400-000-0000");
            addSettingItem();
            settingView.setAdapter(items);
            settingView.setItemTextColor(R.color.telephone_text, 0);
            settingView.setItemTextColor(R.color.telephone_text, 1);

            items.clear();
        }
        // 检测更新
        currentItem = new SettingItem();
        // Each item is built in currentItem and then wrapped and appended by addSettingItem; this
        // one becomes position 0 of the bottom list.
        currentItem.setTitle(getString(R.string.about_jcgx));
        addSettingItem();
        // 欢迎加入
        currentItem = new SettingItem();
        currentItem.setTitle(getString(R.string.about_hyjm));
        addSettingItem();
        // The bottom view gets the list holding the check-update and join items, in that order.
        bottomSettingView.setAdapter(items);

        // The version label is the update_version string followed by a fixed version text.
        versionView.setText(getString(R.string.update_version) + "1.0.1");

        appNameView.setText(getString(R.string.app_name));
    }

    /**
     * Wraps currentItem in a clickable SettingItemGroup with a BasicItemViewH view, keeps it in
     * currentItemView and appends it to items.
     */
    private void addSettingItem() {
        currentItemView = new SettingItemGroup();
        currentItemView.setItemData(currentItem);
        currentItemView.setClickable(true);
        currentItemView.setItemView(new BasicItemViewH(AboutUsActivity.this));
        items.add(currentItemView);
    }

    @Override
    public void initView() {
        // nothing
    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {
        // nothing
    }

    /**
     * 检测更新
     */
    protected void checkUpdate() {

        n params = new n(AboutUsActivity.this);
        // Adds the platform parameter here; type is added once the switch below has chosen it.
        params.a("platform", "android");
        String packageName = "com.example.app.partner4";
        int packageType = 0;
        // Maps the package name to a server type code: with the name set above, the switch picks
        // 6, and a name matching no case keeps the default 0.
        switch (packageName) {
            case "com.example.app":
                packageType = 0;
                break;
            case "com.example.app.partner1":
                packageType = 3;
                break;
            case "com.example.app.partner2":
                packageType = 4;
                break;
            case "com.example.app.partner3":
                packageType = 5;
                break;
            case "com.example.app.partner4":
                packageType = 6;
                break;
        }
        params.a("type", packageType);
        // Sends the request to getLastVersion.action; the c_2 callback casts the response to a
        // String and passes it to handleResult.
        m.b("getLastVersion.action", params, new c_2() {

            @Override
            protected void onSuccess(Object responseObj) {
                handleResult((String) responseObj);
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                super.onFailure(failureCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected void handleResult(String jsonResult) {
                // Forwards the raw string to the base callback's onSuccess before parsing it here.
                super.onSuccess(jsonResult);

                // The anonymous TypeReference keeps the nested generic type, so the data field
                // parses into BaseVersionEntity rather than a plain JSON object.
                BaseNetData<BaseVersionEntity> baseData = JSON.parseObject(jsonResult, new TypeReference<BaseNetData<BaseVersionEntity>>() {
                });


                // An update is offered only when the reply parsed, StringUtils.isResultOk accepts
                // its result, and the remote versionCode exceeds 101; versionCode 102 opens the
                // dialog, while 101 shows the already-new toast.
                if (baseData != null && StringUtils.isResultOk(baseData.getResult()) && 101 < baseData.getData().getVersion().getVersionCode()) {
                    // 需要升级
                    showUpdateDialog(baseData.getData().getVersion());
                } else {
                    // 说明已经是最新版本了.
                    KeyboardUtils.showToast(AboutUsActivity.this, getString(R.string.update_version_already_new));
                }
            }
        });

    }

    private void showUpdateDialog(final Version result) {
        String title = getString(R.string.update_notice);
        String description = result.getDescription();

        // Html.fromHtml ignores plain line breaks, so each CRLF pair becomes a br tag to keep the
        // description's lines.
        if (description.contains("\r\n")) {
            description = description.replaceAll("\r\n", "<br>");
        }

        // The message is built as HTML: version line, notice title, then description, separated by
        // br tags.
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.update_version)).append(result.getVersionName()).append("<br>");
        sb.append(title).append("<br>");
        sb.append(description);

        // The reply arrives asynchronously, so the dialog is shown only if this activity is still
        // on top of ActivityStack, compared by simple class name ignoring case; otherwise nothing
        // is shown.
        if (ActivityStack.getInstance().getTopActivity().getClass().getSimpleName().equalsIgnoreCase(AboutUsActivity.class.getSimpleName())) {

            final MaterialDialog dialog = new MaterialDialog(this);
            dialog.setTitle(R.string.update_title).setMessage(Html.fromHtml(sb.toString())).setCancelable(true).setNegativeButton(R.string.update_later_btn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setPositiveButton(R.string.update_now_btn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // The dialog is dismissed first, then DownloadService receives the new
                    // version's URL in the DownloadApkUrl extra.
                    Intent intent = new Intent(getApplicationContext(), DownloadService.class);
                    intent.putExtra("DownloadApkUrl", result.getUrl());
                    startService(intent);
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, both keyed by TAG.
        com.umeng.a.c_2.a(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.c_2.b(TAG);
    }
}
