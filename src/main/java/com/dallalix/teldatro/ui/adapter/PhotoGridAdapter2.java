package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.StringUtils;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.ui.ImageGalleryActivity;

import java.util.ArrayList;

public class PhotoGridAdapter2 extends BaseListAdapter<String>{
	
	private int screenWidth;
	
	private boolean showDelete;
	
	private int itemWidth;
	
	private OnPhotoClickListener callback;
	
	
	public PhotoGridAdapter2(Activity activity, boolean showDelete,int screenWidth) {
		super(activity);
		this.screenWidth = screenWidth;
		this.showDelete = showDelete;
		// A third of the screen width, used as both the decode width and height: for example, 1080
		// gives 360.
		itemWidth = screenWidth / 3;
	}
	
	public PhotoGridAdapter2(Activity activity, boolean showDelete,int screenWidth,OnPhotoClickListener callback) {
		super(activity);
		this.screenWidth = screenWidth;
		this.showDelete = showDelete;
		itemWidth = screenWidth / 3;
		this.callback = callback;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = getLayoutInflater().inflate(R.layout.item_photo_grid, null);
			applyItemLayout(convertView);
		}
		
		ImageView mImageView = (ImageView) ViewFinder.get(convertView, R.id.item_photo_grid_photo);
		ImageView mDelete = (ImageView) ViewFinder.get(convertView, R.id.item_photo_grid_delete);
		
		final String photoInfo = items.get(position);
		
		// Null or empty paths get no image and no listeners in this bind.
		if(photoInfo != null && !StringUtils.isEmpty((CharSequence) photoInfo)){
			ImageLoader.loadWithSize(activity, "file://"+photoInfo, mImageView, itemWidth, itemWidth);
			if(showDelete){
				mDelete.setVisibility(View.VISIBLE);
			}
			
			mImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(callback!=null){
						callback.onPhotoClick(position,photoInfo);
					}else{
						Intent intent = new Intent(activity, ImageGalleryActivity.class);
	    				intent.putExtra("INTENT_IMAGE_POS", position);
	    				intent.putExtra("DownLoad", false);
	    				// The cast needs items to be an ArrayList at runtime; any other List type
	    				// throws ClassCastException here.
	    				intent.putStringArrayListExtra("INTENT_IMAGE_TAG", (ArrayList<String>) items);
	    				activity.startActivity(intent);
					}
				}
			});//end mImageView listener
			
			mDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Removes by the position captured at bind time; notifyDataSetChanged then
					// rebinds, so later paths shift down one index.
					items.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}
	
	
	private void applyItemLayout(View convertView){
		
		// With a 1080 px wide screen each cell is 360 - 8 = 352 px tall.
		int height = screenWidth / 3 - 8;
		
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
	}
	
	public interface OnPhotoClickListener{
		
		void onPhotoClick(int pos, String path);
	}
	
}
