/*
 * Lets the user write a description and attach up to three pictures, then saves them to the server
 * and hands the result back to the previous screen. initData fills the text field and the grid
 * from intent extras. Picked or edited pictures go into the adapter's list, and the description
 * follows every text change. The save menu item runs submit(), which asks before overwriting when
 * the "HAS" extra was true, then sends the request. A reply of "ok" sends message 4097, which
 * posts a MessageWithPics event and closes the screen.
 */
package com.dallalix.teldatro.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.caoustc.gallery.GalleryPicker;
import cn.caoustc.gallery.model.GalleryImage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.BitmapUtils;
import com.dallalix.teldatro.color.ExpressionChecker;
import com.dallalix.teldatro.color.SnackbarHelper;
import com.dallalix.teldatro.helper.GalleryHelper;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.holder.ImagePosition;
import com.dallalix.teldatro.holder.MessageWithPics;
import com.dallalix.teldatro.ui.adapter.PhotoGridAdapter2;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.dallalix.teldatro.widgets.MaterialDialog;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.widgets.NoneScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CruiseShopPhotoActivity extends ToolbarActivity {
	
	
	@ViewInject(R.id.cruise_shop_photo_et)
	private EditText			editText;
	
	@ViewInject(R.id.cruise_shop_photo_gridview)
	private NoneScrollGridView	gridView;
	
	@ViewInject(R.id.cruise_shop_photo_lb)
	private FloatingActionButton addButton;
	
	private PhotoGridAdapter2	photoAdapter;
	/**
	 * Starts as the "message" extra and is replaced after each edit by ExpressionChecker.filter of
	 * the text. If the user never types, the extra's value is what gets submitted, and that value
	 * may be null.
	 */
	private String				description;
	
	/**
	 * Both come from intent extras and are sent as "id" and "evaluationId" on save.
	 */
	private String				taskId,evaluationId;
	
	/**
	 * Set when a photo is tapped, so a later ImagePosition event knows which slot in the grid to
	 * overwrite.
	 */
	private int					clickedPosition;
	
	/**
	 * Created on first use and reused by each later submit().
	 */
	private MaterialDialog		dialog;
	
	/**
	 * Replaced in initData by the "picList" extra. It is the baseline for deciding whether the
	 * pictures changed, and it seeds the grid.
	 */
	private List<String> originalPics = new ArrayList<>();
	
	/**
	 * Read from the "HAS" extra. When true, saving first asks the user to confirm overwriting
	 * existing data.
	 */
	private boolean hasSavedData = false;
	
	/**
	 * Caps the grid. The add button only asks the picker for the free slots that remain.
	 */
	private int maxPictures = 3;
	
	
	@Override
	public boolean showBackButton() {
		return true;
	}
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_cruise_shop_photo;
	}
	
	
	@Override
	protected void handleMessage3(Message msg) {
		switch (msg.what) {
			// Sent only after the save returns "ok". It posts the current description and the
			// adapter's list to EventBus subscribers and then finishes the screen with its
			// transition.
			case 4097:
				EventBus.getDefault().post(new MessageWithPics(description, photoAdapter.getItems()));
				ActivityCompat.finishAfterTransition(this);
				break;
			default:
				break;
		}
	}
	
	
	@Override
	protected void initView() {
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				
			}
			
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Stores the filtered text rather than the raw Editable, so what is submitted is
				// whatever ExpressionChecker.filter returns.
				description = ExpressionChecker.filter(editable);
			}
		});
		
		
		addButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// With 3 pictures already in the grid the picker is not opened and a snackbar is
				// shown instead.
				if (photoAdapter.getCount() >= maxPictures) {
					SnackbarHelper.showSnackbar(view, getString(R.string.most_choose_three_pictures));
				} else {
					// Asks for only the free slots: with 1 picture already in the grid, the picker
					// is allowed 2 more.
					GalleryHelper.pickImages(maxPictures - photoAdapter.getCount(), new GalleryPicker.Callback() {
						
						@Override
						public void onSuccess(int requestCode, List<GalleryImage> images) {
							// Appends the picked file paths to the adapter's own list, then
							// refreshes the grid. A failed or cancelled pick changes nothing.
							photoAdapter.getItems().addAll(extractPaths(images));
							photoAdapter.notifyDataSetChanged();
						}
						
						
						@Override
						public void onFailure(int requestCode, String reason) {
						}
					});
				}
			}
		});
		
	}
	
	
	@Override
	protected void initData() {
		setTitle(R.string.cruise_shop_say_sth);
		
		// Names the add button "picture" for a shared-element transition, which
		// finishAfterTransition uses when the screen closes.
		ViewCompat.setTransitionName(addButton, "picture");
		// Registration must happen before any ImagePosition event can arrive. onDestroy undoes it.
		EventBus.getDefault().register(this);
		
		description = getIntent().getStringExtra("message");
		if ( description != null ) {
			editText.setText(description);
			// Puts the cursor at the end of the prefilled text.
			editText.setSelection(description.length());
		}
		
		hasSavedData = getIntent().getBooleanExtra("HAS", false);
		
		taskId = getIntent().getStringExtra("taskId");
		evaluationId = getIntent().getStringExtra("evaluationId");
		
		originalPics = getIntent().getStringArrayListExtra("picList");
		
		photoAdapter = new PhotoGridAdapter2(this,
				true,
				getResources().getDisplayMetrics().widthPixels,
				new PhotoGridAdapter2.OnPhotoClickListener() {
					
					@Override
					public void onPhotoClick(int position, String url) {
						clickedPosition = position;
						Bundle extras = new Bundle();
						extras.putString("INTENT_IMAGE_URL", "file://" + url);
						openActivityWithExtras(ProblemPicModifyActivity.class, extras);
					}
				});
		
		
		// Original pictures go into the grid first, so new picks are appended after them.
		if (!CollectionUtils.isEmpty(originalPics)) {
			photoAdapter.addItems(originalPics);
		}
		
		gridView.setAdapter(photoAdapter);
	}
	
	
	@Override
	public void initEvents() {
		
	}
	
	
	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {
		
	}
	
	
	@Override
	public void onClick(View v) {
		
	}
	
	
	/**
	 * Without saved data it submits at once. Otherwise the confirm dialog runs, and only its
	 * positive button submits.
	 */
	private void submit() {
		
		if (!hasSavedData) {
			submitEvaluation(taskId, evaluationId);
		}
		else {
			if ( dialog == null ) {
				dialog = new MaterialDialog(this);
			}
			
			dialog.setCancelable(true)
				  .setMessage(R.string.ubmission_overwrite_data_to_do)
				  .setPositiveButton(R.string.btn_ok_none_space, new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						submitEvaluation(taskId, evaluationId);
					}
				})
				  .setNegativeButton(R.string.cancel, new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				})
				  .show();
		}
	}
	
	
	/**
	 * Keeps only each GalleryImage's path, in picker order. An empty input gives an empty list.
	 */
	private List<String> extractPaths(List<GalleryImage> images) {
		List<String> paths = new ArrayList<>();
		for (GalleryImage image : images) {
			paths.add(image.getPath());
		}
		return paths;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_right, menu);
		// Reuses the shared right-hand menu, renaming its commit item to the save label.
		menu.findItem(R.id.action_commit).setTitle(R.string.problem_operate_save);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = true;
		switch (item.getItemId()) {
			// The commit item is the only item handled here. Every other item goes to the base
			// class.
			case R.id.action_commit:
				submit();
				break;
			
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
		
	}
	
	
	private void hideKeyboard() {
		KeyboardUtils.hideSoftInput(this, editText);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the screen pauses, so it does not stay up over the next
		// screen.
		hideKeyboard();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ImagePosition event) {
		// Ignores events without an image path. A valid path replaces the picture at
		// clickedPosition and refreshes the grid.
		if (event != null && (event.getImagePath() != null) && !TextUtils.isEmpty(event.getImagePath())) {
			String mImageUrl = event.getImagePath();
			photoAdapter.getItems().set(clickedPosition, mImageUrl);
			photoAdapter.notifyDataSetChanged();
		}
		
	}
	
	
	/**
	 * Builds the params with an optional token, the two ids and the description, and adds the
	 * pictures only when they differ from originalPics. It shows a loading dialog keyed to
	 * "saveLiveCheckPoints.action" before starting the call.
	 */
	private void submitEvaluation(final String taskId, final String detailId) {
		n requestParams = new n(this);
		if (getCurrentUser() != null) {
			requestParams.put("token", getCurrentUser().getToken());
		}
		final List<String> pics = photoAdapter.getItems();
		requestParams.put("id", taskId);
		requestParams.put("evaluationId", detailId);
		
		requestParams.put("description", description);
		
		// Pictures are only sent when they differ from the ones passed in
		if ( !CollectionUtils.isSameList((ArrayList<String>) pics, (ArrayList<String>) originalPics)) {
			requestParams.put("picChanged", 1);
			requestParams.put("pic", BitmapUtils.encodeImages(pics));
		}
		
		showLoadingWithCancelRequest(getString(R.string.dialog_upload_message),
				"saveLiveCheckPoints.action",
				requestParams,
				false);
		
		m.b("saveLiveCheckPoints.action", requestParams, new c_2() {
			
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			
			@Override
			protected void onSuccess(Object object) {
				// The callback gets the raw reply as an Object. It is cast to String and parsed in
				// handleResult.
				String result = (String) object;
				handleResult(result);
				
			}
			
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				// On failure the loading dialog is closed and the error text is shown in a
				// snackbar on the toolbar.
				super.onFailure(errorNo, strMsg);
				dismissLoading();
				SnackbarHelper.showSnackbar(toolbar, strMsg);
			}
			
			
			protected void handleResult(String response) {
				super.onSuccess(response);
				// The reply is parsed as nested BaseNetData. Only the outer result field is
				// checked.
				BaseNetData<BaseNetData<String>> resultData = JSON.parseObject(response,
						new TypeReference<BaseNetData<BaseNetData<String>>>() {});
				dismissLoading();
				// "ok" goes through the main handler as message 4097. Any other result is shown as
				// the snackbar text.
				if (resultData != null && resultData.getResult().equals("ok")) {
					mainHandler.sendEmptyMessage(4097);
				} else {
					SnackbarHelper.showSnackbar(toolbar, resultData!= null ? resultData.getResult() : null);
				}
			}
		});
		
	}
	
	
}
