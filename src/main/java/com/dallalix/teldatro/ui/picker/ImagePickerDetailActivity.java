/*
 * Shows one album's images in a grid and returns the path of the tapped image to the screen that
 * opened it. onCreate reads the album name and the serialized ImageItem list sent by
 * ImagePickerListActivity. initEvents shows the name as the title and binds PictureGridAdapter
 * over that list, whose cells load each file as a thumbnail. A tap puts the path under
 * RESULT_PICKER_PATH_EXTRA, sets RESULT_OK and finishes; the back button finishes without setting
 * a result.
 */
package com.dallalix.teldatro.ui.picker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.ui.base.BaseFragmentActivity;
import com.dallalix.teldatro.widgets.HeaderLayout;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.picker.ImageItem;
import com.umeng.a.c_2;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerDetailActivity extends BaseFragmentActivity {
	
	/**
	 * Key for the chosen path in the result intent; ImagePickerListActivity reads it under this
	 * name and forwards it under the same key.
	 */
	public static final String RESULT_PICKER_PATH_EXTRA = "RESULT_PICKER_PATH";
	
	private static final String TAG = ImagePickerDetailActivity.class.getSimpleName();
	
	@ViewInject(R.id.image_picker_detail_grid)
	private GridView gridView;
	
	private String albumName = null;
	/**
	 * Starts empty, so the grid shows no cells when the intent carries no extras; otherwise it is
	 * replaced by the list taken from the intent.
	 */
	private List<ImageItem> pictures = new ArrayList<ImageItem>();
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			albumName = extras.getString(ImagePickerListActivity.ALBUM_NAME_EXTRA);
			// The list is read as a Serializable and cast unchecked, so it must be the ImageItem
			// list the album screen put under ALBUM_PATH_EXTRA.
			pictures = (List<ImageItem>) getIntent().getSerializableExtra(ImagePickerListActivity.ALBUM_PATH_EXTRA);
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initConfig() {
		headerLayout.initLeftIbStyle(R.drawable.back_selector, getString(R.string.title_image_picker));
		headerLayout.setOnHeaderClickListener(new HeaderLayout.onHeaderClickListener() {
			
			@Override
			public void onTitleClick() {
				
			}
			
			@Override
			public void onRightImgBtnClick() {
				
			}
			
			@Override
			public void onRightButtonClick() {
				
			}
			
			@Override
			public void onLeftImgBtnClick() {
				finish();
			}
			
			@Override
			public void onLeftDtClick() {
				
			}
			
			@Override
			public void onLeftButtonClick() {
				
			}
			
			@Override
			public void onDoubleClick() {
				
			}
			
			@Override
			public void onRightDtClick() {
				
			}
			
			@Override
			public void onCenterDtClick() {
				
			}
		});
	}

	@Override
	protected void handleMessage2(Message message) {
		
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_image_picker_detail);
	}

	@Override
	protected void initData() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// position indexes pictures directly, which matches the grid because the adapter's
				// count is pictures.size().
				String path = pictures.get(position).getPath();
				Intent intent = new Intent();
				intent.putExtra(RESULT_PICKER_PATH_EXTRA, path);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		// TextUtils.isEmpty also covers null; a missing or empty name keeps the title set in
		// initConfig.
		if (albumName != null && !TextUtils.isEmpty(albumName)) {
			headerLayout.setDefaultTitle(albumName);
		}
		gridView.setAdapter(new PictureGridAdapter());
	}

	@Override
	public void initListeners() {
		
	}
	
	@Override
	public void onNetworkStateChanged(NetworkState.NetType type) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		c_2.a(TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		c_2.b(TAG);
	}
	
	private class PictureGridAdapter extends BaseAdapter {
		
		private LayoutInflater inflater = LayoutInflater.from(ImagePickerDetailActivity.this);
		
		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder gridItemHolder;
			
			// Cells are recycled through a holder kept in the view tag, so a new view is inflated
			// only when convertView is null.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pictures_center_grid_item, null);
				gridItemHolder = new GridItemHolder();
				gridItemHolder.thumbnail = (ImageView) convertView.findViewById(R.id.pictures_center_grid_item_image);
				convertView.setTag(gridItemHolder);
			} else {
				gridItemHolder = (GridItemHolder) convertView.getTag();
				// Blanking the reused ImageView first stops the previous cell's picture from
				// showing until loadImage sets the new one.
				clearHolder(gridItemHolder);
			}
			
			ImageLoader.loadImage(ImagePickerDetailActivity.this, "file://" + pictures.get(position).getPath(), gridItemHolder.thumbnail);
			
			return convertView;
		}
		
		void clearHolder(GridItemHolder gridItemHolder) {
			gridItemHolder.thumbnail.setImageBitmap(null);
		}
		
		class GridItemHolder {
			ImageView thumbnail;
		}
	}
}
