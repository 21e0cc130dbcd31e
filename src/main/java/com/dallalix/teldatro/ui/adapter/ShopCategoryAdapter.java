/*
 * Lists shop category names in a popup row layout, colouring the selected row
 * main_text_yellow_color and every other row black. setSelectedPosition only stores the index, so
 * callers must refresh the adapter for the highlight to move. selectedPosition starts at 0, so the
 * first row is highlighted until it is set.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.ShopCategory;

public class ShopCategoryAdapter extends BaseListAdapter<ShopCategory> {


    private int selectedPosition;

    public ShopCategoryAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShopCategoryViewHolder holder;
        // A holder is created once per inflated row and kept as the view tag, so recycled rows
        // skip findViewById.
        if (null == convertView) {
            holder = new ShopCategoryViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.list_item_shop_popupwindow, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.list_item_shop_popupwindow_name);
            convertView.setTag(holder);
        } else {
            holder = (ShopCategoryViewHolder) convertView.getTag();
        }
        ShopCategory obj = items.get(position);
        holder.nameText.setText(obj.getTagName());
        // The colour is set in both branches because a recycled row may still carry the highlight
        // from another position.
        if (position == selectedPosition) {
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.main_text_yellow_color));
        } else {
            holder.nameText.setTextColor(Color.parseColor("#FF000000"));
        }
        return convertView;
    }

    class ShopCategoryViewHolder {
        TextView nameText;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
