/*
 * Builds a 255 dp wide dialog with a title, a message and one of three button setups: a single
 * button, a positive/negative pair, or no buttons. Each button and a cancel call the matching
 * listener method and then dismiss the dialog, but only when a listener is set. Without a
 * listener, button presses leave the dialog open. The listener field is read at event time, so one
 * passed to the constructor can later be replaced with setOnDlgBtnClkListener.
 */
package com.dallalix.teldatro.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.teldatro.framework.util.DensityUtil;

public class CommonDialog
{
	/**
	 * NONE hides the divider as well as every button, leaving only the title and message.
	 */
	public enum DlgStyle {ONE_BTN, TWO_BTN, NONE}; 
	protected Dialog mDialog = null;
	protected OnDlgClkListener mOnDlgClkListener = null;
	protected LayoutInflater mInflater = null;
	protected TextView mTitleText = null;
	protected TextView mMessageText = null;
	protected Button mPositiveBtn = null;
	protected Button mNegativeBtn = null;
	protected Button mOneBtn = null;
	protected ImageView mDivider = null;
	protected LinearLayout mMoreBtnLayout = null;
	
	public CommonDialog(final Activity activity, final DlgStyle dlgStyle, String title, String message, final OnDlgClkListener dlgClkListener) {
		mDialog = new Dialog(activity, R.style.CommonDialog);
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
		View dialogView = mInflater.inflate(R.layout.common_dialog, null);
		Window window = mDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		// 255 dp is converted to pixels for the screen density; the height wraps the content.
		window.setContentView(dialogView, new ViewGroup.LayoutParams(DensityUtil.dipToPx(activity, 255.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
		mTitleText = (TextView) dialogView.findViewById(R.id.common_dialog_title);
		mMessageText = (TextView) dialogView.findViewById(R.id.common_dialog_content);
		mPositiveBtn = (Button) dialogView.findViewById(R.id.common_dialog_positive_btn);
		mNegativeBtn = (Button) dialogView.findViewById(R.id.common_dialog_negative_btn);
		mOneBtn = (Button) dialogView.findViewById(R.id.common_dialog_one_btn);
		mDivider = (ImageView) dialogView.findViewById(R.id.divider_dlg);
		mMoreBtnLayout = (LinearLayout) dialogView.findViewById(R.id.common_dialog_two_btn_layout);
		
		
		// An empty or null title or message keeps the text the layout defines; setTitleText and
		// setMessageText change it later.
		if (!TextUtils.isEmpty(title)) {
			mTitleText.setText(title);
		}
		
		if(!TextUtils.isEmpty(message)){
			mMessageText.setText(message);
		}
		
		// A null style matches no branch, so the layout's own visibilities stay.
		if(dlgStyle == DlgStyle.ONE_BTN){
			mOneBtn.setVisibility(View.VISIBLE);
			mMoreBtnLayout.setVisibility(View.GONE);
		}else if(dlgStyle == DlgStyle.TWO_BTN){
			mOneBtn.setVisibility(View.GONE);
			mMoreBtnLayout.setVisibility(View.VISIBLE);
		}else if(dlgStyle == DlgStyle.NONE){
			mOneBtn.setVisibility(View.GONE);
			mDivider.setVisibility(View.GONE);
			mMoreBtnLayout.setVisibility(View.GONE);
		}
		
		// The listener runs before the dismiss, so it can still read the dialog's state; with no
		// listener the dialog stays open.
		mPositiveBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if( mOnDlgClkListener != null ) {
					mOnDlgClkListener.onDlgPositiveBtnClk();
					mDialog.dismiss();
				}
			}
		});
		
		mNegativeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if( mOnDlgClkListener != null ) {
					mOnDlgClkListener.onDlgNegativeBtnClk();
					mDialog.dismiss();
				}
			}
		});
		
		mOneBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mOnDlgClkListener != null){
					mOnDlgClkListener.onDlgOneBtnClk();
					mDialog.dismiss();
				}
				
			}
		});
		
		// Reached on back key or outside touch only while the dialog is cancelable, which
		// setIsCanCancel and setIsCanCancelOutSide control.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if( mOnDlgClkListener != null ) {
					mOnDlgClkListener.onCancel();
					mDialog.dismiss();
				}
			}
		});
		
		// Assigned after the handlers are built; each handler reads this field only when its event
		// fires.
		this.mOnDlgClkListener = dlgClkListener;
	}

	public void setTitleText(CharSequence  charSequence)
	{
		mTitleText.setText(charSequence);
	}
	
	public void setPositiveText(CharSequence charSequence)
	{
		mPositiveBtn.setText(charSequence);
	}
	
	public void setNegativeText(CharSequence charSequence)
	{
		mNegativeBtn.setText(charSequence);
	}
	
	public void setMessageText(CharSequence charSequence){
		mMessageText.setText(charSequence);
	}
	
	public void setOnDlgBtnClkListener(OnDlgClkListener dlgClkListener)
	{
		this.mOnDlgClkListener = dlgClkListener;
	}
	
	/**
	 * Passing false stops both the back key and outside touches from cancelling, so onCancel is
	 * then not called.
	 */
	public void setIsCanCancel(boolean isCan){
		mDialog.setCancelable(isCan);
	}
	
	public void setIsCanCancelOutSide(boolean isCan){
		mDialog.setCanceledOnTouchOutside(isCan);
	}
	
	public void dismiss() {
		mDialog.dismiss();
	}
	
	/**
	 * mDialog is set in the constructor, so the null check passes for any constructed instance.
	 */
	public void show() {
		if (mDialog != null) {
	       	mDialog.show();
		}

	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	/**
	 * All four methods must be implemented even when the style shows only some of the buttons.
	 */
	public interface OnDlgClkListener {
		public void onDlgNegativeBtnClk();
		public void onDlgPositiveBtnClk();
		public void onDlgOneBtnClk();
		public void onCancel(); 
	}
}
