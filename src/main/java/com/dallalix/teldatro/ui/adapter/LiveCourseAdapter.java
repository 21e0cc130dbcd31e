/*
 * Fills list rows with CourseInfor data. Each row gets a thumbnail, or a placeholder when the path
 * is empty, plus the title, the start time with "T" replaced by a space, a status icon and a
 * member count. The Handler constructor only hands the handler to the base class.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.ViewHolderUtils;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.CourseInfor;

public class LiveCourseAdapter extends BaseListAdapter<CourseInfor>{

	public LiveCourseAdapter(Activity activity, Handler mHandler) {
		super(activity,mHandler);
	}
	
	public LiveCourseAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The item is read before any view exists, so position must be within the list's range.
		CourseInfor mCourseInfor = getItems().get(position);
		
		if(convertView == null){
			// Passing parent with false applies the row's XML layout params without attaching the
			// row.
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_minelivelist, parent, false);
		}
		ImageView livePic = (ImageView) ViewHolderUtils.get(convertView, R.id.list_item_minelivelist_livepic);
		TextView liveTitle = (TextView) ViewHolderUtils.get(convertView, R.id.list_item_minelivelist_livetitle);
		TextView liveTime = (TextView) ViewHolderUtils.get(convertView, R.id.list_item_minelivelist_livetime);
		ImageView liveState = (ImageView) ViewHolderUtils.get(convertView, R.id.list_item_minelivelist_livestate);
		TextView liveMembers = (TextView) ViewHolderUtils.get(convertView, R.id.list_item_minelivelist_livemembers);
		
		//initialization data.
		if(!TextUtils.isEmpty(mCourseInfor.getPath())){
			ImageLoader.loadImage(activity, mCourseInfor.getPath(), livePic);
		}else{
			livePic.setImageResource(R.drawable.nopicture);
		}
		
		liveTitle.setText(mCourseInfor.getTitle());
		
		if(!TextUtils.isEmpty(mCourseInfor.getStartTime())){
			// A value shaped like "yyyy-MM-ddTHH:mm" becomes "yyyy-MM-dd HH:mm".
			String startTime = mCourseInfor.getStartTime().replace("T", " ");
			liveTime.setText(startTime);
		}else{
			liveTime.setText("");
		}
		// The count is reset on every bind. Only statuses 1 and 2 overwrite it, and only with a
		// non-null view count, so recycled rows never show an old number.
		liveMembers.setText("0");
		switch (mCourseInfor.getStatus()) {
	    case 0:    //未开始
	    	liveState.setImageResource(R.drawable.zsxy_wks);
			break;
		case 1:    //直播中
			liveState.setImageResource(R.drawable.zsxy_zb);
			
			if(mCourseInfor.getViewCount() != null){
				liveMembers.setText(mCourseInfor.getViewCount());
			}
			break;
		case 2:    //已结束
			liveState.setImageResource(R.drawable.zsxy_yjs);
			
			if(mCourseInfor.getViewCount() != null){
				liveMembers.setText(mCourseInfor.getViewCount());
			}
			
			break;

		// Any other status leaves the state icon from the row's previous binding.
		default:
			break;
		}
		
		
		
		return convertView;
	}
}
