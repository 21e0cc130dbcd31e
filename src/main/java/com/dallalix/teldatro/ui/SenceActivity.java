/*
 * Shows the scenes of one inspection task as swipeable pages and keeps the toolbar title on the
 * selected scene's preset name. onCreate reads the task id, start position and status from the
 * intent extras and registers with EventBus. initData then passes them under
 * "getScenesByTaskId.action", and the reply's list becomes one ScenePageView per scene inside
 * ScenePagerAdapter. The scenes list, the pageViews list and currentIndex run in parallel: one
 * index picks a scene, its page and its title. A SceneHandledEvent drops the current entry from
 * both lists and, once none are left, moves on to CheckCenterOperateResultActivity; a PresetInfo
 * event refreshes the picture of the page it matches.
 */
package com.dallalix.teldatro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.caoustc.okhttplib.a.a.c_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.holder.PresetInfo;
import com.dallalix.teldatro.holder.SceneHandledEvent;
import com.dallalix.teldatro.model.Scenes;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.ui.checkcenter.ScenePageView;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 巡检任务场景列表
 */
public class SenceActivity extends ToolbarActivity {
    public static final String TAG = SenceActivity.class.getSimpleName();
    /**
     * onCreate and onOptionsItemSelected write these keys as string literals rather than through
     * the constants, so renaming a constant does not change the key they use.
     */
    public static final String INTENT_TASK_ID_TAG = "INTENT_TASK_ID_TAG";
    public static final String INTENT_POSITION_TAG = "INTENT_POSITION_TAG";
    public static final String INTENT_TASK_STATUS_TAG = "INTENT_TASK_STATUS_TAG";
    public static final String INTENT_PRESETS_ID_TAG = "INTENT_PRESETS_ID_TAG";
    public static final String INTENT_CURRENT_PRESET_ID_TAG = "INTENT_CURRENT_PRESET_ID_TAG";
    @ViewInject(R.id.vp_check_detail)
    private ViewPager viewPager;
    private final int startIndex = 0;
    /**
     * -1 means no task id: loadScenes then leaves out the taskId parameter and the menu action
     * does nothing. Bundle.getInt returns 0, not -1, when a bundle exists but lacks the key.
     */
    private int taskId = -1;
    /**
     * Kept as a string and parsed as an int in setupPages; null means start on the first page.
     */
    private String position;
    private int presetsId = -1;
    /**
     * Index of the selected page into both scenes and pageViews. Only onPageSelected changes it,
     * and both event handlers read it.
     */
    private int currentIndex = 0;
    private String taskStatus = null;
    /**
     * Replaced by the list from each successful reply.
     */
    private List<Scenes> scenes = new ArrayList();
    /**
     * ScenePagerAdapter keeps this same list object, so removing an entry here changes the pager
     * after notifyDataSetChanged.
     */
    private List<ScenePageView> pageViews = new ArrayList();
    /**
     * Holds the last page built by setupPages.
     */
    private ScenePageView currentPage;
    private ScenePagerAdapter pagerAdapter;

