/*
 * Walks through the dashboard of shop 101, reached from the favourite-shops list, and checks where
 * each of its buttons goes. After the tap on the shop's row, the test waits for the dashboard's
 * two-device grid and checks the counts, sales and weather text. It then taps each button in turn
 * and checks the intent that was started. Waits.clearStarted runs before the first taps so that
 * Waits.started returns the intent from the next tap only. scrolledTo brings buttons lower on the
 * dashboard into view before they are tapped.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.FavorShop;
import com.dallalix.teldatro.model.ShopStatus;
import com.teldatro.framework.p2r.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The shop dashboard from the shop status, and where its buttons go. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class MendianActivityTest {

    /** Scrolls the dashboard until the button is on screen, as a user does before tapping it. */
    private static View scrolledTo(View button) {
        com.dallalix.teldatro.MineTabTest.scrollTo(button);
        // One second of looper time lets the scroll settle before the caller clicks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return button;
    }

    @Test
    public void dashboardButtonsOpenTheirScreens() throws Exception {
        AppStart.signIn("tom@example.com", "tom123");
        // from a favourite shop's row
        MineFavorShopActivity shops = Robolectric.buildActivity(MineFavorShopActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) shops.findViewById(R.id.mine_favor_shop_p2r_listview)).getRefreshableView();
        Waits.until("the favourite shops", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = 0;
        // Steps through the rows until it finds shop id 101. If no row has that id, the loop runs
        // past the end and getItem fails the test.
        while (((FavorShop) list.getAdapter().getItem(row)).getId() != 101) {
            row++;
        }
        Waits.clearStarted();
        AppStart.shownRow(list, row).findViewById(R.id.list_item_shop_container).performClick();
        // Waits.open builds the dashboard activity from the intent that the row's tap started.
        final MendianActivity dashboard = Waits.open(Waits.started());
        final GridView devices = (GridView) dashboard.findViewById(R.id.fragment_mendian_grid_view);
        Waits.until("the shop's devices", () -> devices.getAdapter() != null && devices.getAdapter().getCount() == 2);
        // the shop's latest day of counts and its weather
        assertEquals("171", ((TextView) dashboard.findViewById(R.id.fragment_mendian_flow)).getText().toString().replaceAll("\\D", ""));
        assertEquals("5130", ((TextView) dashboard.findViewById(R.id.fragment_mendian_sales)).getText().toString().replaceAll("\\D", ""));
        assertEquals("Sunny 18", ((TextView) dashboard.findViewById(R.id.fragment_mendian_top_weather_content)).getText().toString());
        Waits.onWifi();
        Waits.clearStarted();

        // Position 1 is the second device, and its tap opens the player on device 1002.
        AppStart.shownRow(devices, 1).findViewById(R.id.grid_item_index_device_container).performClick();
        Intent player = Waits.started();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("1002", player.getStringExtra("INTENT_DEVICE_ID"));
        dashboard.findViewById(R.id.fragment_mendian_cruise).performClick();
        Intent cruise = Waits.started();
        assertEquals(CruiseShopChangeActivity.class.getName(), cruise.getComponent().getClassName());
        // The cruise screen takes the shop id as an int, while the device manager below takes it
        // as the string "101".
        assertEquals(101, cruise.getIntExtra("id", -1));
        dashboard.findViewById(R.id.fragment_mendian_cruise_video).performClick();
        // For the cruise video only the class of the started screen is checked.
        assertEquals(CruiseVideoActivity.class.getName(), Waits.startedClass());
        scrolledTo(dashboard.findViewById(R.id.fragment_mendian_pos)).performClick();
        Intent web = Waits.started();
        assertEquals(UpLoadWebActivity.class.getName(), web.getComponent().getClassName());
        // The POS button opens the web screen with WEBVIEW_TYPE 4.
        assertEquals(4, web.getIntExtra("WEBVIEW_TYPE", -1));
        scrolledTo(dashboard.findViewById(R.id.fragment_mendian_device_manager)).performClick();
        Intent manager = Waits.started();
        assertEquals(MineIndexDeviceActivity.class.getName(), manager.getComponent().getClassName());
        assertEquals("101", manager.getStringExtra("INTENT_ROOT_ID_TAG"));
        scrolledTo(dashboard.findViewById(R.id.fragment_mendian_call)).performClick();
        Intent dial = Waits.started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button dials the shop's number through ACTION_DIAL, which dials without placing
        // a call.
        assertEquals("tel:02100000101", dial.getDataString());

        shadowOf(dashboard).clickMenuItem(R.id.action_setting);
        Intent settings = Waits.started();
        assertEquals(ShopSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings menu hands the whole shop status on as a parcelable, and its id must be
        // 101.
        assertEquals(101, ((ShopStatus) settings.getParcelableExtra("INTENT_BUNDLE_TAG")).getId());
    }
}
