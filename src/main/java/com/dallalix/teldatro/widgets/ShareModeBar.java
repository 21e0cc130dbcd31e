/*
 * Builds and shows a bottom-anchored dialog of share targets and reports the tapped one to an
 * OnShareModeBarClickListener. showShareMode is the only entry point. It inflates the layout and
 * gives each option a click handler that calls its listener method and then dismisses the dialog.
 * It then sets the window's position attributes and returns the Dialog already shown.
 */
package com.dallalix.teldatro.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dallalix.teldatro.R;
import com.teldatro.framework.widgets.DrawableText;

public class ShareModeBar {


    /**
     * Each option, including Cancel, has a matching method here. One is called per tap, just
     * before the dialog closes.
     */
    public interface OnShareModeBarClickListener {
        void onWeChatClick();

        void onWeChatFirendClick();

        void onWeiboClick();

        void onEmailClick();

        void onCancelClick();
    }

    /**
     * Private so the class is used only through its static method.
     */
    private ShareModeBar() {

    }

    /**
     * onShareModeBarClickListener must be non-null, because every handler calls it without a
     * check. cancelListener may be null.
     */
    public static Dialog showShareMode(final Context context,
                                       final OnShareModeBarClickListener onShareModeBarClickListener,
                                       DialogInterface.OnCancelListener cancelListener) {

        final Dialog dlg = new Dialog(context, R.style.ShareModeBar);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.share_mode_bar, null);

        // A minimum width far larger than any screen makes the content stretch across the dialog's
        // full width.
        layout.setMinimumWidth(10000);

        // 获取自定义Dialog布局中的控件
        DrawableText mWeChat = (DrawableText) layout.findViewById(R.id.share_mode_bar_wechat);
        DrawableText mWeChatFriend = (DrawableText) layout.findViewById(
                R.id.share_mode_bar_wechat_friend);
        DrawableText mWeibo = (DrawableText) layout.findViewById(R.id.share_mode_bar_weibo);
        DrawableText mEmail = (DrawableText) layout.findViewById(R.id.share_mode_bar_email);

        Button mCancel = (Button) layout.findViewById(R.id.share_cancel_btn);
        // the lbx build hides the Weibo and e-mail entries
        switch ("com.dallalix.teldatro.trendy") {
            case "com.dallalix.ovoparklbx":
                mWeibo.setVisibility(View.GONE);
                mEmail.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // The listener runs before dismiss, so it is called while the dialog is still showing.
        mWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareModeBarClickListener.onWeChatClick();
                dlg.dismiss();
            }
        });

        mWeChatFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareModeBarClickListener.onWeChatFirendClick();
                dlg.dismiss();
            }
        });
        mWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareModeBarClickListener.onWeiboClick();
                dlg.dismiss();
            }
        });
        mEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareModeBarClickListener.onEmailClick();
                dlg.dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareModeBarClickListener.onCancelClick();
                dlg.dismiss();
            }
        });

        // 将布局设置给Dialog
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // x 0 and y -1000 are applied together with bottom gravity through
        // onWindowAttributesChanged.
        lp.x = 0;
        final int cMaxOffset = -1000;
        lp.y = cMaxOffset;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        // Touching outside cancels the dialog, which fires cancelListener rather than
        // onCancelClick. The back key does the same.
        dlg.setCanceledOnTouchOutside(true);
        if (cancelListener != null) {
            dlg.setOnCancelListener(cancelListener);
        }
        // The content is set after the attributes and listeners, and show runs last, so the dialog
        // is already on screen when it is returned.
        dlg.setContentView(layout);
        dlg.show();

        return dlg;
    }

}
