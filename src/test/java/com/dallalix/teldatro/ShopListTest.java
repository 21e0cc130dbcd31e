/*
 * Drives a signed-in user's shop tab with Robolectric against the test server in AppStart,
 * checking the tag and region filters, favourite toggling in the list and in the search pop-up,
 * and that a filtered list leaves the local shop table whole. Small helpers find a fragment's
 * view, the latest pop-up, a row's favourite button and the drawable it shows, and read favourites
 * from the server or stored shops through reflection. Both tests start from aliceShopTab, which
 * signs in, opens the tab and waits until both shops are listed.
 */
package com.dallalix.teldatro;

import static com.dallalix.teldatro.HomeJobsTest.await;
import static com.dallalix.teldatro.HomeJobsTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dallalix.teldatro.ui.fragment.ShopListFragment;
import com.google.gson.JsonObject;
import com.teldatro.framework.widgets.XEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Shop list: tag and region filters, the favourite toggle in the list and in the search pop-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class ShopListTest {

    /**
     * Gives the view of the first fragment in the support fragment manager that is an instance of
     * type, or null if none is; the activity must be a FragmentActivity or the cast throws.
     */
    static View fragmentView(Activity home, Class<?> type) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Robolectric records each pop-up window shown, so calling this right after the click that
     * opens a pop-up returns that pop-up.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static boolean favoured(int userId, int shopId) {
        // Reads the user from the test server's own store, not from the app, so a true result
        // means the favourite request reached the server.
        JsonObject user = AppStart.server.findUser("id", String.valueOf(userId));
        // A user without favorShopIds counts as favouring nothing; contains matches by Gson's
        // JsonPrimitive equality.
        return user.has("favorShopIds") && user.getAsJsonArray("favorShopIds").contains(new com.google.gson.JsonPrimitive(shopId));
    }

    /** The favourite button of the row showing the shop, within root. */
    static View favourButton(View root, String shop) {
        View row = findText(root, shop);
        // Climbs from the name's text view through its parents until one holds a favourite button,
        // which is the row; a name missing from root makes findText give null and this line throw.
        while (row.findViewById(R.id.list_item_shop_favor) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.list_item_shop_favor);
    }

    static int icon(View button) {
        // The resource the drawable was made from tells which icon the button shows, so callers
        // compare it with videopark_collection and videopark_collection_pressed; any view that is
        // not an ImageButton fails the cast.
        return shadowOf(((android.widget.ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    /** Alice's shop tab, once its list shows her two shops. */
    static View aliceShopTab() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        home.findViewById(R.id.home_tab_shop).performClick();
        View shops = fragmentView(home, ShopListFragment.class);
        View list = shops.findViewById(R.id.fragment_shop_list_p2r_listview);
        // The list fills only after the shop request completes, so both names must appear before
        // the tab is returned.
        await(() -> findText(list, "Riverside Store") != null && findText(list, "Harbour Store") != null);
        return shops;
    }

    @Test
    public void filtersByTagAndRegionAndTogglesFavourites() throws Exception {
        final View shops = aliceShopTab();
        final View list = shops.findViewById(R.id.fragment_shop_list_p2r_listview);
        // a row's figures are its shop's latest day: people in and sales
        assertNotNull(findText(list, "In171"));
        assertNotNull(findText(list, "Rev5130"));

        // the tag pop-up lists the enterprise's tags; "Outlet" leaves the Harbour store
        shops.findViewById(R.id.stupid_header_layout_right_dt).performClick();
        // The tag list loads after the pop-up opens, so the row taps below wait until the adapter
        // holds three tags.
        final ListView tags = (ListView) popup().getContentView().findViewById(R.id.shop_enterprise_category_list_view);
        await(() -> tags.getAdapter().getCount() == 3);
        AppStart.tapRow(tags, 2);
        await(() -> findText(list, "Riverside Store") == null && findText(list, "Harbour Store") != null);
        // The tags view found earlier is tapped again, so this step relies on the pop-up showing
        // the same content view each time it opens.
        shops.findViewById(R.id.stupid_header_layout_right_dt).performClick();
        // Row 0 brings the Riverside store back into the list.
        AppStart.tapRow(tags, 0);
        await(() -> findText(list, "Riverside Store") != null);

        // the region pop-up: Shanghai, then its Huangpu district
        shops.findViewById(R.id.stupid_header_layout_left_dt).performClick();
        final View cities = popup().getContentView();
        await(() -> findText(cities.findViewById(R.id.city_list_province), "Shanghai") != null);
        findText(cities.findViewById(R.id.city_list_province), "Shanghai").performClick();
        // The district list fills only after a province is clicked, so each click waits for the
        // next list.
        await(() -> findText(cities.findViewById(R.id.city_list_city), "Huangpu") != null);
        findText(cities.findViewById(R.id.city_list_city), "Huangpu").performClick();
        await(() -> findText(list, "Harbour Store") == null && findText(list, "Riverside Store") != null);

        // back to all regions, then the search pop-up: the shop found is the one favoured
        shops.findViewById(R.id.stupid_header_layout_left_dt).performClick();
        await(() -> findText(cities.findViewById(R.id.city_list_city), "全国") != null);
        findText(cities.findViewById(R.id.city_list_city), "全国").performClick();
        await(() -> findText(list, "Harbour Store") != null && findText(list, "Riverside Store") != null);
        // favourite the Harbour store in the list
        favourButton(list, "Harbour Store").performClick();
        // Waits for the server record, user 1 with shop 102, and for the row icon, so both the
        // request and the list refresh are checked.
        await(() -> favoured(1, 102) && icon(favourButton(list, "Harbour Store")) == R.drawable.videopark_collection_pressed);
        shops.findViewById(R.id.fragment_shop_list_search_btn).performClick();
        final View search = popup().getContentView();
        ((XEditText) search.findViewById(R.id.shop_search_edit)).getXEditText().setText("Riverside");
        final View results = search.findViewById(R.id.shop_search_list);
        await(() -> findText(results, "Riverside Store") != null);
        // Checked only once Riverside shows, so the search filter has already been applied.
        assertNull(findText(results, "Harbour Store"));
        Thread.sleep(700);
        favourButton(results, "Riverside Store").performClick();
        await(() -> favoured(1, 101) && icon(favourButton(results, "Riverside Store")) == R.drawable.videopark_collection_pressed);
        // Favouring from the search pop-up keeps the favourite added earlier in the list.
        assertEquals(true, favoured(1, 102));
        search.findViewById(R.id.shop_search_cancel).performClick();
        // the list shows it too
        await(() -> icon(favourButton(list, "Riverside Store")) == R.drawable.videopark_collection_pressed);
        // both taken back in the list
        Thread.sleep(700);
        favourButton(list, "Riverside Store").performClick();
        // Taking a favourite back must clear it on the server and return the row to the plain
        // icon.
        await(() -> !favoured(1, 101) && icon(favourButton(list, "Riverside Store")) == R.drawable.videopark_collection);
        Thread.sleep(700);
        favourButton(list, "Harbour Store").performClick();
        await(() -> !favoured(1, 102) && icon(favourButton(list, "Harbour Store")) == R.drawable.videopark_collection);
    }

    /** The names of the shops stored in the app's local shop table. */
    static java.util.List<String> storedShops() throws Exception {
        // BaseFragment's database is read by reflection; get(null) works here only because the
        // field is static.
        java.lang.reflect.Field field = com.dallalix.teldatro.ui.base.BaseFragment.class.getDeclaredField("database");
        field.setAccessible(true);
        java.util.List<String> names = new java.util.ArrayList<String>();
        java.util.List<com.dallalix.teldatro.model.FavorShop> stored = ((com.teldatro.framework.db.helper.DbHelper) field.get(null))
                .findAll(com.dallalix.teldatro.model.FavorShop.class);
        // A null result from findAll counts as an empty table.
        for (com.dallalix.teldatro.model.FavorShop shop : stored == null
                ? new java.util.ArrayList<com.dallalix.teldatro.model.FavorShop>() : stored) {
            names.add(shop.getName());
        }
        return names;
    }

    @Test
    public void aTagFilteredListKeepsEveryShopStored() throws Exception {
        final View shops = aliceShopTab();
        final View list = shops.findViewById(R.id.fragment_shop_list_p2r_listview);
        // Both shops must be stored before filtering, or the later checks could pass or fail for
        // the wrong reason.
        await(() -> storedShops().contains("Riverside Store") && storedShops().contains("Harbour Store"));

        // "Outlet" shows the Harbour store only; the stored list stays whole
        shops.findViewById(R.id.stupid_header_layout_right_dt).performClick();
        final ListView tags = (ListView) popup().getContentView().findViewById(R.id.shop_enterprise_category_list_view);
        await(() -> tags.getAdapter().getCount() == 3);
        AppStart.tapRow(tags, 2);
        await(() -> findText(list, "Riverside Store") == null && findText(list, "Harbour Store") != null);
        // Runs tasks queued on the main looper, so any table write started by the filter has
        // finished before the checks.
        ShadowLooper.idleMainLooper();
        // The Riverside store is hidden by the Outlet filter yet must stay in the table.
        assertEquals(true, storedShops().contains("Riverside Store"));
        assertEquals(true, storedShops().contains("Harbour Store"));
    }
}
