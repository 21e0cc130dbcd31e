/*
 * Drives the alarm screens end to end under Robolectric. It signs in and taps the alarm tile, then
 * checks the unhandled list, its category filter, handling by swipe, the detail screen's picture,
 * video, save and forward actions, and finally the all-alarms list. The static helpers share one
 * pattern: they idle the main looper in a loop with short sleeps until a condition holds or a
 * wall-clock deadline passes, so that asynchronous server replies have time to land. Alarm ids
 * come from the adapter's items, and row views come from the list view offset past its headers.
 * The test's steps must run in order, since each one reads the list state that the earlier steps
 * left.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.AlarmInfor;
import com.dallalix.teldatro.ui.adapter.AlarmAdapter;
import com.dallalix.teldatro.widgets.SwipeItemLayout;
import com.google.gson.JsonArray;
import com.teldatro.framework.p2r.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The alarm lists and the alarm detail, from the manager tab's alarm tile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class AlarmTest {

    /** Taps a tile as a finger would; the tile fires its click once its release animation ends. */
    static void tapTile(Activity screen, int id) {
        View tile = screen.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp and one position, (5,5), so the pair reads as a plain
        // tap and not as a drag.
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs the main looper a simulated second ahead so the release animation and the click
        // posted after it both run before the caller looks for the next screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The next app screen a tap started (no permission prompt), not opened; null after the timeout. */
    static Intent started(long ms) throws InterruptedException {
        // Wall-clock deadline; each pass idles the looper first so that posted work can start the
        // next screen.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without a component is skipped. Because getNextStartedActivity takes it
            // off the queue, the loop checks again at once without sleeping.
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            if (intent == null) {
                Thread.sleep(20);
            }
        }
        // Null means no intent with a component was started before the deadline.
        return null;
    }

    static AlarmAdapter adapter(Activity list) {
        // The pull-to-refresh widget wraps the real ListView. With header views present, the
        // ListView wraps its adapter in a HeaderViewListAdapter, so the AlarmAdapter is unwrapped
        // before the cast.
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.activity_alarm_list)).getRefreshableView();
        ListAdapter adapter = view.getAdapter();
        return (AlarmAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    static List<Integer> ids(Activity list) {
        // Ids are in adapter order, so an index in this list is the row position that row()
        // expects.
        List<Integer> ids = new ArrayList<>();
        for (AlarmInfor alarm : adapter(list).getItems()) {
            ids.add(alarm.getId());
        }
        return ids;
    }

    /** Waits until the list shows rows and then the given condition on their ids. */
    static List<Integer> awaitIds(Activity list, java.util.function.Predicate<List<Integer>> until) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            List<Integer> ids = ids(list);
            // The condition is tested after every idle pass, so the first state that satisfies it
            // is the one returned.
            if (until.test(ids)) {
                return ids;
            }
            Thread.sleep(20);
        }
        // On timeout this returns the current ids anyway and leaves the caller's assertions to
        // report the failure.
        return ids(list);
    }

    /** The row the list shows for this position. */
    static View row(Activity list, int position) {
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.activity_alarm_list)).getRefreshableView();
        // Positions from ids() leave out headers, so the header count is added. For example, with
        // one header, alarm index 2 becomes list position 3.
        return AppStart.shownRow(view, view.getHeaderViewsCount() + position);
    }

    @Test
    public void alarmsFromTheAlarmTile() throws Exception {
        // The ids, shop name and extras asserted below come from the fake server's seed data.
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        tapTile(home, R.id.tab_manager_alarm);
        Activity list = AppStart.next(5000);
        assertTrue(list instanceof AlarmListActivity);

        // unhandled alarms of alice's two shops, ten a page (5005 is handled)
        List<Integer> ids = awaitIds(list, l -> !l.isEmpty());
        // The first page holds ten alarms.
        assertEquals(10, ids.size());
        assertFalse(ids.contains(5005));

        // the title drops down the categories; "Motion" lists that kind only
        ((TextView) list.findViewById(R.id.toolbar_title)).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView categories = popup.getContentView().findViewById(R.id.shop_enterprise_category_list_view);
        // The drop-down offers six categories; tapping row 3 gives the title "Motion", as checked
        // below.
        assertEquals(6, categories.getAdapter().getCount());
        AppStart.tapRow(categories, 3);
        // The filtered reload is recognised by 5002 having left the list, because the old rows
        // stay shown until the new page arrives.
        ids = awaitIds(list, l -> !l.isEmpty() && !l.contains(5002));
        assertEquals("Motion", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(ids.contains(5001));

        // swiping a row open and handling it takes it off the unhandled list
        View row = row(list, ids.indexOf(5001));
        ((SwipeItemLayout) row.findViewById(R.id.swipe)).openWithAnim();
        // Lets the open animation finish so the revealed delete button is laid out before it is
        // clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // This button handles the alarm; the list then reloads without 5001.
        row.findViewById(R.id.delete).performClick();
        ids = awaitIds(list, l -> !l.contains(5001));
        assertFalse(ids.contains(5001));

        // a row opens the detail: picture, play and forward are wired
        row(list, ids.indexOf(5004)).findViewById(R.id.swipe).performClick();
        // A click on the row's swipe container starts the detail screen, which next() returns.
        Activity detail = AppStart.next(5000);
        assertTrue(detail instanceof AlarmInforActivity);
        TextView shop = detail.findViewById(R.id.alarm_infor_shop);
        // The shop name arrives from the server after the screen opens, so the text is polled for
        // up to five seconds before it is compared.
        long end = System.currentTimeMillis() + 5000;
        while (shop.getText().length() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("Riverside Store", shop.getText().toString());
        detail.findViewById(R.id.alarm_infor_pic).performClick();
        // The picture tap starts the picture viewer with the alarm's image name as an extra.
        Intent picture = started(3000);
        assertEquals(ProblemPicShowActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("alarm-5004.jpg", picture.getStringExtra("INTENT_IMAGE_URL"));
        detail.findViewById(R.id.alarm_play_video).performClick();
        // Video gets a five-second window and a not-null check before its component is read.
        Intent play = started(5000);
        assertNotNull(play);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1001", play.getStringExtra("INTENT_DEVICE_ID"));
        assertNotNull(play.getSerializableExtra("DEVICE_POSITION"));

        // handling it from the detail closes the detail and the list drops it
        detail.findViewById(R.id.alarm_infor_bt_save).performClick();
        // Saving finishes the detail only after the server replies, so isFinishing is polled for
        // up to five seconds.
        end = System.currentTimeMillis() + 5000;
        while (!detail.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(detail.isFinishing());
        // Requiring a non-empty list avoids passing on an empty list caught in the middle of the
        // reload.
        ids = awaitIds(list, l -> !l.isEmpty() && !l.contains(5004));
        assertFalse(ids.contains(5004));

        // the next alarm's detail
        row(list, ids.indexOf(5006)).findViewById(R.id.swipe).performClick();
        detail = AppStart.next(5000);
        shop = detail.findViewById(R.id.alarm_infor_shop);
        // The detail's data is awaited first so that the server state is changed only after the
        // screen has loaded.
        end = System.currentTimeMillis() + 5000;
        while (shop.getText().length() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // handling an alarm the server no longer has keeps the detail open, its spinner closed
        JsonArray alarms = Waits.server().state.getAsJsonArray("alarms");
        // Runs backwards so that removing an element does not shift the indexes still to be
        // visited. This deletes 5006 from the fake server's live state before the save is sent.
        for (int i = alarms.size() - 1; i >= 0; i--) {
            if (alarms.get(i).getAsJsonObject().get("id").getAsInt() == 5006) {
                alarms.remove(i);
            }
        }
        detail.findViewById(R.id.alarm_infor_bt_save).performClick();
        AppStart.quiet();
        // Once the reply is handled, the latest dialog must be closed while the detail stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(detail.isFinishing());

        // forward hands the alarm to a new problem
        detail.findViewById(R.id.alarm_infor_bt_forwarding).performClick();
        Intent forward = started(3000);
        assertEquals(ProblemEditActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(5006, forward.getIntExtra("INTENT_ALARM_ID", 0));
        // Forwarding passes the alarm id and a source type of 7 to the problem editor.
        assertEquals(7, forward.getIntExtra("INTENT_SOURCE_TYPE", 0));

        // "all" lists handled alarms too, with every category
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_commit));
        Activity all = AppStart.next(5000);
        assertTrue(all instanceof AlarmListAllActivity);
        ids = awaitIds(all, l -> !l.isEmpty());
        // The all list also pages by ten and includes both the seeded handled 5005 and the 5001
        // handled earlier in this test.
        assertEquals(10, ids.size());
        assertTrue(ids.contains(5001) && ids.contains(5005));
    }
}
