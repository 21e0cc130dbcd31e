/*
 * Shows users grouped under the first letter of their sort letter, each row with a selection check
 * box. getView asks getSectionCode for the row's upper-cased first character. It shows the letter
 * header only when getPositionForSection finds this row to be the first with that character, so
 * items must already be sorted for each group to get a single header. Tapping the check box or the
 * row container flips the User's selected flag and calls notifyDataSetChanged, so visible rows
 * redraw from the model.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.User;
import com.teldatro.framework.util.CollectionUtils;

import java.util.Locale;

public class OperatePeopleSelectAdapter extends BaseListAdapter<User> {
	
	private OnSelectChangeListener listener;

	public OperatePeopleSelectAdapter(Activity mActivity,OnSelectChangeListener callBack) {
		super(mActivity);
		listener = callBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = getLayoutInflater().inflate(R.layout.list_item_operate_people_select, null);
		}
		
		TextView letter = (TextView) ViewFinder.get(convertView, R.id.list_item_shop_letter);
		final ImageView mCheckBox = (ImageView) ViewFinder.get(convertView, R.id.list_item_operate_people_select_check_box);
		ImageView mAvatar = (ImageView) ViewFinder.get(convertView, R.id.list_item_operate_people_select_avatar);
		TextView mName = (TextView) ViewFinder.get(convertView, R.id.list_item_operate_people_select_name);
		LinearLayout mContainer = (LinearLayout) ViewFinder.get(convertView, R.id.list_item_operate_people_select_container);
		
		final User itemData = items.get(position);
		
		if(itemData != null){
			// With sort letters "a", "A", "b", rows 0 and 1 both give code 65.
			// getPositionForSection(65) returns 0, so only row 0 shows a header, and it shows the
			// raw letter "a".
			int section = getSectionCode(position);
			if(position == getPositionForSection(section)){
				letter.setVisibility(View.VISIBLE);
				letter.setText(itemData.getSortLetter());
			}else{
				letter.setVisibility(View.GONE);
			}
			
			// Selection lives on the User rather than the view, so a recycled row always redraws
			// with its own item's state.
			if(itemData.isSelected()){
				mCheckBox.setSelected(true);
			}else{
				mCheckBox.setSelected(false);
			}
			
			String avatarUrl = itemData.getThumbUrl();
			ImageLoader.loadImage(activity, avatarUrl, R.drawable.user_default, mAvatar);
			
			if(!TextUtils.isEmpty(itemData.getUserName())){
				mName.setText(itemData.getUserName());
			}else{
				mName.setText("");
			}
		}
		
		// The listener is replaced on each bind and holds the item captured above, so taps act on
		// the row's current User.
		mCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if(itemData!= null){
		        		boolean isSelected = itemData.isSelected();
		        		itemData.setSelected(!isSelected);
		        		notifyDataSetChanged();
		        		if(listener != null){
		        		}
		        	}
			}
		});
		
		// Tapping anywhere in the container toggles selection the same way as the check box.
		mContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if(itemData!= null){
		        		boolean isSelected = itemData.isSelected();
		        		itemData.setSelected(!isSelected);
		        		notifyDataSetChanged();
		        	}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Linear scan for the first row whose upper-cased first sort char equals sectionIndex, else
	 * -1. Rows with a null or empty sort letter are skipped.
	 */
	public int getPositionForSection(int sectionIndex) {
		
    	if(!CollectionUtils.isEmpty(items)){
    		int size = items.size();
            for (int i = 0; i < size; i++) { 
            	String sortLetter = items.get(i).getSortLetter();
            	if (TextUtils.isEmpty(sortLetter)) {
            		continue;
            	}
            	char firstChar = sortLetter.toUpperCase(Locale.getDefault()).charAt(0);
                // A char widens to a non-negative int, so a sectionIndex of -1 never matches and
                // the scan falls through to -1.
                if (firstChar == sectionIndex) {
                    return i; 
                } 
            } 
    	}
        
        return -1;
    }

    /**
     * Returns the upper-cased first character of the row's sort letter as an int, or -1 when the
     * list is empty, position is not below the size, or the letter is empty.
     */
    public int getSectionCode(int position) { 
    	int code = -1;
    	
    	if(!CollectionUtils.isEmpty(items) && position < items.size()){
    		String sectionCode = items.get(position).getSortLetter();
    		
    		if(sectionCode == null || TextUtils.isEmpty(sectionCode)){
    			code = -1;
    		}else {
    			code = sectionCode.toUpperCase(Locale.getDefault()).charAt(0);
    		}
    	}

        return code;
    }

	/**
	 * Carries the new selected state and the row position.
	 */
	public interface OnSelectChangeListener{
		void onSelectChanged(boolean isSelected, int position);
	}
}
