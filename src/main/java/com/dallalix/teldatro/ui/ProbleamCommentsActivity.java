/*
 * Lets the user write a text comment and attach up to four pictures for one problem, then submits
 * both and announces the new remark to the rest of the app. onCreate reads the problem id and
 * registers on EventBus. initEvents keeps the filtered text in commentContent and handles taps on
 * the picture grid. A tap on the cell after the last picture opens the picker. A tap on a picture
 * opens ProblemPicModifyActivity, whose edited path returns as an ImagePosition event. The commit
 * menu item runs submitComment, which re-saves each picture to a new file, posts everything to
 * submitComment.action, and on success posts a RemarkHolder and closes the screen.
 */
package com.dallalix.teldatro.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import cn.caoustc.gallery.GalleryPicker;
import cn.caoustc.gallery.model.GalleryImage;

import com.caoustc.okhttplib.a.m;
import com.caoustc.okhttplib.a.n;
import com.caoustc.okhttplib.a.a.c_2;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.api.ApiResponse;
import com.dallalix.teldatro.api.ResponseParser;
import com.dallalix.teldatro.color.BitmapUtils;
import com.dallalix.teldatro.color.DateUtils;
import com.dallalix.teldatro.color.ExpressionChecker;
import com.dallalix.teldatro.color.ToastHelper;
import com.dallalix.teldatro.helper.GalleryHelper;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.holder.ImagePosition;
import com.dallalix.teldatro.holder.RemarkHolder;
import com.dallalix.teldatro.model.PictureInfo;
import com.dallalix.teldatro.model.Remark;
import com.dallalix.teldatro.ui.adapter.PhotoGridAdapter;
import com.dallalix.teldatro.ui.base.ToolbarActivity;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.FileUtil;
import com.teldatro.framework.inject.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProbleamCommentsActivity extends ToolbarActivity{
	/**
	 * Stays null until the first text change, so with no typing submitComment treats the comment
	 * as empty text.
	 */
	private String commentContent = null;
	@ViewInject(R.id.problem_create_text)
	private EditText commentText;
	@ViewInject(R.id.problem_create_pic_gv)
	private GridView picGridView;	
	private PhotoGridAdapter picAdapter;
	/**
	 * Upper limit for the picker. The adapter gets the same 4 in initView, so both must change
	 * together.
	 */
	private int maxPicCount = 4;
	/**
	 * Stays 0 when the intent carries no extras or no such key, and submitComment leaves problemId
	 * out of the request for 0 or -1.
	 */
	private int problemId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			problemId = bundle.getInt("INTENT_PROBLEM_ID");
		}
		super.onCreate(savedInstanceState);	
		// Registration is what lets onEventMainThread receive edited pictures, and onDestroy
		// removes it again.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_comments_layout;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void handleMessage3(Message msg) {
	}

	@Override
	protected void initEvents() {
		commentText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {	
			}			
			@Override
			public void afterTextChanged(Editable s) {
				// Only the filtered text is kept. Both the empty check and the remark built on
				// success read this field, not the raw Editable.
				commentContent = ExpressionChecker.filterText(s);
			}
		});
		
		picGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to the path count is the cell just past the last picture. With
				// two pictures a tap at position 2 opens the picker for 4 - 2 = 2 more.
				if (position == picAdapter.getPaths().size()) {
					GalleryHelper.pickImages(maxPicCount
							- picAdapter.getPaths().size(),
							new GalleryPicker.Callback() {
								@Override
								public void onSelected(int requestCode,
										List<GalleryImage> resultList) {
									// New selections are appended after the existing paths in
									// picker order, and the combined list is handed back before
									// redrawing.
									List<String> temp = picAdapter.getPaths();
									temp.addAll(convertToPaths(resultList));
									picAdapter.setPaths(temp);
									picAdapter.notifyDataSetChanged();
								}

								@Override
								public void onError(int requestCode, String msg) {

								}

							});
				}else{
					Bundle bundle = new Bundle();				
					// The position goes along so the modify screen's ImagePosition result can
					// replace the same slot.
					bundle.putString("INTENT_IMAGE_URL", picAdapter.getPaths().get(position));
					bundle.putInt("INTENT_IMAGE_POS", position);			
					openActivityWithExtras(ProblemPicModifyActivity.class, bundle);
				}
			}
		});
	}

	/**
	 * Keeps the picker's order, and an empty selection gives an empty list.
	 */
	private List<String> convertToPaths(List<GalleryImage> galleryImageList) {
		List<String> paths = new ArrayList<String>();
		for (GalleryImage galleryImage : galleryImageList) {
			paths.add(galleryImage.getPath());
		}
		return paths;
	}

	/**
	 * Replaces the path at the reported position with the edited picture. Events with an empty
	 * path, or arriving when the adapter has no paths, change nothing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ImagePosition obj) {
		if (obj != null) {
			if (obj.getImagePath() != null
					&& !TextUtils.isEmpty(obj.getImagePath())) {
				int position = obj.getPosition();
				if (!CollectionUtils.isEmpty(picAdapter.getPaths())) {
					List<String> temp = picAdapter.getPaths();
					temp.set(position, obj.getImagePath());
					picAdapter.setPaths(temp);
					picAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	protected void initView() {
		setTitle(R.string.btn_comment);
		picAdapter = new PhotoGridAdapter(ProbleamCommentsActivity.this,
				getResources().getDisplayMetrics().widthPixels * 2 / 3);
		picAdapter.setMaxPic(4);
		picGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		picGridView.setAdapter(picAdapter);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onNetworkStateChanged(NetworkState.NetType netType) {
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_right, menu);
		menu.findItem(R.id.action_commit).setTitle(R.string.message_submit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_commit: {
			submitComment();
			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Pictures are processed before any request is built. One IOException aborts the whole submit
	 * with a toast, and nothing is sent.
	 */
	private void submitComment(){
		n params = new n(ProbleamCommentsActivity.this);
		if (getCurrentUser() != null) {
			params.put("token", getCurrentUser().getToken());
		}
		if ((problemId != -1) && (problemId != 0)) {
			params.put("problemId", String.valueOf(problemId));
		}
		List<String> mListPicUrl = picAdapter.getPaths();
		List<File> mListFilePic = new ArrayList<File>();
		List<PictureInfo>  pictureInfoList = new ArrayList<PictureInfo>();
		for(String imagePath: mListPicUrl){
			String path = imagePath.replace("file://", "");
			try {
				Bitmap bitmap = BitmapUtils.loadBitmap(path);
				// Each picture is written to a fresh file. Only files that exist after saving are
				// uploaded and listed in pictureInfoList, so a picture whose copy is missing is
				// skipped without a message.
				String imagePath2 = BitmapUtils.createImagePath(1);
				FileUtil.saveBitmap(imagePath2, bitmap);
				PictureInfo pictureInfo = new PictureInfo();
				File tempFile = new File(imagePath2);
				if(tempFile.exists()){
					mListFilePic.add(tempFile);
					// The remark built on success shows this local copy's file URI, not a server
					// address.
					pictureInfo.setPicUrl(Uri.fromFile(tempFile).toString());
					pictureInfoList.add(pictureInfo);
				}
			} catch (IOException e) {
				e.printStackTrace();
				ToastHelper.showToastInActivity(ProbleamCommentsActivity.this, "图片处理失败，请重新选择~");
				return;
			}
		}
		//添加照片
		if(!CollectionUtils.isEmpty(mListFilePic)){
			params.put("temps", mListFilePic);
		}
		// Empty text is accepted only when at least one picture survived processing. With both
		// empty a toast is shown and the method returns before any loading indicator appears.
		if (!TextUtils.isEmpty(commentContent)) {
			params.put("messages", commentContent);
		}else{
			//照片和文字都为空
			if (CollectionUtils.isEmpty(mListFilePic)) {
				ToastHelper.showToastInActivity(ProbleamCommentsActivity.this, "请添加评论信息~");
				return;
			}
		}
		
		// The indicator appears only after validation passes, and every response branch dismisses
		// it.
		showLoading("正在提交...");
		m.b("submitComment.action", params, new c_2() {

			@Override
			public void onSuccess(Object result) {
				handleResult((String) result);
			}
			
			public void handleResult(String result){
				ApiResponse<BaseOperateEntity> response = ResponseParser.getInstance().parseBaseOperateEntity(result);
				// 24578 gives a resubmit toast and 24577 takes the success path; any other status
				// gives the generic failure toast.
				if (response.getStatusCode() == 24578) {
					dismissLoading();
					ToastHelper.showToastInActivity(ProbleamCommentsActivity.this, "评论失败了 请重新提交!");
				} else if (response.getStatusCode() == 24577) {
					//通知增加一条评论
					Remark remark = new Remark();
					remark.setContent(commentContent);
					remark.setUsername(getCurrentUser().getShowName());
					remark.setLoading(false);
					remark.setShowCreateTime(DateUtils.getCurrentTime());
					remark.setPictureInfoDos(pictureInfoList);
					RemarkHolder remarkHolder = new RemarkHolder();
					remarkHolder.setRemark(remark);
					EventBus.getDefault().post(remarkHolder);
					dismissLoading();
					ToastHelper.showToastInActivity(ProbleamCommentsActivity.this, "评论成功！");
					// Closing only after a success keeps the text and pictures on screen for
					// another try after any failure.
					finish();
				} else {
					dismissLoading();
					ToastHelper.showToastInActivity(ProbleamCommentsActivity.this, "评论失败了...");
				}
			}

			@Override
			public void onStart() {
			}

			// A transport failure gives the same toast as an unknown status code.
			@Override
			public void onFailure(int errorCode, String msg) {
				//提交失败	
				dismissLoading();
				ToastHelper.showToastInActivity(ProbleamCommentsActivity.this, "评论失败了...");
			}
		});
	}
	
	
}
