/*
 * Lays out two shop lists as one flat RecyclerView sequence of title rows and shop cells, with
 * every cell a TextView. Each position maps to a list by offset: a selected shop sits at position
 * minus 1, and an unselected shop at position minus the selected count minus 2, so every lookup
 * depends on the current size of the selected list. Taps move a shop between the two lists and
 * redraw everything. Drags, started through the ItemTouchHelper passed in, swap selected shops in
 * onItemMove. The adapter works on its own copies of the lists it is given.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.subscribe.ShopDragCallback;
import com.dallalix.teldatro.subscribe.SubscribeEntity2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of parent-view shops in two groups: the selected shops, in the order they are saved, then
 * the unselected ones, each group under a title row. A tap moves a shop to the other group; a
 * long press on a selected shop starts dragging it to a new place.
 */
public class SubscribeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ShopDragCallback.OnItemMoveListener {

    /**
     * Called after the shop has moved, with the adapter position the shop had before the move.
     */
    public interface OnShopItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Title rows span the whole grid row; the shop types take one column each.
     */
    public static final int TYPE_SELECTED_TITLE = 0;
    public static final int TYPE_SELECTED = 1;
    public static final int TYPE_UNSELECTED_TITLE = 2;
    public static final int TYPE_UNSELECTED = 3;

    private Activity mActivity;
    /**
     * startDrag is called on this helper, so it must be the helper attached to this adapter's
     * RecyclerView.
     */
    private ItemTouchHelper itemTouchHelper;
    private List<SubscribeEntity2> selectedShops = new ArrayList<>();
    private List<SubscribeEntity2> unselectedShops = new ArrayList<>();
    private OnShopItemClickListener listener;

    /**
     * The two lists are copied, so later moves do not touch the caller's lists. A null list gives
     * an empty group.
     */
    public SubscribeAdapter(Activity activity, ItemTouchHelper itemTouchHelper, List<SubscribeEntity2> selectedShops,
                            List<SubscribeEntity2> unselectedShops) {
        this.mActivity = activity;
        this.itemTouchHelper = itemTouchHelper;
        if (selectedShops != null) {
            this.selectedShops.addAll(selectedShops);
        }
        if (unselectedShops != null) {
            this.unselectedShops.addAll(unselectedShops);
        }
    }

    public void setOnShopItemClickListener(OnShopItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The selected shops in their current order.
     */
    public List<SubscribeEntity2> getSelectedShops() {
        // Returns the live list, not a copy. It reflects every tap and drag, and callers that
        // change it change the grid.
        return selectedShops;
    }

    // Layout: 0 selected title, 1..n selected shops, n+1 unselected title, then unselected shops.
    @Override
    public int getItemViewType(int position) {
        // For example, with 2 selected shops, position 0 is the selected title, positions 1 and 2
        // are shops, position 3 is the unselected title, and positions 4 and up are unselected
        // shops.
        int selectedCount = selectedShops.size();
        if (position == 0) {
            return TYPE_SELECTED_TITLE;
        } else if (position <= selectedCount) {
            return TYPE_SELECTED;
        } else if (position == selectedCount + 1) {
            return TYPE_UNSELECTED_TITLE;
        } else {
            return TYPE_UNSELECTED;
        }
    }

    @Override
    public int getItemCount() {
        // The two title rows are always present, so with no shops at all the count is 2.
        return selectedShops.size() + unselectedShops.size() + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.dp10);
        TextView textView = new TextView(mActivity);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setPadding(padding, padding, padding, padding);
        if (viewType == TYPE_SELECTED_TITLE || viewType == TYPE_UNSELECTED_TITLE) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(mActivity.getResources().getColor(R.color.main_text_black_color));
            textView.setBackgroundResource(R.color.main_bg_color);
        } else {
            // shop cells sit apart from each other like tiles
            params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setBackgroundResource(R.color.white);
            // Selected shops are drawn in yellow text and unselected ones in black.
            textView.setTextColor(mActivity.getResources().getColor(viewType == TYPE_SELECTED
                    ? R.color.main_text_yellow_color : R.color.main_text_black_color));
        }
        textView.setLayoutParams(params);
        return new ShopViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ShopViewHolder holder = (ShopViewHolder) viewHolder;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_SELECTED_TITLE:
                holder.textView.setText("已选门店（长按拖动排序，点击移除）");
                break;
            case TYPE_UNSELECTED_TITLE:
                holder.textView.setText("未选门店（点击添加）");
                break;
            case TYPE_SELECTED:
                // Minus 1 skips the selected title row.
                holder.textView.setText(selectedShops.get(position - 1).getName());
                holder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the shop goes to the top of the unselected group
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // For example, a tap at position 2 removes selectedShops[1].
                        SubscribeEntity2 shop = selectedShops.remove(pos - 1);
                        unselectedShops.add(0, shop);
                        // Moving one shop shifts the unselected title and every offset after it,
                        // so the whole grid is rebound.
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onItemClick(v, pos);
                        }
                    }
                });
                holder.textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Only selected cells start a drag; unselected cells clear their
                        // long-press listener.
                        itemTouchHelper.startDrag(holder);
                        return true;
                    }
                });
                break;
            case TYPE_UNSELECTED:
                // For example, with 2 selected shops, position 4 maps to unselected index 0.
                holder.textView.setText(unselectedShops.get(position - selectedShops.size() - 2).getName());
                holder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the shop goes to the end of the selected group
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The index is computed with the selected count before the removal; with 2
                        // selected shops, a tap at position 5 removes unselectedShops[1].
                        SubscribeEntity2 shop = unselectedShops.remove(pos - selectedShops.size() - 2);
                        // The shop is appended, so it becomes the last selected shop.
                        selectedShops.add(shop);
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onItemClick(v, pos);
                        }
                    }
                });
                holder.textView.setOnLongClickListener(null);
                break;
            default:
                break;
        }
    }

    /**
     * Called by ShopDragCallback while a selected shop is dragged over another selected shop.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves onto or from a title row or an unselected cell are ignored, which keeps the border
        // between the two groups in place.
        if (getItemViewType(fromPosition) != TYPE_SELECTED || getItemViewType(toPosition) != TYPE_SELECTED) {
            return;
        }
        // List indexes are one less than positions because of the title row. notifyItemMoved
        // animates the cell without rebinding it.
        Collections.swap(selectedShops, fromPosition - 1, toPosition - 1);
        notifyItemMoved(fromPosition, toPosition);
    }

    class ShopViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        ShopViewHolder(View itemView) {
            super(itemView);
            // Every view from onCreateViewHolder is a TextView, so this cast holds for every view
            // type.
            textView = (TextView) itemView;
        }
    }
}
