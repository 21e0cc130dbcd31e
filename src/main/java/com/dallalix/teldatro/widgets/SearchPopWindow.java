/*
 * Shows a full-screen popup for searching places. It passes each typed keyword to a
 * LocationSearchActivity.SearchListener and lists the PoiItem results that the owner sends back
 * through setList. The search itself happens outside this class: onTextChanged calls
 * onKeywordSubmitted, and rows appear only when setList is called. Picking a row sends that one
 * item to onPoiListReady and closes the popup. show resets the text, the rows and the empty view
 * each time the popup opens.
 */
package com.dallalix.teldatro.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.ui.LocationSearchActivity;
import com.dallalix.teldatro.ui.adapter.SignAddressAdapter;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.LogUtils;
import com.teldatro.framework.widgets.XEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchPopWindow {

    private Activity activity;
    private ListView mListView;
    private PopupWindow popupWindow;

    private SignAddressAdapter mListAdapter;
    private List<PoiItem> list = new ArrayList<>();

    private XEditText searchEdit;
    private TextView cancel;
    private RelativeLayout loadingLayout;
    private RelativeLayout noneLayout;

    /**
     * Receives every keyword change and the chosen place. It must be non-null, because both
     * callbacks call it without a check.
     */
    private LocationSearchActivity.SearchListener listener;

    public SearchPopWindow(Activity activity, LocationSearchActivity.SearchListener listener) {
        this.activity = activity;
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.info_shop_search, null);

        // Full-screen and focusable so the edit box can take input. The background lets outside
        // touches and the back key dismiss the popup.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        initViews(view);
        addEvent();
    }

    /**
     * Replaces the rows and hides the empty view only when the list has items. A null or empty
     * list leaves the previous rows and the visible empty view unchanged.
     */
    public void setList(List<PoiItem> list) {
        this.list = list;
        if (!CollectionUtils.isEmpty(list)) {
            mListAdapter.getItems().clear();
            mListAdapter.addItems(list);
            mListAdapter.notifyDataSetChanged();
            noneLayout.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        mListView = (ListView) view.findViewById(R.id.shop_search_list);
        searchEdit = (XEditText) view.findViewById(R.id.shop_search_edit);
        cancel = (TextView) view.findViewById(R.id.shop_search_cancel);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.search_loading_layout);
        noneLayout = (RelativeLayout) view.findViewById(R.id.search_none_layout);

        mListAdapter = new SignAddressAdapter(activity);
        mListView.setAdapter(mListAdapter);
    }

    private void addEvent() {

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always closes the popup, whatever text is in the box.
                onBack();
            }
        });
        searchEdit.getXEditText().requestFocus();

        searchEdit.setOnXEditTextChangedListener(new XEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!TextUtils.isEmpty(s.toString())) {
                    // The empty view appears as soon as any text is entered. It stays up until
                    // setList delivers a non-empty list.
                    noneLayout.setVisibility(View.VISIBLE);
                    // This fires on every change, so typing "abc" one letter at a time calls
                    // onKeywordSubmitted with "a", "ab" and "abc".
                    listener.onKeywordSubmitted(s.toString());
                    LogUtils.debug("SearchPopWindow", s.toString());
                } else {
                    // Emptying the box clears the rows and hides the empty view, so no result rows
                    // are left behind.
                    noneLayout.setVisibility(View.GONE);
                    mListAdapter.clearItems();
                    mListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (searchEdit != null) {
                    KeyboardUtils.hideKeyboard(activity, searchEdit.getXEditText());
                }

                // Returning false passes the touch on to the list, so scrolling and row clicks
                // still work after the keyboard is hidden.
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The listener takes a list, so the chosen item is wrapped as its only element.
                // onBack then clears the rows and closes the popup.
                List<PoiItem> mSPoiItems = new ArrayList<>();
                mSPoiItems.add(0, mListAdapter.getItems().get(position));
                listener.onPoiListReady(mSPoiItems);
                onBack();
            }
        });
    }

    public void dismiss() {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show(View anchor) {
        loadingLayout.setVisibility(View.GONE);
        noneLayout.setVisibility(View.GONE);

        if (searchEdit != null) {
            searchEdit.setXEditTextContent("");
            // The 200 ms delayed post runs after show returns, so the keyboard is requested once
            // the popup is on screen.
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(activity, searchEdit.getXEditText());
                }
            }, 200);
        }

        if (mListAdapter != null) {
            mListAdapter.clearItems();
            mListAdapter.notifyDataSetChanged();
        }
        popupWindow.setAnimationStyle(R.style.shop_popup_Animation);
        popupWindow.update();
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Hides the keyboard and clears the rows before closing, so a later show starts from an empty
     * list.
     */
    private void onBack() {

        if (searchEdit != null) {
            KeyboardUtils.hideKeyboard(activity, searchEdit.getXEditText());
        }

        mListAdapter.clearItems();
        mListAdapter.notifyDataSetChanged();

        dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

}
