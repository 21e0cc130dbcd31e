/*
 * Lets the user rotate an image inside a fixed-ratio ClipView and writes the clipped result to a
 * path supplied by the caller. onCreate reads the source path, the output path and the ratio from
 * the intent. initEvents builds the ClipView with that ratio and loads the file into it. The
 * header's right button starts saveClippedImage, which shows a progress dialog, writes the bitmap
 * off the main thread, then sets RESULT_OK and closes the screen, so the caller reads the file
 * from the path it sent.
 */
package com.dallalix.teldatro.ui.picker;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.ui.base.BaseFragmentActivity;
import com.dallalix.teldatro.widgets.HeaderLayout;
import com.dallalix.teldatro.widgets.OperateDialog;
import com.teldatro.framework.clip.ClipView;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.FileUtil;
import com.umeng.a.c_2;

public class ImageClipActivity  extends BaseFragmentActivity {
	
	/**
	 * Intent keys the caller uses to pass the source file, the output file and the two ratio
	 * terms; nothing is returned through the result intent.
	 */
	public static final String IMAGE_PATH_EXTRA = "KEY_IMAGE_PATH";
	public static final String SAVED_IMAGE_PATH_EXTRA = "KEY_SAVED_IMAGE_PATH";
	public static final String ASPECT_RATIO_X_EXTRA = "ASPECT_RATIO_X";
	public static final String ASPECT_RATIO_Y_EXTRA = "ASPECT_RATIO_Y";
	
	private static final String TAG = ImageClipActivity.class.getSimpleName();
	
	@ViewInject(R.id.image_clip_container)
	private FrameLayout clipContainer;
	@ViewInject(R.id.image_clip_rotate)
	private ImageButton rotateButton;
	
	private ClipView clipView;
	
	private String imagePath = null;
	private String savedImagePath = null;
	/**
	 * The 4:3 defaults survive only when the intent has no extras at all; when a bundle is
	 * present, Bundle.getInt gives 0 for a missing ratio key.
	 */
	private int aspectRatioX = 4;
	private int aspectRatioY = 3;
	
	private OperateDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			imagePath = extras.getString(IMAGE_PATH_EXTRA);
			savedImagePath = extras.getString(SAVED_IMAGE_PATH_EXTRA);
			aspectRatioX = extras.getInt(ASPECT_RATIO_X_EXTRA);
			aspectRatioY = extras.getInt(ASPECT_RATIO_Y_EXTRA);
		}
		// The fields are set before super.onCreate, so any code reached from that call already
		// sees the paths and ratio.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void initConfig() {
		headerLayout.initLeftIbRightStyle(R.drawable.back_selector, getString(R.string.btn_sure), getString(R.string.title_image_crop));
		headerLayout.setOnHeaderClickListener(new HeaderLayout.onHeaderClickListener() {
			
			@Override
			public void onTitleClick() {
				
			}
			
			@Override
			public void onRightImgBtnClick() {
				
			}
			
			@Override
			public void onRightButtonClick() {
				saveClippedImage();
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
		setContentView(R.layout.activity_image_clip);
	}

	@Override
	protected void initData() {
		rotateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clipView.rotate(-90);
			}
		});
	}

	@Override
	protected void initEvents() {
		// ClipView takes the ratio in its constructor, so it is built here, after onCreate has
		// read the extras, and is sized to fill the whole container.
		clipView = new ClipView(this, aspectRatioX, aspectRatioY);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		clipContainer.addView(clipView, lp);
		
		ImageLoader.loadBitmap(this, "file://" + imagePath, new ImageLoader.BitmapCallback() {
			
			@Override
			public void onBitmapLoaded(Bitmap bmp) {
				// A null bitmap is ignored and the ClipView stays empty.
				if (bmp != null) {
					clipView.setImageBitmap(bmp);
				}
			}
		});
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
	
	private void saveClippedImage() {
		// The execute argument is evaluated first, so getClippedBitmap runs on the main thread
		// before onPreExecute shows the dialog; only the file write happens in the background.
		new AsyncTask<Bitmap, Void, Void>() {
			
			@Override
			protected void onPreExecute() {
				progressDialog = new OperateDialog(ImageClipActivity.this, getString(R.string.clipping));
				progressDialog.show();
			}
			
			@Override
			protected Void doInBackground(Bitmap... bmp) {
				if (bmp[0] != null) {
					// Quality 75 is passed to saveBitmap; when the clip is null nothing is
					// written, yet onPostExecute still reports RESULT_OK.
					FileUtil.saveBitmap(savedImagePath, bmp[0], 75);
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				onSaveFinished(result);
			}
			
			protected void onSaveFinished(Void result) {
				// progressDialog is shared with onPreExecute; setting it to null after dismiss
				// stops a later check from dismissing it a second time.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Only a result code is set, with no intent data, so the caller must already know
				// the output path.
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			protected void onCancelled() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}.execute(clipView.getClippedBitmap());
	}
}
