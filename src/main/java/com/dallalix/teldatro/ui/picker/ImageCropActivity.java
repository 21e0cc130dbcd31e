/*
 * Shows an image in a CropImageView with a locked aspect ratio and, when the header's commit
 * button is pressed, writes the cropped bitmap to the output path from the intent and returns
 * RESULT_OK. onCreate reads the source path, the output path and the ratio before super.onCreate
 * runs, and initEvents loads the file and applies the ratio. Unlike the clip screen, the save runs
 * on the main thread and shows no progress dialog.
 */
package com.dallalix.teldatro.ui.picker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.ui.base.BaseFragmentActivity;
import com.dallalix.teldatro.widgets.HeaderLayout;
import com.teldatro.framework.crop.CropImageView;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.FileUtil;
import com.umeng.a.c_2;

public class ImageCropActivity extends BaseFragmentActivity {
	
	public static final String IMAGE_PATH_EXTRA = "KEY_IMAGE_PATH";
	public static final String SAVED_IMAGE_PATH_EXTRA = "KEY_SAVED_IMAGE_PATH";
	public static final String ASPECT_RATIO_X_EXTRA = "ASPECT_RATIO_X";
	public static final String ASPECT_RATIO_Y_EXTRA = "ASPECT_RATIO_Y";
	
	private static final String TAG = ImageCropActivity.class.getSimpleName();
	
	@ViewInject(R.id.image_crop_image)
	private CropImageView cropImageView;
	
	private String imagePath = null;
	private String savedImagePath = null;
	/**
	 * The 4:3 defaults hold only when the intent has no extras; when a bundle is present, a
	 * missing ratio key reads as 0.
	 */
	private int aspectRatioX = 4;
	private int aspectRatioY = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			imagePath = extras.getString(IMAGE_PATH_EXTRA);
			savedImagePath = extras.getString(SAVED_IMAGE_PATH_EXTRA);
			aspectRatioX = extras.getInt(ASPECT_RATIO_X_EXTRA);
			aspectRatioY = extras.getInt(ASPECT_RATIO_Y_EXTRA);
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void initConfig() {
		headerLayout.initLeftIbRightStyle(R.drawable.back_selector, getString(R.string.commit), getString(R.string.clipping_image));
		headerLayout.setOnHeaderClickListener(new HeaderLayout.onHeaderClickListener() {
			
			@Override
			public void onTitleClick() {
				
			}
			
			@Override
			public void onRightImgBtnClick() {
				
			}
			
			@Override
			public void onRightButtonClick() {
				// A null crop leaves the screen open with nothing written, so the user can press
				// again; otherwise the file is written on the main thread before finish.
				Bitmap croppedImg = cropImageView.getCroppedImage();
				if (croppedImg != null) {
					FileUtil.saveBitmap(savedImagePath, croppedImg);
					setResult(RESULT_OK);
					finish();
				}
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
		setContentView(R.layout.activity_image_crop);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initEvents() {
		ImageLoader.loadBitmap(this, "file://" + imagePath, new ImageLoader.BitmapCallback() {
			
			@Override
			public void onBitmapLoaded(Bitmap bmp) {
				if (bmp != null) {
					cropImageView.setImageBitmap(bmp);
				}
			}
		});
		// The ratio is applied right after the load request, whenever the bitmap arrives; with the
		// fixed flag set, the crop frame keeps the aspectRatioX:aspectRatioY shape, for example
		// 4:3.
		cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
		cropImageView.setFixedAspectRatio(true);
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
}
