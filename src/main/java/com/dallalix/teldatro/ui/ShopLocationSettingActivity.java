/*
 * Lets the user drill down through a province, city and district list read from a bundled JSON
 * asset, then hands the chosen path to ShopLocationDetailSettingActivity and passes that screen's
 * "result" back to its own caller. One ListView and one adapter serve every level; currentLevel
 * decides how a tap is read and how back navigation unwinds, while provinceIndex and cityIndex
 * remember the path so deeper levels can index into the Province tree. The toolbar and hardware
 * back both step up one level and finish only from the province level. The tree is parsed in an
 * AsyncTask started from initView, so the list stays empty until onPostExecute fills it.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.Province;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.adapter.HolderFactory;
import com.teldatro.framework.adapter.ItemHolder;
import com.teldatro.framework.adapter.PagedAdapter;
import com.teldatro.framework.inject.ViewInjector;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopLocationSettingActivity extends ToolbarActivity {

    public static final String INTENT_ID_TAG = "INTENT_ID_TAG";

    /**
     * Request code passed by openDetailSettings and matched again in onActivityResult.
     */
    private static final int REQUEST_DETAIL_SETTING = 1000;

    // 当前选择的层级
    private static final int LEVEL_PROVINCE = 100;
    private static final int LEVEL_CITY = 200;
    private static final int LEVEL_DISTRICT = 300;

    /**
     * Shows the path chosen so far, joined with "-", for example "P-C-D"; its trimmed text is what
     * openDetailSettings forwards.
     */
    @ViewInject(R.id.shop_location_setting_tips)
    private TextView tipsText;

    @ViewInject(R.id.shop_location_setting_list)
    private ListView listView;

    /**
     * The one adapter for all levels; its data list is replaced with provinceNames, cityNames or
     * districtNames as the level changes.
     */
    private PagedAdapter<String> adapter = null;

    /**
     * Filled once in onPostExecute and kept, so goBackOneLevel can restore the top level without
     * parsing again.
     */
    private List<String> provinceNames = new ArrayList<String>();
    /**
     * Rebuilt on each province tap; kept so that going back from the district level can show the
     * same cities again.
     */
    private List<String> cityNames = new ArrayList<String>();
    private List<String> districtNames = new ArrayList<String>();
    /**
     * Parsed tree: each Province's children are cities and their children are districts, all read
     * through getText and getChildren; the background task replaces this list as a whole.
     */
    private List<Province> provinces = new ArrayList<Province>();

    private int currentLevel = LEVEL_PROVINCE;
    /**
     * Set only when their level is tapped and read at the deeper levels, so the tap order keeps
     * them pointing into the current branch.
     */
    private int provinceIndex = -1, cityIndex = -1;

    /**
     * Slots 0, 1 and 2 hold the province, city and district names; a slot is overwritten when its
     * level is tapped again, and tipsText joins only the slots up to the current level.
     */
    private String[] selectedNames = new String[3];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_location_setting;
    }

    @Override
    protected void handleMessage3(Message message) {

    }

    @Override
    protected void initEvents() {

        // The tap index is read against whichever list is showing, which works because each name
        // list is built in the same order as the children in the tree.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

                switch (currentLevel) {
                case LEVEL_PROVINCE:
                    provinceIndex = index;

                    // A blank province name is not shown, and selectedNames[0] keeps its previous
                    // value.
                    if (provinces.get(provinceIndex).getText() != null && !TextUtils.isEmpty(provinces.get(provinceIndex).getText())) {
                        selectedNames[0] = provinces.get(provinceIndex).getText();
                        tipsText.setText(selectedNames[0]);
                    }

                    // A province with cities moves to the city list; a province without any goes
                    // straight to the detail screen with only its name in the tips.
                    if (provinces.get(provinceIndex).getChildren() != null && !provinces.get(provinceIndex).getChildren().isEmpty()) {
                        int cityCounts = provinces.get(provinceIndex).getChildren().size();

                        // Cleared before refilling so the cities of a previously tapped province
                        // don't pile up.
                        if (cityNames != null && !cityNames.isEmpty()) {
                            cityNames.clear();
                        }

                        for (int idx = 0; idx < cityCounts; idx++) {
                            cityNames.add(provinces.get(provinceIndex).getChildren().get(idx).getText());
                        }

                        adapter.getDataList().clear();
                        adapter.getDataList().addAll(cityNames);
                        adapter.notifyDataSetChanged();

                        // Scrolls back to the top, since the position from the previous list would
                        // otherwise carry over.
                        listView.setSelection(0);

                        // Changed only after the list is swapped, so the next tap is read as a
                        // city index.
                        currentLevel = LEVEL_CITY;
                    } else {

                        openDetailSettings();
                    }
                    break;
                case LEVEL_CITY:
                    cityIndex = index;

                    if (provinces.get(provinceIndex).getChildren() != null && !provinces.get(provinceIndex).getChildren().isEmpty()) {
                        // The tapped city becomes the second segment, so the tips read "P-C".
                        selectedNames[1] = provinces.get(provinceIndex).getChildren().get(cityIndex).getText();
                        tipsText.setText(selectedNames[0] + "-" + selectedNames[1]);
                    }

                    // Same leaf test as for provinces: a city with no districts opens the detail
                    // screen with "P-C".
                    if (provinces.get(provinceIndex).getChildren().get(cityIndex).getChildren() != null && !provinces.get(provinceIndex).getChildren().get(cityIndex).getChildren().isEmpty()) {
                        int districtCounts = provinces.get(provinceIndex).getChildren().get(cityIndex).getChildren().size();

                        if (districtNames != null && !districtNames.isEmpty()) {
                            districtNames.clear();
                        }

                        for (int idx = 0; idx < districtCounts; idx++) {
                            districtNames.add(provinces.get(provinceIndex).getChildren().get(cityIndex).getChildren().get(idx).getText());
                        }

                        adapter.getDataList().clear();
                        adapter.getDataList().addAll(districtNames);
                        adapter.notifyDataSetChanged();

                        listView.setSelection(0);

                        currentLevel = LEVEL_DISTRICT;
                    } else {
                        openDetailSettings();
                    }
                    break;
                case LEVEL_DISTRICT:
                    // Districts are always leaves; the tips become "P-C-D" and that string is
                    // forwarded.
                    selectedNames[2] = provinces.get(provinceIndex).getChildren().get(cityIndex).getChildren().get(index).getText();
                    tipsText.setText(selectedNames[0] + "-" + selectedNames[1] + "-" + selectedNames[2]);

                    openDetailSettings();
                    break;
                default:
                    break;
                }
            }
        });
    }

    @Override
    protected void initView() {

        setTitle(R.string.title_setting);

        adapter = new PagedAdapter<String>(new HolderFactory<String>() {
            @Override
            public ItemHolder<String> createHolder() {
                return new ItemHolder<String>() {

                    @ViewInject(R.id.list_item_shop_location_setting_text)
                    private TextView itemText;

                    @Override
                    public void bind(int position, String data) {

                        if (data != null && !TextUtils.isEmpty(data)) {
                            itemText.setText(data);
                        }
                    }

                    @Override
                    public View createView(LayoutInflater layoutInflater) {
                        // Inflated without a parent; injection must run right after, so itemText
                        // is bound before bind is called.
                        View convertView = layoutInflater.inflate(R.layout.list_item_shop_location_setting, null);

                        ViewInjector.inject(this, convertView);

                        return convertView;
                    }
                };
            }
        }, this);

        listView.setAdapter(adapter);

        // Parsing runs off the main thread; onPreExecute shows the wait dialog and onPostExecute,
        // back on the UI thread, dismisses it and fills the province list.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // 从本地assets读取城市数据
                String json = FileUtils.readAsset(ShopLocationSettingActivity.this, "city_list_server.json");
                Gson gson = new Gson();
                // Gson deserializes the JSON array into List<Province> through the TypeToken; the
                // result may be null, which onPostExecute checks.
                provinces = gson.fromJson(json, new TypeToken<List<Province>>() {
                }.getType());

                return null;
            }

            @Override
            protected void onPreExecute() {

                ShopLocationSettingActivity.this.showLoading(ShopLocationSettingActivity.this.getString(R.string.dialog_wait_message));
            }

            @Override
            protected void onPostExecute(Void result) {

                ShopLocationSettingActivity.this.dismissLoading();

                // With no provinces the dialog is only dismissed and the list stays empty.
                if (provinces != null && !provinces.isEmpty()) {
                    int provinceCounts = provinces.size();

                    for (int index = 0; index < provinceCounts; index++) {
                        provinceNames.add(provinces.get(index).getText());
                    }

                    adapter.getDataList().clear();
                    adapter.getDataList().addAll(provinceNames);
                    adapter.notifyDataSetChanged();
                }
            }
        };

        task.execute();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {

    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public boolean showTitle() {
        return true;
    }

    /**
     * Steps back one level and returns false; only the province case in goBackOneLevel calls
     * finish.
     */
    @Override
    public boolean canFinishOnBack() {
        goBackOneLevel();
        return false;
    }

    /**
     * Does not call super, so the hardware back key follows the same level logic as the toolbar.
     */
    @Override
    public void onBackPressed() {
        goBackOneLevel();
    }

    /**
     * From cities it restores the default tips and the province list; from districts it restores
     * the province name and cityNames. The indexes stay as they are and are overwritten by the
     * next tap.
     */
    private void goBackOneLevel() {

        switch (currentLevel) {
        case LEVEL_PROVINCE:
            finish();
            break;

        case LEVEL_CITY:
            currentLevel = LEVEL_PROVINCE;

            tipsText.setText(getString(R.string.shop_location_setting_tips));

            adapter.getDataList().clear();
            adapter.getDataList().addAll(provinceNames);
            adapter.notifyDataSetChanged();
            break;

        case LEVEL_DISTRICT:
            currentLevel = LEVEL_CITY;

            tipsText.setText(selectedNames[0]);

            adapter.getDataList().clear();
            adapter.getDataList().addAll(cityNames);
            adapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * currentLevel is not changed here, so coming back from the detail screen without RESULT_OK
     * leaves the user on the same list.
     */
    private void openDetailSettings() {

        final Bundle bundle = new Bundle();
        bundle.putString("INTENT_TIPS_TAG", tipsText.getText().toString().trim());
        openActivityForResultWithExtras(ShopLocationDetailSettingActivity.class, REQUEST_DETAIL_SETTING, bundle);
    }

    /**
     * Only RESULT_OK for REQUEST_DETAIL_SETTING is handled: the "result" string is copied into a
     * new intent, set as this screen's result, and the activity finishes. Any other outcome keeps
     * the user here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {
        case RESULT_OK:

            switch (requestCode) {
            case REQUEST_DETAIL_SETTING:
                final Intent intent = new Intent();

                // Only the "result" key is passed on; any other extras from the detail screen are
                // dropped.
                String result = data.getExtras().getString("result");

                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                intent.putExtras(bundle);

                setResult(RESULT_OK, intent);

                finish();
                break;
            }
            break;
        }
    }
}
