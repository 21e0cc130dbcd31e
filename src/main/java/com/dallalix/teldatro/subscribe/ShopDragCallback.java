/*
 * Allows dragging in all four directions, so items in a grid can move sideways as well as up and
 * down. onMove refuses moves between different view types and otherwise forwards both adapter
 * positions to the adapter. Returning true tells ItemTouchHelper that the move happened, so the
 * adapter's onItemMove must swap its data and notify the move itself.
 */
package com.dallalix.teldatro.subscribe;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 订阅门店网格的拖动排序。拖动由适配器调用 ItemTouchHelper.startDrag 开始，不支持滑动删除；
 * 移动时交给实现了 OnItemMoveListener 的适配器交换数据。
 */
public class ShopDragCallback extends ItemTouchHelper.Callback {

    /**
     * 适配器实现此接口，在拖动经过另一条目时交换两者的位置
     */
    public interface OnItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // The swipe flags are 0, so no swipe direction is allowed.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // 只在同一类条目之间移动，标题等其他条目不参与
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (recyclerView.getAdapter() instanceof OnItemMoveListener) {
            ((OnItemMoveListener) recyclerView.getAdapter()).onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }
        // Without the interface there is no way to move the data, so false keeps the item where it
        // was.
        return false;
    }

    /**
     * Left empty because swiping is disabled both by the flags and by isItemViewSwipeEnabled, so
     * this method is never reached.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
