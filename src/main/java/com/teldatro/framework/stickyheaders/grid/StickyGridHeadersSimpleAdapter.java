package com.teldatro.framework.stickyheaders.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter for {@link StickyGridHeadersGridView}: consecutive items with the same header id form a
 * section, shown under one header.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	/**
	 * @return the id of the section the item at this position belongs to
	 */
	long getHeaderId(int position);

	/**
	 * @return the header view of the section holding the item at this position
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);
}
