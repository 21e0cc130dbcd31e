/*
 * Shows each problem rule's description as a row of checked text. In checkable mode, a tap toggles
 * the row and reports the position and new state to the listener. The listener has to store that
 * state, because the adapter never writes it back to the item. In the other mode, rows are drawn
 * disabled and can't be clicked.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.View;
import android.view.ViewGroup;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.result.listobj.ProblemCategoryDetailRulesListObj;
import com.teldatro.framework.util.CollectionUtils;

/**
 * 多选适配器
 */

public class CheckableAdapter extends BaseListAdapter<ProblemCategoryDetailRulesListObj> {

    private boolean checkable = true;
    private OnCheckChangedListener callback;

    public CheckableAdapter(Activity activity, OnCheckChangedListener callBack) {
        super(activity);
        this.callback = callBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_checkbox_list_item, null);
        }
        final AppCompatCheckedTextView mItem = (AppCompatCheckedTextView) ViewFinder.find(convertView, R.id.check_box_selector);
        // Rows are bound only when the list has entries.
        if (!CollectionUtils.isEmpty(items)) {
            ProblemCategoryDetailRulesListObj itemData = (ProblemCategoryDetailRulesListObj) items.get(position);
            mItem.setText(itemData.getDescription());
            if (checkable) {
                mItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_box_selector , 0, 0, 0);
                mItem.setClickable(true);
                // The checked state is read from the item on every bind, so a recycled view can't
                // carry over another row's check.
                mItem.setChecked(itemData.getHasChecked());
                mItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItem.toggle();
                        if (callback != null) {
                            // The state sent is the view's state after the toggle, so a row that
                            // was unchecked reports true.
                            callback.onCheckChanged(position, mItem.isChecked());
                        }
                    }
                });

            } else {
                mItem.setClickable(false);
                mItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_disabled, 0, 0, 0);
            }

        }
        return convertView;
    }

    /**
     * Affects only rows bound after the change; rows already on screen change once the list is
     * redrawn.
     */
    public void setCheckable(boolean isCheckable) {
        this.checkable = isCheckable;
    }

    public interface OnCheckChangedListener {
        public void onCheckChanged(int position, boolean isChecked);

    }

}
