/*
 * Tests check-in (SignActivity with its place search, send and history screens) and the
 * nearby-shop chooser, both opened from manager-tab tiles by openTile. Each test sets the system
 * property amap.location before opening a screen: latitude, longitude and address where a fix is
 * expected, or "somewhere" where none is. The property is cleared after every test. Check-ins are
 * counted in the server's signs array by user id. Results of activities started for a result are
 * passed back by hand with receiveResult.
 */
package com.dallalix.teldatro;

import static com.dallalix.teldatro.HomeJobsTest.await;
import static com.dallalix.teldatro.HomeJobsTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallalix.teldatro.ui.CruiseShopChangeActivity;
import com.dallalix.teldatro.ui.LocationSearchActivity;
import com.dallalix.teldatro.ui.ShopChooseActivity;
import com.dallalix.teldatro.ui.SignActivity;
import com.dallalix.teldatro.ui.SignHistoryActivity;
import com.dallalix.teldatro.ui.SignToServerActivity;
import com.dallalix.teldatro.ui.fragment.TabManagerFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldatro.framework.widgets.XEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Check-in and nearby shops, at the place the location setting names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class LocationJobsTest {

    @Before
    public void allowLocation() {
        // Location permissions are granted on top of the ones every test here gets.
        HomeJobsTest.allow();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
    }

    @After
    public void forgetLocation() {
        // Cleared so a location set in one test does not carry into the tests that run after it.
        System.clearProperty("amap.location");
    }

    /** The screen a Manager tile opens. */
    static ActivityController<? extends Activity> openTile(Activity home, int tile) throws Exception {
        // Generic form of the course screen opener: the tile's Intent names the class, which is
        // loaded by name and built through create, start and resume.
        home.findViewById(R.id.home_tab_manager).performClick();
        View tiles = ShopListTest.fragmentView(home, TabManagerFragment.class);
        Intent intent = ManagerTilesTest.tap(home, tiles.findViewById(tile));
        assertNotNull(intent);
        // asSubclass throws when the named class is not an Activity. The controller is returned so
        // callers can pause and resume the screen later.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup();
    }

    /**
     * Counts check-ins stored for one user; 0 when the signs array does not exist yet.
     */
    private static int signsOf(int userId) {
        int count = 0;
        if (AppStart.server.state.has("signs")) {
            for (JsonElement e : AppStart.server.state.getAsJsonArray("signs")) {
                count += e.getAsJsonObject().get("userId").getAsInt() == userId ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void checkInAtASearchedPlaceWithAPicture() throws Exception {
        System.setProperty("amap.location", "31.230420,121.473710,上海市黄浦区人民大道200号");
        // Taken before sign-in, so it counts check-ins already on the server; the screen's count
        // text must show this same number.
        final int before = signsOf(2);
        Activity home = AppStart.signIn("bob@example.com", "bob123");
        ActivityController<? extends Activity> screen = openTile(home, R.id.tab_manager_qiandao);
        final SignActivity sign = (SignActivity) screen.get();
        final TextView place = sign.findViewById(R.id.activity_sign_title);
        final TextView count = sign.findViewById(R.id.activity_sign_signtime);
        // Place name and count are awaited together, since they can arrive separately.
        await(() -> "人民广场".equals(place.getText().toString()) && String.valueOf(before).equals(count.getText().toString()));
        // The shown address is the property's address with a prefix placed in front of it.
        assertEquals("上海市上海市黄浦区人民大道200号", ((TextView) sign.findViewById(R.id.activity_sign_address)).getText().toString());

        // the places around, nearest first; a search picks another
        sign.findViewById(R.id.activity_sign_select).performClick();
        LocationSearchActivity search = (LocationSearchActivity) AppStart.next(5000);
        final ListView around = search.findViewById(R.id.device_resolution_setting_list_view);
        // Row 0 opens the search popup, and the nearest place sits at position 1. The adapter
        // needs more than three items, and the rows must have been laid out.
        await(() -> around.getAdapter().getCount() > 3 && around.getChildCount() > 0);
        assertEquals("人民广场", ((com.amap.api.services.core.PoiItem) around.getAdapter().getItem(1)).getTitle());
        around.getChildAt(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((XEditText) popup.getContentView().findViewById(R.id.shop_search_edit)).getXEditText().setText("博物馆");
        final ListView found = popup.getContentView().findViewById(R.id.shop_search_list);
        // The search term must narrow the list to exactly one place.
        await(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        // The search activity finishes with its result, and the test forwards the code and intent
        // to the check-in screen's pending request.
        ShadowActivity shadowSearch = shadowOf(search);
        assertTrue(search.isFinishing());
        shadowOf(sign).receiveResult(shadowOf(sign).getNextStartedActivityForResult().intent,
                shadowSearch.getResultCode(), shadowSearch.getResultIntent());
        assertEquals("上海博物馆", place.getText().toString());

        // the check-in takes a picture from the album
        sign.findViewById(R.id.activity_sign_commit).performClick();
        SignToServerActivity send = (SignToServerActivity) AppStart.next(5000);
        send.findViewById(R.id.preset_upload_image).performClick();
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The album option opens an app picker, which itself starts the gallery for a result; that
        // request is answered with a small PNG file.
        findText(sheet.getWindow().getDecorView(), send.getString(R.string.photo_albums)).performClick();
        Activity picker = AppStart.next(5000);
        File photo = new File(send.getCacheDir(), "desk.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadowPicker = shadowOf(picker);
        shadowPicker.receiveResult(shadowPicker.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        ShadowLooper.idleMainLooper();
        // Sending is the commit menu item; the send screen finishing marks the upload as done.
        shadowOf(send).clickMenuItem(R.id.action_commit);
        await(() -> send.isFinishing());
        assertEquals(before + 1, signsOf(2));
        JsonObject saved = null;
        // Keeps the last matching record in the array.
        for (JsonElement e : AppStart.server.state.getAsJsonArray("signs")) {
            if (e.getAsJsonObject().get("userId").getAsInt() == 2) {
                saved = e.getAsJsonObject();
            }
        }
        assertEquals("上海博物馆", saved.get("poiName").getAsString());
        // The stored latitude is the searched place's, not the fix from the property, checked to
        // within 1e-6.
        assertEquals(31.228351, saved.get("latitude").getAsDouble(), 1e-6);

        // back on the check-in screen the count has risen, and the history lists it
        screen.pause().resume();
        await(() -> String.valueOf(before + 1).equals(count.getText().toString()));
        // On the check-in screen the commit menu item opens the history, whose rows must number
        // before + 1 and include the new place.
        shadowOf(sign).clickMenuItem(R.id.action_commit);
        SignHistoryActivity history = (SignHistoryActivity) AppStart.next(5000);
        final ListView rows = history.findViewById(R.id.device_resolution_setting_list_view);
        await(() -> rows.getAdapter().getCount() == before + 1 && findText(rows, "上海博物馆") != null);
    }

    @Test
    public void noCheckInWithoutAFixOrAPicture() throws Exception {
        // Counted before anything runs, so the final check proves no check-in was stored.
        final int before = signsOf(1);
        System.setProperty("amap.location", "somewhere");
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        SignActivity lost = (SignActivity) openTile(home, R.id.tab_manager_qiandao).get();
        // 500 ms of looper time lets the location attempt finish before the disabled state is
        // checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // without a fix there is no place to pick nor to send
        assertFalse(lost.findViewById(R.id.activity_sign_commit).isEnabled());
        // Without a fix, tapping select starts no activity.
        lost.findViewById(R.id.activity_sign_select).performClick();
        assertNull(shadowOf(lost).getNextStartedActivity());

        System.setProperty("amap.location", "31.230420,121.473710,上海市黄浦区人民大道200号");
        // A second SignActivity opened after a fix is set; the first one is left as it is.
        final SignActivity sign = (SignActivity) openTile(home, R.id.tab_manager_qiandao).get();
        await(() -> sign.findViewById(R.id.activity_sign_commit).isEnabled());
        sign.findViewById(R.id.activity_sign_commit).performClick();
        SignToServerActivity send = (SignToServerActivity) AppStart.next(5000);
        ((TextView) send.findViewById(R.id.preset_upload_edit)).setText("no photo");
        // The note is filled but no picture added, so sending must show the picture toast and keep
        // the screen open.
        shadowOf(send).clickMenuItem(R.id.action_commit);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(send.getString(R.string.picture_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        assertEquals(before, signsOf(1));
    }

    @Test
    public void withoutAFixOrAShopNearTheListSaysSo() throws Exception {
        System.setProperty("amap.location", "somewhere");
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        final ShopChooseActivity choose = (ShopChooseActivity) openTile(home, R.id.tab_manager_nowchoujian).get();
        final TextView address = choose.findViewById(R.id.shop_choose_location_adress);
        // Without a fix the address line shows the location-error text.
        await(() -> choose.getString(R.string.shop_choose_location_error).equals(address.getText().toString()));

        // by Bench Store, which is not alice's: the location bar locates again, and no shop is near
        System.setProperty("amap.location", "31.300000,120.600000,3 Bench Lane");
        // Tapping the location bar locates again and picks up the new property value.
        choose.findViewById(R.id.shop_choose_location_layout).performClick();
        final View state = choose.findViewById(R.id.shop_choose_loading);
        await(() -> "3 Bench Lane".equals(address.getText().toString())
                && findText(state, choose.getString(R.string.loading_shop_none)) != null && state.isShown());
        assertEquals(0, ((RecyclerView) choose.findViewById(R.id.shop_choose_location_shop_list)).getAdapter().getItemCount());
    }

    @Test
    public void nearbyShopOpensItsInspection() throws Exception {
        // beside Harbour Store, out of reach of Riverside Store
        System.setProperty("amap.location", "31.240100,121.500100,8 Harbour Street");
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        ShopChooseActivity choose = (ShopChooseActivity) openTile(home, R.id.tab_manager_nowchoujian).get();
        final RecyclerView shops = choose.findViewById(R.id.shop_choose_location_shop_list);
        // Exactly one nearby shop, and its holder must be bound before its view can be clicked.
        await(() -> shops.getAdapter().getItemCount() == 1 && shops.findViewHolderForAdapterPosition(0) != null);
        assertEquals("8 Harbour Street", ((TextView) choose.findViewById(R.id.shop_choose_location_adress)).getText().toString());
        assertTrue(findText(shops, "Harbour Store") != null);

        shops.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_shop_choose_list_layout).performClick();
        Activity inspection = AppStart.next(5000);
        assertTrue(inspection instanceof CruiseShopChangeActivity);
        // The inspection screen gets the shop's id in the "id" extra.
        assertEquals(102, inspection.getIntent().getIntExtra("id", 0));
        // the shop joins the recent ones
        View recent = choose.findViewById(R.id.shop_choose_history_list);
        // The chosen shop appears in the recent list on the chooser once the tap is recorded.
        await(() -> findText(recent, "Harbour Store") != null);
    }

    @Test
    public void locationBarTappedAfterLocationWasRefused() throws Exception {
        // Location permissions are denied, overriding the grant from the method run before each
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        ShopChooseActivity choose = (ShopChooseActivity) openTile(home, R.id.tab_manager_nowchoujian).get();
        // the refusal arrives: no location client was made
        choose.onRequestPermissionsResult(shadowOf(choose).getLastRequestedPermission().requestCode,
                shadowOf(choose).getLastRequestedPermission().requestedPermissions, new int[] {-1, -1, -1});
        // the tap asks for the permission again instead of locating
        choose.findViewById(R.id.shop_choose_location_layout).performClick();
        ShadowLooper.idleMainLooper();
        // The only check is that the screen is still open after the tap.
        assertFalse(choose.isFinishing());
    }
}
