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
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dallalix.teldatro.ui.ModifyInputActivity;
import com.dallalix.teldatro.ui.fragment.MineFragment;
import com.google.gson.JsonObject;
import com.teldatro.framework.widgets.XEditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J14 Mine tab: the profile, its name, description and picture edits, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class MineTabTest {

    /** Taps the view showing the text (or the clickable view holding it). */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static ShadowActivity.IntentForResult nextForResult(Activity home) throws Exception {
        final ShadowActivity.IntentForResult[] next = {null};
        await(() -> (next[0] = shadowOf(home).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    /** Edits one field of the profile on ModifyInputActivity and comes back. */
    static void edit(Activity home, View mine, int field, String value) throws Exception {
        mine.findViewById(field).performClick();
        ShadowActivity.IntentForResult request = nextForResult(home);
        assertEquals(ModifyInputActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity input = Robolectric.buildActivity(ModifyInputActivity.class, request.intent).setup().get();
        ((XEditText) input.findViewById(R.id.modify_input_edit)).getXEditText().setText(value);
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

            edit(home, mine, R.id.mine_name, "Bobby");
            await(() -> "Bobby".equals(nameText.getText().toString()));
            assertEquals("Bobby", bob.get("showName").getAsString());
            edit(home, mine, R.id.mine_desc, "Night shift");
            await(() -> "Night shift".equals(descText.getText().toString()));

            // a new picture from the album, cropped, goes up to the stand-in
            mine.findViewById(R.id.mine_user_avatar).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Dialog sheet = ShadowDialog.getLatestDialog();
            clickText(sheet.getWindow().getDecorView(), home.getString(R.string.photo_albums));
            ShadowActivity.IntentForResult album = nextForResult(home);
            assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
            File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
            Bitmap bitmap = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff336699);
            try (FileOutputStream out = new FileOutputStream(picked)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(home).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            ShadowActivity.IntentForResult crop = nextForResult(home);
            assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
            // the cropper writes where it is told
            Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
            await(() -> bob.has("thumbFile") && new File(bob.get("thumbFile").getAsString()).length() > 0);
        } finally {
            bob.addProperty("showName", name);
            bob.addProperty("description", description);
        }
    }
}
