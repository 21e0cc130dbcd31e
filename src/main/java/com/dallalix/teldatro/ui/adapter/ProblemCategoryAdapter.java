/*
 * Shows problem category names with one row highlighted. selectedIndex starts at -1, meaning no
 * row, and callers change it through setSelectedPosition. Each bind compares the index with the
 * row position to pick white with yellow text or the main background with black text. Setting the
 * position only stores it, so the list shows the change after the next redraw.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.result.listobj.ProblemCategoryListObj;
import com.teldatro.framework.util.CollectionUtils;

public class ProblemCategoryAdapter extends BaseListAdapter<ProblemCategoryListObj>{

	private int selectedIndex = -1;
	
	public ProblemCategoryAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CategoryViewHolder view = null;
		
		if (convertView == null) {
			view = new CategoryViewHolder();
			// Inflating with parent and false keeps the XML layout params while leaving attachment
			// to the list.
			convertView = getLayoutInflater().inflate(R.layout.item_info_window_list, parent, false);
    		view.titleView = (TextView) convertView.findViewById(R.id.item_info_list_item);
			convertView.setTag(view);
		}else {
			view = (CategoryViewHolder) convertView.getTag();
		}
		
		if(!CollectionUtils.isEmpty(items)){
			ProblemCategoryListObj obj = items.get(position);
			view.titleView.setText(obj.getName());
			
			// Both branches set background and text colour, so a recycled row never keeps an old
			// highlight.
			if (position==selectedIndex) {
				view.titleView.setBackgroundResource(R.color.white);
				view.titleView.setTextColor(this.activity.getResources().getColor(R.color.main_text_yellow_color));
			}else {
				view.titleView.setBackgroundResource(R.color.main_bg_color);
				view.titleView.setTextColor(this.activity.getResources().getColor(R.color.main_text_black_color));
			}
		}
		
		return convertView;
	}

	public void setSelectedPosition(int position) {
		selectedIndex = position;
	}
	
	public int getSelectedPosition() {
		return selectedIndex;
	}
	
	class CategoryViewHolder{
		
		TextView titleView;
	}
}
