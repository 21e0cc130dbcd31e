/*
 * Shows a single image loaded from a URL in a zoomable PhotoView and lets the user save it into
 * the camera directory. The StateView shows loading, content, empty or retry: an absent URL shows
 * empty, a failed load shows retry, and retry reloads. The save button stays hidden until a load
 * succeeds, which also stores the bitmap the button writes out.
 */
package com.dallalix.teldatro.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.StateView;
import com.teldatro.framework.util.FileUtil;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.photoview.PhotoView;

public class ProblemPicShowActivity extends ToolbarActivity {

	private static final String TAG = ProblemPicShowActivity.class.getSimpleName();
	public static final String EXTRA_IMAGE_URL = "INTENT_IMAGE_URL";

	@ViewInject(R.id.pro_pic_stateview)
	private StateView stateView;
	@ViewInject(R.id.pro_pic)
	private PhotoView photoView;
	@ViewInject(R.id.pro_pic_save)
	private ImageView saveButton;

	/**
	 * Set only by a successful load; while null the save button does nothing.
	 */
	private Bitmap bitmap = null;

	private String imageUrl;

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
		return R.layout.activity_problem_pic_show;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle extra = getIntent().getExtras();
		if (null != extra) {
			imageUrl = extra.getString(EXTRA_IMAGE_URL);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void handleMessage3(Message message) {
	}

	@Override
	protected void initView() {

		// Retry reruns the whole load, switching the StateView back to its loading state first.
		stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {

			@Override
			public void onRetryClick() {
				loadImage();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks within 600 ms of the previous one are ignored, so a fast double tap saves
				// once.
				if (!KeyboardUtils.isFastDoubleClick(600L)) {
					if (bitmap == null) {
						return;
					}
					FileUtil.saveBitmap(ProblemPicShowActivity.this, FileUtil.createFileName("png"), Constants.StoragePaths.cameraDir, bitmap);
					KeyboardUtils.showToast(ProblemPicShowActivity.this, "图片已保存到相册");
				}
			}
		});
	}

	@Override
	protected void initData() {
		setTitle(R.string.title_image_detail);
		// Hidden until onLoadSuccess, so a save cannot be tried before a bitmap exists.
		saveButton.setVisibility(View.GONE);
		if (null != imageUrl && !TextUtils.isEmpty(imageUrl)) {
			loadImage();
		} else {
			stateView.showEmpty();
		}
	}

	private void loadImage() {
		stateView.showLoading();
		ImageLoader.load(this, imageUrl, photoView, new ImageLoader.ImageLoadCallback() {
			@Override
			public void onLoadStart() {

			}

			@Override
			public void onLoadSuccess(Bitmap b) {
				stateView.showContent();
				saveButton.setVisibility(View.VISIBLE);
				bitmap = b;
				// Each successful load resets zoom to scale 1 with a range of 1 to 3.5.
				configureZoom();
			}

			@Override
			public void onLoadFailed() {
				stateView.showRetry();
			}
		});
	}

	private void configureZoom() {
		photoView.setMinimumScale(1f);
		photoView.setMaximumScale(3.5f);
		photoView.setScale(1f);
	}

	@Override
	public void onClick(View view) {

	}


	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {

	}
	@Override
	public void initEvents() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
