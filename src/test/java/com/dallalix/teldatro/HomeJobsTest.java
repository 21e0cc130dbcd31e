/*
 * Signs users in through AppStart and checks what the home screen does once it opens. It covers
 * the push id and push type written to the user's server record, the live signature loaded into
 * LiveManager, and the tab buttons that move the pager. It also covers an update dialog shown only
 * when the server's version code is higher, and the dialog an unapproved enterprise user gets. The
 * static helpers allow, await, findText and dialogText are reused by the other test classes. await
 * drives the main looper so that replies from background work reach the UI, and dialogText only
 * reads the latest dialog.
 */
package com.dallalix.teldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dallalix.teldatro.tencentlive.manager.LiveManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Home: tabs, push registration, the live signature, the update check, the approval gate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class HomeJobsTest {

    /**
     * Runs before each test, so every sign-in starts with these permissions already granted.
     */
    @Before
    public void grantPermissions() {
        allow();
    }

    /** The user allows what the app asks for (phone state, camera, storage). */
    static void allow() {
        // Grants on the application's shadow, which Robolectric consults for permission checks
        // made by any activity of the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper (with its clock) and the network until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s of wall-clock time, while each pass also advances the looper's
        // clock by 50 ms so delayed posts run. Since every pass sleeps at least 20 ms, there are
        // at most 500 passes, so up to 25 s of looper time.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The 20 ms sleep after idling gives background threads, such as network calls, real
            // time to finish before the next check.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static JsonObject seedUser(String email) {
        // Looks the user up by its email field in the server's user records.
        return AppStart.server.findUser("email", email);
    }

    /** The first view under root showing text that contains the given text, or null. */
    static TextView findText(View root, String text) {
        // Depth-first, checking a node before its children. The match uses contains, so a fragment
        // such as a version name inside a longer message finds the view.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String dialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null both when no dialog was ever shown and when the latest one has been dismissed, so a
        // closed dialog does not count.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // Searches the dialog's whole window and returns the full text of the view found, not the
        // query.
        TextView view = findText(dialog.getWindow().getDecorView(), text);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void homeRegistersPushSignsLiveAndSwitchesTabs() throws Exception {
        final Activity home = AppStart.signIn("alice@example.com", "alice123");
        final JsonObject alice = seedUser("alice@example.com");
        final String regId = JPushInterface.getRegistrationID(home);
        assertFalse(regId.isEmpty());
        // the push id the push service handed out reaches the backend
        await(() -> alice.has("pushAlias") && alice.get("pushAlias").getAsString().startsWith(regId + "_"));
        assertEquals("jpush", alice.get("pushType").getAsString());
        await(() -> "sig-alice".equals(LiveManager.getInstance().getUserSig()));
        // the stand-in's version is the app's own: no update is offered
        assertNull(dialogText(getString(R.string.update_title)));

        ViewPager pager = (ViewPager) home.findViewById(R.id.home_container);
        int[] tabs = {R.id.home_tab_shop, R.id.home_tab_manager, R.id.home_tab_mine, R.id.home_tab_message};
        // Expected pager index for each tab: shop 1, manager 2, mine 3, message 0. Message comes
        // last, so the pager also has to move back from 3 to 0.
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // Idling lets anything the click posted run before the current item is read.
            ShadowLooper.idleMainLooper();
            assertEquals(pages[i], pager.getCurrentItem());
        }
    }

    @Test
    public void updateOfferedOnlyForNewerVersion() throws Exception {
        // The version object is changed in place in the shared server state, so the finally block
        // puts it back for the tests that run later.
        JsonObject version = AppStart.server.state.getAsJsonObject("version");
        JsonElement code = version.get("versionCode");
        // One above the app's own code makes the server's version newer; the name is the text the
        // dialog is then searched for.
        version.addProperty("versionCode", AppConfig.VERSION_CODE + 1);
        version.addProperty("versionName", "1.0.2");
        try {
            AppStart.signIn("bob@example.com", "bob123");
            await(() -> dialogText("1.0.2") != null);
        } finally {
            // The saved code element goes back as it was, while the name is reset to the app's own
            // VERSION_NAME.
            version.add("versionCode", code);
            version.addProperty("versionName", AppConfig.VERSION_NAME);
        }
    }

    @Test
    public void unapprovedEnterpriseUserIsStoppedWithItsPhone() throws Exception {
        AppStart.signIn("erin@example.com", "erin123");
        // not the enterprise's super user: told to ask the enterprise, whose phone is shown
        await(() -> dialogText("02100000085") != null);
    }

    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
