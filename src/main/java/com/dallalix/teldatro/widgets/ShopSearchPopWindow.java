/*
 * Shows a full-screen, focusable search popup over a list of FavorShop entries and filters them by
 * name as the user types. The constructor inflates the layout, then initViews binds the views and
 * adapter before addEvents wires the cancel button and the text pipeline, which needs those views
 * to exist. Each debounced change clears the adapter, and non-blank input is matched against the
 * current list on an IO thread by searchShop, whose result is drawn back on the main thread. Row
 * actions and dismissal are forwarded to the IShopSearchListener from setListener, which may be
 * null. show resets the input and results each time the popup opens.
 */
package com.dallalix.teldatro.widgets;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.StringUtils;
import com.dallalix.teldatro.model.FavorShop;
import com.dallalix.teldatro.ui.adapter.ShopListAdapter;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.widgets.XEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShopSearchPopWindow {

    private PopupWindow popupWindow;

    private ShopListAdapter adapter =null;

    private Activity activity;

    /**
     * Source list searched by searchShop; each search reads whatever list this field holds when
     * the search starts.
     */
    private List<FavorShop> list = new ArrayList<>();

    /**
     * Last non-empty result handed to the adapter.
     */
    private List<FavorShop> searchList = new ArrayList<>();

    private IShopSearchListener listener;

    private ListView mListView;

    private XEditText searchEdit;

    private TextView cancel;

    private RelativeLayout loadingLayout;

    private RelativeLayout noneLayout;

    public void setListener(IShopSearchListener listener) {
        this.listener = listener;
    }


    public ShopSearchPopWindow(Activity activity){
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService (activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate (R.layout.info_shop_search, null);
        // -1 for width and height is MATCH_PARENT, so the popup covers the window; the true flag
        // makes it focusable so the search field can take keyboard input.
        popupWindow = new PopupWindow(view, -1, -1,true);
        popupWindow.setBackgroundDrawable (new BitmapDrawable ());
        initViews(view);
        addEvents();
    }

    /**
     * Stores the caller's reference without copying, so later changes to that list show up in the
     * next searches.
     */
    public void setList(List<FavorShop> list){
        this.list = list;
    }


    protected void addEvents() {

        this.cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBack();
            }
        });

        searchEdit.getXEditText().requestFocus();

        // Waits until typing pauses for 600 ms, so typing "abc" quickly fires one search for "abc"
        // instead of three.
        RxTextView.textChanges(searchEdit.getXEditText()).debounce(600, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).
                subscribeOn(AndroidSchedulers.mainThread()).
                filter(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        // Runs on every debounced change, including blank text, so old results and
                        // both indicators are cleared even when the input is emptied.
                        if (adapter != null) {
                            adapter.clearItems();
                            adapter.notifyDataSetChanged();
                            loadingLayout.setVisibility(View.GONE);
                            noneLayout.setVisibility(View.GONE);
                        }
                        // All whitespace is stripped before the emptiness test, so "   " is
                        // dropped here while " a b " passes.
                        return !StringUtils.isEmpty(charSequence.toString().replaceAll("\\s*", ""));
                    }
                }).
                subscribeOn(Schedulers.io()).
                switchMap(new Func1<CharSequence, Observable<List<FavorShop>>>() {
                    @Override
                    public Observable<List<FavorShop>> call(CharSequence charSequence) {
                        // Stripped the same way as in the filter, e.g. "co ffee" becomes "coffee".
                        final String key = charSequence.toString().replaceAll("\\s*", "");
                        Observable<List<FavorShop>> observable = Observable.create(new Observable.OnSubscribe<List<FavorShop>>() {
                            @Override
                            public void call(Subscriber<? super List<FavorShop>> subscriber) {
                                // Emits one result list; searchShop reads the list field at the
                                // moment this runs.
                                subscriber.onNext(searchShop(key, list));
                            }
                        });
                        return observable.subscribeOn(Schedulers.io());
                    }
                }).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<List<FavorShop>>() {
                    @Override
                    public void call(List<FavorShop> favorShops) {
                        // An empty result shows the none layout; the loading layout is hidden in
                        // both branches.
                        if (!CollectionUtils.isEmpty(favorShops)) {
                            if (adapter != null) {
                                searchList = favorShops;
                                adapter.clearItems();
                                adapter.addItems(searchList);
                                adapter.notifyDataSetChanged();
                                loadingLayout.setVisibility(View.GONE);
                                noneLayout.setVisibility(View.GONE);
                            }
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            noneLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }


    protected void initViews(View view) {

        this.mListView = (ListView) view.findViewById(R.id.shop_search_list);
        this.searchEdit = (XEditText) view.findViewById(R.id.shop_search_edit);
        this.cancel = (TextView) view.findViewById(R.id.shop_search_cancel);
        this.loadingLayout = (RelativeLayout) view.findViewById(R.id.search_loading_layout);
        this.noneLayout = (RelativeLayout) view.findViewById(R.id.search_none_layout);

        this.adapter = new ShopListAdapter(activity, false, new ShopListAdapter.ActionListener() {
            @Override
            public void onVideo(FavorShop shop, int clickPos) {
                if (listener != null){
                    listener.onVideo(shop,clickPos);
                }
            }

            @Override
            public void onFavor(int id, ImageButton button, int clickPos) {
                if (listener != null){
                    listener.onFavor(id, button, clickPos);
                }
            }
        });

        this.mListView.setAdapter(adapter);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null){
                    listener.onDismiss();
                }
            }
        });
    }

    /**
     * Case-insensitive substring match on shop names, so "coffee" matches "Coffee House". Returns
     * null rather than an empty list when the key or the source list is empty, and then leaves the
     * loading layout untouched.
     */
    private List<FavorShop> searchShop(String key, List<FavorShop> list) {
        List<FavorShop> searchList = null;
        if (!StringUtils.isEmpty(key) && !CollectionUtils.isEmpty(list)) {
            // This method runs on an IO thread, so the view changes are posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.VISIBLE);
                    noneLayout.setVisibility(View.GONE);
                }
            });
            searchList = new ArrayList<>();
            for (FavorShop shop : list) {
                if (shop.getName().toLowerCase().contains(key.toLowerCase())) {
                    searchList.add(shop);
                }
            }
        }
        return searchList;
    }

    /**
     * @Title: onBack
     * @Description: 返回上一层
     */
    private void onBack() {
        // Hides the keyboard before dismissing, and clears the adapter so the old results are gone
        // when the popup is reopened.
        if (searchEdit != null) {
            KeyboardUtils.hideKeyboard(activity, searchEdit.getXEditText());
        }
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        dismiss();
    }


    public void dismiss() {
        // Dismisses only a popup that exists and is showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing(){
        return  popupWindow.isShowing();
    }

    public void show(View view) {
        // Hides both indicators and clears the field; clearing the text also fires the text
        // pipeline, which after the debounce clears the adapter and stops at the blank-text
        // filter.
        loadingLayout.setVisibility(View.GONE);
        noneLayout.setVisibility(View.GONE);
        if (searchEdit != null) {
            searchEdit.setXEditTextContent("");
            // Runs 200 ms later, after showAsDropDown below has placed the popup.
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(activity, searchEdit.getXEditText());
                }
            }, 200);
        }
        if (adapter != null){
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        popupWindow.update();
        // Anchored below the given view.
        popupWindow.showAsDropDown(view);
    }

    public interface IShopSearchListener{

        void onVideo(FavorShop shop, int clickPos);

        void onFavor(int favorId, ImageButton btn, int clickPos);

        void onDismiss();
    }
}