    public SenceActivity() {
    }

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
        return R.layout.activity_check_sences;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extras bundle keeps the defaults: taskId -1, position and taskStatus null.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            this.position = bundle.getString("INTENT_POSITION_TAG");
            this.taskId = bundle.getInt("INTENT_TASK_ID_TAG");
            this.taskStatus = bundle.getString("INTENT_TASK_STATUS_TAG");
        }

        // Paired with unregister in onDestroy; without that, the event bus would keep delivering
        // events to a destroyed activity.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleMessage3(Message msg) {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        this.setTitle(R.string.sence_sence_task);
        this.loadScenes();
    }

    private void loadScenes() {
        // Each parameter is added only when its value is present: the token needs a current user,
        // the task id must not be -1 and the status must be non-empty.
        n params = new n(this);
        if(this.getCurrentUser() != null) {
            params.a("token", this.getCurrentUser().getToken());
        }

        if(this.taskId != -1) {
            params.a("taskId", String.valueOf(this.taskId));
        }

        if(this.taskStatus != null && !TextUtils.isEmpty(this.taskStatus)) {
            params.a("state", this.taskStatus);
        }

        m.b("getScenesByTaskId.action", params, new c_2() {
            @Override
            public void onSuccess(Object object) {
                this.handleResponse((String)object);
            }

            public void handleResponse(String result) {
                LogUtils.debug(TAG, result);
                // The loading dialog shown in onStart is dismissed whatever the outcome.
                ApiResponse<Scenes> responseData = ResponseParser.getInstance().parseScenesList(result);
                SenceActivity.this.dismissLoading();
                // Only status 24577 takes the scene path; any other status shows the message
                // carried in the reply.
                if(responseData.getStatusCode() == 24577) {
                    if(SenceActivity.this.scenes != null) {
                        SenceActivity.this.scenes.clear();
                    }

                    // The field now points at the reply's list, so later removals change that
                    // list.
                    SenceActivity.this.scenes = responseData.getResponseEntity().getList();
                    // A null or empty list builds no pages and shows a toast saying the scenes
                    // were deleted.
                    if(SenceActivity.this.scenes != null && SenceActivity.this.scenes.size() != 0) {
                        SenceActivity.this.setupPages();
                    } else {
                        KeyboardUtils.showToast(SenceActivity.this, "场景已删除");
                    }
                } else {
                    KeyboardUtils.showToast(SenceActivity.this, responseData.getResponseEntity().getMessage());
                }

            }

            @Override
            public void onStart() {
                SenceActivity.this.showLoading("正在加载中...");
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                SenceActivity.this.dismissLoading();
                KeyboardUtils.showToast(SenceActivity.this, errorMessage);
            }
        });
    }

    /**
     * Builds one page per scene in order, so pageViews.get(i) always belongs to scenes.get(i).
     */
    private void setupPages() {
        for(int i = 0; i < this.scenes.size(); ++i) {
            this.currentPage = new ScenePageView(this, (Scenes)this.scenes.get(i));
            this.pageViews.add(this.currentPage);
        }

        this.pagerAdapter = this.new ScenePagerAdapter(this.pageViews);
        this.viewPager.setAdapter(this.pagerAdapter);
        // A limit of size minus one keeps every page alive: with 4 scenes the limit is 3, so all
        // four views stay attached. With one scene the value is 0, which ViewPager raises to its
        // minimum of 1.
        this.viewPager.setOffscreenPageLimit(this.pageViews.size() - 1);
        if(this.scenes.size() != 0) {
            if(this.position != null) {
                // For example, position "2" shows scenes.get(2)'s preset name and opens the third
                // page.
                int pos = Integer.valueOf(this.position).intValue();
                this.setTitle(((Scenes)this.scenes.get(pos)).getPreName());
                this.viewPager.setCurrentItem(pos);
            } else {
                this.setTitle(((Scenes)this.scenes.get(0)).getPreName());
            }
        }

        // Keeps currentIndex and the title in step with swipes. It is attached after the starting
        // page is set, so it does not fire for that first setCurrentItem.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                SenceActivity.this.currentIndex = position;
                SenceActivity.this.setTitle(((Scenes)SenceActivity.this.scenes.get(SenceActivity.this.currentIndex)).getPreName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the shared right-hand menu and relabels its commit item for this screen.
        this.getMenuInflater().inflate(R.menu.menu_right, menu);
        menu.findItem(R.id.action_commit).setTitle(R.string.sence);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            case R.id.action_commit:
                if(this.taskId != -1) {
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("INTENT_TASK_ID_TAG", this.taskId);
                    mBundle.putString("INTENT_TASK_STATUS_TAG", this.taskStatus);
                    // Request code 0 is the one onActivityResult handles; the chosen page comes
                    // back as the "position" extra.
                    this.openActivityForResultWithExtras(CheckCenterPointsActivity.class, 0, mBundle);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void initEvents() {
    }

    @Override
    public void onNetworkStateChanged(NetworkState.NetType netType) {
    }

    @Override
    public void onClick(View view) {
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(SceneHandledEvent logEvent) {
        // The same index is removed from both lists so they stay aligned.
        this.pageViews.remove(this.currentIndex);
        this.scenes.remove(this.currentIndex);
        if(this.pageViews.size() == 0) {
            Bundle mBundle = new Bundle();
            // The result screen gets the task id under the key "INTENT_TASKID_TAG", not
            // INTENT_TASK_ID_TAG.
            mBundle.putInt("INTENT_TASKID_TAG", this.taskId);
            this.openActivityWithExtrasAndFinish(CheckCenterOperateResultActivity.class, mBundle);
        } else {
            // If the removed page was the last one, the title moves to the new last scene. With 3
            // scenes and currentIndex 2, the size drops to 2, so 2 >= 2 and the title comes from
            // index 1.
            if(this.currentIndex >= this.scenes.size()) {
                this.setTitle(((Scenes)this.scenes.get(this.scenes.size() - 1)).getPreName());
            } else {
                this.setTitle(((Scenes)this.scenes.get(this.currentIndex)).getPreName());
            }

            // Because getItemPosition returns POSITION_NONE, this destroys and re-creates every
            // page from the shortened list.
            this.pagerAdapter.notifyDataSetChanged();
        }

    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(PresetInfo info) {
        if(info != null) {
            // Only a preset matching the scene on screen refreshes its page, and it uses the
            // source given in the event.
            if(info.getPresetId() == ((Scenes)this.scenes.get(this.currentIndex)).getId()) {
                ((ScenePageView)this.pageViews.get(this.currentIndex)).refreshPicture(info.getFromWhere());
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so a cancelled pick changes nothing, and a missing "position"
        // extra (-1) is ignored.
        if(resultCode == -1) {
            switch(requestCode) {
                case 0:
                    int Position = data.getIntExtra("position", -1);
                    if(Position != -1) {
                        this.setTitle(((Scenes)this.scenes.get(Position)).getPreName());
                        this.viewPager.setCurrentItem(Position);
                    }
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Pages are the ScenePageView views themselves, and every data change re-creates all of them.
     */
    class ScenePagerAdapter extends PagerAdapter {
        private List<ScenePageView> pages;

        public ScenePagerAdapter(List<ScenePageView> pageViews) {
            this.pages = pageViews;
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key object, so identity comparison is
            // enough.
            return view == object;
        }

        // POSITION_NONE：数据变化时重建全部页面
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // initData runs each time a page is created, including after every
            // notifyDataSetChanged rebuild.
            ScenePageView pageView = (ScenePageView)this.pages.get(position);
            pageView.initData();
            // A view that still has a parent is detached first, because Android's addView throws
            // when a child already has a parent.
            if(pageView.getScenePageView().getParent() == null) {
                container.addView(pageView.getScenePageView(), 0);
            } else {
                ((ViewGroup)pageView.getScenePageView().getParent()).removeView(pageView.getScenePageView());
                container.addView(pageView.getScenePageView());
            }

            return pageView.getScenePageView();
        }
    }


}
