package com.dallalix.teldatro.widgets;

import android.content.Context;

/**
 * Divider between RecyclerView rows, drawn with the theme's listDivider.
 * orientation: LinearLayoutManager.HORIZONTAL (0) or VERTICAL (1).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
