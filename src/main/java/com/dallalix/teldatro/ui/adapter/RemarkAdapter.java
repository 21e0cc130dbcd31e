/*
 * Renders remark entries as rich text built from HTML font tags. The user name comes first, then
 * any content after a colon, then each RemarkObj's operation label and target user name in their
 * own colours. Each row also gets its formatted display time and shows a progress bar while the
 * remark's loading flag is set. When the remark has pictures, tapping their container turns them
 * into ShakeCheckEntity items and opens PicModifyPagerActivity at the first one.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.DateUtils;
import com.dallalix.teldatro.model.PictureInfo;
import com.dallalix.teldatro.model.Remark;
import com.dallalix.teldatro.model.ShakeCheckEntity;
import com.dallalix.teldatro.model.obj.RemarkObj;
import com.dallalix.teldatro.ui.PicModifyPagerActivity;
import com.teldatro.framework.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RemarkAdapter extends BaseListAdapter<Remark>{

	public RemarkAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RemarkViewHolder holder;
		
		// The holder is stored in the tag so recycled rows reuse their four child views.
		if(convertView == null){
			
			holder = new RemarkViewHolder();
			
			convertView = getLayoutInflater().inflate(R.layout.list_item_check_center_operate_remark, null);
			
			holder.contentView = (TextView) convertView.findViewById(R.id.list_item_check_center_operate_remark_text);
			holder.timeView = (TextView) convertView.findViewById(R.id.list_item_check_center_operate_remark_time);
			holder.loadingView = (ProgressBar) convertView.findViewById(R.id.list_item_check_center_operate_remark_loading);
			holder.picContainer = (LinearLayout) convertView.findViewById(R.id.list_item_check_center_operate_remark_pic);
			
			convertView.setTag(holder);
		}else {
			holder = (RemarkViewHolder) convertView.getTag();
		}
		
		final Remark itemData = items.get(position);
		
		if(itemData != null){
			
			boolean isLoading = itemData.isLoading();
			
			String userName = itemData.getUsername();
			String content = itemData.getContent();
			
			List<RemarkObj> operateDos = itemData.getOperateDos();
			
			StringBuilder source = new StringBuilder();
			source.append("<font color=\"#04BBFF\">").append(userName).append("</font>");
			// Empty content adds nothing, so the line is just the user name followed by any
			// operations.
			source.append(TextUtils.isEmpty(content)?"":"："+content);
			// operateDos must be non-null, since an enhanced for loop over null throws
			// NullPointerException.
			for(RemarkObj remarkObj:operateDos){
				// For example, operateType 3 appends the forwarding label and then the target
				// user's name, each in its own colour.
				source.append(" ").append("<font color=\"#ff4444\">").append(getOperateText(remarkObj.getOperateType(),remarkObj.getOperateSatus())).append("</font>")
					.append(" ").append("<font color=\"#04BBFF\">").append(remarkObj.getTargetUserName()).append("</font>");
			}
			
			// Html.fromHtml turns the font tags into coloured spans within one TextView.
			holder.contentView.setText(Html.fromHtml(source.toString()));
			holder.timeView.setText(DateUtils.formatTime(itemData.getShowCreateTime()));
			
			if(isLoading){
				holder.loadingView.setVisibility(View.VISIBLE);
			}else{
				holder.loadingView.setVisibility(View.GONE);
			}
			
			final List<PictureInfo> pictureInfoList = itemData.getPictureInfoDos();
			
			// A null or empty picture list hides the container, so recycled rows do not show it.
			if(!CollectionUtils.isEmpty(pictureInfoList)){
				holder.picContainer.setVisibility(View.VISIBLE);
				
				holder.picContainer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						List<ShakeCheckEntity> mPictureList = new ArrayList<ShakeCheckEntity>();
						if (!CollectionUtils.isEmpty(pictureInfoList)) {
							for (PictureInfo path : pictureInfoList) {
								ShakeCheckEntity shakeCheckEntity = new ShakeCheckEntity();
								shakeCheckEntity.setUrl(path.getPicUrl());
								shakeCheckEntity.setName("ProblemOperate");
								
								mPictureList.add(shakeCheckEntity);
							}
							
							Bundle mBundle = new Bundle();
							// The launched screen receives the origin marker, a start index of 0
							// and the converted picture list as a Serializable.
							mBundle.putString("INTENT_FROM", "INTENT_FROM_PROBLEAM_OPERATE");
							mBundle.putInt("INTENT_IMAGE_POS", 0);
							// The list built above is an ArrayList, which implements Serializable,
							// so the cast holds.
							mBundle.putSerializable("INTENT_IMAGE_TAG",(Serializable) mPictureList);
							Intent intent = new Intent(activity,PicModifyPagerActivity.class);
							intent.putExtras(mBundle);
							activity.startActivity(intent);
						}
					}
				});
			}else {
				holder.picContainer.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Maps an operation type and status onto a label. For example, (1, 4) gives recheck_pass and
	 * (1, 5) gives "". Type 2 and any type without a case also give "".
	 */
	private String getOperateText(int operateType,int operateSatus){
		switch (operateType) {
		case 1:
			switch (operateSatus) {
			case 1:
				return activity.getString(R.string.already_rectification);
			case 2:
				return activity.getString(R.string.no_rectification);
			case 3:
				return activity.getString(R.string.recheck_not_by);
			case 4:
				return activity.getString(R.string.recheck_pass);
			case 6:
				return activity.getString(R.string.discover_problems);
			default:
				return "";
			}
		case 2:
			return "";
		case 3:
			return activity.getString(R.string.problem_operate_forwarding);
		case 4:
			return activity.getString(R.string.copied_to);
		default:
			break;
		}
		return "";
	}
	
	/**
	 * Caches the content text, time text, loading bar and picture container of one row.
	 */
	class RemarkViewHolder{
		
		TextView contentView;
		
		TextView timeView;
		
		ProgressBar loadingView;
		
		LinearLayout picContainer;
	}
}
