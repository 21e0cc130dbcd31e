/*
 * Drives the shop inspection screen against the test backend, after a seed user signs in through
 * the login screen. Each test opens an inspection with openInspection and acts on its rows, its
 * menu or the screens these start. It then polls with waitFor until the backend's recorded state,
 * read through point, lastTask or the server's state object, shows the change. The tests cover a
 * failed item's note with a picked photo, a ticked rule, a commit refused for an unfinished check,
 * and reordering or first subscribing to check groups.
 */
package com.dallalix.teldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.dallalix.teldatro.CruiseVideoActivityTest.lastTask;
import static com.dallalix.teldatro.CruiseVideoActivityTest.point;
import static com.dallalix.teldatro.VideoPlayActivityTest.clickDialogButton;
import static com.dallalix.teldatro.VideoPlayActivityTest.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dallalix.teldatro.result.obj.CruiseShopParentListObj;
import com.dallalix.teldatro.subscribe.SubscribeEntity2;
import com.dallalix.teldatro.ui.adapter.BaseRecyclerAdapter;
import com.dallalix.teldatro.ui.CruiseShopChangeActivity;
import com.dallalix.teldatro.ui.CruiseShopPhotoActivity;
import com.dallalix.teldatro.ui.CruiseShopSubscribeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Live shop inspection by pictures, a note with a photo, the subscribed groups reordered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class CruiseShopChangeActivityTest {

    /**
     * One seed user answers an item negatively, adds a note and a picture, and then changes which
     * groups are subscribed and their order.
     */
    @Test
    public void inspectionNoteWithPhotoAndReorderedGroups() throws Exception {
        Activity home = AppStart.signIn("bob@example.com", "bob123");
        final CruiseShopChangeActivity inspection = openInspection(home, 101);
        // openInspection has already waited for two rows, so children 0 and 1 can be used
        // directly.
        final ListView items = inspection.findViewById(R.id.cruise_shop_detail_list);

        // a failed item asks for a note with pictures
        items.getChildAt(0).findViewById(R.id.item_cruise_shop_detail_negative).performClick();
        // Tapping the negative answer starts the note screen; AppStart.next runs the looper until
        // the start and builds that activity.
        CruiseShopPhotoActivity note = (CruiseShopPhotoActivity) AppStart.next(5000);
        assertNotNull(note);
        ((EditText) note.findViewById(R.id.cruise_shop_photo_et)).setText("Glass smeared");
        // The picture button starts another screen, which in turn asks for a result; that request
        // is answered below.
        note.findViewById(R.id.cruise_shop_photo_lb).performClick();
        Activity picker = AppStart.next(5000);
        // A real 40 by 30 PNG is written to the note's cache dir, so the returned file Uri points
        // at an image that can be decoded.
        File photo = new File(note.getCacheDir(), "door.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadowPicker = Shadows.shadowOf(picker);
        // RESULT_OK with the file Uri goes back to the request the picker started, as a gallery
        // hands back its choice.
        shadowPicker.receiveResult(shadowPicker.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        final GridView photos = note.findViewById(R.id.cruise_shop_photo_gridview);
        // The grid gains its one entry only once the returned picture has been loaded.
        assertTrue(waitFor(() -> photos.getAdapter().getCount() == 1));
        Shadows.shadowOf(note).clickMenuItem(R.id.action_commit);
        // point returns an empty object until the task holds that evaluation, so has() stays false
        // rather than throwing while the save is still under way.
        boolean saved = waitFor(() -> point("ev11").has("description") && point("ev11").has("pics"));
        assertTrue(saved);
        assertEquals("Glass smeared", point("ev11").get("description").getAsString());
        assertEquals(0, point("ev11").get("status").getAsInt());
        assertEquals(1, point("ev11").getAsJsonArray("pics").size());
        // the inspection's item carries the note and its picture
        assertTrue(waitFor(() -> "Glass smeared".equals(((CruiseShopParentListObj) items.getAdapter().getItem(0)).getCdescription())
                && ((CruiseShopParentListObj) items.getAdapter().getItem(0)).getCpicVos().size() == 1));

        // the subscribed groups: Stockroom added, Storefront moved after it
        inspection.findViewById(R.id.cruise_shop_parent_add).performClick();
        // The add button opens the subscription screen with the inspection's current groups.
        CruiseShopSubscribeActivity groups = (CruiseShopSubscribeActivity) AppStart.next(5000);
        final RecyclerView grid = groups.findViewById(R.id.cruise_shop_parent_list);
        // The grid must list all five groups before the positions tapped below mean anything.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 5));
        tap(grid, 4); // Stockroom (unselected) joins the selected
        tap(grid, 1); // Storefront leaves the selected
        tap(grid, 3); // and comes back at the end
        Shadows.shadowOf(groups).clickMenuItem(R.id.action_commit);
        // The server's stored list for this user must now hold the two ids in the tapped order,
        // with the one tapped back in last.
        assertTrue(waitFor(() -> "[\"pv3\",\"pv1\"]".equals(
                AppStart.server.state.getAsJsonObject("userParentViewShops").get("2").toString())));
        // After saving, a confirmation dialog is answered by clicking the button whose label is
        // the commit string.
        clickDialogButton(groups.getString(R.string.commit));
        // The latest task records the same ids joined by a comma, in the same order.
        assertTrue(waitFor(() -> "pv3,pv1".equals(lastTask().get("evaluationIds").getAsString())));
        final RecyclerView parents = inspection.findViewById(R.id.cruise_shop_list);
        // the inspection lists the groups in the new order
        assertTrue(waitFor(() -> "Stockroom".equals(
                ((SubscribeEntity2) ((BaseRecyclerAdapter<?>) parents.getAdapter()).getList().get(0)).getName())));
    }

    /**
     * Ticking a rule is saved at once, without a commit, as the rule id on its item.
     */
    @Test
    public void aTickedRuleIsSentWithItsItem() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        final ListView items = openInspection(home, 101).findViewById(R.id.cruise_shop_detail_list);
        // the first item's second rule, "Glass clean", ticked
        ListView rules = items.getChildAt(0).findViewById(R.id.item_cruise_shop_detail_rules);
        // The first item's rule list must show both of its rules before the second can be ticked.
        assertTrue(waitFor(() -> rules.getChildCount() == 2));
        rules.getChildAt(1).findViewById(R.id.check_box_selector).performClick();
        assertTrue(waitFor(() -> point("ev11").has("detailedRules")));
        assertEquals(0, point("ev11").get("status").getAsInt());
        // Only the ticked rule's id is stored, not the unticked first rule.
        assertEquals("r112", point("ev11").get("detailedRules").getAsString());
    }

    /**
     * Shop 102 has two items; after only one is answered, the commit warns and the task stays
     * open.
     */
    @Test
    public void anUnfinishedCheckIsNotCommitted() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        final CruiseShopChangeActivity inspection = openInspection(home, 102);
        final ListView items = inspection.findViewById(R.id.cruise_shop_detail_list);
        // The first answer creates the task; its id is kept so the test can show later that no new
        // task was made.
        items.getChildAt(0).findViewById(R.id.item_cruise_shop_detail_positive).performClick();
        assertTrue(waitFor(() -> point("ev11").has("status")));
        final String task = lastTask().get("id").getAsString();

        // A pause of 700 ms separates this menu tap from the answer tap; the commit taps in the
        // patrol test are spaced the same way.
        Thread.sleep(700);
        Shadows.shadowOf(inspection).clickMenuItem(R.id.action_commit);
        ShadowLooper.idleMainLooper();
        // With one item still unanswered, the commit shows a warning dialog instead of committing
        // at once.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        clickDialogButton(inspection.getString(R.string.commit));
        // Half a second of looper time allows any commit call to go out before the task is
        // checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Still the same task, and its committed flag is false even after the dialog's commit
        // button.
        assertEquals(task, lastTask().get("id").getAsString());
        assertFalse(lastTask().get("committed").getAsBoolean());

        // opened again, the check goes on with its answer shown and counted
        final CruiseShopChangeActivity again = openInspection(home, 102);
        final ListView againItems = again.findViewById(R.id.cruise_shop_detail_list);
        assertEquals(task, lastTask().get("id").getAsString());
        assertTrue(((RadioButton) againItems.getChildAt(0).findViewById(R.id.item_cruise_shop_detail_positive)).isChecked());
        final RecyclerView parents = again.findViewById(R.id.cruise_shop_list);
        assertTrue(waitFor(() -> parents.findViewHolderForAdapterPosition(0) != null));
        // The group's progress reads 1/2: one of its two items is answered.
        assertEquals("1/2", ((TextView) parents.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_cruise_shop_parent_progress)).getText().toString());
    }

    /**
     * A user with no subscribed groups opens the subscription screen directly and saves a single
     * group.
     */
    @Test
    public void aFirstGroupCanBeSubscribed() throws Exception {
        // carol has no subscribed groups yet, so the inspection hands over an empty list
        Activity home = AppStart.signIn("carol@example.com", "carol123");
        Intent intent = new Intent(home, CruiseShopSubscribeActivity.class);
        // An empty ArrayList is passed as the list extra, which is what the inspection passes when
        // nothing is subscribed.
        intent.putExtra("list", new java.util.ArrayList<SubscribeEntity2>());
        home.startActivity(intent);
        CruiseShopSubscribeActivity groups = (CruiseShopSubscribeActivity) AppStart.next(5000);
        final RecyclerView grid = groups.findViewById(R.id.cruise_shop_parent_list);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 5));
        tap(grid, 2); // Storefront (unselected) becomes the first selected
        Shadows.shadowOf(groups).clickMenuItem(R.id.action_commit);
        // The server must gain an entry for this user, under the key the test checks, holding the
        // one tapped id.
        assertTrue(waitFor(() -> AppStart.server.state.getAsJsonObject("userParentViewShops").has("83")
                && "[\"pv1\"]".equals(AppStart.server.state.getAsJsonObject("userParentViewShops").get("83").toString())));
    }

    /** The inspection of a shop, opened as a nearby shop's row opens it, once its items are listed. */
    private static CruiseShopChangeActivity openInspection(Activity home, int shopId) throws Exception {
        // The shop is chosen by the int id extra, and the screen is started from Home, so
        // AppStart.next picks it up.
        Intent intent = new Intent(home, CruiseShopChangeActivity.class);
        intent.putExtra("id", shopId);
        home.startActivity(intent);
        CruiseShopChangeActivity inspection = (CruiseShopChangeActivity) AppStart.next(5000);
        final ListView items = inspection.findViewById(R.id.cruise_shop_detail_list);
        // Loading is finished once the item list shows both rows; callers index those rows
        // directly.
        assertTrue(waitFor(() -> items.getChildCount() == 2));
        return inspection;
    }

    /**
     * A RecyclerView binds rows lazily, so the row waits for its holder at that adapter position
     * before its item view is clicked.
     */
    private static void tap(RecyclerView grid, int position) throws Exception {
        assertTrue(waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null));
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
