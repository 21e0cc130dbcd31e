/*
 * Covers a shop's devices both in the grid screen, built as the shop list builds it, and in the
 * list screen, built as the dashboard builds it. The first test taps a cell, opens the add-device
 * help from the mode bar, then lists another shop's devices. The second test grows the server's
 * device array so that the grid needs two pages, pulls up for the second page, and checks that a
 * first-page cell still plays its own device. The devices it adds are removed in a finally block,
 * so the server state returns to its seeded devices even when an assertion fails.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.R;
import com.teldatro.framework.p2r.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A shop's devices as a grid (from the shop list) and as a list (from the shop dashboard). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class MineDeviceActivityTest {

    @Test
    public void shopDevicesOpenThePlayerAndTheAddDeviceBar() throws Exception {
        AppStart.signIn("alice@example.com", "alice123");
        final MineDeviceActivity grid = openRiversideGrid();
        final GridView gridView = ((PullToRefreshGridView) grid.findViewById(R.id.mine_device_p2r_gridview)).getRefreshableView();
        Waits.until("the shop's two devices", () -> gridView.getAdapter() != null && gridView.getAdapter().getCount() == 2);
        secondCellPlaysDevice1002(gridView);

        // the "+" opens the mode bar, and its line button the add-device help
        grid.findViewById(R.id.toolbar_right_btn).performClick();
        // 400 ms of looper time let the bar's delayed work run before its button is tapped.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        grid.findViewById(R.id.select_mode_bar_line_btn).performClick();
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(DeviceEnterModeHelpActivity.class.getName(), Waits.startedClass());

        Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), MineIndexDeviceActivity.class);
        listIntent.putExtra("INTENT_ROOT_ID_TAG", "102");
        final MineIndexDeviceActivity list = Robolectric.buildActivity(MineIndexDeviceActivity.class, listIntent).setup().get();
        // Shop 102's list is built directly, and the test polls until a view shows "Shelves".
        Waits.until("the other shop's device listed", () -> hasText(list, "Shelves"));
    }

    @Test
    public void deviceOfAnEarlierPageOpensItselfAfterAPullUp() throws Exception {
        AppStart.signIn("alice@example.com", "alice123");
        // the shop holds 48 devices: a first page of 45, then 3 more
        standin.BackendServer server = Waits.server();
        // The server's devices array is changed in place, so later requests see the copies.
        com.google.gson.JsonArray seeded = server.state.getAsJsonArray("devices");
        java.util.List<com.google.gson.JsonObject> added = new java.util.ArrayList<>();
        // The array is changed while holding the server's monitor, the same lock FlowTest takes,
        // so the change doesn't overlap other work done under that lock.
        synchronized (server) {
            // 46 copies of the first seeded device, with the shop's two seeded devices, make 48: a
            // first page of 45 and a second page of 3.
            for (int i = 0; i < 46; i++) {
                com.google.gson.JsonObject device = seeded.get(0).getAsJsonObject().deepCopy();
                // Each copy gets its own id and MAC from its index; for example, copy 10 gets id
                // "5010" and a MAC ending "50:0A".
                device.addProperty("id", String.valueOf(5000 + i));
                device.addProperty("mac", String.format("00:11:22:33:50:%02X", i));
                device.addProperty("name", "Extra " + i);
                seeded.add(device);
                added.add(device);
            }
        }
        try {
            final MineDeviceActivity grid = openRiversideGrid();
            final PullToRefreshGridView pull = (PullToRefreshGridView) grid.findViewById(R.id.mine_device_p2r_gridview);
            final GridView gridView = pull.getRefreshableView();
            // Waits for exactly 45 cells with the refresh finished, so the pull-up below isn't
            // ignored while a load is still running.
            Waits.until("the first page", () -> gridView.getAdapter() != null && gridView.getAdapter().getCount() == 45 && !pull.isRefreshing());

            // the user scrolls to the end and pulls up for the next page
            gridView.setSelection(44);
            ShadowLooper.idleMainLooper();
            // The drag starts 20 px above the grid's bottom edge, which the pull-up needs to begin
            // from the end of the list.
            Waits.pullUp(pull, pull.getHeight() - 20);
            // 48 = 45 from the first page + 3 from the second.
            Waits.until("the second page", () -> gridView.getAdapter().getCount() == 48);

            // the second device of the first page plays itself
            secondCellPlaysDevice1002(gridView);
        } finally {
            synchronized (server) {
                // Removes each added copy. Their ids differ from every seeded device, so no seeded
                // device matches and none is removed.
                for (com.google.gson.JsonObject device : added) {
                    seeded.remove(device);
                }
            }
        }
    }

    /** Riverside Store's device grid, as the shop list opens it. */
    private static MineDeviceActivity openRiversideGrid() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineDeviceActivity.class);
        intent.putExtra("INTENT_ROOT_ID_TAG", "101");
        intent.putExtra("INTENT_SHOP_NAME", "Riverside Store");
        return Robolectric.buildActivity(MineDeviceActivity.class, intent).setup().get();
    }

    /** A tap on the grid's second cell opens the player on that cell's device, 1002. */
    private static void secondCellPlaysDevice1002(GridView gridView) throws Exception {
        // Clears the started intents so that Waits.started returns the player's intent and not an
        // earlier one.
        Waits.clearStarted();
        Waits.onWifi();
        ListAdapter adapter = gridView.getAdapter();
        // Builds cell 1's view from the adapter and passes it to the click with its position and
        // item id, so the tap does not depend on the grid's layout.
        gridView.performItemClick(adapter.getView(1, null, gridView), 1, adapter.getItemId(1));
        Intent player = Waits.started();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("1002", player.getStringExtra("INTENT_DEVICE_ID"));
    }

    /**
     * Searches the activity's whole window, from the decor view down.
     */
    static boolean hasText(Activity activity, String text) {
        return hasText(activity.getWindow().getDecorView(), text);
    }

    static boolean hasText(android.view.View root, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects every view under root whose text matches, so the method is
        // true when at least one view matches.
        root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
