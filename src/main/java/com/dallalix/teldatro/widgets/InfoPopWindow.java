/*
 * Shows a dropdown list of shop categories beside an anchor view and reports the tapped position
 * to an IPopWindowActionListener. The constructor sizes the window to a third of the screen width
 * and fills a ShopCategoryAdapter with the given list, highlighting item 0. refresh swaps the
 * items later. show measures the list and caps the height at half the screen before displaying it.
 * A tap with a listener set highlights the item, calls onGetInfoItem and then closes the window,
 * which in turn fires onDismiss.
 */
package com.dallalix.teldatro.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.ShopCategory;
import com.dallalix.teldatro.ui.adapter.ShopCategoryAdapter;
import com.teldatro.framework.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class InfoPopWindow {

    private PopupWindow popupWindow;

    private ListView mListView = null;

    /**
     * Only seeds the adapter in init; refresh feeds the adapter directly without touching this
     * field.
     */
    private List<ShopCategory> list = new ArrayList<>();

    private ShopCategoryAdapter adapter = null;

    private Activity activity;

    private IPopWindowActionListener listener;

    public void setListener(IPopWindowActionListener listener) {
        this.listener = listener;
    }

    public InfoPopWindow(Activity activity, List<ShopCategory> list) {
        this.activity = activity;
        this.list = list;

        LayoutInflater mLayoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mLayoutInflater.inflate(R.layout.pop_window_shop, null);

        // One third of the screen width, for example 360 px on a 1080 px screen; the height given
        // here is replaced in show.
        int width = activity.getResources().getDisplayMetrics().widthPixels / 3;

        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.MATCH_PARENT,
                true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        init(view);
    }

    private void init(View view){
        mListView = (ListView) view.findViewById(R.id.shop_enterprise_category_list_view);

        adapter = new ShopCategoryAdapter(activity);

        adapter.addItems(list);

        // The first category starts highlighted.
        adapter.setSelectedPosition(0);

        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Without a listener, taps neither change the highlight nor close the window.
                if (listener != null){
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    listener.onGetInfoItem(position);
                    dismiss();
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
    }

    public void dismiss(){
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Replaces the adapter's items; the highlighted position is left as it was.
     */
    public void refresh(List<ShopCategory> list){
        adapter.clearItems();
        adapter.addItems(list);
        adapter.notifyDataSetChanged();
    }

    public void show(View v){
        // Height comes from the measured list, capped at half the screen: a 1500 px list on a 1920
        // px screen gives min(1500, 960) = 960.
        int height = KeyboardUtils.getListViewHeight(mListView);
        int maxHeight = (activity.getResources().getDisplayMetrics().heightPixels) / 2;

        popupWindow.setHeight(Math.min(height, maxHeight));

        // COMPLEX_UNIT_PX returns the dimension unchanged, so the offset is two thirds of the
        // screen width minus dp10 in pixels. With 1080 px and dp10 = 30 px, xOff = 720 - 30 = 690
        // from the anchor's left edge, which puts the third-wide window near the right side.
        int xOff = (activity.getResources().getDisplayMetrics().widthPixels * 2) / 3 - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.dp10), activity.getResources().getDisplayMetrics());

        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        popupWindow.update();

        popupWindow.showAsDropDown(v, xOff, 0);
    }

    public interface IPopWindowActionListener {
        void onGetInfoItem(int position);

        void onDismiss();
    }
}
