/*
 * Lazily created singleton over one static list of activities, ordered oldest first and newest
 * last by push order. Callers push and remove entries, and the finish and clear methods drop each
 * activity from the list before calling finish() on it. Mutating methods synchronize on the single
 * instance.
 */
package com.dallalix.teldatro;

import android.app.Activity;

import com.teldatro.framework.util.LogUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    private static final String TAG = ActivityStack.class.getSimpleName();

    private static ActivityStack sInstance = null;

    /**
     * Strong references: a listed activity stays reachable until remove or one of the finish or
     * clear methods drops it.
     */
    private static List<Activity> sActivities = new LinkedList<>();

    private ActivityStack() {
    }

    public synchronized static ActivityStack getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityStack();
        }

        return sInstance;
    }

    public int getActivityCount() {
        return sActivities.size();
    }

    public synchronized Activity getTopActivity() {
        return getActivityCount() > 0 ? sActivities.get(getActivityCount() - 1) : null;
    }

    public synchronized void push(Activity activity) {
        LogUtils.debug(TAG, activity.getClass().getSimpleName());
        sActivities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        if (sActivities.contains(activity)) {
            LogUtils.debug(TAG, activity.getClass().getSimpleName());
            sActivities.remove(activity);
        }
    }

    public synchronized void finishByName(String activity) {
        Iterator<Activity> iterator = sActivities.iterator();
        while (iterator.hasNext()) {
            Activity activitys = iterator.next();
            // Matches simple class names ignoring case, so every listed instance of that class is
            // finished, wherever it sits.
            if (activitys.getClass().getSimpleName().equalsIgnoreCase(activity)) {
                iterator.remove();
                activitys.finish();
            }
        }
    }

    public synchronized void clearAll() {
        LogUtils.debug(TAG, "clear");

        int currentIndex = sActivities.size() - 1;
        // The index is re-read after each removal, so the loop runs top-down until the list is
        // empty; with three entries it finishes index 2, then 1, then 0.
        while (currentIndex > -1) {
            Activity activity = sActivities.get(currentIndex);
            remove(activity);
            activity.finish();

             currentIndex = sActivities.size() - 1;
        }
    }

    public synchronized void clearExceptTop() {
        LogUtils.debug(TAG, "clearToTop");

        // Starting at size - 2 spares the newest entry; a list of one or none gives -1 or -2 and
        // does nothing.
        int currentIndex = sActivities.size() - 2;
        while (currentIndex > -1) {
            Activity activity = sActivities.get(currentIndex);
            remove(activity);
            activity.finish();

            currentIndex = sActivities.size() - 2;
        }
    }

    public synchronized void clearExceptBottom() {
        LogUtils.debug(TAG, "clearToBottom");

        // Counting down keeps lower indexes valid while the tail shrinks, and stopping above 0
        // spares the oldest entry.
        for (int i = (sActivities.size() - 1); i > 0; i--) {
            Activity activity = sActivities.get(i);
            remove(activity);
            activity.finish();
        }
    }
}
