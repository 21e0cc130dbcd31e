/*
 * Drives the problem screens end to end against AppStart.server. It covers the lists to handle and
 * of all problems with the category filter, and creating a problem with shop, people, category,
 * rule and a marked picture. It also covers commenting, rectifying and forwarding, the review
 * refusal and return, saving a full-size picture, and picking, clipping and cropping a phone
 * image. Every test signs in, opens screens through intents, and waits with waitFor, which idles
 * the main looper and sleeps until a condition holds or ten seconds pass. Rows are matched by
 * their joined texts through rowWith. Outcomes are checked in the server's shared JSON state,
 * whose problem objects are live, so waits can poll their fields. Native graphics mode lets saved
 * and served bitmaps be decoded and their pixels read.
 */
package com.dallalix.teldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.dallalix.teldatro.ui.ProblemEditActivity;
import com.dallalix.teldatro.ui.ProblemOperateActivity;
import com.dallalix.teldatro.ui.ProblemPicShowActivity;
import com.dallalix.teldatro.services.GetPeopleService;
import com.dallalix.teldatro.ui.VideoPlayActivity;
import com.dallalix.teldatro.ui.picker.ImageClipActivity;
import com.dallalix.teldatro.ui.picker.ImageCropActivity;
import com.dallalix.teldatro.ui.picker.ImagePickerDetailActivity;
import com.dallalix.teldatro.ui.picker.ImagePickerListActivity;
import com.teldatro.framework.p2r.PullToRefreshListView;

