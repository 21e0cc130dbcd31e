/*
 * Lists Pictures entries by name in fixed-height rows, keeping a DirViewHolder in each row's tag
 * so recycled rows skip findViewById.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.Pictures;

public class PictureDirAdapter extends BaseListAdapter<Pictures>{

	public PictureDirAdapter (Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DirViewHolder view = null;
		
		if (convertView == null) {
			view = new DirViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.pictures_center_dir_list_item, null);
    		view.titleView = (TextView) convertView.findViewById(R.id.pictures_center_dir_list_item_title);
    		
    		// The height is the dp65 dimension resource, resolved to pixels for the current
    		// density and set only when the row is created.
    		AbsListView.LayoutParams lps = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.dp65));
    		convertView.setLayoutParams(lps);
			
			convertView.setTag(view);
		}else {
			view = (DirViewHolder) convertView.getTag();
		}
		
		Pictures mItemData = null;
		
		// On an empty list mItemData stays null and the row is returned without binding.
		if(!items.isEmpty()){
			mItemData = items.get(position);
		}
		
		if(mItemData != null){
			String name = mItemData.getName();
			// An empty name is not written, so a recycled row keeps its earlier title.
			if(!TextUtils.isEmpty(name)){
				view.titleView.setText(name);
			}
		}
		
		return convertView;
	}

	class DirViewHolder{
		
		TextView titleView;
	}
}
