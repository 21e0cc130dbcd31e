/*
 * Exercises the inspection screens. It opens tasks from the manager tab, scores a scene's items
 * and reads the result counts, takes a snapshot and marks it up, views a done task, checks that a
 * partly scored scene is refused, and switches the task filter. The helpers grant the app's
 * permissions before sign-in, tap a tile with a down and an up event, and poll with waitFor until
 * a value is non-null and not false. They find views by walking the decor view after forcing a
 * 1080 by 1920 layout that matches the configured phone. Since views() counts only shown views, an
 * index such as get(1) means the second visible view with that id in tree order.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Inspection tasks, from the manager tab's tile to the scored scene and its result counts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class CheckCenterActivityTest {

    /** A seed user signed in on a phone where the app's permissions were granted earlier. */
    static Activity signIn(String account, String password) throws InterruptedException {
        // Granting these up front keeps permission prompts from appearing in front of the screens
        // that are started later.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return AppStart.signIn(account, password);
    }

    /** Home's manager tab, then a tap on one of its tiles; returns the screen the tile opens. */
    static Activity openTile(Activity home, int tileId) throws InterruptedException {
        // the manager tab (Home keeps all its tabs' pages, so the tile is there either way)
        View tab = home.findViewById(R.id.home_tab_manager);
        // The null check lets the tile be found whether or not home has this tab view.
        if (tab != null) {
            tab.performClick();
            ShadowLooper.idleMainLooper();
        }
        View tile = home.findViewById(tileId);
        long t = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The release comes 50 ms after the press at the same point, so the pair reads as a short
        // tap.
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        return AppStart.next(5000);
    }

    /** Idles the main looper (and the network) until the condition holds. */
    static <T> T waitFor(Callable<T> check) throws Exception {
        // Ten-second wall-clock deadline; unlike the alarm helpers, a timeout here fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T value = check.call();
            // A check is met when its value is non-null and not Boolean.FALSE, so a check can
            // return either a boolean or the object it found. A row lookup, for instance, returns
            // null until the row exists and then returns the row.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The shown views under root with the given id, laid out as on the phone. */
    static List<View> views(Activity screen, int id) {
        View decor = screen.getWindow().getDecorView();
        // 360dp by 640dp at xxhdpi (3x) is 1080 by 1920 pixels. Measuring and laying out at that
        // size gives views real bounds and positions, as on the phone.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        List<View> found = new ArrayList<View>();
        collect(decor, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        // isShown also requires every ancestor to be visible, so rows and pages with the same id
        // that are hidden are skipped.
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The shown row (a view with rowId) holding a text view that reads text. */
    static View row(Activity screen, int rowId, String text) {
        // Returns the first row in tree order in which any text view contains the text, or null
        // when none does.
        for (View row : views(screen, rowId)) {
            List<View> texts = new ArrayList<View>();
            collectTexts(row, texts);
            for (View t : texts) {
                // The match is a substring test, so the text may be part of a longer line.
                if (((TextView) t).getText().toString().contains(text)) {
                    return row;
                }
            }
        }
        return null;
    }

    static void collectTexts(View view, List<View> found) {
        // Includes the view itself, and also EditText and Button views, since both extend
        // TextView.
        if (view instanceof TextView) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void scoringEveryItemOfTheLastSceneShowsTheTaskResult() throws Exception {
        Activity home = signIn("alice@example.com", "alice123");
        final Activity center = openTile(home, R.id.tab_manager_dianjian);
        assertTrue(center instanceof CheckCenterActivity);

        // the not-inspected tab lists alice's own open tasks
        View task = waitFor(() -> row(center, R.id.list_item_check_center_container, "Harbour weekly check"));
        assertNotNull(task);
        // Opening the task starts its scene list.
        task.performClick();
        final Activity scenes = AppStart.next(5000);
        assertTrue(scenes instanceof SenceActivity);

        // the task's scene list jumps to the scene
        org.robolectric.Shadows.shadowOf(scenes).clickMenuItem(R.id.action_commit);
        // The commit menu item on the scene list starts the point picker.
        final Activity points = AppStart.next(5000);
        assertTrue(points instanceof CheckCenterPointsActivity);
        // Picking a point finishes the picker with its result.
        waitFor(() -> row(points, R.id.list_item_check_center_points_container, "Shelves")).performClick();
        assertTrue(points.isFinishing());
        // Robolectric does not pass the result back by itself, so the scene screen is handed the
        // picker's result code and intent against the request it started.
        org.robolectric.Shadows.shadowOf(scenes).receiveResult(
                org.robolectric.Shadows.shadowOf(scenes).getNextStartedActivityForResult().intent,
                org.robolectric.Shadows.shadowOf(points).getResultCode(), org.robolectric.Shadows.shadowOf(points).getResultIntent());

        // the scene's items: one qualified, one unqualified with a remark
        waitFor(() -> views(scenes, R.id.list_item_check_pager_positive).size() == 2);
        // Item one is marked qualified and item two unqualified; item two's remark button then
        // opens the shared edit box.
        views(scenes, R.id.list_item_check_pager_positive).get(0).performClick();
        views(scenes, R.id.list_item_check_pager_negative).get(1).performClick();
        views(scenes, R.id.list_item_check_pager_add_remark_button).get(1).performClick();
        ((EditText) scenes.findViewById(R.id.secenes_operate_edit_text)).setText("Two labels missing");
        views(scenes, R.id.secenes_operate_edit_submit_btn).get(0).performClick();
        // Runs the posted update so that the remark row shows under its item.
        ShadowLooper.idleMainLooper();
        assertNotNull(row(scenes, R.id.list_item_check_pager_remark, "Two labels missing"));

        // Every item is scored, so saving sends the scene and opens the result screen.
        views(scenes, R.id.bt_save).get(0).performClick();
        final Activity result = AppStart.next(5000);
        assertTrue(result instanceof CheckCenterOperateResultActivity);
        TextView title = result.findViewById(R.id.check_center_operate_result_title);
        // The title is filled once the result loads, so it is awaited first.
        waitFor(() -> title.getText().length() > 0);
        assertTrue(title.getText().toString().contains("Harbour weekly check"));
        // Counts are checked as substrings: one qualified, one unqualified and one finished point.
        assertTrue(((TextView) result.findViewById(R.id.check_center_operate_result_qualified_points)).getText().toString().contains("1"));
        assertTrue(((TextView) result.findViewById(R.id.check_center_operate_result_unqualified_points)).getText().toString().contains("1"));
        assertTrue(((TextView) result.findViewById(R.id.check_center_operate_result_finished_points)).getText().toString().contains("1"));
        // Saving also closes the scene list.
        assertEquals(true, scenes.isFinishing());
    }

    /** The picture page the scene's pager shows. */
    private static View shownPicture(Activity scenes) {
        // The current page is the child whose left edge equals the pager's scroll offset, because
        // pages sit side by side. In a pager W wide, the second page starts at W.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) views(scenes, R.id.vp_check).get(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Null when no child lines up with the offset, for example in the middle of a slide.
        return null;
    }

    @Test
    public void aNewSnapshotAndAMarkedPictureAreSavedToTheScene() throws Exception {
        // the phone's storage card is in
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity home = signIn("alice@example.com", "alice123");
        final Activity center = openTile(home, R.id.tab_manager_dianjian);
        waitFor(() -> row(center, R.id.list_item_check_center_container, "Riverside morning check")).performClick();
        final Activity scenes = AppStart.next(5000);

        // a new snapshot joins the scene's pictures
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) waitFor(() ->
                views(scenes, R.id.vp_check).isEmpty() || ((android.support.v4.view.ViewPager) views(scenes, R.id.vp_check).get(0)).getAdapter() == null
                        ? null : views(scenes, R.id.vp_check).get(0));
        // The scene starts with one picture.
        assertEquals(1, pager.getAdapter().getCount());
        Thread.sleep(700); // taps within 600 ms are dropped
        // The snapshot retry button adds a picture, and the wait below expects the pager's count
        // to reach two.
        views(scenes, R.id.none_snapshot_retry_btn).get(0).performClick();
        waitFor(() -> pager.getAdapter().getCount() == 2);

        // the shown picture marked up free-hand and saved
        shownPicture(scenes).performClick();
        final Activity modify = AppStart.next(5000);
        assertTrue(modify instanceof CheckCenterPicModifyActivity);
        final View edit = modify.findViewById(R.id.check_center_pic_modify_edit_mode);
        // The edit button is polled until it is enabled, and only then clicked.
        waitFor(edit::isEnabled);
        edit.performClick();
        final View tuya = modify.findViewById(R.id.check_center_pic_modify_tuya_view);
        // the marking layer takes the shown picture's size on the next frame
        waitFor(() -> {
            // Advances the looper 20 ms on each pass so that the posted frame that sizes the
            // marking layer can run.
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            return tuya.getLayoutParams().width > 0;
        });
        // Lays out the screen so that the marking view has bounds before any touches are sent.
        views(modify, R.id.check_center_pic_modify_tuya_view);  // laid out
        long t = SystemClock.uptimeMillis();
        // A press at (20,20), a move to (80,60) and a release draw one stroke.
        tuya.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        tuya.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 60, 0));
        tuya.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 80, 60, 0));
        modify.findViewById(R.id.check_center_pic_modify_save).performClick();
        // Saving writes the marked file and then finishes the editor.
        waitFor(modify::isFinishing);

        // the scene shows the marked picture
        waitFor(() -> {
            // Each pass clicks the shown picture and takes the intent it started off the queue, so
            // a miss simply retries. An image URL containing /pictures/marked- shows that the
            // saved markup replaced the picture.
            View shown = shownPicture(scenes);
            if (shown == null) {
                return false;
            }
            shown.performClick();
            android.content.Intent open = org.robolectric.Shadows.shadowOf(
                    org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return open != null && open.getStringExtra("INTENT_IMAGE_URL").contains("/pictures/marked-");
        });
    }

    @Test
    public void aDoneSceneShowsItsScoresAndCannotBeScoredAgain() throws Exception {
        // This seed user has no open task of his own, only a done one.
        Activity home = signIn("bob@example.com", "bob123");
        final Activity center = openTile(home, R.id.tab_manager_dianjian);
        assertTrue(center instanceof CheckCenterActivity);
        // bob's own open task: none; his done task is in the second tab and can no longer be scored
        ((ViewGroup) center.findViewById(R.id.check_center_indicator)).getChildAt(1).performClick();
        final android.support.v4.view.ViewPager tabs = center.findViewById(R.id.check_center_pager);
        waitFor(() -> {
            // the pager's slide, frame by frame
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            // computeScroll moves the scroller one step. The slide is over when scrollX equals one
            // page width, which means the second tab is showing.
            tabs.computeScroll();
            return tabs.getScrollX() == tabs.getWidth();
        });
        waitFor(() -> row(center, R.id.list_item_check_center_container, "Riverside evening check")).performClick();
        final Activity scenes = AppStart.next(5000);
        // A done scene shows a single status view and no scoring or save buttons.
        waitFor(() -> views(scenes, R.id.list_item_check_pager_status).size() == 1);
        assertEquals(0, views(scenes, R.id.list_item_check_pager_positive).size());
        assertEquals(0, views(scenes, R.id.bt_save).size());
        assertTrue(((TextView) views(scenes, R.id.list_item_check_pager_status).get(0)).getText().length() > 0);
    }

    @Test
    public void aSceneIsNotSentUntilEveryItemIsScored() throws Exception {
        Activity home = signIn("alice@example.com", "alice123");
        final Activity center = openTile(home, R.id.tab_manager_dianjian);
        waitFor(() -> row(center, R.id.list_item_check_center_container, "Riverside morning check")).performClick();
        final Activity scenes = AppStart.next(5000);
        waitFor(() -> views(scenes, R.id.list_item_check_pager_positive).size() == 3);
        // Only items one and three are scored and item two is left blank, so saving must be
        // refused.
        views(scenes, R.id.list_item_check_pager_positive).get(0).performClick();
        views(scenes, R.id.list_item_check_pager_unfit).get(2).performClick();
        views(scenes, R.id.bt_save).get(0).performClick();
        ShadowLooper.idleMainLooper();
        // The refusal is a toast with the app's string.
        assertEquals(scenes.getString(R.string.evaluation_are_submitted_after_operation),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // nothing was sent: the scene is still open
        Thread.sleep(300);
        // A short wait and an idle give any request time to close the screen; it stays open with
        // all three items.
        ShadowLooper.idleMainLooper();
        assertTrue(!scenes.isFinishing());
        assertEquals(3, views(scenes, R.id.list_item_check_pager_positive).size());
    }

    @Test
    public void aCheckManagerSeesEveryTaskOfHerShops() throws Exception {
        Activity home = signIn("alice@example.com", "alice123");
        final Activity center = openTile(home, R.id.tab_manager_dianjian);
        // The seed task is awaited first so the negative check below runs on a loaded list.
        waitFor(() -> row(center, R.id.list_item_check_center_container, "Riverside morning check"));
        // bob's task in her shop is not among her own
        assertEquals(null, row(center, R.id.list_item_check_center_container, "Riverside evening check"));
        // both pages loaded: a page still refreshing takes no new choice
        waitFor(() -> ((android.support.v4.app.FragmentActivity) center).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getView().findViewById(R.id.fragment_check_center_p2r_listview) != null)
                .filter(f -> !((com.teldatro.framework.p2r.PullToRefreshBase<?>) f.getView()
                        .findViewById(R.id.fragment_check_center_p2r_listview)).isRefreshing()).count() == 2);

        // the title's choice: all
        center.findViewById(R.id.toolbar_title).performClick();
        // The title's drop-down has two choices, and row 1 widens the list to every task of the
        // user's shops.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView choices = popup.getContentView().findViewById(R.id.shop_enterprise_category_list_view);
        assertEquals(2, choices.getAdapter().getCount());
        AppStart.tapRow(choices, 1);
        // The other user's task in the same shop now appears.
        waitFor(() -> row(center, R.id.list_item_check_center_container, "Riverside evening check"));
    }
}
