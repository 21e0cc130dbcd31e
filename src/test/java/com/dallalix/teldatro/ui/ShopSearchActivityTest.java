/*
 * Exercises the remote-cruise shop picker. Alice's shops load, and tapping one starts
 * CruiseVideoActivity with its id and leaves its devices on BaseApplication. Typing into the
 * search screen narrows the shops to one whose devices then replace them. A second test seeds the
 * local appDb with a ShopListObj dated yesterday and expects the screen to fetch today's two shops
 * rather than show the single cached one. tapRow lays the RecyclerView out by hand, so its view
 * holders exist under Robolectric.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.BaseApplication;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.DateUtils;
import com.dallalix.teldatro.result.ShopListObj;
import com.dallalix.teldatro.ui.base.BaseActivity;
import com.teldatro.framework.widgets.XEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Remote cruise picks a shop, typing filters the shops, a shop's devices open the patrol. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class ShopSearchActivityTest {

    /**
     * A RecyclerView creates view holders only when laid out, so each poll measures it and lays it
     * out at 480 by 800 until the holder for position exists, then clicks that row's layout view.
     */
    private static void tapRow(final RecyclerView list, int position) throws Exception {
        Waits.until("the row shown", () -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_shop_choose_list_layout).performClick();
    }

    @Test
    public void searchedShopOpensThePatrolWithItsDevices() throws Exception {
        AppStart.signIn("alice@example.com", "alice123");
        ShopSearchActivity cruise = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        final RecyclerView shops = (RecyclerView) cruise.findViewById(R.id.shop_search_list);
        Waits.until("alice's shops", () -> shops.getAdapter().getItemCount() == 2);
        Waits.clearStarted();
        tapRow(shops, 0);
        Intent patrol = Waits.started();
        assertEquals(CruiseVideoActivity.class.getName(), patrol.getComponent().getClassName());
        // The -1 default makes a missing shop id fail the check.
        assertEquals(101, patrol.getIntExtra("INTENT_SHOP_ID", -1));
        // Shop 101's two devices are already held on the application object when the patrol screen
        // is started.
        assertEquals(2, ((BaseApplication) RuntimeEnvironment.getApplication()).getDevices().size());

        cruise.findViewById(R.id.shop_search_edit).performClick();
        Intent searchIntent = Waits.started();
        // The search screen is started in the TYPE_DEVICES mode.
        assertEquals(ShopChooseSearchActivity.TYPE_DEVICES, searchIntent.getIntExtra("type", -1));
        ShopChooseSearchActivity search = Waits.open(searchIntent);
        ((XEditText) search.findViewById(R.id.shop_choose_search_edit)).getXEditText().setText("harb");
        final RecyclerView found = (RecyclerView) search.findViewById(R.id.shop_choose_search_list);
        // "harb" should leave exactly one of alice's two shops, which the check below expects to
        // be shop 102.
        Waits.until("the one shop found", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        tapRow(found, 0);
        patrol = Waits.started();
        assertEquals(CruiseVideoActivity.class.getName(), patrol.getComponent().getClassName());
        assertEquals(102, patrol.getIntExtra("INTENT_SHOP_ID", -1));
        // The devices on the application object now belong to shop 102, whose first device is
        // Shelves.
        assertEquals("Shelves", ((BaseApplication) RuntimeEnvironment.getApplication()).getDevices().get(0).getName());
    }

    @Test
    public void aListCachedOnAnEarlierDayIsFetchedAgain() throws Exception {
        AppStart.signIn("alice@example.com", "alice123");
        // yesterday's list, with one shop only
        ShopListObj old = new ShopListObj();
        old.setId(101);
        old.setName("Riverside Store");
        // Dated one day before today, so the cached list is from an earlier day.
        old.setDate(DateUtils.addDays(DateUtils.getCurrentDate(), -1));
        // Clears any list cached by earlier steps so only this one-shop entry is stored.
        BaseActivity.appDb.deleteAll(ShopListObj.class);
        BaseActivity.appDb.saveAll(Collections.singletonList(old));

        ShopSearchActivity cruise = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        final RecyclerView shops = (RecyclerView) cruise.findViewById(R.id.shop_search_list);
        // Two shops rather than the one cached shows the old list was fetched again.
        Waits.until("alice's shops of today", () -> shops.getAdapter().getItemCount() == 2);
    }
}
