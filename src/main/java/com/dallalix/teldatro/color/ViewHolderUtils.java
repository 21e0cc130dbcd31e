package com.dallalix.teldatro.color;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderUtils {

    /**
     * Finds a child of a list row once and keeps it in the row's tag, so a recycled row does not
     * search its views again.
     */
    @SuppressWarnings("unchecked")
    public static View get(View convertView, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return childView;
    }
}
