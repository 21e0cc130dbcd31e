package com.dallalix.teldatro.ui.listener;

/**
 * A page of the inspection-task pager told that it became the selected one.
 */
public interface CheckItemListener {
	void onItemSelected(int position);
}
