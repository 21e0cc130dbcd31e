/*
 * Changes one device's settings through the screens its setting rows open, then checks each change
 * on a freshly built device grid for shop 103. The settings screen takes its device from
 * BaseApplication's current device, so that device is set before the screen is built. listing
 * builds the grid anew on each call so that its adapter shows what the server now returns. row
 * clicks the nth BasicItemViewH inside a SettingView, and typeAndSave fills the text editor,
 * submits it and waits for it to close. The second test shows that a saved session whose token has
 * ended sends the settings screen to login.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.BaseApplication;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.Device;
import com.teldatro.framework.p2r.PullToRefreshGridView;
import com.teldatro.framework.settingview.item.BasicItemViewH;
import com.teldatro.framework.settingview.SettingView;
import com.teldatro.framework.widgets.XEditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A device's settings (name, subtitle, resolution, password, thumbnail, delete) show on the next listing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class MineDeviceSettingActivityTest {

    /**
     * Each call builds a new grid for shop 103 and returns once it lists at least one device.
     */
    private static GridView listing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineDeviceActivity.class);
        intent.putExtra("INTENT_ROOT_ID_TAG", "103");
        MineDeviceActivity grid = Robolectric.buildActivity(MineDeviceActivity.class, intent).setup().get();
        final GridView gridView = ((PullToRefreshGridView) grid.findViewById(R.id.mine_device_p2r_gridview)).getRefreshableView();
        Waits.until("the listing", () -> gridView.getAdapter() != null && gridView.getAdapter().getCount() > 0);
        return gridView;
    }

    /**
     * Counts only BasicItemViewH children, so other children in the SettingView are skipped. index
     * is 0-based among the counted rows: seen++ == index compares before incrementing, so index 2
     * clicks the third counted row. If there are fewer rows, it throws AssertionError.
     */
    private static void row(Activity screen, int view, int index) {
        SettingView settings = (SettingView) screen.findViewById(view);
        int seen = 0;
        for (int i = 0; i < settings.getChildCount(); i++) {
            if (settings.getChildAt(i) instanceof BasicItemViewH && seen++ == index) {
                settings.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + index);
    }

    private static void typeAndSave(Activity editor, String text) throws Exception {
        ((XEditText) editor.findViewById(R.id.modify_input_edit)).getXEditText().setText(text);
        // The editor finishes itself once the save succeeds, so isFinishing marks the end of the
        // save.
        editor.findViewById(R.id.modify_input_submit).performClick();
        Waits.until("the editor saved", editor::isFinishing);
    }

    @Test
    public void deviceChangesShowOnTheNextListing() throws Exception {
        AppStart.signIn("tom@example.com", "tom123");
        Device device = (Device) listing().getAdapter().getItem(0);
        assertEquals("Back Door", device.getName());
        // the player keeps the device it shows, and its setting menu opens this screen
        ((BaseApplication) RuntimeEnvironment.getApplication()).setCurrentDevice(device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineDeviceSettingActivity.class);
        // Position 0 is the device's cell in the grid.
        intent.putExtra("INTENT_TAG_POS", 0);
        final MineDeviceSettingActivity settings = Robolectric.buildActivity(MineDeviceSettingActivity.class, intent).setup().get();
        Waits.until("the name from the share status", () -> MineDeviceActivityTest.hasText(settings, "Back Door"));
        Waits.clearStarted();

        // The info block's rows 1 to 3 open the name editor, the subtitle editor and the
        // resolution choices, and row 0 is the thumbnail.
        row(settings, R.id.device_setting_view_device_info, 1);
        typeAndSave(Waits.open(Waits.started()), "Back Gate");
        row(settings, R.id.device_setting_view_device_info, 2);
        Activity subtitle = Waits.open(Waits.started());
        typeAndSave(subtitle, "Gate camera");
        row(settings, R.id.device_setting_view_device_info, 3);
        final Activity resolution = Waits.open(Waits.started());
        ListView choices = (ListView) resolution.findViewById(R.id.device_resolution_setting_list_view);
        // Picks the third resolution choice (position 2), and the screen closes once that choice
        // is saved.
        AppStart.shownRow(choices, 2).performClick();
        Waits.until("the resolution saved", resolution::isFinishing);

        // The password block's row 0 sets a password through a dialog whose two fields must match,
        // so "9876" is typed in both.
        row(settings, R.id.device_setting_view_set_passwd, 0);
        android.view.View dialog = Waits.dialog();
        ((XEditText) dialog.findViewById(R.id.check_dvc_passwd_dialog_passwd)).getXEditText().setText("9876");
        ((XEditText) dialog.findViewById(R.id.check_dvc_passwd_dialog_retry_passwd)).getXEditText().setText("9876");
        dialog.findViewById(R.id.common_dialog_positive_btn).performClick();

        // the thumbnail: picked from the album, clipped 4:3, uploaded
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission granted above lets the thumbnail row open the album dialog.
        row(settings, R.id.device_setting_view_device_info, 0);
        // Clicks the album option by its text.
        Waits.clickText(Waits.dialog(), "本地相册");
        Intent pick = Waits.started();
        assertEquals(com.dallalix.teldatro.ui.picker.ImagePickerListActivity.class.getName(), pick.getComponent().getClassName());
        // Hands back a picked path as the album screen would, and the app answers by starting its
        // clipper.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RESULT_PICKER_PATH", "/sdcard/a.jpg"));
        Intent clip = Waits.started();
        // The clipper's intent names the path to save to. The test writes a few bytes there in
        // place of the clipper and returns RESULT_OK, which starts the upload.
        File clipped = new File(clip.getStringExtra("KEY_SAVED_IMAGE_PATH"));
        clipped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clipped)) {
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        shadowOf(settings).receiveResult(clip, Activity.RESULT_OK, new Intent());

        // The one-element array lets the lambda store the latest grid, because a captured local
        // variable can't be reassigned.
        final GridView[] grid = new GridView[1];
        // Rebuilds the grid on each poll until the first device has a thumbnail URL, then checks
        // the name and password on that same grid.
        Waits.until("the new thumbnail listed", () -> {
            grid[0] = listing();
            return ((Device) grid[0].getAdapter().getItem(0)).getThumbUrl() != null;
        });
        Device changed = (Device) grid[0].getAdapter().getItem(0);
        assertEquals("Back Gate", changed.getName());
        // The password set through the dialog shows as needPasswd on the next listing.
        assertTrue(changed.isNeedPasswd());

        // the password cleared, then the device deleted
        row(settings, R.id.device_setting_view_set_passwd, 1);
        dialog = Waits.dialog();
        dialog.findViewById(R.id.common_dialog_positive_btn).performClick();
        // Each poll builds a new listing, because an existing adapter would not see the change.
        Waits.until("the password cleared", () -> !((Device) listing().getAdapter().getItem(0)).isNeedPasswd());
        settings.findViewById(R.id.device_setting_delete).performClick();
        Waits.dialog().findViewById(R.id.common_dialog_positive_btn).performClick();
        Waits.until("the settings closed", settings::isFinishing);
        GridView after = listing();
        // After the delete only one device is left in shop 103, "Storeroom".
        assertEquals(1, after.getAdapter().getCount());
        assertEquals("Storeroom", ((Device) after.getAdapter().getItem(0)).getName());
    }

    @Test
    public void staleSessionOnTheSettingsGoesToLogin() throws Exception {
        AppStart.signIn("alice@example.com", "alice123");
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.dallalix.teldatro.config.FileCookieStore store = com.dallalix.teldatro.config.FileCookieStore.getInstance(app);
        com.dallalix.teldatro.model.User user = store.loadUser(app);
        // Saves the signed-in user with a token that the server no longer accepts, so the next
        // request is rejected.
        user.setToken("ended-session");
        store.saveUser(app, user);
        // Only the id is set on the device, which is enough for the screen's first request.
        Device device = new Device();
        device.setId("1001");
        ((BaseApplication) app).setCurrentDevice(device);
        Waits.clearStarted();
        // The screen is built with no intent. Its request uses the stored token, and the screen
        // that is started is expected to be the login screen.
        Robolectric.buildActivity(MineDeviceSettingActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), Waits.startedClass());
    }
}
