/*
 * Exercises the Mine tab after sign-in: profile fields are edited through ModifyInputActivity, a
 * new avatar goes through the album pick and crop requests, and the settings, about, help and
 * logout entries open their screens. Robolectric records started activities instead of running
 * them. The helpers therefore capture each started intent, build the target activity from it when
 * needed, and hand results back to the home activity with receiveResult. Changes to the server's
 * user record are undone in a finally block, because later tests read the same state.
 */
package com.dallalix.teldatro;

import static com.dallalix.teldatro.HomeJobsTest.await;
import static com.dallalix.teldatro.HomeJobsTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.ui.AboutUsActivity;
import com.dallalix.teldatro.ui.LoginActivity;
import com.dallalix.teldatro.ui.ModifyInputActivity;
import com.dallalix.teldatro.ui.SettingActivity;
import com.dallalix.teldatro.ui.WebActivity;
import com.dallalix.teldatro.ui.fragment.MineFragment;
import com.google.gson.JsonObject;
import com.teldatro.framework.util.PreferenceUtil;
import com.teldatro.framework.widgets.XEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Mine tab: the profile, its name, description and picture edits, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class MineTabTest {

    /** Taps the view showing the text (or the clickable view holding it). */
    static void clickText(View root, String text) {
        // findText locates the label; the loop then climbs its parents to the first view with a
        // click listener, since the label itself may carry none.
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        scrollTo(view).performClick();
    }

    /** Scrolls the view into sight, as a user does before tapping it. */
    public static View scrollTo(View view) {
        // Asks the ancestors to bring the view's whole bounds into sight at once (immediate is
        // true). Returning the view lets callers chain performClick.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        return view;
    }

    static ShadowActivity.IntentForResult nextForResult(Activity home) throws Exception {
        final ShadowActivity.IntentForResult[] next = {null};
        // Polls until the home activity has a startActivityForResult call recorded and consumes
        // it. The assignment inside the lambda keeps that call for the return.
        await(() -> (next[0] = shadowOf(home).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    /** Edits one field of the profile on ModifyInputActivity and comes back. */
    static void edit(Activity home, View mine, int field, String value) throws Exception {
        mine.findViewById(field).performClick();
        ShadowActivity.IntentForResult request = nextForResult(home);
        assertEquals(ModifyInputActivity.class.getName(), request.intent.getComponent().getClassName());
        // The request is only recorded, so the input screen is built from the same intent to get
        // its extras.
        Activity input = Robolectric.buildActivity(ModifyInputActivity.class, request.intent).setup().get();
        ((XEditText) input.findViewById(R.id.modify_input_edit)).getXEditText().setText(value);
        // The test relies on the back press to set the input screen's result. That result is then
        // delivered to home by hand, keyed by the original request intent.
        input.onBackPressed();
        shadowOf(home).receiveResult(request.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    @Before
    public void grantPermissions() {
        HomeJobsTest.allow();
    }

    @Test
    public void profileEditsNameDescriptionAndPicture() throws Exception {
        final Activity home = AppStart.signIn("bob@example.com", "bob123");
        // seedUser returns the server's record for this user. The test reads it after the edits to
        // see what the app sent, and keeps the name and description so it can restore them.
        final JsonObject bob = HomeJobsTest.seedUser("bob@example.com");
        String name = bob.get("showName").getAsString();
        String description = bob.get("description").getAsString();
        try {
            home.findViewById(R.id.home_tab_mine).performClick();
            final View mine = ShopListTest.fragmentView(home, MineFragment.class);
            final TextView nameText = (TextView) mine.findViewById(R.id.mine_name);
            final TextView descText = (TextView) mine.findViewById(R.id.mine_desc);
            await(() -> "Bob".equals(nameText.getText().toString()) && "Inspector".equals(descText.getText().toString()));
            assertTrue(((TextView) mine.findViewById(R.id.mine_email)).getText().toString().contains("bob@example.com"));
            // bob works in one shop and keeps one of its cameras as a favourite
            assertTrue(((TextView) mine.findViewById(R.id.mine_favor_video_count)).getText().toString().startsWith("1\n"));
            // Each count text starts with the number and then a line break, hence the prefix
            // check.
            assertTrue(((TextView) mine.findViewById(R.id.mine_total_shop_count)).getText().toString().startsWith("1\n"));

            edit(home, mine, R.id.mine_name, "Bobby");
            await(() -> "Bobby".equals(nameText.getText().toString()));
            // The server record itself must change, not just the label.
            assertEquals("Bobby", bob.get("showName").getAsString());
            edit(home, mine, R.id.mine_desc, "Night shift");
            await(() -> "Night shift".equals(descText.getText().toString()));

            // a new picture from the album, cropped, goes up to the stand-in
            mine.findViewById(R.id.mine_user_avatar).performClick();
            // Lets the main looper show the picture sheet before the latest dialog is read.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Dialog sheet = ShadowDialog.getLatestDialog();
            clickText(sheet.getWindow().getDecorView(), home.getString(R.string.photo_albums));
            ShadowActivity.IntentForResult album = nextForResult(home);
            assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
            // A 50 by 30 PNG in the app cache serves as the file the album returns, given to the
            // app as a file URI.
            File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
            Bitmap bitmap = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff336699);
            try (FileOutputStream out = new FileOutputStream(picked)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(home).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            // After the album result the app asks a crop screen for a result, and its action must
            // be the camera crop action.
            ShadowActivity.IntentForResult crop = nextForResult(home);
            assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
            // the cropper writes where it is told
            Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // No crop screen runs, so the test writes the picture to the path in EXTRA_OUTPUT
            // itself. The empty OK result then reports success.
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
            // Waits until the server has stored a non-empty thumbnail file for this user.
            await(() -> bob.has("thumbFile") && new File(bob.get("thumbFile").getAsString()).length() > 0);
        } finally {
            // Restores the shared seed record whatever the outcome, so other tests see the
            // original name and description.
            bob.addProperty("showName", name);
            bob.addProperty("description", description);
        }
    }

    @Test
    public void mineOpensSettingsAboutHelpAndLogsOut() throws Exception {
        final Activity home = AppStart.signIn("alice@example.com", "alice123");
        home.findViewById(R.id.home_tab_mine).performClick();
        View mine = ShopListTest.fragmentView(home, MineFragment.class);

        // settings: Wi-Fi-only play off, the cache cleared
        clickText(mine, home.getString(R.string.mine_setting));
        // nextStarted reads the application's started list, and its intent builds a real settings
        // screen to click in.
        Activity settings = Robolectric.buildActivity(SettingActivity.class, nextStarted(home)).setup().get();
        // A file in the configured cache directory gives the clear button something to delete. The
        // wait below passes once the file is gone.
        File cached = new File(Constants.StoragePaths.cacheDir, "old.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        settings.findViewById(com.teldatro.framework.R.id.setting_view_switch_item_switch).performClick();
        // Reads WifiKey with true as the default, so false proves the switch stored its new value.
        assertEquals(false, PreferenceUtil.getPreferences("TELDATRO_APP.prefs").get(settings, "WifiKey", true));
        clickText(settings.findViewById(R.id.setting_clear_cache_btn), settings.getString(R.string.setting_clear_cache));
        await(() -> !cached.exists());

        // about: the update check finds this version is the newest
        clickText(mine, home.getString(R.string.mine_aboutus));
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, nextStarted(home)).setup().get();
        clickText(about.findViewById(R.id.about_us_settingview_bottom), about.getString(R.string.about_jcgx));
        // The update check answers with a toast, and the wait ends when the latest toast is the
        // already-newest message.
        await(() -> about.getString(R.string.update_version_already_new).equals(ShadowToast.getTextOfLatestToast()));

        // help: the stand-in's page in the web screen
        clickText(mine, home.getString(R.string.mine_qa));
        Intent help = nextStarted(home);
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        // The web screen receives its address as the INTENT_URL_TAG extra. The test fetches that
        // address to prove the page is served.
        String url = help.getStringExtra("INTENT_URL_TAG");
        assertTrue(url, url.endsWith("/mobile/qa.html"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();

        // logout, confirmed, goes to the login screen
        scrollTo(mine.findViewById(R.id.mine_btn_logout)).performClick();
        // The confirmation dialog appears only after the looper runs; its positive button then
        // logs out.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    static Intent nextStarted(Activity home) throws Exception {
        final Intent[] next = {null};
        // Waits for any activity start recorded by the application and consumes it.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
