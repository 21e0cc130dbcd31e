package com.dallalix.teldatro.color;

import android.app.ActivityManager;
import android.content.Context;

import com.dallalix.teldatro.ActivityStack;

import java.util.List;

public class AppStateHelper {

    /**
     * True while the app has screens open (ActivityStack is not empty), so
     * ActivityStack.getTopActivity() is not null. A push can start the process without any.
     */
    public static boolean isAppRunning(Context context) {
        return ActivityStack.getInstance().getActivityCount() > 0;
    }

    /**
     * True when this app's process is the one the user is looking at.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
