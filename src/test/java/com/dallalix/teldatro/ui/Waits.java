package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper (and so the app's network answers) until a screen reaches a state. */
final class Waits {

    private Waits() {
    }

    /** The phone on Wi-Fi, where the player opens without the mobile-data question. */
    static void onWifi() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
    }

    /** Drops the screens and system intents started so far (Home's own, after signing in). */
    static void clearStarted() {
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        android.content.Intent intent;
        while ((intent = app.getNextStartedActivity()) != null) {
            // dropped
        }
    }

    /** The next screen a screen starts (run until there is one), not built: screens of other jobs. */
    static android.content.Intent started() throws Exception {
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        android.content.Intent[] intent = new android.content.Intent[1];
        until("a screen to start", () -> (intent[0] = app.getNextStartedActivity()) != null);
        return intent[0];
    }

    static String startedClass() throws Exception {
        android.content.Intent intent = started();
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /** Clicks the view showing the text (a dialog's or an action sheet's button) in the root. */
    static void clickText(android.view.View root, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view shows " + text, !found.isEmpty());
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The latest dialog's window. */
    static android.view.View dialog() {
        ShadowLooper.idleMainLooper();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Builds and shows the screen an intent names (one of this job's). */
    @SuppressWarnings("unchecked")
    static <T extends android.app.Activity> T open(android.content.Intent intent) throws Exception {
        return (T) org.robolectric.Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** The backend stand-in that AppStart started for this test. */
    static standin.BackendServer server() throws Exception {
        java.lang.reflect.Field field = com.dallalix.teldatro.AppStart.class.getDeclaredField("server");
        field.setAccessible(true);
        return (standin.BackendServer) field.get(null);
    }

    /** A finger drags a pull-to-refresh view's content up from near its bottom by the given pixels, and lets go. */
    static void pullUp(android.view.View pull, int distance) {
        long time = android.os.SystemClock.uptimeMillis();
        int x = pull.getWidth() / 2;
        int bottom = pull.getHeight() - 10;
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int y = bottom - 20; y >= bottom - distance; y -= 20) {
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_UP, x, bottom - distance, 0));
    }
}
