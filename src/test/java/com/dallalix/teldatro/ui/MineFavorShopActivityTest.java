/*
 * Drives the favourite-shops and favourite-devices screens under Robolectric after
 * AppStart.signIn, polling with Waits.until until each list has been filled by the network answer.
 * The first test checks three things: rows are ordered by their letter header rather than by
 * server order, a row tap starts MendianActivity with the shop parcelled, and the favour toggle
 * removes that row. It then opens a favourite device into VideoPlayActivity once Wi-Fi is set. The
 * second test grows tom's favourites on the server object to 48 so a second page is needed, pulls
 * up to load it, and removes the added entries in a finally.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.FavorShop;
import com.teldatro.framework.p2r.PullToRefreshGridView;
import com.teldatro.framework.p2r.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Favourite shops A-Z by pinyin with their favourite toggle, and favourite devices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class MineFavorShopActivityTest {

    @Test
    public void favouriteShopsSortedAndUnfavoured() throws Exception {
        // The assertions below expect tom's favourites to be exactly two shops, id 103 shown first
        // and id 101 second.
        AppStart.signIn("tom@example.com", "tom123");
        MineFavorShopActivity shops = Robolectric.buildActivity(MineFavorShopActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) shops.findViewById(R.id.mine_favor_shop_p2r_listview)).getRefreshableView();
        // The adapter is null until the answer has been processed on the main looper, so it is
        // checked before its count is read.
        Waits.until("the favourite shops", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // the server's order is Riverside, Bench; the list goes by letter
        View first = AppStart.shownRow(list, 0);
        // Id 103 sits at position 0 although the server lists Riverside first, which proves the
        // screen re-sorts, with letter "B" on the first row and "R" on the second.
        assertEquals(103, ((FavorShop) list.getAdapter().getItem(0)).getId());
        assertEquals("B", ((TextView) first.findViewById(R.id.list_item_shop_letter)).getText().toString());
        View second = AppStart.shownRow(list, 1);
        assertEquals("R", ((TextView) second.findViewById(R.id.list_item_shop_letter)).getText().toString());

        // Drains intents started earlier, such as after signing in, so started() returns the one
        // the row tap starts.
        Waits.clearStarted();
        second.findViewById(R.id.list_item_shop_container).performClick();
        Intent dashboard = Waits.started();
        assertEquals(MendianActivity.class.getName(), dashboard.getComponent().getClassName());
        // The second row is shop 101, and the dashboard receives the whole FavorShop as a
        // parcelable under INTENT_PARCEL_TAG.
        assertEquals(101, ((FavorShop) dashboard.getParcelableExtra("INTENT_PARCEL_TAG")).getId());

        // Unfavours shop 103 in row 0, and the wait passes only once a single row holding shop 101
        // remains.
        AppStart.shownRow(list, 0).findViewById(R.id.list_item_shop_favor).performClick();
        Waits.until("the shop unfavoured", () -> list.getAdapter().getCount() == 1
                && ((FavorShop) list.getAdapter().getItem(0)).getId() == 101);

        MineFavorDeviceActivity devices = Robolectric.buildActivity(MineFavorDeviceActivity.class).setup().get();
        final GridView grid = ((PullToRefreshGridView) devices.findViewById(R.id.mine_favor_device_p2r_gridview)).getRefreshableView();
        Waits.until("the favourite device", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // Set before the tap so the player starts directly instead of after the mobile-data
        // question.
        Waits.onWifi();
        AppStart.shownRow(grid, 0).findViewById(R.id.item_mine_device_layout).performClick();
        Intent player = Waits.started();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void pullUpAddsTheNextPageOfFavouriteShops() throws Exception {
        AppStart.signIn("tom@example.com", "tom123");
        // tom has 48 favourite shops: a first page of 45, then 3 more
        standin.BackendServer server = Waits.server();
        // Gson's getAsJsonArray returns the arrays held inside the server state, so adding to them
        // changes what the server answers next.
        com.google.gson.JsonArray seeded = server.state.getAsJsonArray("shops");
        com.google.gson.JsonArray favor = server.findUser("userName", "tom").getAsJsonArray("favorShopIds");
        java.util.List<com.google.gson.JsonObject> added = new java.util.ArrayList<>();
        // The edits are made while holding the server's monitor, so they do not interleave with
        // other code synchronized on it.
        synchronized (server) {
            // 46 copies plus tom's existing two give 48 favourites; each copy deep-copies shop 0
            // so its other fields stay valid, then takes id 5000+i and a name from "Extra 00" to
            // "Extra 45".
            for (int i = 0; i < 46; i++) {
                com.google.gson.JsonObject shop = seeded.get(0).getAsJsonObject().deepCopy();
                shop.addProperty("id", 5000 + i);
                shop.addProperty("name", String.format("Extra %02d", i));
                seeded.add(shop);
                favor.add(5000 + i);
                added.add(shop);
            }
        }
        // The finally block restores the shared server data even when an assertion fails.
        try {
            MineFavorShopActivity shops = Robolectric.buildActivity(MineFavorShopActivity.class).setup().get();
            final PullToRefreshListView pull = (PullToRefreshListView) shops.findViewById(R.id.mine_favor_shop_p2r_listview);
            final ListView list = pull.getRefreshableView();
            // Also waits for the refresh indicator to clear, so the pull-up below is not absorbed
            // by the first load still running.
            Waits.until("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 45 && !pull.isRefreshing());

            // the user scrolls to the end and pulls up for the next page
            list.setSelection(44);
            // Runs queued main-looper work so the scroll to row 44 is applied before the touch
            // events arrive.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            // Presses 10 px above the bottom, makes 30 moves of 20 px up to bottom minus 600, and
            // releases there.
            Waits.pullUp(pull, 600);
            Waits.until("the next page answered", () -> !pull.isRefreshing());
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            // 45 plus 3 gives 48, so the second page is appended to the first rather than
            // replacing it.
            assertEquals(48, list.getAdapter().getCount());
        } finally {
            synchronized (server) {
                for (com.google.gson.JsonObject shop : added) {
                    // Removes the same objects that were added and each of their ids from
                    // favorShopIds.
                    seeded.remove(shop);
                    favor.remove(shop.get("id"));
                }
            }
        }
    }
}
