/*
 * Wraps an Android Dialog whose content is a vertical LinearLayout built in code: a title, a
 * message and a right-aligned row holding the negative and then the positive button. The title and
 * both buttons start GONE and become visible only when their setters run, while the message view
 * is always in the layout. Every setter changes the views directly and returns this, so calls can
 * be chained before or after show. Button listeners are attached straight to the Buttons and
 * nothing here dismisses on click, so the caller must call dismiss.
 */
package com.dallalix.teldatro.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.teldatro.framework.util.DensityUtil;

/**
 * Dialog with a title, a message and up to two buttons, all set through chained calls.
 * A button shows once it is set; its listener runs on click and the dialog stays open
 * until the caller dismisses it.
 */
public class MaterialDialog {

    /**
     * Kept only so the resource-id overloads can resolve their strings.
     */
    private Context mContext;

    private Dialog mDialog;

    private TextView mTitleText;

    private TextView mMessageText;

    private Button mPositiveBtn;

    private Button mNegativeBtn;

    public MaterialDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context, R.style.CommonDialog);
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 24dp converted to pixels once; at density 3.0 that is 72px, giving a 24px bottom edge (a
        // third) and 36px gaps (a half) below the title and above the buttons.
        int padding = DensityUtil.dipToPx(context, 24.0F);
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setPadding(padding, padding, padding, padding / 3);

        mTitleText = new TextView(context);
        mTitleText.setTextSize(20);
        mTitleText.setTextColor(0xDE000000);
        mTitleText.setPadding(0, 0, 0, padding / 2);
        // Hidden until a title is set.
        mTitleText.setVisibility(View.GONE);
        rootLayout.addView(mTitleText);

        mMessageText = new TextView(context);
        mMessageText.setTextSize(16);
        mMessageText.setTextColor(0x8A000000);
        rootLayout.addView(mMessageText);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.END);
        buttonLayout.setPadding(0, padding / 2, 0, 0);
        // The negative button is added first so that, with Gravity.END, the positive button ends
        // up at the far right and the negative one just left of it.
        mNegativeBtn = createButton(context);
        mPositiveBtn = createButton(context);
        buttonLayout.addView(mNegativeBtn);
        buttonLayout.addView(mPositiveBtn);
        // The row must span the full width, or Gravity.END would have no room to push the buttons
        // to the right edge.
        rootLayout.addView(buttonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mDialog.setContentView(rootLayout);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        // The width is fixed at 280dp in pixels and the height wraps the content, so long messages
        // grow the dialog downward only.
        window.setLayout(DensityUtil.dipToPx(context, 280.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Both buttons share this styling and start GONE; setButton is what makes one appear.
     */
    private Button createButton(Context context) {
        Button button = new Button(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(context.getResources().getColor(R.color.message_blue));
        // Hidden until the button is set.
        button.setVisibility(View.GONE);
        return button;
    }

    public MaterialDialog setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

    /**
     * The title shows only after this call; calling it again just replaces the text.
     */
    public MaterialDialog setTitle(CharSequence title) {
        mTitleText.setText(title);
        mTitleText.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setMessage(int resId) {
        return setMessage(mContext.getString(resId));
    }

    public MaterialDialog setMessage(CharSequence message) {
        mMessageText.setText(message);
        return this;
    }

    /**
     * One flag drives both the back key and touches outside the window.
     */
    public MaterialDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * Calling again replaces both the label and the listener of the same button.
     */
    public MaterialDialog setPositiveButton(int resId, View.OnClickListener listener) {
        setButton(mPositiveBtn, mContext.getString(resId), listener);
        return this;
    }

    public MaterialDialog setNegativeButton(int resId, View.OnClickListener listener) {
        setButton(mNegativeBtn, mContext.getString(resId), listener);
        return this;
    }

    /**
     * Text and listener are set before the button is revealed, so it never appears half
     * configured.
     */
    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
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
