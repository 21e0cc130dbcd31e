package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for RecyclerView adapters backed by an in-memory list. Subclasses read mList and mActivity
 * directly and supply the view holders.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Activity mActivity;

    /**
     * The adapter's own list. setList copies into it, so callers may keep changing their list.
     * None of the list methods notify the view; callers call notifyDataSetChanged.
     */
    protected List<T> mList = new ArrayList<>();

    public BaseRecyclerAdapter(Activity activity) {
        this.mActivity = activity;
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Replaces the contents with the given items. A null list leaves the adapter empty.
     */
    public void setList(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
    }

    public void clearList() {
        mList.clear();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
