/*
 * Shows a drop-down list of saved UserPassWordData entries under an anchor view. The constructor
 * takes the initial list and a callback, inflates the layout and gives the callback to a
 * UserSpinnerAdapter that it fills with the list; refresh replaces the rows later. show sizes the
 * popup to the anchor's width and to the measured list height, capped at half the screen.
 */
package com.dallalix.teldatro.widgets;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.db.UserPassWordData;
import com.dallalix.teldatro.ui.adapter.UserSpinnerAdapter;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class UserSpinnerPopWindow {

    private PopupWindow popupWindow;

    private Activity activity;

    private IUserSpinnerActionCallBack callBack;

    private ListView mListView = null;

    private List<UserPassWordData> list = new ArrayList<>();

    private UserSpinnerAdapter adapter = null;

    public UserSpinnerPopWindow(Activity activity, List<UserPassWordData> list,IUserSpinnerActionCallBack callBack){
        this.activity = activity;
        this.list = list;
        this.callBack = callBack;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService (activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate (R.layout.pop_window_user, null);
        // Full-size and focusable at first; show overrides both dimensions before displaying.
        popupWindow = new PopupWindow(view, -1, -1,true);
        popupWindow.setBackgroundDrawable (new BitmapDrawable ());
        init(view);
    }

    private void init(View customView) {

        mListView = (ListView) customView.findViewById(R.id.pop_window_user_list);

        adapter = new UserSpinnerAdapter(activity,callBack);

        if (!CollectionUtils.isEmpty(list)) {

            adapter.addItems(list);
        }

        mListView.setAdapter(adapter);

        // Touches outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);

    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing(){
        return  popupWindow.isShowing();
    }

    public void refresh(List<UserPassWordData> list){

        // Clears first so an empty list leaves no stale rows.
        adapter.clearItems();

        if (!CollectionUtils.isEmpty(list)){
            adapter.addItems(list);
        }

        adapter.notifyDataSetChanged();

    }

    public void show(View parent) {
        int width = parent.getWidth();
        int listviewHeight = KeyboardUtils.measureListHeight(mListView);
        // Adds 20 px to the measured height and caps it at half the screen: measured 300 on a 1920
        // px screen gives 320, measured 1200 gives 960.
        listviewHeight = Math.min(listviewHeight + 20, activity.getResources().getDisplayMetrics().heightPixels / 2);
        popupWindow.setWidth(width);
        popupWindow.setHeight(listviewHeight);
        popupWindow.update();
        popupWindow.showAsDropDown(parent, 0, 0);
    }

    public interface IUserSpinnerActionCallBack{

        void onItemClick(int position);

        void onDelete(int position);
    }
}
