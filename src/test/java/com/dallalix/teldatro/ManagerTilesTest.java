package com.dallalix.teldatro;

import static com.dallalix.teldatro.HomeJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallalix.teldatro.ui.AlarmListActivity;
import com.dallalix.teldatro.ui.UpLoadWebActivity;
import com.dallalix.teldatro.ui.fragment.TabManagerFragment;
import com.teldatro.framework.widgets.DrawableText;
import com.teldatro.framework.widgets.TileButton;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Manager tiles: badges of what is left to do; tiles open their screen or web page with the privilege. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class ManagerTilesTest {

    /** A finger's tap on a tile; returns the screen it starts, or null. */
    static Intent tap(Activity home, View tile) throws Exception {
        Thread.sleep(1100); // a tile drops taps within a second of the last
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // the user scrolls the tiles until this one is on screen
        MineTabTest.scrollTo(tile);
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(tile.getGlobalVisibleRect(shown) && shown.height() == tile.getHeight());
        long now = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        final Intent[] started = {null};
        long end = System.currentTimeMillis() + 1000;
        while (started[0] == null && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started[0];
    }

    static String badge(TileButton tile) {
        return tile.hasNewTips() ? ReflectionHelpers.getField(tile, "badgeCount") : null;
    }

    @Test
    public void badgesCountWhatIsLeftAndTilesOpenTheirPages() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        home.findViewById(R.id.home_tab_manager).performClick();
        final View tiles = ShopListTest.fragmentView(home, TabManagerFragment.class);
        // alice has two undone check tasks and three problems given her to rectify
        await(() -> "2".equals(badge((TileButton) tiles.findViewById(R.id.tab_manager_dianjian)))
                && "3".equals(badge((TileButton) tiles.findViewById(R.id.tab_manager_wenti))));

        // the report, flow and POS pages show alice's shops' scores, people in and sales a day
        assertTrue(page(tap(home, tiles.findViewById(R.id.tab_manager_baobiao)), "/webview/report/index.html")
                .contains("Riverside Store: 90</p><p>Harbour Store: 85"));
        assertTrue(page(tap(home, tiles.findViewById(R.id.tab_manager_keliu)), "/webview/flow/index.html")
                .contains("<td>16/12</td><td>171</td>"));
        assertTrue(page(tap(home, tiles.findViewById(R.id.tab_manager_pos)), "/webview/pos/index.html")
                .contains("<td>16/12</td><td>2550</td>"));

        Intent alarms = tap(home, tiles.findViewById(R.id.tab_manager_alarm));
        assertEquals(AlarmListActivity.class.getName(), alarms.getComponent().getClassName());
    }

    /** The page the web screen opened by the intent loads (its address ending in path), as served. */
    private static String page(Intent intent, String path) throws Exception {
        assertEquals(UpLoadWebActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(UpLoadWebActivity.class, intent).setup().get();
        android.view.ViewGroup frame = (android.view.ViewGroup) page.findViewById(R.id.web_webview);
        WebView web = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof WebView) {
                web = (WebView) frame.getChildAt(i);
            }
        }
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains(path + "?token="));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void tileWithoutPrivilegeOpensNothing() throws Exception {
        Activity home = AppStart.signIn("bob@example.com", "bob123");
        home.findViewById(R.id.home_tab_manager).performClick();
        View tiles = ShopListTest.fragmentView(home, TabManagerFragment.class);
        assertNull(tap(home, tiles.findViewById(R.id.tab_manager_baobiao)));
        assertEquals(home.getString(R.string.privileges_none), ShadowToast.getTextOfLatestToast());
    }

    // a tile or a drawable text declared without a mode or a background still shows its picture
    // and text, draws its badge, and takes its text colour from a colour resource
    @Test
    public void tileWithoutModeOrBackground() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        android.util.AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.DtText, "Flow").build();
        TileButton tile = new TileButton(app, attrs);
        assertEquals(2, tile.getChildCount());
        tile.setNewTips(true, "3");
        assertFalse(tile.willNotDraw());
        tile.setTextColorRes(R.color.message_red);
        assertEquals(app.getResources().getColor(R.color.message_red), ((TextView) tile.getChildAt(1)).getCurrentTextColor());
        DrawableText text = new DrawableText(app, attrs);
        assertEquals(2, text.getChildCount());
        text.setTextColorRes(R.color.message_red);
        assertEquals(app.getResources().getColor(R.color.message_red), ((TextView) text.getChildAt(1)).getCurrentTextColor());
    }
}
