/*
 * Lists the device's image albums and returns one picked image path, by way of
 * ImagePickerDetailActivity, to whoever started this screen. initEvents initialises the
 * ImagePickerManager singleton, fetches the albums on a worker thread and binds AlbumListAdapter
 * through the main handler. Tapping an album opens the detail screen for a result, passing that
 * album's image list and name. When the detail screen answers RESULT_OK, onActivityResult copies
 * the path into this screen's own result, clears the manager and finishes. The manager is called
 * in the order init, getAlbums, then clear after a pick.
 */
package com.dallalix.teldatro.ui.picker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.ui.base.BaseFragmentActivity;
import com.dallalix.teldatro.widgets.HeaderLayout;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.picker.ImageAlbum;
import com.teldatro.framework.picker.ImagePickerManager;
import com.teldatro.framework.util.LogUtils;
import com.umeng.a.c_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerListActivity extends BaseFragmentActivity {
	
	public static final String ALBUM_PATH_EXTRA = "KEY_ALBUM_PATH";
	public static final String ALBUM_NAME_EXTRA = "KEY_ALBUM_NAME";
	
	/**
	 * Request code matched in onActivityResult; results for any other code go only to super.
	 */
	public static final int REQUEST_PICK_IMAGE = 200;
	
	private static final String TAG = ImagePickerListActivity.class.getSimpleName();
	
	@ViewInject(R.id.image_picker_list)
	private ListView albumList;
	
	/**
	 * Replaced as a whole by the worker thread; the adapter is created only after that assignment,
	 * so it reads the loaded list.
	 */
	private List<ImageAlbum> albums = new ArrayList<ImageAlbum>();
	
	@Override
	public void onClick(View v) {
		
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
		setContentView(R.layout.activity_image_picker_list);
	}

	@Override
	protected void initData() {
		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Bundle extras = new Bundle();
				// The image list is cast to Serializable to fit in the bundle, so its runtime type
				// must be serializable; the detail screen casts it back to List<ImageItem>.
				extras.putSerializable(ALBUM_PATH_EXTRA, (Serializable) albums.get(position).images);
				// The name sent is the tapped album's name field.
				extras.putString(ALBUM_NAME_EXTRA, albums.get(position).name);
				openActivityForResultWithExtras(ImagePickerDetailActivity.class, REQUEST_PICK_IMAGE, extras);
			}
		});
	}

	@Override
	protected void initEvents() {
		// init runs on the main thread, before getAlbums runs on the worker.
		ImagePickerManager.getInstance().init(this);
		// Load the albums off the main thread, then bind the adapter on it
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				albums = ImagePickerManager.getInstance().getAlbums();

				// The post comes after the assignment on the same thread, and Handler.post orders
				// them, so the posted code sees the new albums list.
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						albumList.setAdapter(new AlbumListAdapter());
					}
				});
			}
		}).start();
	}

	@Override
	public void initListeners() {
		
	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType type) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Going back from the detail screen yields a non-OK code and leaves the list open; data is
		// read only on RESULT_OK, which the detail screen sets only together with an intent.
		if(requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
			String resultPath = data.getStringExtra(ImagePickerDetailActivity.RESULT_PICKER_PATH_EXTRA);
			LogUtils.debug(TAG, resultPath);
			Intent intent = new Intent();
			intent.putExtra(ImagePickerDetailActivity.RESULT_PICKER_PATH_EXTRA, resultPath);
			setResult(RESULT_OK, intent);
			// The manager is cleared only after a successful pick; leaving by the back button does
			// not clear it here.
			ImagePickerManager.getInstance().clear();
			finish();
		}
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

	private class AlbumListAdapter extends BaseAdapter {
		
		private LayoutInflater inflater = LayoutInflater.from(ImagePickerListActivity.this);
		
		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumViewHolder albumViewHolder;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_image_picker, null);
				albumViewHolder = new AlbumViewHolder();
				albumViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.list_item_image_picker_image);
				albumViewHolder.nameText= (TextView) convertView.findViewById(R.id.list_item_image_picker_name);
				convertView.setTag(albumViewHolder);
			} else {
				albumViewHolder = (AlbumViewHolder) convertView.getTag();
				// Both views are reset before reuse, so a recycled row starts blank before it gets
				// the new album's picture and name.
				clearHolder(albumViewHolder);
			}
			
			// The album's first image serves as its thumbnail, so every album in the list needs at
			// least one image.
			ImageLoader.loadImage(ImagePickerListActivity.this, "file://" + albums.get(position).images.get(0).getPath(), albumViewHolder.thumbnail);
			albumViewHolder.nameText.setText(albums.get(position).name);
			
			return convertView;
		}

		void clearHolder(AlbumViewHolder albumViewHolder) {
			albumViewHolder.thumbnail.setImageBitmap(null);
			albumViewHolder.nameText.setText("");
		}
		
		class AlbumViewHolder {
			ImageView thumbnail;
			TextView nameText;
		}
	}
}
