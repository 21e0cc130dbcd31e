/*
 * Lets the user mark up one image loaded from a URL by drawing free-form paths or circles over it,
 * then saves the result as a new file. Once the image loads, layoutMarkViews sizes both overlay
 * views to the area the image fills in photoView. The radio group picks which overlay is visible
 * and which one undo, redo and compose use. Saving runs on an AsyncTask that draws the scaled
 * image plus the active overlay into a new bitmap, writes it to outputPath and reports progress as
 * mainHandler messages, which handleMessage3 turns into a loading dialog, toasts, or an EventBus
 * post and finish.
 */
package com.dallalix.teldatro.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.holder.ImagePosition;
import com.dallalix.teldatro.drawer.ShapeCircleView;
import com.dallalix.teldatro.drawer.TuyaView;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.teldatro.framework.animation.AnimationHelper;
import com.teldatro.framework.animation.AnimationType;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.photoview.PhotoView;
import com.umeng.a.c_2;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProblemPicModifyActivity extends BaseActivity {

	public static final String TAG = ProblemPicModifyActivity.class.getSimpleName();

	/**
	 * Mark modes held in markMode; they choose which overlay view undo, redo and
	 * composeMarkedBitmap use.
	 */
	private static final int MODE_PATH = 0;
	private static final int MODE_CIRCLE = 1;

	public static final String EXTRA_IMAGE_URL = "INTENT_IMAGE_URL";
	public static final String EXTRA_IMAGE_POS = "INTENT_IMAGE_POS";

	public static final String EXTRA_FLAG = "INTENT_FLAG";

	/**
	 * Codes sent through mainHandler by the save task and consumed in handleMessage3.
	 */
	private static final int MSG_SAVE_START = 0x50001;
	private static final int MSG_SAVE_SUCCESS = 0x50002;
	private static final int MSG_SAVE_FAILED = 0x50003;
	private static final int MSG_NO_STORAGE = 0x50004;

	@ViewInject(R.id.shake_check_pic_modify_photo)
	private PhotoView photoView;
	@ViewInject(R.id.shake_check_pic_modify_radio_group)
	private RadioGroup modeGroup;
	@ViewInject(R.id.shake_check_pic_modify_edit_layout)
	private LinearLayout editLayout;
	@ViewInject(R.id.shake_check_pic_modify_title)
	private TextView titleView;
	@ViewInject(R.id.shake_check_pic_modify_cancel)
	private ImageButton cancelButton;
	@ViewInject(R.id.shake_check_pic_modify_save)
	private ImageButton saveButton;
	@ViewInject(R.id.shake_check_pic_modify_redo_mark)
	private ImageButton redoButton;
	@ViewInject(R.id.shake_check_pic_modify_undo_mark)
	private ImageButton undoButton;
	@ViewInject(R.id.shake_check_pic_modify_tuya_view)
	private TuyaView tuyaView;
	@ViewInject(R.id.shake_check_pic_modify_circle_view)
	private ShapeCircleView circleView;
	@ViewInject(R.id.shake_check_pic_modify_tuya_layout)
	private RelativeLayout tuyaLayout;

	private String imageUrl;
	private String flag;
	/**
	 * Stays -1 only when the intent has no extras at all.
	 */
	private int imagePos = -1;

	private Bitmap sourceBitmap = null;
	private Bitmap resultBitmap = null;
	private RelativeLayout.LayoutParams imageLayoutParams = null;

	private int topMargin = 0;
	private int leftMargin = 0;

	/**
	 * Size of the image as shown in photoView at scale 1, and the size of both overlay canvases;
	 * zero until the first layout pass after loading, which makes composeMarkedBitmap return null.
	 */
	private int scaledWidth = 0;
	private int scaledHeight = 0;

	private int viewWidth = 0;
	private int viewHeight = 0;

	private int imageWidth = 0;
	private int imageHeight = 0;

	private int markMode = MODE_PATH;

	/**
	 * Built once when the activity object is created, so every save from this screen writes the
	 * same timestamped file name, overwriting the previous attempt.
	 */
	private final String outputPath = createOutputPath();

	@SuppressLint("SimpleDateFormat")
	private String createOutputPath() {
		final String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		final String imageFileName = "teldatro_modify_pic_" + timeStamp + ".jpg";
		return Constants.StoragePaths.uploadDir + imageFileName;
	}

	@Override
	protected void initConfig() {
		super.initConfig();
		setContentView(R.layout.activity_problem_pic_modify);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Bundle extras = getIntent().getExtras();
		if (null != extras) {
			imageUrl = extras.getString(EXTRA_IMAGE_URL);
			// Bundle.getInt returns 0 when the key is absent, so extras without a position give
			// imagePos 0, not -1.
			imagePos = extras.getInt(EXTRA_IMAGE_POS);
			flag = extras.getString(EXTRA_FLAG);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveMarkedImage();
			}
		});

		redoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Undo and redo act only on the overlay matching the current mode; the hidden
				// overlay's history is left alone.
				switch (markMode) {
					case MODE_PATH:
						tuyaView.redo();
						break;
					case MODE_CIRCLE:
						circleView.redo();
						break;
				}
			}
		});

		undoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (markMode) {
					case MODE_PATH:
						tuyaView.undo();
						break;
					case MODE_CIRCLE:
						circleView.undo();
						break;
				}
			}
		});

		// Each mode switch runs layoutMarkViews, which clears both overlays, so switching modes
		// discards any marks already drawn.
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.shake_check_pic_modify_path_mark:
						markMode = MODE_PATH;
						titleView.setText("任意形状");
						tuyaView.setVisibility(View.VISIBLE);
						circleView.setVisibility(View.GONE);
						layoutMarkViews();
						break;
					case R.id.shake_check_pic_modify_circle_mark:
						markMode = MODE_CIRCLE;
						titleView.setText("圆形标记");
						tuyaView.setVisibility(View.GONE);
						circleView.setVisibility(View.VISIBLE);
						layoutMarkViews();
						break;
				}
			}
		});

		modeGroup.check(R.id.shake_check_pic_modify_path_mark);
	}

	@Override
	protected void initData() {
		// With no URL, nothing is loaded, sourceBitmap stays null and any save reports failure.
		if (null != imageUrl && !TextUtils.isEmpty(imageUrl)) {
			ImageLoader.load(this, imageUrl, photoView, new ImageLoader.ImageLoadCallback() {
				@Override
				public void onLoadStart() {

				}

				@Override
				public void onLoadSuccess(Bitmap b) {
					// The loaded bitmap must be stored before showImage, because layoutMarkViews
					// returns early while sourceBitmap is null.
					sourceBitmap = b;
					showImage();
				}

				@Override
				public void onLoadFailed() {

				}
			});
		}
		enterMarkMode();
	}

	private void showImage() {
		photoView.setMinimumScale(1f);
		photoView.setMaximumScale(3.5f);
		// The overlay layout assumes the image sits at scale 1, so the scale is reset before the
		// overlays are sized.
		photoView.setScale(1f);
		photoView.setImageBitmap(sourceBitmap);
		layoutMarkViews();
	}

	/**
	 * 布局需要添加标记的view
	 */
	private void layoutMarkViews() {
		// 清空已经绘制的
		tuyaView.clear();
		// Clearing happens before the null check, so marks are wiped even when no image has loaded
		// yet.
		circleView.clear();

		// 图片尚未加载完成
		if (null == sourceBitmap) {
			return;
		}

		imageWidth = sourceBitmap.getWidth();
		imageHeight = sourceBitmap.getHeight();
		final ViewTreeObserver observer = photoView.getViewTreeObserver();
		// Width and height of photoView are only valid after layout, so sizing waits for the next
		// global layout pass.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself first so it runs once per call; each later call to
				// layoutMarkViews registers a new one.
				photoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// photoView 的一些参数
				viewWidth = photoView.getWidth();
				viewHeight = photoView.getHeight();

				// 按view宽度等比缩放后的图片高度
				int newHeight = viewWidth * imageHeight / imageWidth;

				// 最终显示的bitmap大小
				scaledWidth = viewWidth;
				scaledHeight = newHeight;

				// photoView上绘制的bitmap的margin，用来设置画布的margin
				leftMargin = 0;
				// Centres the image vertically with no horizontal offset; a 1920-high view and
				// 810-high image give (1920-810)/2 = 555.
				topMargin = (viewHeight - newHeight) / 2;

				// 修改bitmap布局
				imageLayoutParams = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
				imageLayoutParams.leftMargin = leftMargin;
				imageLayoutParams.topMargin = topMargin;
				// Both overlays share the same params and canvas size, so a pixel on either
				// overlay maps to the same pixel of the scaled image in composeMarkedBitmap.
				tuyaView.setLayoutParams(imageLayoutParams);
				tuyaView.initCanvas(scaledWidth, scaledHeight);

				circleView.setLayoutParams(imageLayoutParams);
				circleView.initCanvas(scaledWidth, scaledHeight);
			}
		});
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

	private void enterMarkMode() {
		titleView.setText("任意形状");
		modeGroup.check(R.id.shake_check_pic_modify_path_mark);
		AnimationHelper.with(AnimationType.SlideInUp).duration(200L).playOn(editLayout);
		editLayout.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		tuyaView.setVisibility(View.VISIBLE);
		circleView.setVisibility(View.GONE);
		// Zoom is turned off while marking so the image keeps the scale-1 placement that the
		// overlay rectangles were computed for.
		photoView.setZoomable(false);
	}

	/**
	 * Reverses enterMarkMode: wipes the marks via layoutMarkViews, hides the editing controls and
	 * overlays, and turns zoom back on.
	 */
	private void exitMarkMode() {
		titleView.setText("添加标记");
		layoutMarkViews();
		editLayout.clearAnimation();
		cancelButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		tuyaView.setVisibility(View.GONE);
		circleView.setVisibility(View.GONE);
		photoView.setZoomable(true);
		editLayout.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	private void saveMarkedImage() {
		new AsyncTask() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// onPreExecute runs on the UI thread, so the loading message is queued before any
				// background work starts.
				mainHandler.sendEmptyMessage(MSG_SAVE_START);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Sent on every completion, including after a failure message; handleMessage3
				// separates the cases by whether the output file exists.
				mainHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
			}

			@Override
			protected Object doInBackground(Object... params) {
				resultBitmap = composeMarkedBitmap();
				if (null != resultBitmap) {
					// 判断存储卡是否已挂载
					boolean sdCardIsMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
					if (!sdCardIsMounted) {
						mainHandler.sendEmptyMessage(MSG_NO_STORAGE);
					} else {
						// 将合成的bitmap写入文件
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(new File(outputPath));
							// The output is always PNG at quality 100 (the quality value has no
							// effect for PNG); a false return is turned into an IOException so it
							// goes through the same delete-and-fail path.
							if (!resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
								throw new IOException("compress failed");
							}
							fos.flush();
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// Deletes any partly written file, so the existence check in
							// handleMessage3 sees no file after a failed write.
							new File(outputPath).delete();
							mainHandler.sendEmptyMessage(MSG_SAVE_FAILED);
						} catch (IOException e) {
							e.printStackTrace();
							new File(outputPath).delete();
							mainHandler.sendEmptyMessage(MSG_SAVE_FAILED);
						} finally {
							if (null != fos) {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else {
					mainHandler.sendEmptyMessage(MSG_SAVE_FAILED);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * 合成绘制好标记的bitmap
	 * 注意：此方法执行可能耗时
	 */
	private Bitmap composeMarkedBitmap() {
		// 图片尚未加载或布局完成时无法合成
		if (null == sourceBitmap || scaledWidth <= 0 || scaledHeight <= 0) {
			return null;
		}
		// The composite has the on-screen size, not the source resolution; e.g. an 800x600 source
		// shown 1080 wide is saved at 1080x810.
		Bitmap bmpTemp = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpTemp);

		/*
		缩放原图,防止图片超长，边缘在canvas上绘制不全
		*/
		Matrix matrix = new Matrix();
		// Scales the source to exactly the displayed size, e.g. 1080/800 = 1.35 and 810/600 =
		// 1.35, so the overlay drawn at (0,0) lines up with it.
		float scaleX = (float) scaledWidth / imageWidth;
		float scaleY = (float) scaledHeight / imageHeight;
		matrix.postScale(scaleX, scaleY);
		Bitmap scaleBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, imageWidth, imageHeight, matrix, true);
		canvas.drawBitmap(scaleBitmap, 0, 0, null);

		// 根据不同模式获取标注图形
		switch (markMode) {
			case MODE_PATH:
				canvas.drawBitmap(tuyaView.getResultBitmap(), 0, 0, null);
				break;
			case MODE_CIRCLE:
				canvas.drawBitmap(circleView.getResultBitmap(), 0, 0, null);
				break;
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmpTemp;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the composed bitmap is released here; it is kept after saving until the activity is
		// destroyed.
		if (null != resultBitmap) {
			resultBitmap.recycle();
			resultBitmap = null;
		}
	}

	@Override
	protected void handleMessage3(Message msg) {
		// Handles the codes that saveMarkedImage posts to mainHandler.
		switch (msg.what) {
			case MSG_SAVE_START:
				showLoading("正在保存");
				break;
			case MSG_SAVE_SUCCESS:
				// File existence is the only success test. On write errors doInBackground deletes
				// the file.
				final File file = new File(outputPath);
				if (!file.exists()) {
					dismissLoading();
				} else {
					if (null != flag) {
						if (flag.equals(SenceActivity.TAG)) {
						}
					}
					// The event carries the saved file path and the position from the intent; the
					// activity then closes.
					EventBus.getDefault().post(new ImagePosition(outputPath, imagePos));
					finish();
				}
				break;
			case MSG_SAVE_FAILED:
				dismissLoading();
				KeyboardUtils.showToast(ProblemPicModifyActivity.this, "保存标记图片失败！");
				break;
			case MSG_NO_STORAGE:
				dismissLoading();
				KeyboardUtils.showToast(ProblemPicModifyActivity.this, "请插入存储卡！");
				break;
		}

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

}
