/*
 * Shows problem rules by description, colouring checked rules yellow and others dark. A tap on a
 * row flips that rule's hasChecked flag in the model and refreshes the list, so the check state
 * survives row recycling.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.result.listobj.ProblemCategoryDetailRulesListObj;
import com.teldatro.framework.util.CollectionUtils;

public class ProblemCategoryDetailRulesAdapter extends BaseListAdapter<ProblemCategoryDetailRulesListObj>{

	public ProblemCategoryDetailRulesAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		RulesViewHolder view = null;
		
		if (convertView == null) {
			view = new RulesViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.item_info_window_list, parent, false);
    		view.titleView = (TextView) convertView.findViewById(R.id.item_info_list_item);
			convertView.setTag(view);
		}else {
			view = (RulesViewHolder) convertView.getTag();
		}
		
		if(!CollectionUtils.isEmpty(items)){
			ProblemCategoryDetailRulesListObj itemData = items.get(position);
			view.titleView.setText(itemData.getDescription());
			// The background is set on every bind, so recycled rows all look the same apart from
			// text colour.
			view.titleView.setBackgroundResource(R.color.main_bg_color);
			
			if (itemData.getHasChecked()) {
				view.titleView.setTextColor(activity.getResources().getColor(R.color.main_text_yellow_color));
			}else {
				view.titleView.setTextColor(activity.getResources().getColor(R.color.main_text_dark_color));
			}
			
			// The click reads items.get(position) at tap time, not an object captured at bind, and
			// the listener is replaced on each bind.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (items.get(position).getHasChecked()) {
						items.get(position).setHasChecked(false);
					}else {
						items.get(position).setHasChecked(true);
					}
					notifyDataSetChanged();
				}
			});
		}
		
		return convertView;
	}

	class RulesViewHolder{
		
		TextView titleView;
	}
}
