/*
 * Wraps a StickyGridHeadersGridView built from the same layout attributes as the outer view.
 */
package com.teldatro.framework.p2r;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.teldatro.framework.stickyheaders.grid.StickyGridHeadersGridView;

/**
 * Pull to refresh around a grid with sticky section headers.
 */
public class PullToRefreshStickyGridView extends PullToRefreshAdapterViewBase<StickyGridHeadersGridView> {

	public PullToRefreshStickyGridView(Context context) {
		super(context);
	}

	public PullToRefreshStickyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StickyGridHeadersGridView createRefreshableView(Context context, AttributeSet attrs) {
		StickyGridHeadersGridView gridView = new StickyGridHeadersGridView(context, attrs);
		// The attrs also carry the layout's id; clearing it keeps that id on the outer view.
		gridView.setId(View.NO_ID);
		return gridView;
	}
}
