/*
 * Drives the passenger-flow screens under Robolectric. The first test signs in, builds the shop
 * picker directly, taps a shop, builds the flow screen from the intent that tap started, and taps
 * its entries tile to reach the day-by-day detail. The second test taps the home screen's flow
 * tile under two accounts, and only the account with the flow privilege reaches the web page. Both
 * tests poll with await, which advances the main looper so that server answers reach the views,
 * and both use AppStart and AlarmTest helpers to sign in, read started intents and take the next
 * activity.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.Device;
import com.teldatro.framework.charts.model.LineChartData;
import com.teldatro.framework.p2r.PullToRefreshListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Passenger flow, from the shop picker to a shop's counts and their detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class FlowTest {

    /**
     * The pull-to-refresh list adds header rows, so its adapter can come back wrapped in a
     * HeaderViewListAdapter. Unwrapping it gives the count and items of the data rows only, so 2
     * here means two shops and not two shops plus headers.
     */
    private static ListAdapter unwrap(ListAdapter adapter) {
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Polls until the condition holds or ten seconds pass, and does not fail on timeout, so the
     * caller's next assertion reports what is missing. Each round idles 200 ms of main-looper time
     * so posted and delayed callbacks run, then sleeps 20 ms so background threads can move on.
     */
    private static void await(java.util.function.BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void countsOfAShop() throws Exception {
        AppStart.signIn("alice@example.com", "alice123");
        // nothing in the app opens the flow's shop picker: it is opened as its screen
        Activity picker = Robolectric.buildActivity(FlowDeviceActivity.class).setup().get();
        // The picker's list sits inside a pull-to-refresh wrapper, and getRefreshableView gives
        // the inner ListView that holds the shops.
        ListView shops = ((PullToRefreshListView) picker.findViewById(R.id.mine_device_p2r_listview)).getRefreshableView();
        // Waits for a data row and not just an adapter, because the adapter can be set before any
        // shop has arrived.
        await(() -> shops.getAdapter() != null && unwrap(shops.getAdapter()).getCount() > 0);
        ListAdapter rows = unwrap(shops.getAdapter());
        assertEquals(2, rows.getCount());
        assertEquals("S_101", ((Device) rows.getItem(0)).getId());
        // List positions count the header views first, so the first shop's row is at the header
        // count and not at 0.
        AppStart.shownRow(shops, shops.getHeaderViewsCount()).performClick();

        // the screen is shown before its counts arrive, as on a phone, so its menu is there for them:
        // the stand-in answers once the screen is up
        Intent open = AlarmTest.started(5000);
        Activity flow;
        // The screen is built while this block holds the monitor of the AppStart "server" object.
        // Any server work that locks the same object waits until setup has returned, so the counts
        // land on a screen whose menu already exists.
        synchronized (ReflectionHelpers.getStaticField(AppStart.class, "server")) {
            flow = Robolectric.buildActivity(FlowActivity.class, open).setup().get();
        }
        assertTrue(flow instanceof FlowActivity);
        TextView title = flow.findViewById(R.id.toolbar_title);
        // The title is filled from the server's answer, so it is polled before the assertion.
        await(() -> "Riverside Store".equals(title.getText().toString()));
        // Five more seconds of looper time let the remaining callbacks for the counts, the rate
        // and the chart settle before they are read.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("Riverside Store", title.getText().toString());
        assertEquals("171", ((TextView) flow.findViewById(R.id.flow_shop_in)).getText().toString());
        assertEquals("26%", ((TextView) flow.findViewById(R.id.flow_shop_in_rate)).getText().toString());
        // The chart view keeps its data in a field named "data", which is read here by reflection.
        LineChartData chart = ReflectionHelpers.getField(flow.findViewById(R.id.flow_charts), "data");
        assertEquals(7, chart.getLines().get(0).getValues().size());
        // There are seven points, one per day, and the last one (index 6) is today's 171, the same
        // number the entries tile shows.
        assertEquals(171f, chart.getLines().get(0).getValues().get(6).getY(), 0.01);

        // the entries tile lists each day's entries, today first, under their average
        flow.findViewById(R.id.flow_shop_in_container).performClick();
        Activity detail = AppStart.next(5000);
        assertTrue(detail instanceof FlowDetailActivity);
        ListView days = detail.findViewById(R.id.flow_detail_listview);
        await(() -> days.getAdapter() != null);
        assertEquals(7, days.getAdapter().getCount());
        // 139 is the average shown above the seven days. The first row is today's 171, which
        // matches the tile.
        assertEquals("139", ((TextView) detail.findViewById(R.id.flow_detail_top_content)).getText().toString());
        // Row 0 is built straight from the adapter with no recycled view, so the check does not
        // depend on which rows the list has laid out.
        View first = days.getAdapter().getView(0, null, days);
        assertEquals("171", ((TextView) first.findViewById(R.id.list_item_flow_detail_content)).getText().toString());
        // each row is named by its day of the month
        assertEquals("16", ((TextView) first.findViewById(R.id.list_item_flow_detail_time)).getText().toString());
    }

    @Test
    public void flowTileNeedsTheFlowPrivilege() throws Exception {
        // signIn returns the home activity shown after login, which is where the tile is tapped.
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        AlarmTest.tapTile(home, R.id.tab_manager_keliu);
        Intent web = AlarmTest.started(3000);
        assertEquals(UpLoadWebActivity.class.getName(), web.getComponent().getClassName());
        // The web screen is told which page to load through WEBVIEW_TYPE, and 7 is the value this
        // tile sends.
        assertEquals(7, web.getIntExtra("WEBVIEW_TYPE", 0));

        // bob has no CUSTOMERFLOW: a toast, and no page
        home = AppStart.signIn("bob@example.com", "bob123");
        Thread.sleep(1100);
        AlarmTest.tapTile(home, R.id.tab_manager_keliu);
        // Drains every intent started within a second of the previous one until none comes, and
        // checks that none of them targets the web screen. An intent with no component compares as
        // an empty name, so it cannot fail the check.
        for (Intent next = AlarmTest.started(1000); next != null; next = AlarmTest.started(1000)) {
            assertNotEquals(UpLoadWebActivity.class.getName(), next.getComponent() == null ? "" : next.getComponent().getClassName());
        }
        // Instead of opening the page, the app shows the no-privileges toast.
        assertEquals(home.getString(R.string.privileges_none), ShadowToast.getTextOfLatestToast());
    }
}
