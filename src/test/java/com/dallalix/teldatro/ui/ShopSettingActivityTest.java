/*
 * Edits a shop's name and address through its settings screen, then checks the saved values and
 * the feedback QR code. settingsOfBenchShop opens MendianActivity for shop 103, waits for its
 * status, taps the settings menu and takes the ShopStatus parcel from the started intent. The test
 * calls it once to open the settings and again inside the wait to read the saved shop back. Each
 * sub-screen is built from its started intent, and its result is replayed into its caller with
 * receiveResult: region results go to the region screen first, then to settings.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.model.FavorShop;
import com.dallalix.teldatro.model.ShopStatus;
import com.teldatro.framework.settingview.SettingButton;
import com.teldatro.framework.settingview.SettingView;
import com.teldatro.framework.settingview.item.BasicItemViewH;
import com.teldatro.framework.widgets.XEditText;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A shop's name and region-picked address saved, and its feedback QR code drawn and shared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class ShopSettingActivityTest {

    /** The dashboard of bob's bench shop, and the settings its menu opens. */
    private static ShopStatus settingsOfBenchShop() throws Exception {
        // Only id, name and an empty device list are set, and the grid check below waits for the
        // dashboard's own load to fill it.
        FavorShop shop = new FavorShop();
        shop.setId(103);
        shop.setName("Bench Store");
        shop.setDevices(new ArrayList<Device>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MendianActivity.class).putExtra("INTENT_PARCEL_TAG", shop);
        MendianActivity dashboard = Robolectric.buildActivity(MendianActivity.class, intent).setup().get();
        final GridView devices = (GridView) dashboard.findViewById(R.id.fragment_mendian_grid_view);
        Waits.until("the shop status", () -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0);
        // Clears earlier intents so started() returns the screen the settings menu opens.
        Waits.clearStarted();
        shadowOf(dashboard).clickMenuItem(R.id.action_setting);
        // ShopSettingActivity below is opened with this ShopStatus under the same
        // INTENT_BUNDLE_TAG key.
        return Waits.started().getParcelableExtra("INTENT_BUNDLE_TAG");
    }

    /**
     * performItemClick needs a row view, so getView builds one without a convertView, and the
     * position also serves as the row id.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void nameAndRegionSavedAndQrCodeDrawn() throws Exception {
        AppStart.signIn("tom@example.com", "tom123");
        ShopStatus status = settingsOfBenchShop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopSettingActivity.class).putExtra("INTENT_BUNDLE_TAG", status);
        ShopSettingActivity settings = Robolectric.buildActivity(ShopSettingActivity.class, intent).setup().get();
        SettingView top = (SettingView) settings.findViewById(R.id.shop_setting_top);
        // Only BasicItemViewH children are kept, so index 0 is the name row and index 1 the
        // address row whatever else SettingView holds.
        ArrayList<BasicItemViewH> rows = new ArrayList<>();
        for (int i = 0; i < top.getChildCount(); i++) {
            if (top.getChildAt(i) instanceof BasicItemViewH) {
                rows.add((BasicItemViewH) top.getChildAt(i));
            }
        }

        // the name, typed and taken back
        rows.get(0).performClick();
        Intent nameIntent = Waits.started();
        Activity editor = Waits.open(nameIntent);
        ((XEditText) editor.findViewById(R.id.modify_input_edit)).getXEditText().setText("Bench Outlet");
        // Pressing back is how the editor returns the typed name as its result.
        editor.onBackPressed();
        shadowOf(settings).receiveResult(nameIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // the address: province, city, district from the region list, then the street
        rows.get(1).performClick();
        Intent regionIntent = Waits.started();
        Activity region = Waits.open(regionIntent);
        ListView regions = (ListView) region.findViewById(R.id.shop_location_setting_list);
        // One list serves every level: row 1 of two provinces, then row 0 of cities and row 0 of
        // districts, which yields the Jiangsu-Suzhou-Gusu tip checked below.
        Waits.until("the provinces", () -> regions.getAdapter() != null && regions.getAdapter().getCount() == 2);
        clickRow(regions, 1);
        clickRow(regions, 0);
        clickRow(regions, 0);
        Intent detailIntent = Waits.started();
        assertEquals("Jiangsu-Suzhou-Gusu", detailIntent.getStringExtra("INTENT_TIPS_TAG"));
        Activity detail = Waits.open(detailIntent);
        ((EditText) detail.findViewById(R.id.shop_location_detail_setting_edit)).setText("8 Canal Road");
        detail.findViewById(R.id.shop_location_detail_setting_submit).performClick();
        // The detail result goes to the region screen, which finishes and passes its own result on
        // to settings.
        shadowOf(region).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(region.isFinishing());
        shadowOf(settings).receiveResult(regionIntent, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());

        // Each poll opens a fresh dashboard and reads the status again, and the expected address
        // is the region tip, a hyphen, then the street.
        Waits.until("the shop saved", () -> {
            ShopStatus saved = settingsOfBenchShop();
            return "Bench Outlet".equals(saved.getDepName()) && "Jiangsu-Suzhou-Gusu-8 Canal Road".equals(saved.getAddress());
        });

        // the feedback QR code of the shop's link
        ((SettingButton) settings.findViewById(R.id.shop_setting_barcode)).getChildAt(0).performClick();
        Intent qrIntent = Waits.started();
        // The QR link ends with the shop's id, 103.
        assertTrue(qrIntent.getStringExtra("bar_code_url").endsWith("deptId=103"));
        BarCodeActivity qr = Waits.open(qrIntent);
        BitmapDrawable code = (BitmapDrawable) ((ImageView) qr.findViewById(R.id.barcode_iv)).getDrawable();
        assertNotNull(code);
        // The drawn code is 200 pixels wide.
        assertEquals(200, code.getBitmap().getWidth());
        shadowOf(qr).clickMenuItem(R.id.action_commit);
        // The commit action on the QR screen ends here in the share_no_weixin toast.
        assertEquals(qr.getString(R.string.share_no_weixin), ShadowToast.getTextOfLatestToast());
    }
}
