/*
 * Wraps an Android Dialog holding a horizontal row: a progress bar, then a message that starts as
 * the loading_medium string. setMessage replaces that text, and setCancelable decides only whether
 * the back key cancels, since outside touches are always ignored. A cancel reaches the listener
 * set through setOnCancelListener; show, dismiss and isShowing pass straight to the dialog.
 */
package com.dallalix.teldatro.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.teldatro.framework.util.DensityUtil;

/**
 * Loading dialog: a spinning progress bar beside a message. Chained setters, as used by the
 * base activities and fragments.
 */
public class MaterialLoadingDialog {

    private Dialog mDialog;

    private TextView mMessageText;

    public MaterialLoadingDialog(Context context) {
        mDialog = new Dialog(context, R.style.CommonDialog);
        // Must run before setContentView, as Android rejects feature requests after content is
        // set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 20dp in pixels, used on all four sides and again as the gap between the bar and the
        // text.
        int padding = DensityUtil.dipToPx(context, 20.0F);
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        rootLayout.addView(progressBar);

        mMessageText = new TextView(context);
        mMessageText.setTextSize(16);
        mMessageText.setTextColor(0xDE000000);
        mMessageText.setPadding(padding, 0, 0, 0);
        // Default text, shown until setMessage replaces it.
        mMessageText.setText(R.string.loading_medium);
        rootLayout.addView(mMessageText);

        mDialog.setContentView(rootLayout);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public MaterialLoadingDialog setMessage(String message) {
        mMessageText.setText(message);
        return this;
    }

    public MaterialLoadingDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        // Unlike MaterialDialog, outside touches never cancel, whatever the flag.
        mDialog.setCanceledOnTouchOutside(false);
        return this;
    }

    /**
     * Called when the dialog is cancelled with back (while cancelable).
     */
    public MaterialLoadingDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Runs on cancel (back key while cancelable), not on a plain dismiss call.
        mDialog.setOnCancelListener(listener);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
