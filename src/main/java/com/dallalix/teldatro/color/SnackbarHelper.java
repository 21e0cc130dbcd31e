/*
 * Shows short Snackbars on a given view, with either a plain "OK" action that only dismisses the
 * bar or a retry action that runs the caller's listener.
 */
package com.dallalix.teldatro.color;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.dallalix.teldatro.R;

public class SnackbarHelper {

    public static void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                .setAction(R.string.btn_ok_none_space, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    /**
     * Takes a string resource id instead of text and otherwise behaves the same as showSnackbar.
     */
    public static void showSnackbarRes(View view, int message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                .setAction(R.string.btn_ok_none_space, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    /**
     * The caller's listener runs when the user taps retry within the short display time.
     */
    public static void showSnackbarWithRetry(View view, String message, View.OnClickListener onClickListener) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                .setAction(R.string.retry, onClickListener).show();
    }
}
