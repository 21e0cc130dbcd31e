/*
 * Shows a custom-layout toast through one static Toast and Handler, restarting a 3000 ms dismiss
 * timer on every call so the latest message stays up. showToastInActivity instead shows a plain
 * short toast only when the given activity is on top of ActivityStack.
 */
package com.dallalix.teldatro.color;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalix.teldatro.ActivityStack;
import com.dallalix.teldatro.R;

public class ToastHelper {

    // One shared toast, cancelled after a fixed delay
    private static Toast toast = null;
    /**
     * Created at class load, so it is bound to the Looper of the thread that first touches this
     * class.
     */
    private static Handler handler = new Handler();
    private static Runnable dismissRunnable = new Runnable() {
        public void run() {
            // Clearing the field makes the next showToast build a new Toast.
            toast.cancel();
            toast = null;
        }
    };

    public static void showToast(Context context, String info) {
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
        TextView toastMessage = (TextView) layout.findViewById(R.id.toast_message);
        // The Toast and its first Context are reused across calls, and only the inflated view and
        // text change.
        if (toast == null) {
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, -400);
        }
        toastMessage.setText(info);
        toast.setView(layout);
        // Removing the pending dismiss first restarts the delay. For example, calls at 0 ms and
        // 2000 ms give a dismiss at 5000 ms.
        handler.removeCallbacks(dismissRunnable);
        toast.show();
        handler.postDelayed(dismissRunnable, 3000);
    }


    /**
     * Only removes the pending dismiss, so a visible toast is not hidden and the shared instance
     * stays set.
     */
    public static void cancelToast() {
        handler.removeCallbacks(dismissRunnable);
    }

    public static void showToastInActivity(Activity activity, String toast) {
        try {
            // Matches by simple class name, ignoring case. Any exception here, such as no top
            // activity, is caught and printed.
            if ((ActivityStack.getInstance().getTopActivity().getClass().getSimpleName()).equalsIgnoreCase(activity.getClass().getSimpleName()) && !StringUtils.isEmpty((CharSequence) toast)) {
                Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
