/*
 * Builds a password-entry dialog with a fixed width of 255 dp and either one or two visible
 * password fields, chosen by DlgStyle. The three click paths (positive button, negative button,
 * cancel) each call the listener through the mOnDlgClkListener field at the moment of the event.
 * Because of that, the listener passed to the constructor, or one set later with
 * setOnDlgBtnClkListener, is the one that gets called. The positive path hands the dialog and both
 * field widgets to the listener and leaves closing to it. The negative and cancel paths call the
 * listener and then dismiss the dialog.
 */
package com.dallalix.teldatro.widgets;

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
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.teldatro.framework.util.DensityUtil;
import com.teldatro.framework.widgets.XEditText;

public class CheckDvcPasswdDialog
{
    public enum DlgStyle {ONE_EDIT, TWO_EDIT}; // ONE_EDIT 只显示一个输入框； TWO_EDIT 显示两个输入框；
    
    protected Dialog mDialog = null;
    protected OnDlgClkListener mOnDlgClkListener = null;
    protected LayoutInflater mInflater = null;
    protected TextView mTitleText = null;
    protected Button mPositiveBtn = null;
    protected Button mNegativeBtn = null;
    protected XEditText mPasswdEdit = null;
    protected XEditText mRetryPasswdEdit = null;

    public CheckDvcPasswdDialog(final Context context, final DlgStyle dlgStyle, final String title, final OnDlgClkListener dlgClkListener) {
        mDialog = new Dialog(context, R.style.CommonDialog);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        View dialogView = mInflater.inflate(R.layout.check_dvc_passwd_dialog, null);
        Window window = mDialog.getWindow();
        // A ColorDrawable with color 0 is fully transparent, so only the inflated layout's own
        // background shows around the content.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // The width is converted from 255 dp to pixels for the current screen density; the height
        // follows the content.
        window.setContentView(dialogView, new ViewGroup.LayoutParams(DensityUtil.dipToPx(context, 255.0F), ViewGroup.LayoutParams.WRAP_CONTENT));

        mTitleText = (TextView)dialogView.findViewById(R.id.check_dvc_passwd_dialog_title);
        mPositiveBtn = (Button)dialogView.findViewById(R.id.common_dialog_positive_btn);
        mNegativeBtn = (Button)dialogView.findViewById(R.id.common_dialog_negative_btn);
        mPasswdEdit = (XEditText)dialogView.findViewById(R.id.check_dvc_passwd_dialog_passwd);
        mRetryPasswdEdit = (XEditText)dialogView.findViewById(R.id.check_dvc_passwd_dialog_retry_passwd);
        mPasswdEdit.requestFocus();

        // An empty or null title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            mTitleText.setText(title);
        }

        // If dlgStyle is null, neither branch runs and both fields keep the visibility the layout
        // gives them.
        if (dlgStyle == DlgStyle.ONE_EDIT) {
            // 只有一个edittext，输入密码
            mPasswdEdit.setVisibility(View.GONE);
            mRetryPasswdEdit.setVisibility(View.VISIBLE);
            // In ONE_EDIT the second field is the only one shown, so its typed value is read with
            // getRetryPasswdStr, not getPasswdStr.
            mRetryPasswdEdit.setBackgroundResource(R.drawable.dialog_bg);
        } else if (dlgStyle == DlgStyle.TWO_EDIT) {
            // 两个edittext都显示
            mPasswdEdit.setVisibility(View.VISIBLE);
            mRetryPasswdEdit.setVisibility(View.VISIBLE);
        }

        // The dialog is not dismissed here: the listener receives the dialog and both fields, so
        // it can check the input and keep the dialog open on a mismatch.
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mOnDlgClkListener != null) {
                    mOnDlgClkListener.onDlgPositiveBtnClk(mDialog, mPasswdEdit, mRetryPasswdEdit);
                }
            }
        });

        // With no listener set, the click does nothing and the dialog stays open.
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mOnDlgClkListener != null) {
                    mOnDlgClkListener.onDlgNegativeBtnClk(mDialog);
                    mDialog.dismiss();
                }
            }
        });

        // Runs when the dialog is cancelled by the back key or an outside touch, which
        // setIsCanCancel and setIsCanCancelOutSide control.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnDlgClkListener != null) {
                    mOnDlgClkListener.onCancel();
                    mDialog.dismiss();
                }
            }
        });

        // Assigned after the handlers are built, which is fine because every handler reads this
        // field only when the event happens.
        this.mOnDlgClkListener = dlgClkListener;
    }

    public void setPositiveText(CharSequence charSequence) {
        mPositiveBtn.setText(charSequence);
    }

    public void setNegativeText(CharSequence charSequence) {
        mNegativeBtn.setText(charSequence);
    }

    public void setOnDlgBtnClkListener(OnDlgClkListener dlgClkListener) {
        this.mOnDlgClkListener = dlgClkListener;
    }

    public void setIsCanCancel(boolean isCan) {
        mDialog.setCancelable(isCan);
    }

    public void setIsCanCancelOutSide(boolean isCan) {
        mDialog.setCanceledOnTouchOutside(isCan);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void show() {
       	mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void setTitleText(CharSequence charSequence) {
        mTitleText.setText(charSequence);
    }

    /**
     * Leading and trailing whitespace is removed, so a field holding only spaces yields an empty
     * string.
     */
    public String getPasswdStr() {
        return mPasswdEdit.getXEditText().getText().toString().trim();
    }

    public String getRetryPasswdStr() {
        return mRetryPasswdEdit.getXEditText().getText().toString().trim();
    }

    /**
     * Positive gets the field widgets rather than strings, so the listener can read, clear or mark
     * them itself.
     */
    public interface OnDlgClkListener {
        public void onDlgNegativeBtnClk(Dialog dlg);
        public void onDlgPositiveBtnClk(Dialog dlg, XEditText passwdText, XEditText retryEditText);
        public void onCancel();
    }
}
