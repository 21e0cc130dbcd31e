/*
 * Shows the scenes of one capture task, passed in as a serialized HandCaptureResult under the
 * "DATA" extra, in a two-column grid, lets the user photograph a scene and hands each photo with
 * the task, department and scene ids to m.b. The adapter's camera and retry callbacks lead to
 * uploadPhoto, whose callback sends progress and success messages to mainHandler with the scene
 * position in arg1. handleMessage3 then updates that scene's progress, the completed counter and
 * the progress text. Each scene's progress value also acts as its state: 0 to 99 means uploading,
 * 100 means done and -1 means failed. The back key, canFinishOnBack and HandCaptureTaskEvent all
 * go through confirmExit, which asks before leaving while an upload is unfinished.
 */
package com.dallalix.teldatro.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.BitmapUtils;
import com.dallalix.teldatro.color.PathUtils;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.holder.HandCaptureTaskEvent;
import com.dallalix.teldatro.holder.CaptureUploadedHolder;
import com.dallalix.teldatro.result.HandCaptureResult;
import com.dallalix.teldatro.result.obj.HandCaptureScenes;
import com.dallalix.teldatro.ui.adapter.HandCaptureAdapter2;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.MaterialDialog;
import com.dallalix.teldatro.widgets.StateView;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.FileUtil;
import com.teldatro.framework.util.KeyboardUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手动抓拍-抓拍预览
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class HandCaptureTaskActivity extends ToolbarActivity {

	@ViewInject(R.id.hand_capture_task_layout)
	CoordinatorLayout coordinatorLayout;

	@ViewInject(R.id.hand_capture_task_recyclerview)
	RecyclerView recyclerView;

	@ViewInject(R.id.hand_capture_task_state)
	StateView stateView;
	
	@ViewInject(R.id.hand_capture_task_progress)
	TextView progressText;

	private HandCaptureAdapter2 adapter;
	
	private HandCaptureResult captureResult;
	
	// Path the camera writes the new photo to; it is created before the camera is launched and
	// read back in onActivityResult.
	private String photoPath;
	
	// Adapter position of the scene whose camera button was pressed, kept across the camera
	// activity so onActivityResult knows which scene the photo belongs to.
	private int pendingPosition;

	// Starts as the number of scenes with isComplete == 1 and rises by one for each success
	// message; it is shown as completedCount/total.
	private int completedCount;
	/**
	 * 是否上传过图片
	 */
	private boolean uploadStarted = false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_hand_capture_task;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the HandCaptureTaskEvent subscriber
		// only receives events while the activity exists.
		EventBus.getDefault().register(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void initData() {
		ViewCompat.setTransitionName(toolbarTitle, "picture");
		
		// May be null when the extra is missing; the title below and the empty-state branch both
		// handle that case.
		captureResult = (HandCaptureResult) getIntent().getSerializableExtra("DATA");

		setTitle(captureResult == null ? getString(R.string.hand_capture_title) : captureResult.getDeptName());

		StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		adapter = new HandCaptureAdapter2(this, new HandCaptureAdapter2.OnCaptureActionListener() {

			@Override
			public void onCameraClick(int position) {
				// Stored before the permission request because the photo only arrives later, in
				// onActivityResult.
				pendingPosition = position;
				checkPermissions(getString(R.string.access_phone_info), new BaseActivity.PermissionCallback() {

					@Override
					public void onPermissionGranted() {
						// A fresh path is made for each shot and passed to the camera through
						// EXTRA_OUTPUT, so onActivityResult reads the photo from photoPath rather
						// than from the returned intent.
						photoPath = BitmapUtils.createImagePath(0);
						Intent intent_photo = new Intent("android.media.action.IMAGE_CAPTURE");
						intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtil.getFile(photoPath)));
						// Request code 200 is matched by the 0x000000C8 case in onActivityResult,
						// which is the same number.
						startActivityForResult(intent_photo, 200);
					}

					@Override
					public void onPermissionDenied() {
						KeyboardUtils.showToast(HandCaptureTaskActivity.this, getString(R.string.no_camrea_album));
					}
				}, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			@Override
			public void onRetryClick(int position, String url) {
				// Retry sends the path the adapter holds for that scene again; uploadPhoto first
				// checks that the file still exists.
				uploadPhoto(position, url);
			}
		});

		recyclerView.setAdapter(adapter);

		if (captureResult == null || CollectionUtils.isEmpty(captureResult.getScenes())) {
			recyclerView.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
			stateView.setEmptyResource(R.layout.view_empty_other);
			stateView.showEmptyWithMsg(getString(R.string.hand_capture_no_scenes));
		} else {
			adapter.setList(captureResult.getScenes());
			adapter.notifyDataSetChanged();
			// For example, 3 of 8 scenes arriving with isComplete == 1 makes the text the prefix
			// followed by "3/8".
			completedCount = countCompleted(captureResult.getScenes());
			progressText.setText(getString(R.string.hand_capture_complete_already) + completedCount + "/" + captureResult.getScenes().size());
		}
	}

	@Override
	public void initEvents() {

	}

	@Override
	public boolean canFinishOnBack()
	{
		// Always returns false and leaves the decision to finish, or to ask first, to confirmExit.
		confirmExit();
		return false;
	}
	
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventMainThread(HandCaptureTaskEvent event) {
		if (event != null) {
			// Waits 600 ms on mainHandler before calling confirmExit, so the dialog or finish runs
			// on the main thread while the subscriber itself runs on a background thread.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					confirmExit();
				}
			}, 600);
		}
	}

	@Override
	protected void handleMessage3(Message msg) {
		// arg1 carries the scene position and arg2 the percent for what 4096; 4098 messages leave
		// arg2 unset.
		int pos = msg.arg1;
		int what = msg.what;
		int progress = msg.arg2;
		switch (what) {

		// For example, a progress of 30 redraws only that scene's item at 30%.
		case 4096:
			adapter.getList().get(pos).setProgress(progress);
			adapter.notifyItemChanged(pos);
			break;
		// Forcing progress to 100 on success also makes isAllDone and allScenesComplete count this
		// scene as finished.
		case 4098:
			adapter.getList().get(pos).setProgress(100);
			adapter.notifyItemChanged(pos);
			completedCount++;
			progressText.setText(getString(R.string.hand_capture_complete_already) + completedCount + "/" + captureResult.getScenes().size());
			if (allScenesComplete(adapter.getList())) {
				// Posted before the non-cancelable dialog is shown, so subscribers are told even
				// before the user confirms.
				EventBus.getDefault().post(new CaptureUploadedHolder());
				new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.hand_capture_complete).setPositiveButton(R.string.commit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						m.a();
						ActivityCompat.finishAfterTransition(HandCaptureTaskActivity.this);
					}
				}).show();
			}
			break;
		default:
			break;
		}

	}
	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera returns a result other than RESULT_OK and leaves the list unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0x000000C8:
				adapter.getList().get(pendingPosition).setImageUrl(photoPath);
				// Progress 0 marks the scene as uploading, so isAllDone stays false until success
				// or failure and leaving now asks for confirmation.
				adapter.getList().get(pendingPosition).setProgress(0);
				adapter.notifyItemChanged(pendingPosition);
				uploadPhoto(pendingPosition, photoPath);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// The back key is consumed by returning true, so it never finishes the activity directly;
		// confirmExit handles it.
		case KeyEvent.KEYCODE_BACK:
			confirmExit();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private MaterialDialog dialog;

	// Finishes at once when no scene is mid-upload; otherwise it shows the reused MaterialDialog,
	// whose confirm button calls m.a() before finishing with the transition.
	private void confirmExit() {
		// Any upload begun in this session, successful or not, is announced with
		// CaptureUploadedHolder on every exit attempt.
		if (uploadStarted) {
			EventBus.getDefault().post(new CaptureUploadedHolder());
		}
		if (isAllDone(adapter.getList())) {
			ActivityCompat.finishAfterTransition(this);
			return;
		}
		// Created once and reused, so repeated back presses reconfigure the same dialog instead of
		// stacking new ones.
		if (dialog == null) {
			dialog = new MaterialDialog(this);
		}
		dialog.setMessage(getString(R.string.hand_capture_quit_confirm)).setCancelable(true).setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}).setPositiveButton(R.string.commit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				m.a();
				ActivityCompat.finishAfterTransition(HandCaptureTaskActivity.this);
			}
		}).show();
	}
	// True when every scene is either failed (-1) or done (100), and true for an empty list; for
	// example, progress values [100, -1, 40] give false because of the 40.
	private boolean isAllDone(List<HandCaptureScenes> list) {
		boolean result = true;
		if (!CollectionUtils.isEmpty(list)) {
			for (HandCaptureScenes scenes : list) {
				if (scenes.getProgress() != -1 && scenes.getProgress() != 100) {
					result = false;
					break;
				}
			}
		}
		return result;
		
	}
	// Unlike isAllDone, an empty list gives false, and a scene counts when its progress is 100 or
	// its isComplete is non-zero; for example, (progress 100, isComplete 0) plus (progress -1,
	// isComplete 1) gives true.
	private boolean allScenesComplete(List<HandCaptureScenes> list) {
		boolean result = false;
		if (!CollectionUtils.isEmpty(list)) {
			result = true;
			for (HandCaptureScenes scenes : list) {
				if (scenes.getProgress() != 100 && scenes.getIsComplete() == 0) {
					result = false;
					break;
				}
			}
		}
		return result;
		
	}
	// Counts only isComplete == 1 and ignores progress, so it reflects the state received in the
	// extra.
	private int countCompleted(List<HandCaptureScenes> list) {
		int result = 0;
		if (!CollectionUtils.isEmpty(list)) {
			for (HandCaptureScenes scenes : list) {
				if (scenes.getIsComplete() == 1) {
					result++;
				}
			}
		}
		return result;
		
	}

	// Builds n with the token (when a user is logged in), department id, scene id, task id and
	// compressed image, then calls m.b with 60 000 ms and a callback; the callback captures
	// position, so every result goes to the scene that started it.
	private void uploadPhoto(int position, String url) {
		if (!PathUtils.isFileExists(url)) {
			SnackbarHelper.showSnackbar(toolbar, getString(R.string.picture_not_exit));
			return;
		}
		n requestParams = new n(this);
		if (getCurrentUser() != null) {
			requestParams.put("token", getCurrentUser().getToken());
		}
		requestParams.put("depId", captureResult.getDeptId());
		requestParams.put("presetId", captureResult.getScenes().get(position).getSceneId());
		requestParams.put("taskId", captureResult.getId());
		requestParams.put("temp", BitmapUtils.compressToFile(url));
		m.b("uploadPic.action", requestParams, 60 * 1000L, new c_2() {

			@Override
			protected void onSuccess(Object t) {
				handleSuccess((String) t);
			}

			@Override
			public void onStart() {
				super.onStart();
				// Set on start rather than on success, so confirmExit posts CaptureUploadedHolder
				// even after a failed upload.
				uploadStarted = true;
			}
			
			protected void handleSuccess(String responeStr) {
				super.onSuccess(responeStr);
				Message msg = Message.obtain();
				msg.arg1 = position;
				msg.what = 4098;
				// Success travels through mainHandler so the list and text are updated in
				// handleMessage3 rather than inside the callback.
				mainHandler.sendMessage(msg);

			}

			@Override
			public void onProgress(int progress, long networkSpeedKB, boolean done) {
				super.onProgress(progress, networkSpeedKB, done);
				// Forwards only multiples of ten below 100, which limits redraws; for example, 30
				// is sent while 35 and 100 are dropped, and the final 100 comes from the 4098
				// success message.
				if (progress % 10 == 0 && progress != 100) {
					Message msg = Message.obtain();
					msg.arg1 = position;
					msg.arg2 = progress;
					msg.what = 4096;
					mainHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(int httpCode, String errorMessage) {
				super.onFailure(httpCode, errorMessage);
				// -1 marks the scene as failed, which isAllDone treats as finished, so leaving
				// after a failure does not ask for confirmation.
				adapter.getList().get(position).setProgress(-1);
				adapter.notifyItemChanged(position);
				SnackbarHelper.showSnackbar(coordinatorLayout, getString(R.string.upload_failed_click_image_re_upload));
			}

		});
	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {

	}

}
