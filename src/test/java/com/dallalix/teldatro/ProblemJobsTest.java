package com.dallalix.teldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.teldatro.ui.CheckProblemActivity;
import com.dallalix.teldatro.ui.CheckProblemAllActivity;
import com.dallalix.teldatro.ui.ProbleamCommentsActivity;
import com.dallalix.teldatro.ui.ProblemOperateActivity;
import com.dallalix.teldatro.ui.VideoPlayActivity;
import com.teldatro.framework.p2r.PullToRefreshListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The problem jobs (J27 lists, J28 create, J29 handling, J41 phone pictures) through their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class ProblemJobsTest {

    // --- J27: the lists to handle and all, with the category filter ---

    @Test
    public void problemListsShowTheUsersProblemsAndFilterByCategory() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        final CheckProblemActivity toHandle = (CheckProblemActivity) openProblemTile(home);

        final ListView list = listOf(toHandle);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(list, "Floor dirty") >= 0 || rowWith(list, "Floor") >= 0;
            }
        });
        assertTrue(rowWith(list, "Floor") >= 0);
        // problem 3 is bob's to handle: not in alice's list
        assertEquals(-1, rowWith(list, "Toilets"));

        shadowOf(toHandle).clickMenuItem(R.id.action_commit);
        final CheckProblemAllActivity all = (CheckProblemAllActivity) AppStart.next(5000);
        final ListView allList = listOf(all);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(allList, "Toilets") >= 0 && rowWith(allList, "Floor") >= 0;
            }
        });

        // the title opens the category popup; "Toilets" leaves only that category's problem
        all.findViewById(R.id.toolbar_title).performClick();
        ShadowLooper.idleMainLooper();
        java.lang.reflect.Field f = CheckProblemAllActivity.class.getDeclaredField("shopCategoryListView");
        f.setAccessible(true);
        ListView categories = (ListView) f.get(all);
        int toilets = rowWith(categories, "Toilets");
        assertTrue(toilets > 0);
        categories.performItemClick(null, toilets, toilets);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(allList, "Toilets") >= 0 && rowWith(allList, "Floor") < 0;
            }
        });
    }

    // --- J29: handling a problem: comment with a picture, video, rectified and saved ---

    @Test
    public void handlingAProblemCommentsAndSavesItsNewState() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        final CheckProblemActivity toHandle = (CheckProblemActivity) openProblemTile(home);
        final ListView list = listOf(toHandle);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(list, "Shelves") >= 0;
            }
        });
        int row = rowWith(list, "Shelves");
        list.getAdapter().getView(row, null, list).findViewById(R.id.list_item_check_problem_container).performClick();
        final Activity operate = AppStart.next(5000);
        assertTrue(operate instanceof ProblemOperateActivity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Empty shelf by the checkout".equals(textOf(operate, R.id.problem_operate_description));
            }
        });
        assertEquals("Riverside Store", textOf(operate, R.id.problem_operate_shop_name));
        assertEquals("Shelves full;", textOf(operate, R.id.problem_operate_category_detail));

        // a comment with a picture from the phone
        operate.findViewById(R.id.problem_operate_add_remark_button).performClick();
        Activity comments = AppStart.next(5000);
        assertTrue(comments instanceof ProbleamCommentsActivity);
        ((TextView) comments.findViewById(R.id.problem_create_text)).setText("Shelf refilled");
        GridView grid = (GridView) comments.findViewById(R.id.problem_create_pic_gv);
        grid.performItemClick(null, 0, 0);
        pickFromPhone(picture(Color.BLUE));
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(comments).clickMenuItem(R.id.action_commit);
        final JsonObject problem = problem(2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return problem.getAsJsonArray("remarks").size() == 1;
            }
        });
        JsonObject remark = problem.getAsJsonArray("remarks").get(0).getAsJsonObject();
        assertEquals("Shelf refilled", remark.get("content").getAsString());
        assertEquals(1, remark.getAsJsonArray("pictureInfoDos").size());
        ShadowLooper.idleMainLooper();
        assertTrue(comments.isFinishing());
        assertTrue(textsOf(operate.findViewById(R.id.problem_operate_remark_list)).length() > 0
                || ((ListView) operate.findViewById(R.id.problem_operate_remark_list)).getAdapter().getCount() == 1);

        // the problem's video: the device's record opens the player
        operate.findViewById(R.id.problem_oprate_play_video).performClick();
        final android.content.Intent[] player = new android.content.Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                player[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return player[0] != null && player[0].getComponent() != null;
            }
        });
        assertEquals(VideoPlayActivity.class.getName(), player[0].getComponent().getClassName());
        assertEquals("1002", player[0].getStringExtra("INTENT_DEVICE_ID"));

        // rectified: the stand-in moves it to review and the list to handle drops it
        operate.findViewById(R.id.problem_operate_positive).performClick();
        operate.findViewById(R.id.problem_operate_bt_save).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return problem.get("status").getAsInt() == 3;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return operate.isFinishing() && rowWith(list, "Floor") >= 0 && rowWith(list, "Shelves") < 0;
            }
        });
    }

    // --- helpers ---

    /** Opens the problem list as the manager tab's problem tile does (openActivity). */
    static Activity openProblemTile(Activity home) throws InterruptedException {
        home.startActivity(new android.content.Intent(home, CheckProblemActivity.class));
        Activity screen = AppStart.next(5000);
        assertNotNull(screen);
        return screen;
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    static ListView listOf(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.check_problem_p2r_listview)).getRefreshableView();
    }

    /** The position of the first row whose texts contain text, or -1. */
    static int rowWith(ListView list, String text) {
        Adapter adapter = list.getAdapter();
        if (adapter == null) {
            return -1;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item == null) {
                continue;
            }
            View row = adapter.getView(i, null, list);
            if (textsOf(row).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static String textsOf(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(textsOf(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static String textOf(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** A small JPEG on the phone's storage. */
    static File picture(int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("phone", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The gallery picker is open: the system's chooser answers with the file. */
    static void pickFromPhone(File file) throws InterruptedException {
        Activity picker = AppStart.next(5000);
        assertNotNull(picker);
        android.content.Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new android.content.Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }

    static JsonObject problem(int id) {
        for (JsonElement e : AppStart.server.state.getAsJsonArray("problems")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
