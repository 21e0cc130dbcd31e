/*
 * A Dialog subclass, so callers use the inherited show and dismiss directly. The constructor
 * builds a vertical, centered layout with a progress bar above the message passed in; there is no
 * setter, so the text is fixed at construction. The final setCancelable(false) keeps the back key
 * from closing it.
 */
package com.dallalix.teldatro.widgets;

import android.app.Dialog;
import android.content.Context;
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
 * Progress dialog shown while an operation runs: a progress bar with the operation's text.
 * It cannot be cancelled; the caller dismisses it when the work is done.
 */
public class OperateDialog extends Dialog {

    public OperateDialog(Context context, String message) {
        super(context, R.style.CommonDialog);
        // Has to precede setContentView, or Android refuses the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = DensityUtil.dipToPx(context, 20.0F);
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setBackgroundColor(0xCC000000);
        rootLayout.setPadding(padding, padding, padding, padding);

        rootLayout.addView(new ProgressBar(context));

        TextView messageText = new TextView(context);
        messageText.setTextColor(Color.WHITE);
        // Half the padding separates the text from the bar above it.
        messageText.setPadding(0, padding / 2, 0, 0);
        messageText.setText(message);
        rootLayout.addView(messageText);

        setContentView(rootLayout);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Both the back key and outside touches are blocked, so dismiss is the only way to close
        // it.
        setCancelable(false);
    }
}
