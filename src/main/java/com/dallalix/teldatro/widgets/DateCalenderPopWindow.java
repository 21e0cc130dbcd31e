/*
 * Shows a calendar popup at the bottom of the screen that lets the user pick a date and hands it
 * to an IDateCalenderListener, but only if the date is not before today. The constructor inflates
 * the layout and wires the buttons. setDate may preset the calendar, show places the window and
 * dims the activity to 0.9 alpha, and dismiss or an outside dismissal restores alpha 1. Confirm
 * does nothing until a listener is set, because the commit handler ignores taps while it is null.
 */
package com.dallalix.teldatro.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.DateUtils;
import com.mustafaferhan.MFCalendarView;
import com.mustafaferhan.c_2;
import com.teldatro.framework.util.KeyboardUtils;

public class DateCalenderPopWindow {
    /**
     * Receives the chosen date and dismissal events. While it is null, commit taps are ignored and
     * the dismiss handler skips its alpha restore.
     */
    protected IDateCalenderListener listener;

    public void setListener(IDateCalenderListener listener) {
        this.listener = listener;
    }

    public interface IDateCalenderListener {

        void onCommit(String date);

        void onDismiss();
    }

    private PopupWindow popupWindow;

    private MFCalendarView calendarView;

    private Activity activity;

    public DateCalenderPopWindow(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_date_layout, null);

        // Full width with height taken from the content; the last argument makes the window
        // focusable so it takes key input such as back.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so outside touches and back can dismiss the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        init(view);
    }

    private void init(View view) {
        calendarView = (MFCalendarView) view.findViewById(R.id.item_date_calendar);
        TextView cancel = (TextView) view.findViewById(R.id.item_date_cancel);
        TextView commit = (TextView) view.findViewById(R.id.item_date_commit);

        // The calendar callbacks are left empty; the date is read from the view only on commit.
        calendarView.setOnCalendarViewListener(new c_2() {
            @Override
            public void onDateChanged(String selectedDate) {
            }

            @Override
            public void onDisplayedMonthChanged(int month, int year, String selectedDate) {
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String date = calendarView.getSelectedDate();
                    // A past date keeps the popup open and shows a toast instead of committing.
                    if (DateUtils.isBeforeToday(date)){
                        KeyboardUtils.showToast(activity, "到期日不能早于今天哦~");
                    }else {
                        // The popup is closed before the listener receives the selected date.
                        dismiss();
                        listener.onCommit(calendarView.getSelectedDate());
                    }
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // dismiss() restores alpha on its own. This handler also covers dismissals by
                // outside touch or back, but only when a listener is set.
                if (listener != null) {
                    backgroundAlpha(1f);
                    listener.onDismiss();
                }
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);

    }

    public void dismiss() {
        // Guarded so that calling it while hidden does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            backgroundAlpha(1f);
            popupWindow.dismiss();
        }
    }

    public void setDate(String date) {
        // Null or empty input leaves the calendar's current date. Anything else passes through
        // DateUtils.formatDate before it reaches the calendar.
        if (!TextUtils.isEmpty(date)) {
            calendarView.setDate(DateUtils.formatDate(date));
        }
    }

    /**
     * Changes the alpha of the whole activity window: 0.9 while shown, 1 to undo.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void show(View v) {
        popupWindow.setAnimationStyle(R.style.from_bottom_animation);
        popupWindow.update();
        // Gravity.BOTTOM with zero offsets docks the popup at the bottom of the anchor's window.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.9f);
    }
}
