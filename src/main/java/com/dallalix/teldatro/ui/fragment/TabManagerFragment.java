/*
 * Builds a grid of tiles that each open a feature screen, gating every tap on a logged-in user
 * from getUser2 and, for some tiles, on a named privilege. On each resume it requests unfinished
 * check and problem counts with the user's token. A parsed reply is posted on EventBus and
 * received back by this same fragment on the main thread, which sets number badges on the check
 * and problem tiles. The fragment is registered from onCreate to onDestroy, so badge events posted
 * from elsewhere reach it too, and a ClearTipsHolder event hides both badges.
 */
package com.dallalix.teldatro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.holder.ClearTipsHolder;
import com.dallalix.teldatro.holder.UnFinishedDataHolder;
import com.dallalix.teldatro.model.UnFinishedData;
import com.dallalix.teldatro.ui.AlarmListActivity;
import com.dallalix.teldatro.ui.CheckCenterActivity;
import com.dallalix.teldatro.ui.CheckProblemActivity;
import com.dallalix.teldatro.ui.LoginActivity;
import com.dallalix.teldatro.ui.PictureCenterActivity;
import com.dallalix.teldatro.ui.ShakeCheckActivity;
import com.dallalix.teldatro.ui.ShopChooseActivity;
import com.dallalix.teldatro.ui.ShopSearchActivity;
import com.dallalix.teldatro.ui.SignActivity;
import com.dallalix.teldatro.ui.TrainActivity;
import com.dallalix.teldatro.ui.UpLoadWebActivity;
import com.dallalix.teldatro.ui.base.BaseFragment;
import com.dallalix.teldatro.widgets.StupidHeaderLayout;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.TileButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabManagerFragment extends BaseFragment {

    @ViewInject(R.id.shop_header_layout)
    private StupidHeaderLayout headerLayout;
    @ViewInject(R.id.tab_manager_keliu)
    private TileButton flowButton;
    @ViewInject(R.id.tab_manager_tupian)
    private TileButton pictureButton;
    @ViewInject(R.id.tab_manager_dianjian)
    private TileButton checkButton;
    @ViewInject(R.id.tab_manager_choujian)
    private TileButton shakeButton;
    @ViewInject(R.id.tab_manager_wenti)
    private TileButton problemButton;
    @ViewInject(R.id.tab_manager_redian)
    private TileButton hotspotButton;
    @ViewInject(R.id.tab_manager_baobiao)
    private TileButton reportButton;
    @ViewInject(R.id.tab_manager_pos)
    private TileButton posButton;
    @ViewInject(R.id.tab_manager_alarm)
    private TileButton alarmButton;

    @ViewInject(R.id.tab_manager_nowchoujian)
    private TileButton nowCheckButton;
    @ViewInject(R.id.tab_manager_jiaojieben)
    private TileButton handoverButton;
    @ViewInject(R.id.tab_manager_qiandao)
    private TileButton signButton;
    @ViewInject(R.id.tab_manager_cruise_video)
    private TileButton cruiseVideoButton;
    @ViewInject(R.id.tab_manager_createlive)
    private TileButton liveButton;

    /**
     * Cached so that every onCreateView call after the first returns the same inflated tree
     * instead of inflating again.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.tab_manager_change, container, false);
        }
        // A view can have only one parent, and adding one that still has a parent throws
        // IllegalStateException. The cached view is therefore detached from any container it was
        // left in before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void handleMessage4(Message msg) {

    }

    /**
     * Each handler rechecks getUser2 at tap time, so logging out later is honoured, and a
     * logged-out user goes to LoginActivity. Privilege-gated tiles show the privileges_none toast
     * instead of opening when the user lacks the named privilege.
     */
    @Override
    protected void initData() {


        flowButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                // Logged in with CUSTOMERFLOW opens web type 7, logged in without it shows the
                // toast, and only a missing user reaches login. The web tiles differ only in the
                // WEBVIEW_TYPE extra: 7 here, 6 hotspot, 3 report, 4 pos, 2 handover.
                if (getUser2() != null && hasPrivilege("CUSTOMERFLOW")) {
                    Intent intent = new Intent(getActivity(), UpLoadWebActivity.class)
                            .putExtra("WEBVIEW_TYPE", 7);
                    startActivity(intent);
                } else if (getUser2() != null) {
                    KeyboardUtils.showToast(activity, getString(R.string.privileges_none));
                } else {
                    openActivity(LoginActivity.class);
                }
            }
        });

        pictureButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                //跳转至图片中心页面
                if (getUser2() != null) {
                    openActivity(PictureCenterActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }
            }
        });

        checkButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                //跳转至点检中心页面
                if (getUser2() != null) {
                    openActivity(CheckCenterActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }
            }
        });

        shakeButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                if (getUser2() != null) {
                    openActivity(ShakeCheckActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }
            }
        });


        problemButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                // Unlike the other tiles, a logged-out tap here also finishes the host activity
                // right after starting login.
                if (getUser2() != null) {
                    openActivity(CheckProblemActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                    activity.finish();
                }

            }
        });

        hotspotButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                //跳转至热点页面
                if (getUser2() != null) {
                    // Opens for any logged-in user; no HOTSPOT privilege check is made on tap.
                    Intent hotspotIntent = new Intent(getActivity(), UpLoadWebActivity.class)
                            .putExtra("WEBVIEW_TYPE", 6);
                    startActivity(hotspotIntent);
                } else {
                    openActivity(LoginActivity.class);
                }

            }
        });

        reportButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                //跳转至经营报表

                if (getUser2() != null) {
                    // Login is tested before the privilege, so a missing user always goes to
                    // login, never to the toast; the pos and alarm tiles follow the same order.
                    if (hasPrivilege("REPORT")) {
                        Intent reportIntent = new Intent(getActivity(), UpLoadWebActivity.class)
                                .putExtra("WEBVIEW_TYPE", 3);
                        startActivity(reportIntent);
                    } else {
                        KeyboardUtils.showToast(activity, getString(R.string.privileges_none));
                    }

                } else {
                    openActivity(LoginActivity.class);
                }
            }
        });

        posButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                if (getUser2() != null) {
                    if (hasPrivilege("MAP_CONFIG")) {
                        Intent posIntent = new Intent(getActivity(), UpLoadWebActivity.class)
                                .putExtra("WEBVIEW_TYPE", 4);
                        startActivity(posIntent);
                    } else {
                        KeyboardUtils.showToast(activity, getString(R.string.privileges_none));
                    }

                } else {
                    openActivity(LoginActivity.class);
                }
            }
        });

        alarmButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                //跳转至报警中心页面
                if (getUser2() != null) {
                    if (hasPrivilege("ALARM")) {
                        openActivity(AlarmListActivity.class);
                    } else {
                        KeyboardUtils.showToast(activity, getString(R.string.privileges_none));
                    }

                } else {
                    openActivity(LoginActivity.class);
                }

            }
        });

        nowCheckButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                if (getUser2() != null) {
                    // Requires CHECK. The cruise video tile below checks the same privilege but
                    // opens ShopSearchActivity instead.
                    if (hasPrivilege("CHECK")) {
                        openActivity(ShopChooseActivity.class);
                    } else {
                        KeyboardUtils.showToast(activity, getString(R.string.privileges_none));
                    }
                } else {
                    openActivity(LoginActivity.class);
                }

            }
        });

        cruiseVideoButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                if (getUser2() != null) {
                    if (hasPrivilege("CHECK")) {
                        openActivity(ShopSearchActivity.class);
                    } else {
                        KeyboardUtils.showToast(activity, getString(R.string.privileges_none));
                    }
                } else {
                    openActivity(LoginActivity.class);
                }
            }
        });

        handoverButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                //跳转至门店交接本页面
                if (getUser2() != null) {
                    Intent handoverIntent = new Intent(getActivity(), UpLoadWebActivity.class)
                            .putExtra("WEBVIEW_TYPE", 2);
                    startActivity(handoverIntent);
                } else {
                    openActivity(LoginActivity.class);
                }
            }
        });

        signButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                if (getUser2() != null) {
                    openActivity(SignActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }
            }
        });

        liveButton.setOnTileButtonClickListener(new TileButton.ClickListener() {
            @Override
            public void onClick() {
                if (getUser2() != null) {
                    openActivity(TrainActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }

            }
        });
    }

    @Override
    protected void initListeners() {
        // Only the header title is set here; every tile listener is attached in initData.
        initHeader();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onNetworkChanged(NetworkState.NetType netType) {

    }

    @Override
    public void loadData() {

    }

    private void initHeader() {
        headerLayout.initNoneStyle(getString(R.string.tab_manager));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Repeats the count request on every resume, so the badges can change after other screens
        // close without this fragment being recreated.
        loadUnfinishedCounts();
        // 页面开始
        com.umeng.a.c_2.a("MainManager");
    }

    @Override
    public void onPause() {
        super.onPause();
        // 页面结束
        com.umeng.a.c_2.b("MainManager");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onResume keeps both badge handlers receiving events
        // while the fragment is paused or stopped. The matching unregister in onDestroy makes the
        // bus drop its reference to this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN runs this on the UI thread, as the tile updates need, whatever thread the
     * event was posted from. It passes null text, whereas the zero-count path below passes an
     * empty string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearTipsHolder mEmpty) {
        if (mEmpty != null) {
            checkButton.setNewTips(false, null);
            problemButton.setNewTips(false, null);
        }
    }

    /**
     * Counts map to badges like this: 1 to 99 show the number, 100 or more show "99+", and 0 or
     * less hide the badge. For example, 42 shows "42" and 150 shows "99+". A holder with null data
     * changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnFinishedDataHolder mUnFinishedDataHolder) {
        if (mUnFinishedDataHolder != null && mUnFinishedDataHolder.getData() != null) {
            int checkNum = mUnFinishedDataHolder.getData().getUnFinishCheckRecodeNum();
            int problemNum = mUnFinishedDataHolder.getData().getUnFinishProblemsNum();
            if (checkNum > 0) {
                if (checkNum < 100) {
                    checkButton.setNewTips(true, String.valueOf(checkNum));
                } else {
                    checkButton.setNewTips(true, "99+");
                }

            } else {
                checkButton.setNewTips(false, "");
            }


            if (problemNum > 0) {
                if (problemNum < 100) {
                    problemButton.setNewTips(true, String.valueOf(problemNum));
                } else {
                    problemButton.setNewTips(true, "99+");
                }

            } else {
                problemButton.setNewTips(false, "");
            }

        }

    }

    /**
     * Does nothing when no user is logged in, so the badges keep their last state. Otherwise it
     * puts the token under "token" in an n and hands it, with the action name and a callback, to
     * m.b. Only onSuccess acts, and onStart and onFailure are empty, so a failure leaves the
     * badges unchanged.
     */
    private void loadUnfinishedCounts() {
        if (getUser2() != null) {
            n mParams = new n();
            mParams.a("token", getUser2().getToken());
            m.b("getUnfinishNumForWeb.action", mParams, new com.caoustc.okhttplib.a.a.c_2() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object response) {
                    // Expects a String response and casts it without checking.
                    parseResult((String) response);
                }

                public void parseResult(String jsonData) {
                    LogUtils.debug(TabManagerFragment.class.getSimpleName(), jsonData);
                    ApiResponse<UnFinishedData> mApiResponse = ResponseParser.getInstance().parseUnFinishedData(jsonData);
                    // Only status 24577 leads to a badge update; any other status is dropped
                    // silently. Posting through EventBus instead of touching the tiles here moves
                    // the update onto the main thread through the MAIN subscriber.
                    if (mApiResponse.getStatusCode() == 24577) {
                        EventBus.getDefault().post(new UnFinishedDataHolder((UnFinishedData) mApiResponse.getResponseEntity().getData()));
                    }
                }

                @Override
                public void onFailure(int failureCode, String msg) {

                }
            });
        }
    }

    /**
     * Locks, disables and greys the tile for each privilege the user lacks. Nothing here unlocks a
     * tile, so a tile stays locked once set. After the privilege checks, the nowCheck, hotspot and
     * handover tiles are locked regardless of privileges.
     */
    private void updateTileStates() {

        if (!hasPrivilege("CUSTOMERFLOW")) {
            flowButton.setLocked(true);
            flowButton.setCleckEnable(false);
            flowButton.setBackgroundResource(R.color.dark_white);
        }


        if (!hasPrivilege("PHOTO")) {
            pictureButton.setLocked(true);
            pictureButton.setCleckEnable(false);
            pictureButton.setBackgroundResource(R.color.dark_white);

        }

        if (!hasPrivilege("HOTSPOT")) {
            hotspotButton.setLocked(true);
            hotspotButton.setCleckEnable(false);
            hotspotButton.setBackgroundResource(R.color.dark_white);
        }

        if (!hasPrivilege("CHECK")) {
            checkButton.setLocked(true);
            checkButton.setCleckEnable(false);
            checkButton.setBackgroundResource(R.color.dark_white);
        }

        if (!hasPrivilege("PROBLEM")) {
            problemButton.setLocked(true);
            problemButton.setCleckEnable(false);
            problemButton.setBackgroundResource(R.color.dark_white);

        }

        if (!hasPrivilege("REPORT")) {
            reportButton.setLocked(true);
            reportButton.setCleckEnable(false);
            reportButton.setBackgroundResource(R.color.dark_white);
        }

        nowCheckButton.setLocked(true);
        nowCheckButton.setCleckEnable(false);
        nowCheckButton.setBackgroundResource(R.color.dark_white);

        hotspotButton.setLocked(true);
        hotspotButton.setCleckEnable(false);
        hotspotButton.setBackgroundResource(R.color.dark_white);

        handoverButton.setLocked(true);
        handoverButton.setCleckEnable(false);
        handoverButton.setBackgroundResource(R.color.dark_white);

    }


}
