/*
 * Shows a full-screen popup where the user types a keyword, fills a grid with matching courses,
 * and opens the live screen for a course that is in progress. The constructor inflates the layout,
 * binds the views in initViews and wires the listeners in addEvent. show resets state and drops
 * the popup below an anchor. Typing only records the keyword and turns the cancel button into a
 * search trigger, and getLiveList runs from that button. show and getLiveList share mRequestSeq,
 * so a callback from an older fetch leaves the current results alone.
 */
package com.dallalix.teldatro.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caoustc.okhttplib.a.a.c_2;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.config.FileCookieStore;
import com.dallalix.teldatro.model.CourseInfor;
import com.dallalix.teldatro.tencentlive.manager.LiveManager;
import com.dallalix.teldatro.tencentlive.model.LiveSessionConfig;
import com.dallalix.teldatro.tencentlive.views.LiveActivity;
import com.dallalix.teldatro.ui.adapter.CourseLiveAdapter;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.XEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchLivePopWindow {

    private Activity mActivity;
    private PopupWindow popupWindow;

    private XEditText searchEdit;
    private TextView cancel;
    private GridView mGridView;
    private RelativeLayout loadingLayout;

    private CourseLiveAdapter mLiveListViewAdapter;
    private List<CourseInfor> mCourseList = new ArrayList<>();

    /**
     * True while the edit box holds any text, even only spaces. It decides whether the cancel
     * button searches or closes the popup.
     */
    private boolean isSearch = false;
    /**
     * Each fetch and each show increments this counter. A fetch callback acts only if the value it
     * captured still matches.
     */
    private int mRequestSeq = 0;
    /**
     * Trimmed text from the last non-empty edit. It is not reset when the box empties, but
     * isSearch is then false, so it goes unused.
     */
    private String keywords;
    private TextView mNoneTv;
    private String TAG = SearchLivePopWindow.class.getSimpleName();

    public SearchLivePopWindow(Activity mActivity) {
        this.mActivity = mActivity;

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_live_search, null);

        // The popup is full-screen and focusable, so the edit box can take keyboard input. The
        // non-null background lets outside touches and the back key dismiss it on platform
        // versions that require a background for that.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        initViews(view);
        addEvent();
    }

    private void addEvent() {

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter has to be emptied first because getLiveList appends results with
                // addAll rather than replacing them.
                if (isSearch) {
                    mLiveListViewAdapter.clearItems();
                    mLiveListViewAdapter.notifyDataSetChanged();
                    getLiveList();
                } else {
                    onBack();
                }
            }
        });
        searchEdit.getXEditText().requestFocus();

        searchEdit.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The check uses the untrimmed text, so "  " sets isSearch to true and stores
                // keywords as an empty string.
                if (!TextUtils.isEmpty(s.toString())) {
                    cancel.setText(R.string.hint_input_search);
                    isSearch = true;
                    keywords = s.toString().trim();

                } else {
                    cancel.setText(R.string.cancel);
                    isSearch = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false below passes the touch on to the grid, so scrolling and item
                // clicks still work after the keyboard is hidden.
                if (searchEdit != null) {
                    KeyboardUtils.hideKeyboard(mActivity, searchEdit.getXEditText());
                }

                return false;
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseInfor mCurentCourse = (CourseInfor) mLiveListViewAdapter.getItems().get(position);
                LogUtils.debug(TAG, "点击" + position);
                // only a course with status 1 can be entered
                if (mCurentCourse.getStatus() != 1) {
                    KeyboardUtils.showToast(mActivity, "当前课程未开始或已经结束啦");
                } else {
                    // Cleared before the new values are set, so no field from an earlier session
                    // carries over.
                    LiveSessionConfig.clear();
                    Intent intent = new Intent(mActivity, LiveActivity.class);
                    intent.putExtra("id_status", 0);
                    LiveManager.getInstance().setLiveMode(0);
                    LiveManager.getInstance().setHost(false);
                    // The room id, live id and course id all take the same course id.
                    LiveManager.getInstance().setRoomId(mCurentCourse.getId());
                    LiveSessionConfig.setAnnouncer(mCurentCourse.getAnnouncer());
                    LiveSessionConfig.setSpeaker(mCurentCourse.getSpeaker());
                    LiveSessionConfig.setLiveId(mCurentCourse.getId());
                    LiveSessionConfig.setCourseId(mCurentCourse.getId());
                    // Integer.decode accepts decimal, 0x hex and leading-zero octal text. A view
                    // count of "41" is stored as 42, and text it cannot parse throws
                    // NumberFormatException.
                    LiveSessionConfig.setViewCount(Integer.decode(mCurentCourse.getViewCount()) + 1);
                    LiveSessionConfig.setHeartBeat(Integer.decode(mCurentCourse.getHeartBeat()));
                    mActivity.startActivity(intent);

                }
            }
        });

    }


    private void initViews(View view) {
        searchEdit = (XEditText) view.findViewById(R.id.popwindow_live_search_edit);
        cancel = (TextView) view.findViewById(R.id.popwindow_live_search_cancel);
        mGridView = (GridView) view.findViewById(R.id.popwindow_live_search_gv);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.popwindow_live_search_loading_layout);
        mNoneTv = (TextView) view.findViewById(R.id.popwindow_live_search_nonetv);
        mLiveListViewAdapter = new CourseLiveAdapter(mActivity);
        mGridView.setAdapter(mLiveListViewAdapter);
    }

    private void getLiveList() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Captured as final so both callbacks can compare it later. If a second search raises the
        // counter to 3 while this fetch holds 2, this fetch's result is dropped.
        final int requestSeq = ++mRequestSeq;

        n params = new n();
        // The token comes from the user stored in FileCookieStore. Every search sends the same
        // index 0 and num 9999, so there is no paging.
        params.a("token", FileCookieStore.getInstance(mActivity).loadUser(mActivity).getToken());
        params.a("keyword", keywords);
        params.a("index", 0);
        params.a("num", 9999);

        m.b("getTraining.action", params, new c_2() {
            @Override
            public void onSuccess(String result) {
                // A stale callback returns before touching any view, leaving the loading indicator
                // and the grid to whichever fetch is current.
                if (requestSeq != mRequestSeq) {
                    return;
                }
                ApiResponse<CourseInfor> responseData = ResponseParser.getInstance().parseCourseInforList(result);

                loadingLayout.setVisibility(View.GONE);
                // Only status code 24577 is handled as a list. Any other code shows the empty view
                // and the response entity's message as a toast.
                if (responseData.getStatusCode() == 24577) {

                    mCourseList = responseData.getResponseEntity().getList();
                    if (CollectionUtils.isEmpty(mCourseList)) {
                        noneData(true);
                    } else {
                        noneData(false);
                        // Appends to the adapter, relying on every caller to have cleared it
                        // before starting the fetch.
                        mLiveListViewAdapter.getItems().addAll(mCourseList);
                        mLiveListViewAdapter.notifyDataSetChanged();
                    }

                } else {
                    noneData(true);
                    KeyboardUtils.showToast(mActivity, responseData.getResponseEntity().getMessage());
                }
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                // A failed fetch that is still current hides the loading indicator and shows the
                // empty-result text.
                LogUtils.debug(TAG, "code --> " + failureCode + " msg --> " + msg);
                loadingLayout.setVisibility(View.GONE);
                noneData(true);
            }
        });
    }

    /**
     * Passing true shows the empty-result text in place of the grid. Passing false shows the grid
     * and hides the text.
     */
    private void noneData(boolean b) {

        if (b) {
            mGridView.setVisibility(View.GONE);
            mNoneTv.setVisibility(View.VISIBLE);
        } else {
            mGridView.setVisibility(View.VISIBLE);
            mNoneTv.setVisibility(View.GONE);
        }
    }

    public void show(View anchor) {
        // Incrementing the counter here invalidates any fetch still running from an earlier
        // showing.
        mRequestSeq++;
        loadingLayout.setVisibility(View.GONE);
        mNoneTv.setVisibility(View.GONE);

        if (searchEdit != null) {
            searchEdit.setXEditTextContent("");
            // The 200 ms delayed post runs after show returns, so the keyboard is requested once
            // showAsDropDown has put the window up.
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(mActivity, searchEdit.getXEditText());
                }
            }, 200);
        }

        if (mLiveListViewAdapter != null) {
            mLiveListViewAdapter.clearItems();
            mLiveListViewAdapter.notifyDataSetChanged();
        }

        popupWindow.setAnimationStyle(R.style.shop_popup_Animation);
        popupWindow.update();
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Does nothing if the popup is not currently showing.
     */
    public void dismiss() {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    /**
     * Reached from the cancel button when the box is empty. It hides the keyboard, empties the
     * grid so the next show starts clean, then closes the popup.
     */
    private void onBack() {

        if (searchEdit != null) {
            KeyboardUtils.hideKeyboard(mActivity, searchEdit.getXEditText());
        }

        mLiveListViewAdapter.clearItems();
        mLiveListViewAdapter.notifyDataSetChanged();

        dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

}
