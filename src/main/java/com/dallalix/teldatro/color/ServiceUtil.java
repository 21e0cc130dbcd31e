/*
 * Looks for a running service by its exact full class name, asking ActivityManager for its whole
 * list rather than a capped number.
 */
package com.dallalix.teldatro.color;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

    /**
     * className is the service's full class name, e.g.
     * "com.dallalix.teldatro.services.GetPeopleService".
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        // With no list there can be no running match, so the answer is false.
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Only the class name is compared, not the package the service runs in.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
