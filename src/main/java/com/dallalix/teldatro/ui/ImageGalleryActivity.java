/*
 * Pages through a list of image URLs passed in the extras, one zoomable PhotoView per page
 * starting at a given index, and can save the current image as a PNG into the camera directory.
 * Extras are read in onCreate before super.onCreate runs; initView wires the save button and page
 * listener, and initData sets the title and adapter. GalleryPagerAdapter adds each inflated
 * PhotoView to photoViews and removes it when the page is destroyed, so the page listener can
 * reset the zoom of all live pages. position tracks the current page for the save button.
 */
package com.dallalix.teldatro.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.HackyViewPager;
import com.dallalix.teldatro.widgets.StateView;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.photoview.PhotoView;
import com.teldatro.framework.util.FileUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.umeng.a.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 點擊圖片能放大縮小全屏的Activity
 */
@SuppressWarnings("deprecation")
public class ImageGalleryActivity extends ToolbarActivity {

	public static final String IMAGE_TAG_EXTRA = "INTENT_IMAGE_TAG";

	public static final String IMAGE_POS_EXTRA = "INTENT_IMAGE_POS";

	public static final String TAG = ImageGalleryActivity.class.getSimpleName();
	@ViewInject(R.id.image_gallery_pager)
	private HackyViewPager pager;

	@ViewInject(R.id.image_gallery_download)
	private ImageButton downloadButton;

	/**
	 * Index of the page shown; it starts at the IMAGE_POS_EXTRA value and follows onPageSelected.
	 */
	private int position = 0;

	private ArrayList<String> imageUrls = new ArrayList<String>();
	
	/**
	 * PhotoViews of the pages the adapter currently has created.
	 */
	private List<PhotoView> photoViews = new ArrayList<PhotoView>();

	/**
	 * Title taken from the "DAY" extra; null falls back to the default gallery title.
	 */
	private String day;

	/**
	 * Overwritten by the "DownLoad" extra whenever extras exist, and Bundle.getBoolean gives false
	 * for a missing key, so the button stays visible only without extras or with the flag set.
	 */
	private boolean downloadEnabled = true;
	@Override
	public boolean showBackButton() {
		return true;
	}
	@Override
	public boolean showTitle() {
		return true;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_image_gallery;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			day = bundle.getString("DAY");
			position = bundle.getInt(IMAGE_POS_EXTRA, 0);
			// Replaces the empty default list unless the key is absent and Bundle returns null.
			ArrayList<String> urls = bundle.getStringArrayList(IMAGE_TAG_EXTRA);
			if (urls != null) {
				imageUrls = urls;
			}
			downloadEnabled = bundle.getBoolean("DownLoad");
		}
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		if (!downloadEnabled) {
			downloadButton.setVisibility(View.GONE);
		}
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the current page's URL; an empty URL does nothing.
				String urlStr = imageUrls.get(position);
				if (!TextUtils.isEmpty(urlStr)) {
					ImageLoader.loadBitmap(ImageGalleryActivity.this, urlStr, new ImageLoader.BitmapCallback() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap) {
							if (bitmap != null) {
								// Saved under a newly created png file name; a null bitmap saves
								// nothing and shows no toast.
								FileUtil.saveBitmap(ImageGalleryActivity.this, FileUtil.createFileName("png"), Constants.StoragePaths.cameraDir, bitmap);
								KeyboardUtils.showToast(ImageGalleryActivity.this, getString(R.string.picture_saved_to_album));
							}
						}
					});
				}
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pageIndex) {
				// Resets zoom on every page currently instantiated whenever the page changes.
				position = pageIndex;
				int count = photoViews.size();
				for (int i=0;i<count;i++) {
					photoViews.get(i).setScale(1);
				}
			}

			@Override
			public void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	@Override
	protected void initData() {
		setTitle(day != null ? day : getString(R.string.title_image_gallery));
		pager.setAdapter(new GalleryPagerAdapter());
		// false jumps straight to the start image without a scroll animation.
		pager.setCurrentItem(position, false);
	}

	@Override
	public void onClick(View v) {

	}
	@Override
	public void initEvents() {
		
	}
	@Override
	protected void handleMessage3(Message msg) {

	}

	private class GalleryPagerAdapter extends PagerAdapter {

		LayoutInflater inflater = null;

		public GalleryPagerAdapter() {
			inflater = LayoutInflater.from(ImageGalleryActivity.this);
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a freshly inflated view, and that view is the object returned, which
			// is what isViewFromObject compares.
			View view = inflater.inflate(R.layout.pager_item_gallery, null);
			PhotoView image = (PhotoView) view.findViewById(R.id.pager_item_gallery_image);
			StateView stateView = (StateView) view.findViewById(R.id.pager_item_gallery_progress);
			// Zoom is limited to between 1x and 2.5x and starts at 1x.
			image.setMinimumScale(1.0f);
			image.setMaximumScale(2.5f);
			image.setScale(1.0f);
			String urlStr = imageUrls.get(position);
			// An empty or null URL hides the image and shows the empty state instead of loading
			// anything.
			if (urlStr == null || TextUtils.isEmpty(urlStr)) {
				stateView.showEmpty();
				image.setVisibility(View.GONE);
			} else {
				stateView.showContent();
				ImageLoader.loadImage(ImageGalleryActivity.this, urlStr, image);
			}
			// Added even when the image is hidden, so destroyItem can find and remove it.
			photoViews.add(image);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Removes the PhotoView found inside the destroyed page, keeping photoViews limited to
			// live pages.
			photoViews.remove(((View) object).findViewById(R.id.pager_item_gallery_image));
		}

	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with c_2.b(TAG) in onPause, both keyed by this activity's simple class name.
		c_2.a(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		c_2.b(TAG);
	}

}
