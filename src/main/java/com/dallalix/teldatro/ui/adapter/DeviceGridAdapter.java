/*
 * Binds Device items into grid cells whose height comes from half the screen width. A new cell
 * gets its layout params once, on inflation. Every later bind fills the lock icon, offline marker,
 * name and thumbnail from the item at that position. When a listener was passed to the
 * constructor, taps on the cell's outer layout go to it with the position and the name TextView;
 * otherwise this class adds no click handling.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.Device;

public class DeviceGridAdapter extends BaseListAdapter<Device>{
	
	private int screenWidth;
	
	private int itemWidth;
	
	private OnDeviceClickListener callback;
	
	
	public DeviceGridAdapter(Activity activity,int screenWidth) {
		super(activity);
		this.screenWidth = screenWidth;
		// Half the screen width: for example, 1080 gives 540.
		itemWidth = screenWidth / 2;
	}
	
	public DeviceGridAdapter(Activity activity,int screenWidth,OnDeviceClickListener callback) {
		super(activity);
		this.screenWidth = screenWidth;
		this.callback = callback;
		itemWidth = screenWidth / 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Layout params are applied only to a freshly inflated cell; recycled cells keep the ones
		// they already have.
		if(convertView == null){
			convertView = getLayoutInflater().inflate(R.layout.item_mine_device, null);
			applyItemLayout(convertView);
		}
		
		RelativeLayout relativeLayout = (RelativeLayout) ViewFinder.get(convertView, R.id.item_mine_device_layout);
		ImageView imageView = (ImageView) ViewFinder.get(convertView, R.id.item_mine_device_image);
		ImageView offline = (ImageView) ViewFinder.get(convertView, R.id.item_mine_device_offline);
		final TextView name = (TextView) ViewFinder.get(convertView, R.id.item_mine_device_name);
		LinearLayout layout = (LinearLayout) ViewFinder.get(convertView, R.id.item_mine_device_lock_layout);
		ImageView lock = (ImageView) ViewFinder.get(convertView, R.id.item_mine_device_lock_or_not);
		TextView view = (TextView) ViewFinder.get(convertView, R.id.item_mine_device_share_or_not);
		
		Device itemData = items.get(position);
		
		boolean isLocked = itemData.isNeedPasswd();
		
		if(isLocked){
			lock.setImageResource(R.drawable.lock);
		}else {
			lock.setImageResource(R.drawable.unlock);
		}
		
		// set device status
		int status = itemData.getStatus();
		// Only statuses 0 and 1 touch the offline marker, so any other value leaves the visibility
		// from the cell's previous binding.
		if(status == 0){
			offline.setVisibility(View.VISIBLE);
		}else if(status == 1) {
			offline.setVisibility(View.GONE);
		}
		
		// set device name
		if(!TextUtils.isEmpty(itemData.getName())){
			name.setText(itemData.getName());
		}
		
		String imageUrl = itemData.getThumbUrl();
		ImageLoader.loadImage(activity, imageUrl, R.drawable.video_image_default, imageView);
		
		// A new listener replaces the previous one on each bind, so a recycled cell always reports
		// its current position.
		if(callback != null){
			relativeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callback.onClick(position,name);
				}
			});
		}
		
		return convertView;
	}
	
	
	private void applyItemLayout(View convertView){
		
		// With a 1080 px wide screen the cell is 540 - 8 = 532 px tall and spans the parent's
		// width.
		int height = screenWidth / 2 - 8;
		
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
	}
	
	
	/**
	 * Receives the tapped position and the cell's name TextView.
	 */
	public interface OnDeviceClickListener{
		
		void onClick(int pos,View view);
	}
	
}
