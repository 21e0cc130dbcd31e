package com.dallalix.teldatro.ui.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks up the children of a list row. Each child is found once and kept in the row's tag, so a
 * recycled row does not search its views again.
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static View get(View convertView, int id) {
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            convertView.setTag(views);
        }
        View childView = views.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            views.put(id, childView);
        }
        return childView;
    }

    public static View find(View convertView, int id) {
        return get(convertView, id);
    }

    /**
     * The same lookup, cast to the type the caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View convertView, int id) {
        return (T) get(convertView, id);
    }
}
