/*
 * Shows the details of a problem category by name, with one row highlighted by selectedIndex in
 * the same way as the category list but with different colours. getSelectedRule turns the current
 * selection into a RulesObj holding that item's name and id.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.result.listobj.ProblemCategoryDetailListObj;
import com.dallalix.teldatro.result.obj.RulesObj;
import com.teldatro.framework.util.CollectionUtils;

public class ProblemCategoryDetailAdapter extends BaseListAdapter<ProblemCategoryDetailListObj>{

	private int selectedIndex = -1;
	
	public ProblemCategoryDetailAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DetailViewHolder view = null;
		
		if (convertView == null) {
			view = new DetailViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.item_info_window_list, parent, false);
    		view.titleView = (TextView) convertView.findViewById(R.id.item_info_list_item);
			convertView.setTag(view);
		}else {
			view = (DetailViewHolder) convertView.getTag();
		}
		
		if(!CollectionUtils.isEmpty(items)){
			view.titleView.setText(items.get(position).getName());
			
			// Both branches set both colours, so recycling cannot carry a highlight over to
			// another row.
			if (position==selectedIndex) {
				view.titleView.setBackgroundResource(R.color.dark_white);
				view.titleView.setTextColor(this.activity.getResources().getColor(R.color.main_text_yellow_color));
			}else {
				view.titleView.setBackgroundResource(R.color.white);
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
	
	/**
	 * Always returns a new RulesObj. With no selection (-1) it is left empty; otherwise name and
	 * id are copied from the selected item, so selectedIndex must be below the list size.
	 */
	public RulesObj getSelectedRule(){
		RulesObj rulesObj = new RulesObj();
		if (selectedIndex>-1) {
			rulesObj.setName(items.get(selectedIndex).getName());
			rulesObj.setId(items.get(selectedIndex).getId());
		}
		return rulesObj;
	}
	
	class DetailViewHolder{
		
		TextView titleView;
	}
}
