/*
 * Checks that a photo taken on a shop page and sent to a camera preset replaces that preset's
 * standard picture on the backend. The test writes a small JPEG and opens PresetUploadActivity
 * with the extras a shop page passes, then opens the preset list and taps Front door. It hands the
 * picker's result back with receiveResult, since Robolectric does not return results between
 * activities by itself. After the commit, a fresh upload screen reads the preset's standardUrl
 * again and compares it with the one seen before.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.PresetsData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A snapshot of a shop sent to one of its camera presets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class PresetUploadActivityTest {

    /**
     * Clicks the first child of the preset_upload_select group and returns what AppStart.next
     * gives within 5000, which the test expects to be the preset points list.
     */
    private static Activity pickPreset(Activity upload) throws Exception {
        View item = ((ViewGroup) upload.findViewById(R.id.preset_upload_select)).getChildAt(0);
        item.performClick();
        return AppStart.next(5000);
    }

    /**
     * Inside waitFor, returns null until the first android.R.id.list holds a PresetsData whose
     * preName equals name, then returns that item's standardUrl.
     */
    private static String standardUrl(final Activity points, final String name) throws Exception {
        return CheckCenterActivityTest.waitFor(() -> {
            ListView list = (ListView) CheckCenterActivityTest.views(points, android.R.id.list).stream()
                    .findFirst().orElse(null);
            if (list == null) {
                return null;
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof PresetsData && name.equals(((PresetsData) item).getPreName())) {
                    return ((PresetsData) item).getStandardUrl();
                }
            }
            return null;
        });
    }

    @Test
    public void aSnapshotSentToAPresetBecomesItsPicture() throws Exception {
        CheckCenterActivityTest.signIn("alice@example.com", "alice123");
        // the shop page's camera result, as MendianActivity passes it on
        File photo = File.createTempFile("capture", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // 40 by 30 pixels matches the 4:3 aspect ratio given in the extras below.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent capture = new Intent(RuntimeEnvironment.getApplication(), PresetUploadActivity.class)
                .putExtra("INTENT_TAG_FILE_PATH", photo.getPath()).putExtra("INTENT_TAG_SHOP_ID", 101)
                .putExtra("ASPECT_RATIO_X", 4).putExtra("ASPECT_RATIO_Y", 3);
        Activity upload = Robolectric.buildActivity(PresetUploadActivity.class, capture).setup().get();

        final Activity points = pickPreset(upload);
        assertTrue(points instanceof PresetUploadPointsActivity);
        // Read before the upload so the later URL can be shown to differ.
        String before = standardUrl(points, "Front door");
        View row = CheckCenterActivityTest.row(points, R.id.list_item_check_center_points_container, "Front door");
        row.performClick();
        // Tapping a preset row sets a result and finishes the picker.
        assertTrue(points.isFinishing());
        // Takes the intent the upload screen started for a result and feeds the picker's result
        // code and intent back into it, as the system would on return.
        Intent asked = shadowOf(upload).peekNextStartedActivityForResult().intent;
        shadowOf(upload).receiveResult(asked, shadowOf(points).getResultCode(), shadowOf(points).getResultIntent());

        ((android.widget.EditText) upload.findViewById(R.id.preset_upload_edit)).setText("New window display");
        shadowOf(upload).clickMenuItem(R.id.action_commit);
        // The upload screen finishing is taken as the sign that the commit has been answered.
        CheckCenterActivityTest.waitFor(upload::isFinishing);

        // the preset list shows the new picture
        Activity again = Robolectric.buildActivity(PresetUploadActivity.class, capture).setup().get();
        // A new screen built from the same capture intent loads the preset list again, now with
        // the saved picture.
        String after = standardUrl(pickPreset(again), "Front door");
        assertNotEquals(before, after);
        assertTrue(after.contains("/pictures/preset-901-"));
    }
}