import com.google.gson.JsonArray;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The problem jobs (lists, create, handling, phone pictures) through their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProblemJobsTest {

    // --- the lists to handle and all, with the category filter ---

    @Test
    public void problemListsShowTheUsersProblemsAndFilterByCategory() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        // openProblemTile starts the to-handle list directly and returns the started screen.
        final CheckProblemActivity toHandle = (CheckProblemActivity) openProblemTile(home);

        final ListView list = listOf(toHandle);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The row is found by its date text. rowWith builds rows from the adapter, so it
                // also sees rows not laid out on screen.
                return rowWith(list, "2026-12-01") >= 0;
            }
        });
        // textsOf joins a row's texts with '|' in view order, so this checks that shop, category
        // and person appear in adjacent text views.
        assertTrue(textsOf(list.getAdapter().getView(rowWith(list, "2026-12-01"), null, list)).contains("Riverside Store|Floor|Bob|"));
        // problem 3 is bob's to handle: not in alice's list
        assertEquals(-1, rowWith(list, "Toilets"));

        // The commit menu item on the to-handle list opens the list of all problems.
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
        // The popup's list is read from the activity's private field by reflection, not through
        // the view tree.
        java.lang.reflect.Field f = CheckProblemAllActivity.class.getDeclaredField("shopCategoryListView");
        f.setAccessible(true);
        ListView categories = (ListView) f.get(all);
        int toilets = rowWith(categories, "Toilets");
        // The test requires Toilets to come after the popup's first row.
        assertTrue(toilets > 0);
        AppStart.tapRow(categories, toilets);
        // Filtering must keep the Toilets problem and drop the Floor one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(allList, "Toilets") >= 0 && rowWith(allList, "Floor") < 0;
            }
        });
    }

    @Test
    public void aPersonWithoutNameIsStoredUnderHash() throws Exception {
        AppStart.signIn("alice@example.com", "alice123");
        JsonArray users = AppStart.server.state.getAsJsonArray("users");
        // deepCopy leaves the seeded user untouched. The copy gets a new id and empty user and
        // show names, so the people service stores a person with no name to sort by.
        JsonObject nameless = users.get(1).getAsJsonObject().deepCopy();
        nameless.addProperty("id", 990);
        nameless.addProperty("userName", "");
        nameless.addProperty("showName", "");
        nameless.addProperty("email", "nameless@example.com");
        users.add(nameless);
        try {
            // runPeopleService runs the service the login started and waits until it stops, so the
            // local database holds the fetched people.
            runPeopleService();
            String letter = null;
            for (com.dallalix.teldatro.model.User user : com.dallalix.teldatro.ui.base.BaseActivity.dbManager.findAll(com.dallalix.teldatro.model.User.class)) {
                if (user.getId() == 990) {
                    letter = user.getSortLetter();
                }
            }
            // A person with no name is filed under '#'. If id 990 is absent, letter stays null and
            // the assertion fails.
            assertEquals("#", letter);
        } finally {
            // Removes the added person from the shared server list even when the test fails.
            users.remove(nameless);
        }
    }

    // --- create a problem with shop, category, people and a marked picture ---

    @Test
    public void aCreatedProblemIsSavedWithItsMarkedPictureAndListed() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        // Run before the form opens so the people picker below can list people from the local
        // table.
        runPeopleService();
        final CheckProblemActivity toHandle = (CheckProblemActivity) openProblemTile(home);
        final ListView list = listOf(toHandle);
        toHandle.findViewById(R.id.check_problem_add).performClick();
        final Activity edit = AppStart.next(5000);
        assertTrue(edit instanceof ProblemEditActivity);

        // the shop: its manager (alice) becomes the handler
        edit.findViewById(R.id.problem_create_shop_name_layout).performClick();
        Activity shops = AppStart.next(5000);
        final ListView shopList = (ListView) shops.findViewById(R.id.problem_category_select_list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(shopList, "Harbour Store") >= 0;
            }
        });
        // The row returned by AppStart.shownRow is clicked, after which the shop screen must be
        // finishing.
        AppStart.shownRow(shopList, rowWith(shopList, "Harbour Store")).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shops.isFinishing());
        assertEquals("Harbour Store", textOf(edit, R.id.problem_create_shop_name));
        // The handler name is waited for rather than asserted, since it may arrive after the shop
        // click returns.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Alice".equals(textOf(edit, R.id.problem_create_operate_people_name));
            }
        });

        // copy to bob, picked from the people the service stored
        edit.findViewById(R.id.problem_create_copy_people_layout).performClick();
        Activity people = AppStart.next(5000);
        final ListView peopleList = ((PullToRefreshListView) people.findViewById(R.id.problem_operate_people_select_p2r_listview)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(peopleList, "Bob") >= 0;
            }
        });
        AppStart.shownRow(peopleList, rowWith(peopleList, "Bob"))
                .findViewById(R.id.list_item_operate_people_select_container).performClick();
        ShadowLooper.idleMainLooper();
        // The selection is committed from the people screen's menu, and the looper run lets the
        // form show the copied name.
        shadowOf(people).clickMenuItem(R.id.action_commit);
        ShadowLooper.idleMainLooper();
        assertEquals("Bob", textOf(edit, R.id.problem_create_copy_people_name));

        // the category, its sub-item and a rule
        edit.findViewById(R.id.problem_create_category_name_layout).performClick();
        Activity category = AppStart.next(5000);
        final ListView mains = (ListView) category.findViewById(R.id.problem_category_list_view);
        final ListView subs = (ListView) category.findViewById(R.id.problem_category_list_view_detail);
        final ListView rules = (ListView) category.findViewById(R.id.problem_category_list_view_detail_rules);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(mains, "Display") >= 0;
            }
        });
        // the first category's sub-items and rules are shown first, as a user waits for them
        AppStart.quiet();
        // Each level is tapped only once its rows have loaded: main category, then sub-item, then
        // rule.
        AppStart.tapRow(mains, rowWith(mains, "Display"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(subs, "Shelves") >= 0;
            }
        });
        AppStart.tapRow(subs, rowWith(subs, "Shelves"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(rules, "Price tags shown") >= 0;
            }
        });
        AppStart.shownRow(rules, rowWith(rules, "Price tags shown")).performClick();
        // Committing the category screen sends the choice back, and the form's category text must
        // then contain the sub-item.
        shadowOf(category).clickMenuItem(R.id.action_commit);
        ShadowLooper.idleMainLooper();
        assertTrue(textOf(edit, R.id.problem_create_category_name).contains("Shelves"));

        // a picture from the phone, marked in red
        GridView grid = (GridView) edit.findViewById(R.id.problem_create_pic_gv);
        // The first tap on cell 0 opens the picker that pickFromPhone answers. After the pick,
        // cell 0 holds the picture, and the second tap opens the marking screen for it.
        AppStart.tapRow(grid, 0);
        pickFromPhone(picture(Color.WHITE));
        AppStart.tapRow(grid, 0);
        Activity modify = AppStart.next(5000);
        final View tuya = modify.findViewById(R.id.shake_check_pic_modify_tuya_view);
        // the picture loaded, the marking layer is laid over it
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A laid-out width above zero shows the marking layer has been sized over the
                // loaded picture.
                return tuya.getLayoutParams().width > 0;
            }
        });
        // Draws a diagonal stroke over the layer; the checks below expect it to appear as red
        // pixels in the served picture.
        drag(tuya);
        // a phone with its storage mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Saving runs with external storage reported as mounted, and the marking screen must then
        // finish.
        modify.findViewById(R.id.shake_check_pic_modify_save).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return modify.isFinishing();
            }
        });

        ((TextView) edit.findViewById(R.id.problem_create_text)).setText("Price tags missing");
        // Count before the save, so exactly one new problem is expected.
        int before = AppStart.server.state.getAsJsonArray("problems").size();
        shadowOf(edit).clickMenuItem(R.id.action_commit);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        JsonArray problems = AppStart.server.state.getAsJsonArray("problems");
        assertEquals(before + 1, problems.size());
        // The new problem is the array's last element. Its ids must match the shop, handler,
        // copied person, sub-item and rule chosen above in the seed data.
        JsonObject saved = problems.get(problems.size() - 1).getAsJsonObject();
        assertEquals(102, saved.get("deptId").getAsInt());
        assertEquals(1, saved.get("dealUserId").getAsInt());
        assertEquals("[2]", saved.get("copyUserIds").toString());
        assertEquals(21, saved.get("problemClassifyId").getAsInt());
        assertEquals("[212]", saved.get("detailedRuleIds").toString());
        assertEquals("Price tags missing", saved.get("description").getAsString());
        // the problem's picture is served back as sent, with the red marks
        java.net.URLConnection served = new java.net.URL(saved.getAsJsonArray("pictures").get(0).getAsString()).openConnection();
        assertEquals("image/jpeg", served.getContentType());
        assertTrue(hasRed(BitmapFactory.decodeStream(served.getInputStream())));

        // the list to handle refreshes with it
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list to handle shows the new problem's shop once it has reloaded.
                return rowWith(list, "Harbour Store") >= 0;
            }
        });
    }

    // --- handling a problem: comment with a picture, video, rectified and saved ---

    @Test
    public void handlingAProblemCommentsAndSavesItsNewState() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        final CheckProblemActivity toHandle = (CheckProblemActivity) openProblemTile(home);
        final ListView list = listOf(toHandle);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The problem's row is found by its date, and its container view carries the click
                // that opens the handling screen.
                return rowWith(list, "2026-12-02") >= 0;
            }
        });
        int row = rowWith(list, "2026-12-02");
        AppStart.shownRow(list, row).findViewById(R.id.list_item_check_problem_container).performClick();
        final Activity operate = AppStart.next(5000);
        assertTrue(operate instanceof ProblemOperateActivity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The description arrives after the screen opens, so it is waited for before the
                // fixed fields are checked.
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
        AppStart.tapRow(grid, 0);
        pickFromPhone(picture(Color.BLUE));
        // A single pick leaves the grid with two cells.
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(comments).clickMenuItem(R.id.action_commit);
        // problem(2) is the live object in the server state, so the wait sees the remark as soon
        // as the server adds it.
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
        // Either the remark list's views show some text or, if its rows are not laid out, its
        // adapter holds the one remark.
        assertTrue(textsOf(operate.findViewById(R.id.problem_operate_remark_list)).length() > 0
                || ((ListView) operate.findViewById(R.id.problem_operate_remark_list)).getAdapter().getCount() == 1);

        // the problem's video: the device's record opens the player
        operate.findViewById(R.id.problem_oprate_play_video).performClick();
        final android.content.Intent[] player = new android.content.Intent[1];
        // Each poll consumes one started intent. Intents without a component are dropped, and
        // polling goes on until one with a component appears.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                player[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return player[0] != null && player[0].getComponent() != null;
            }
        });
        assertEquals(VideoPlayActivity.class.getName(), player[0].getComponent().getClassName());
        // The player must receive this device id as its INTENT_DEVICE_ID extra.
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
                // Keeping the other row while dropping this one shows the list reloaded rather
                // than emptied.
                return operate.isFinishing() && rowWith(list, "2026-12-01") >= 0 && rowWith(list, "2026-12-02") < 0;
            }
        });
    }

    // --- the forward form keeps and clears its target under one key, then forwards ---

    @Test
    public void theForwardFormClearsItsTargetAndForwardsToThePersonPicked() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        // People are stored first so the forward form's picker has rows to show.
        runPeopleService();
        final CheckProblemActivity toHandle = (CheckProblemActivity) openProblemTile(home);
        final ListView list = listOf(toHandle);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(list, "2026-12-04") >= 0;
            }
        });
        AppStart.shownRow(list, rowWith(list, "2026-12-04")).findViewById(R.id.list_item_check_problem_container).performClick();
        final Activity operate = AppStart.next(5000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Door mat missing".equals(textOf(operate, R.id.problem_operate_description));
            }
        });
        // The forwarding button inside the commit layout opens the form. The same id is found
        // again inside the form to send.
        operate.findViewById(R.id.problem_operate_commit_layout).findViewById(R.id.problem_operate_bt_forwarding).performClick();
        final View form = operate.findViewById(R.id.common_fragment_container);
        // the form slides up from the bottom
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // isShown is true only once the field and all its ancestors are visible.
                return form.findViewById(R.id.pop_window_problem_forward_name_layout).isShown();
            }
        });

        pickPerson(form, "Bob");
        assertEquals("Bob", textOf(operate, R.id.pop_window_problem_forward_name));
        // With a target picked the copy row is visible, and clearing the target makes it gone
        // again.
        assertEquals(View.VISIBLE, form.findViewById(R.id.pop_window_problem_forward_copy_name_layout).getVisibility());
        // tapping bob again in the picker unselects him: the form clears its target
        pickPerson(form, "Bob");
        assertEquals("", textOf(operate, R.id.pop_window_problem_forward_name));
        assertEquals(View.GONE, form.findViewById(R.id.pop_window_problem_forward_copy_name_layout).getVisibility());

        // Picked a third time, so the form has a target when it forwards.
        pickPerson(form, "Bob");
        ((TextView) form.findViewById(R.id.pop_window_problem_forward_comment_edit)).setText("Please order one");
        form.findViewById(R.id.problem_operate_bt_forwarding).performClick();
        final JsonObject problem = problem(4);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the server record's handler id changes to 2 and the screen closes.
                return problem.get("dealUserId").getAsInt() == 2 && operate.isFinishing();
            }
        });
        JsonObject remark = problem.getAsJsonArray("remarks").get(0).getAsJsonObject();
        assertEquals("Please order one", remark.get("content").getAsString());
        // The forward is recorded as a remark holding the comment and an operation that names the
        // target.
        assertEquals("Bob", remark.getAsJsonArray("operateDos").get(0).getAsJsonObject().get("targetUserName").getAsString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A problem forwarded to someone else leaves this user's list to handle.
                return rowWith(list, "2026-12-04") < 0;
            }
        });
    }

    // --- a problem's picture shown full size and saved to the phone's camera folder ---

    @Test
    public void aProblemPictureIsShownAndSavedToTheCameraFolder() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        // External storage must report mounted before saving to the camera folder.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The image URL is a file URL pointing at a local red JPEG.
        home.startActivity(new android.content.Intent(home, ProblemPicShowActivity.class)
                .putExtra(ProblemPicShowActivity.EXTRA_IMAGE_URL, "file://" + picture(Color.RED).getPath()));
        final Activity show = AppStart.next(5000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The test waits for the save button to become visible and then expects the state
                // view to be gone.
                return show.findViewById(R.id.pro_pic_save).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, show.findViewById(R.id.pro_pic_stateview).getVisibility());
        File dir = new File(com.dallalix.teldatro.config.Constants.StoragePaths.cameraDir);
        // A missing folder counts as empty; after saving it must hold one more file.
        int before = dir.exists() ? dir.list().length : 0;
        show.findViewById(R.id.pro_pic_save).performClick();
        ShadowLooper.idleMainLooper();
        // String.valueOf turns a missing toast into the text null, so the comparison fails instead
        // of throwing.
        assertEquals("图片已保存到相册", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, dir.list().length);
    }

    // --- rules: what a save needs, and the creator's review of a rectified problem ---

    @Test
    public void savesWithoutTheirChoicesAreRefusedAndAFailedReviewSendsTheProblemBack() throws Exception {
        Activity home = AppStart.signIn("bob@example.com", "bob123");
        final CheckProblemActivity toHandle = (CheckProblemActivity) openProblemTile(home);
        final ListView list = listOf(toHandle);

        // a new problem needs a shop first
        toHandle.findViewById(R.id.check_problem_add).performClick();
        Activity edit = AppStart.next(5000);
        // Counted before both refused saves; the end of the test checks that no problem was added.
        int before = AppStart.server.state.getAsJsonArray("problems").size();
        shadowOf(edit).clickMenuItem(R.id.action_commit);
        ShadowLooper.idleMainLooper();
        // With no shop chosen, the save is refused with this toast and the form stays open.
        assertEquals("请选择门店", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(!edit.isFinishing());
        // The test closes the refused form itself before using the list.
        edit.finish();

        // the rectified problem waits for its creator's review
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(list, "2026-12-05") >= 0;
            }
        });
        AppStart.shownRow(list, rowWith(list, "2026-12-05")).findViewById(R.id.list_item_check_problem_container).performClick();
        final Activity operate = AppStart.next(5000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for the commit layout ensures its buttons are shown before they are
                // clicked.
                return operate.findViewById(R.id.problem_operate_commit_layout).getVisibility() == View.VISIBLE;
            }
        });
        operate.findViewById(R.id.problem_operate_bt_save).performClick();
        ShadowLooper.idleMainLooper();
        // Saving with no choice made is refused with this toast, and the server status stays 3.
        assertEquals("请处理后再提交!", String.valueOf(ShadowToast.getTextOfLatestToast()));
        final JsonObject problem = problem(5);
        assertEquals(3, problem.get("status").getAsInt());

        // The negative choice is saved; the server must then set status 5 and evaluation status 3,
        // and the screen must close.
        operate.findViewById(R.id.problem_operate_negative).performClick();
        operate.findViewById(R.id.problem_operate_bt_save).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return problem.get("status").getAsInt() == 5 && operate.isFinishing();
            }
        });
        assertEquals(3, problem.get("evaluationStatus").getAsInt());
        // The problem count taken before the first refused save is unchanged.
        assertEquals(before, AppStart.server.state.getAsJsonArray("problems").size());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Once sent back, the problem leaves the reviewer's list.
                return rowWith(list, "2026-12-05") < 0;
            }
        });
    }

    // --- pictures from the phone: albums, a pick returned to the caller, a clip and a crop ---

    /** The phone's media store: its image rows. */
    public static class PhoneMediaStore extends ContentProvider {
        /**
         * Static so the test can fill it before the provider is created. Added rows stay for every
         * later query through this provider.
         */
        static final MatrixCursor rows = new MatrixCursor(new String[] {
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME });

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and order, and returns a fresh copy of every row.
         * A caller that moves or closes its cursor therefore leaves the shared rows unchanged.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor copy = new MatrixCursor(rows.getColumnNames());
            // moveToPosition(-1) resets the shared cursor, so each query copies from the first
            // row.
            for (rows.moveToPosition(-1); rows.moveToNext();) {
                copy.addRow(new Object[] { rows.getString(0), rows.getString(1) });
            }
            return copy;
        }
        /**
         * The other operations do nothing; only queries are answered.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aPictureIsPickedFromTheAlbumsThenClippedAndCropped() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        File camera = picture(Color.GREEN);
        // Two albums: a gray picture under Screenshots and the green one under Camera, which the
        // test picks.
        PhoneMediaStore.rows.addRow(new Object[] { picture(Color.GRAY).getPath(), "Screenshots" });
        PhoneMediaStore.rows.addRow(new Object[] { camera.getPath(), "Camera" });
        // Registers the provider under the media store authority so the picker's media queries
        // reach it.
        org.robolectric.Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);

        home.startActivityForResult(new android.content.Intent(home, ImagePickerListActivity.class), 400);
        final Activity albums = AppStart.next(5000);
        final ListView albumList = (ListView) albums.findViewById(R.id.image_picker_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(albumList, "Camera") >= 0 && rowWith(albumList, "Screenshots") >= 0;
            }
        });
        AppStart.tapRow(albumList, rowWith(albumList, "Camera"));
        Activity detail = AppStart.next(5000);
        GridView images = (GridView) detail.findViewById(R.id.image_picker_detail_grid);
        // Only the Camera row belongs to this album, so the grid holds one picture.
        assertEquals(1, images.getAdapter().getCount());
        AppStart.tapRow(images, 0);
        assertTrue(detail.isFinishing());
        // the album list hands the pick on to its caller
        shadowOf(albums).receiveResult(shadowOf(albums).getNextStartedActivityForResult().intent,
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // After the forwarded result, the album screen finishes with RESULT_OK and the picked path
        // as its own result.
        assertTrue(albums.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        String picked = shadowOf(albums).getResultIntent().getStringExtra(ImagePickerDetailActivity.RESULT_PICKER_PATH_EXTRA);
        assertEquals(camera.getPath(), picked);

        // The clip and crop screens receive the same extras, keyed by ImageClipActivity's names,
        // and are checked the same way.
        for (Class<? extends Activity> screen : java.util.Arrays.<Class<? extends Activity>>asList(ImageClipActivity.class, ImageCropActivity.class)) {
            // Each screen writes to its own file next to the picked picture, named after the
            // screen class.
            File out = new File(camera.getParent(), screen.getSimpleName() + ".jpg");
            home.startActivity(new android.content.Intent(home, screen)
                    .putExtra(ImageClipActivity.IMAGE_PATH_EXTRA, picked)
                    .putExtra(ImageClipActivity.SAVED_IMAGE_PATH_EXTRA, out.getPath())
                    .putExtra(ImageClipActivity.ASPECT_RATIO_X_EXTRA, 1)
                    .putExtra(ImageClipActivity.ASPECT_RATIO_Y_EXTRA, 1));
            final Activity clip = AppStart.next(5000);
            // The condition is true on its first call, so this idles the main looper once for 500
            // ms to let the screen load the picture.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
                    return true;
                }
            });
            // the header's right button (Sure / Commit)
            buttonIn(clip.findViewById(R.id.common_header_layout)).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return clip.isFinishing();
                }
            });
            // A 1 by 1 aspect ratio was requested, so the written picture must be square.
            assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
            Bitmap written = BitmapFactory.decodeFile(out.getPath());
            assertNotNull(screen.getSimpleName(), written);
            assertEquals(screen.getSimpleName(), written.getWidth(), written.getHeight());
            int c = written.getPixel(written.getWidth() / 2, written.getHeight() / 2);
            // The centre pixel comes from the green source; loose thresholds allow for JPEG colour
            // shifts.
            assertTrue(Color.green(c) > 200 && Color.red(c) < 60);
        }
    }

    // --- helpers ---

    /** Opens the problem list as the manager tab's problem tile does (openActivity). */
    static Activity openProblemTile(Activity home) throws InterruptedException {
        // Starts the list directly and returns the screen that AppStart.next(5000) yields; a null
        // result fails the assertion.
        home.startActivity(new android.content.Intent(home, CheckProblemActivity.class));
        Activity screen = AppStart.next(5000);
        assertNotNull(screen);
        return screen;
    }

    /**
     * A tap as touch events: down and up at (5, 5) 50 ms apart, then two seconds of main looper
     * time so the click runs.
     */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    static ListView listOf(Activity a) {
        // The list sits inside a pull-to-refresh wrapper, and getRefreshableView returns the inner
        // ListView.
        return ((PullToRefreshListView) a.findViewById(R.id.check_problem_p2r_listview)).getRefreshableView();
    }

    /** The position of the first row whose texts contain text, or -1. */
    static int rowWith(ListView list, String text) {
        // A list with no adapter yet counts as having no match.
        Adapter adapter = list.getAdapter();
        if (adapter == null) {
            return -1;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, so the search also covers rows off
            // screen.
            View row = adapter.getView(i, null, list);
            if (textsOf(row).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static String textsOf(View v) {
        StringBuilder sb = new StringBuilder();
        // Every TextView, buttons and edit fields included, adds its text and a '|'. Groups
        // recurse into their children in order.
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
        // The condition is tested first, so one already true returns at once. Otherwise each round
        // fails after 10 seconds of wall time, idles 100 ms of looper time, and sleeps 20 ms for
        // background threads.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The people service as the system runs it after login: it fills the local people table. */
    static void runPeopleService() throws Exception {
        android.content.Intent intent;
        do {
            // Started services are consumed in order until GetPeopleService's appears. If none is
            // left, intent is null and the assertion fails.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !GetPeopleService.class.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(intent);
        // Only onCreate is run here; the wait then ends when the service stops itself.
        final GetPeopleService service = org.robolectric.Robolectric.buildService(GetPeopleService.class, intent).create().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    static void drag(View view) {
        long t = SystemClock.uptimeMillis();
        // A stroke from (2, 2) in 20 moves of 10 px each, 10 ms apart, ending at (202, 202) at 300
        // ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 2 + i * 10, 2 + i * 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 202, 202, 0));
        ShadowLooper.idleMainLooper();
    }

    static boolean hasRed(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                // A pixel counts as red when red is above 180 and green and blue are below 90; the
                // margins allow for JPEG compression.
                if (Color.red(c) > 180 && Color.green(c) < 90 && Color.blue(c) < 90) {
                    return true;
                }
            }
        }
        return false;
    }

    static View buttonIn(View v) {
        // Returns the first visible Button in depth-first order, or null if there is none. The
        // visibility of its parents is not checked.
        if (v instanceof android.widget.Button && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = buttonIn(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the forward form's people picker and taps the person (a single pick closes it). */
    static void pickPerson(View form, String name) throws Exception {
        // Each call opens a new picker screen, and the wait covers the people loading into its
        // list.
        form.findViewById(R.id.pop_window_problem_forward_name_layout).performClick();
        Activity people = AppStart.next(5000);
        final ListView peopleList = ((PullToRefreshListView) people.findViewById(R.id.problem_operate_people_select_p2r_listview)).getRefreshableView();
        final String who = name;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(peopleList, who) >= 0;
            }
        });
        AppStart.shownRow(peopleList, rowWith(peopleList, name))
                .findViewById(R.id.list_item_operate_people_select_container).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(people.isFinishing());
    }

    static String textOf(Activity a, int id) {
        // String.valueOf gives the text as a plain string for comparing.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** A small JPEG on the phone's storage. */
    static File picture(int color) throws IOException {
        // 40 by 30 pixels filled with one colour, written as a JPEG at quality 90 to a temp file.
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
        // The picker screen has asked the system chooser for a result. Answering it with RESULT_OK
        // and the file's URI completes the pick.
        android.content.Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new android.content.Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Looks up a problem by id in the server state and returns the live object, or null when there
     * is none.
     */
    static JsonObject problem(int id) {
        for (JsonElement e : AppStart.server.state.getAsJsonArray("problems")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
