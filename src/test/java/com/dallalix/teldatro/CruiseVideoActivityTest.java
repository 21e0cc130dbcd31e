/*
 * Drives a shop's video patrol. The shop's devices are taken from the backend seed and set on the
 * application before the patrol is opened for that shop. lastTask returns the backend's newest
 * live-check task, and point returns one evaluation's entry in it; the shop and inspection tests
 * also use both. The test switches device, scores items, fills in a quick shot from a failed item
 * and commits.
 */
package com.dallalix.teldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.dallalix.teldatro.VideoPlayActivityTest.clickDialogButton;
import static com.dallalix.teldatro.VideoPlayActivityTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.ui.CruiseVideoActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The video patrol of a shop, its devices, check list, quick shot and commit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class CruiseVideoActivityTest {

    /** The shop's devices as the shop search puts them in the application before opening the patrol. */
    static List<Device> devicesOf(int shopId) {
        // Keeps each seed device whose shopId matches, in seed order, parsed with fastjson into
        // the app's Device model.
        List<Device> devices = new ArrayList<Device>();
        for (JsonElement e : AppStart.server.state.getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("shopId").getAsInt() == shopId) {
                devices.add(JSON.parseObject(e.toString(), Device.class));
            }
        }
        return devices;
    }

    /**
     * The pause button's tag reads "pause" while the video plays; the test uses that tag as its
     * sign of playing.
     */
    static boolean playing(Activity patrol) {
        return "pause".equals(patrol.findViewById(R.id.cruise_video_play_container_bottom_pause).getTag());
    }

    /**
     * The newest task is the last element of liveCheckTasks; with no task yet, get(-1) throws.
     */
    static JsonObject lastTask() {
        com.google.gson.JsonArray tasks = AppStart.server.state.getAsJsonArray("liveCheckTasks");
        return tasks.get(tasks.size() - 1).getAsJsonObject();
    }

    /**
     * A missing evaluation gives an empty object, so pollers can test has() with no null check; it
     * still throws while there is no task.
     */
    static JsonObject point(String evaluationId) {
        JsonObject points = lastTask().getAsJsonObject("points");
        return points.has(evaluationId) ? points.getAsJsonObject(evaluationId) : new JsonObject();
    }

    @Test
    public void patrolScoresTheShopWithAQuickShotAndCommits() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((BaseApplication) home.getApplication()).setDevices(devicesOf(101));
        Intent intent = new Intent(home, CruiseVideoActivity.class);
        // The same shop id as the devices set on the application just above.
        intent.putExtra("INTENT_SHOP_ID", 101);
        home.startActivity(intent);
        final CruiseVideoActivity patrol = (CruiseVideoActivity) AppStart.next(5000);
        assertNotNull(patrol);
        assertTrue(waitFor(() -> playing(patrol)));

        // another device of the shop from the picker
        patrol.findViewById(R.id.toolbar_title).performClick();
        final RecyclerView picker = patrol.findViewById(R.id.fragment_list_pick_list);
        // The picker's second row is the shop's other device; its holder has to be bound before it
        // can be tapped.
        assertTrue(waitFor(() -> picker.findViewHolderForAdapterPosition(1) != null));
        picker.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_list_pick_item).performClick();
        // Switching is finished when the title shows the chosen device's name and the video plays
        // again.
        assertTrue(waitFor(() -> "Checkout".contentEquals(patrol.getTitle()) && playing(patrol)));

        // the check list of the first subscribed group, scored item by item
        final ListView items = patrol.findViewById(R.id.cruise_shop_detail_list);
        // The first subscribed group's check list has two items.
        assertTrue(waitFor(() -> items.getChildCount() == 2));
        items.getChildAt(0).findViewById(R.id.item_cruise_shop_detail_positive).performClick();
        // The second row may be off screen, so shownRow scrolls it into view and lays it out
        // before it is clicked.
        AppStart.shownRow(items, 1).findViewById(R.id.item_cruise_shop_detail_unfit).performClick();
        assertTrue(waitFor(() -> point("ev11").has("status") && point("ev12").has("status")));
        // The positive answer is stored as 1 and the unfit answer as -1.
        assertEquals(1, point("ev11").get("status").getAsInt());
        assertEquals(-1, point("ev12").get("status").getAsInt());

        // the second group; a failed item opens the quick shot, which snapshots the video
        final RecyclerView groups = patrol.findViewById(R.id.cruise_shop_list);
        // The second group's row switches the check list to that group's single item.
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(waitFor(() -> items.getChildCount() == 1
                && "Queue short".contentEquals(((TextView) items.getChildAt(0).findViewById(R.id.item_cruise_shop_detail_item)).getText())));
        // The same 700 ms spacing between taps that the inspection test uses.
        Thread.sleep(700);
        items.getChildAt(0).findViewById(R.id.item_cruise_shop_detail_negative).performClick();
        // The quick-shot views exist only after the failed answer, so they are looked up inside
        // the poll and checked for null.
        assertTrue(waitFor(() -> {
            GridView pictures = patrol.findViewById(R.id.fragment_cruise_quick_gridview);
            return pictures != null && pictures.getAdapter() != null && pictures.getAdapter().getCount() == 1;
        }));
        ((EditText) patrol.findViewById(R.id.fragment_cruise_quick_et)).setText("Long queue");
        patrol.findViewById(R.id.fragment_cruise_quick_commit).performClick();
        assertTrue(waitFor(() -> point("ev21").has("description") && point("ev21").has("pics")));
        assertEquals("Long queue", point("ev21").get("description").getAsString());
        // The point's JSON is the failure message, so a wrong picture count shows what was stored.
        assertEquals(point("ev21").toString(), 1, point("ev21").getAsJsonArray("pics").size());
        // The item row then shows the note text.
        assertTrue(waitFor(() -> "Long queue".contentEquals(((TextView) items.getChildAt(0).findViewById(R.id.item_cruise_shop_detail_content)).getText())));

        // commit the check
        Thread.sleep(700);
        Shadows.shadowOf(patrol).clickMenuItem(R.id.action_commit);
        Thread.sleep(700);
        // The commit opens a confirmation dialog; its commit button, found by its label, sends the
        // check.
        clickDialogButton(patrol.getString(R.string.commit));
        assertTrue(waitFor(() -> lastTask().get("committed").getAsBoolean()));
        // The committed task records the shop id as a string.
        assertEquals("101", lastTask().get("depId").getAsString());
    }
}
