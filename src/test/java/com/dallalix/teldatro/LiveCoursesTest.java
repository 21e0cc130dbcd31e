/*
 * Drives the live-course screens reached from the manager tab: watching a running course from the
 * grid, searching, and creating a course in CreateCourseActivity with a cover, a schedule and
 * chosen viewers. It then hosts the new course and checks the create form's validation. Assertions
 * read the server's courses array through course(title), whose values the test waits on while the
 * app's requests change them. Pickers started for a result are answered by hand with
 * receiveResult, so each step must be completed in the order the app asks: album first, then crop.
 * FragmentTabHost runs with the RealTabHost shadows, and the tests reach each page through tab
 * index 1 (create) or 2 (alice's courses).
 */
package com.dallalix.teldatro;

import static com.dallalix.teldatro.ProblemJobsTest.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dallalix.teldatro.tencentlive.views.LiveActivity;
import com.dallalix.teldatro.ui.CreateCourseActivity;
import com.dallalix.teldatro.ui.TrainActivity;
import com.dallalix.teldatro.ui.fragment.TabManagerFragment;
import com.dallalix.teldatro.widgets.SwitchButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldatro.framework.p2r.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Live courses: watch a running course, create one with its cover, time and viewers, and host it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class, shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class LiveCoursesTest {

    /**
     * Runs the main looper and the network until the condition holds, for at least 20 s of real
     * time (counted in sleeps: the app's clock here is the looper's).
     */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Unlike HomeJobsTest.await, it gives up after a count of 1000 passes, not at a clock
        // deadline. At 20 ms of sleep per pass that is at least 20 s of real time and 50 s of
        // looper time.
        for (int i = 0; !condition.call(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Before
    public void grantPermissions() {
        // Same permission set as the home tests.
        HomeJobsTest.allow();
    }

    static JsonObject course(String title) {
        // Returns the first course whose title matches exactly, or null when none does.
        for (JsonElement e : AppStart.server.state.getAsJsonArray("courses")) {
            if (e.getAsJsonObject().get("title").getAsString().equals(title)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The live-courses screen, opened from its tile on the manager tab. */
    static TrainActivity openCourses(Activity home) throws Exception {
        // The manager tab is selected first so that its fragment's view exists before the tile is
        // looked up.
        home.findViewById(R.id.home_tab_manager).performClick();
        android.view.View tiles = ShopListTest.fragmentView(home, TabManagerFragment.class);
        // tap yields the Intent the tile fired, not a running activity, so the test checks its
        // target and builds TrainActivity itself through create, start and resume.
        Intent train = ManagerTilesTest.tap(home, tiles.findViewById(R.id.tab_manager_createlive));
        assertEquals(TrainActivity.class.getName(), train.getComponent().getClassName());
        return Robolectric.buildActivity(TrainActivity.class, train).setup().get();
    }

    static ShadowActivity.IntentForResult nextForResult(Activity activity) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals. The
        // assignment inside the condition both stores and tests the intent taken from the shadow's
        // queue.
        final ShadowActivity.IntentForResult[] next = {null};
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    /** The new course set to start later, at the time the picker offers. */
    static void scheduleLater(CreateCourseActivity create) {
        ((SwitchButton) create.findViewById(R.id.createcourse_live_now)).setChecked(false);
        // Live-now is switched off before the start-time row is tapped. Each step is followed by
        // idling so that its posted UI work runs before the next step; the positive button accepts
        // whatever time the picker shows.
        ShadowLooper.idleMainLooper();
        create.findViewById(R.id.createcourse_starttime_rl).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void watchCreateAndHostCourses() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        ProblemJobsTest.runPeopleService();
        final TrainActivity train = openCourses(home);

        // the courses to watch: bob's running course; alice joins it as a viewer
        final JsonObject opening = course("Opening checklist");
        // viewCount is stored as a string, so it is parsed here and later compared as the string
        // of viewers plus or minus one.
        final int viewers = Integer.parseInt(opening.get("viewCount").getAsString());
        final GridView grid = (GridView) train.findViewById(R.id.fragment_livelist_gv);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Every row is scanned and the last match kept; row stays -1 when no row shows the title,
        // which the assertion below rejects.
        int row = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (ProblemJobsTest.textsOf(grid.getAdapter().getView(i, null, grid)).contains("Opening checklist")) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // shownRow supplies the row's view for performItemClick, with the row index as both
        // position and id.
        grid.performItemClick(AppStart.shownRow(grid, row), row, row);
        Activity room = AppStart.next(5000);
        assertTrue(room instanceof LiveActivity);
        // entering reaches the stand-in through the heartbeat, with alice counted; leaving takes her off
        await(() -> opening.get("viewCount").getAsString().equals(String.valueOf(viewers + 1)));
        room.onBackPressed();
        await(() -> opening.get("viewCount").getAsString().equals(String.valueOf(viewers)));
        // The viewer leaving does not end the course; status stays 1, unlike the host's leaving
        // later, which moves it to 2.
        assertEquals(1, opening.get("status").getAsInt());

        // a new course: cover from the album, scheduled, bob as its only viewer
        FragmentTabHost tabs = (FragmentTabHost) train.findViewById(android.R.id.tabhost);
        // Tab index 1 opens the create screen as a new activity rather than a page.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        final CreateCourseActivity create = (CreateCourseActivity) AppStart.next(5000);
        ((EditText) create.findViewById(R.id.createcourse_live_title_et)).setText("Shelf basics");
        create.findViewById(R.id.createcourse_pic).performClick();
        ShadowLooper.idleMainLooper();
        MineTabTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), create.getString(R.string.btn_pic_photo));
        ShadowActivity.IntentForResult album = nextForResult(create);
        // The album request is a plain ACTION_GET_CONTENT, answered with a 50 by 30 PNG written to
        // the cache directory.
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        Bitmap bitmap = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(create).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Accepting the album result makes the app ask for a crop next. No crop activity runs
        // here, so the test writes a JPEG to the EXTRA_OUTPUT path itself and returns an empty OK
        // intent.
        ShadowActivity.IntentForResult crop = nextForResult(create);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // Scheduling for later is why the created course is expected with status 0.
        scheduleLater(create);
        create.findViewById(R.id.createcourse_purview_rl).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing designated viewers makes the reminded row lead to the people picker, where Bob
        // is selected and the commit menu item returns.
        MineTabTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), create.getString(R.string.createcourse_designated));
        create.findViewById(R.id.createcourse_reminded_ll).performClick();
        Activity people = AppStart.next(5000);
        final ListView peopleList = ((PullToRefreshListView) people.findViewById(R.id.problem_operate_people_select_p2r_listview)).getRefreshableView();
        await(() -> rowWith(peopleList, "Bob") >= 0);
        AppStart.shownRow(peopleList, rowWith(peopleList, "Bob"))
                .findViewById(R.id.list_item_operate_people_select_container).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(people).clickMenuItem(R.id.action_commit);
        ShadowLooper.idleMainLooper();

        // The create button is scrolled to before the click; the activity finishing marks the
        // create request as done.
        MineTabTest.scrollTo(create.findViewById(R.id.createcourse_createlive_bt)).performClick();
        await(() -> create.isFinishing());
        final JsonObject shelf = course("Shelf basics");
        // Designated viewers give isPrivate 1, and the audience holds only user id 2.
        assertEquals(1, shelf.get("isPrivate").getAsInt());
        // The audience array is compared by its JSON text, so order and spacing matter.
        assertEquals("[2]", shelf.getAsJsonArray("audience").toString());
        // The cover must have reached the server as a file that is not empty.
        assertTrue(new File(shelf.get("picFile").getAsString()).length() > 0);
        assertEquals(0, shelf.get("status").getAsInt());

        // listed among alice's courses; she starts it as its host, and her leaving ends it
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        ShadowLooper.idleMainLooper();
        final ListView mine = (ListView) train.findViewById(R.id.fragment_minelive_list);
        await(() -> rowWith(mine, "Shelf basics") >= 0);
        int at = rowWith(mine, "Shelf basics");
        mine.performItemClick(AppStart.shownRow(mine, at), at, at);
        ShadowLooper.idleMainLooper();
        // The dialog on a listed course offers live-now, which starts it with alice as host.
        MineTabTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), train.getString(R.string.createcourse_live_now));
        Activity hosted = AppStart.next(5000);
        assertTrue(hosted instanceof LiveActivity);
        await(() -> shelf.get("status").getAsInt() == 1);
        hosted.onBackPressed();
        // The host leaving ends the course: status 2, with an endTime recorded.
        await(() -> shelf.get("status").getAsInt() == 2 && shelf.has("endTime"));
    }

    @Test
    public void searchFindsCoursesAndOnlyRunningOnesOpen() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        TrainActivity train = openCourses(home);
        // Tapping the title opens the search popup.
        train.findViewById(R.id.fragment_livelist_title).performClick();
        ShadowLooper.idleMainLooper();
        android.view.View search = ShopListTest.popup().getContentView();
        ((com.teldatro.framework.widgets.XEditText) search.findViewById(R.id.popwindow_live_search_edit)).getXEditText().setText("checklist");
        // The search runs from popwindow_live_search_cancel once the text is set.
        search.findViewById(R.id.popwindow_live_search_cancel).performClick();
        final GridView found = (GridView) search.findViewById(R.id.popwindow_live_search_gv);
        // "checklist" matches two courses, one running and one whose row text contains "Closing".
        await(() -> found.getAdapter().getCount() == 2);
        // Grid order is not assumed: ended is 0 when the first row shows "Closing" and 1
        // otherwise, and 1 - ended is the running course's row.
        int ended = ProblemJobsTest.textsOf(found.getAdapter().getView(0, null, found)).contains("Closing") ? 0 : 1;

        // an ended course does not open; a running one opens as for a viewer from the list
        AppStart.tapRow(found, ended);
        ShadowLooper.idleMainLooper();
        assertEquals("当前课程未开始或已经结束啦", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The ended course shows only a toast and starts no activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppStart.tapRow(found, 1 - ended);
        // Opening from the popup starts LiveActivity, which is read from the application's shadow
        // rather than the activity's.
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(0, room.getIntExtra("id_status", -1));
        assertEquals(1, com.dallalix.teldatro.tencentlive.model.LiveSessionConfig.getCourseId());
        // the viewer joining is counted in the room's viewers
        assertEquals(Integer.parseInt(course("Opening checklist").get("viewCount").getAsString()) + 1,
                com.dallalix.teldatro.tencentlive.model.LiveSessionConfig.getViewCount());

        ((com.teldatro.framework.widgets.XEditText) search.findViewById(R.id.popwindow_live_search_edit)).getXEditText().setText("yoga");
        search.findViewById(R.id.popwindow_live_search_cancel).performClick();
        final android.view.View none = search.findViewById(R.id.popwindow_live_search_nonetv);
        await(() -> none.getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void aZeroPaddedDurationIsReadAsDecimal() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        TrainActivity train = openCourses(home);
        ((FragmentTabHost) train.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        final CreateCourseActivity create = (CreateCourseActivity) AppStart.next(5000);
        ((EditText) create.findViewById(R.id.createcourse_live_title_et)).setText("Till counting");
        scheduleLater(create);
        ((EditText) create.findViewById(R.id.createcourse_live_timelength_tv)).setText("08");
        MineTabTest.scrollTo(create.findViewById(R.id.createcourse_createlive_bt)).performClick();
        await(() -> create.isFinishing());
        assertEquals(8, course("Till counting").get("duration").getAsInt());
    }

    @Test
    public void courseNeedsTitleAndChosenViewers() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        TrainActivity train = openCourses(home);
        ((FragmentTabHost) train.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        CreateCourseActivity create = (CreateCourseActivity) AppStart.next(5000);
        // Course count taken before any attempt, to prove later that nothing was created.
        int courses = AppStart.server.state.getAsJsonArray("courses").size();
        // An empty title is rejected first with its own toast.
        create.findViewById(R.id.createcourse_createlive_bt).performClick();
        assertEquals(create.getString(R.string.createcourse_title_null), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.createcourse_live_title_et)).setText("Private talk");
        create.findViewById(R.id.createcourse_purview_rl).performClick();
        ShadowLooper.idleMainLooper();
        MineTabTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), create.getString(R.string.createcourse_designated));
        // With a title but designated viewers and none chosen, the create button gives the
        // add-viewers toast instead.
        create.findViewById(R.id.createcourse_createlive_bt).performClick();
        assertEquals(create.getString(R.string.createcourse_add_bind), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // 500 ms of looper time gives any request a chance to arrive before checking the count is
        // unchanged and the screen is still open.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(courses, AppStart.server.state.getAsJsonArray("courses").size());
        assertFalse(create.isFinishing());
    }
}
