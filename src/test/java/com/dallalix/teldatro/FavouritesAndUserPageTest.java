/*
 * Follows a seed user from Home's Mine tab into the favourites screen and a sharer's page. Follow,
 * unfollow and unfavour are checked both on the screens and in the backend's stored user record.
 * list unwraps the pull-to-refresh list, and follows reads a seed user's followee ids. Screens are
 * built from the intents the Mine fragment starts, and waits use await and rowWith from the other
 * tests. A second test checks a user's own page.
 */
package com.dallalix.teldatro;

import static com.dallalix.teldatro.HomeJobsTest.findText;
import static com.dallalix.teldatro.LiveCoursesTest.await;
import static com.dallalix.teldatro.ProblemJobsTest.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dallalix.teldatro.ui.MineActivity;
import com.dallalix.teldatro.ui.UserFavorActivity;
import com.dallalix.teldatro.ui.fragment.MineFragment;
import com.teldatro.framework.p2r.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Favourites and a user's page: favourite videos, their sharer's page, following and unfollowing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class FavouritesAndUserPageTest {

    /**
     * The pull-to-refresh widget wraps a ListView, and rows are read from that inner view.
     */
    static ListView list(Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /**
     * True only when the stored record has a followeeIds array holding that number; with no such
     * array the user follows no one.
     */
    static boolean follows(String who, int whom) {
        com.google.gson.JsonObject user = HomeJobsTest.seedUser(who);
        return user.has("followeeIds") && user.getAsJsonArray("followeeIds").contains(new com.google.gson.JsonPrimitive(whom));
    }

    @Test
    public void favouriteSharersPageFollowUnfollowAndUnfavour() throws Exception {
        Activity home = AppStart.signIn("bob@example.com", "bob123");
        home.findViewById(R.id.home_tab_mine).performClick();
        View mine = ShopListTest.fragmentView(home, MineFragment.class);
        // Drains the intents already started, so nextStarted returns the one that the favourites
        // tap starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        MineTabTest.clickText(mine, home.getString(R.string.mine_favor));
        Intent favourites = MineTabTest.nextStarted(home);
        // The target class is checked before the screen is built, so a wrong screen fails at this
        // line.
        assertEquals(UserFavorActivity.class.getName(), favourites.getComponent().getClassName());
        Activity favor = Robolectric.buildActivity(UserFavorActivity.class, favourites).setup().get();

        // bob's favourite video: alice's Checkout camera
        final ListView videos = list(favor, R.id.fragment_favor_video_p2r_listview);
        // The favourite videos load over the network; the Checkout row appears once they do.
        await(() -> rowWith(videos, "Checkout") >= 0);
        View row = AppStart.shownRow(videos, rowWith(videos, "Checkout"));
        // The row shows the name of the user who shared the video.
        assertTrue(ProblemJobsTest.textsOf(row).contains("alice"));

        // the sharer's page: her shared videos; bob follows her
        row.findViewById(R.id.list_item_video_park_avatar).performClick();
        // Tapping the avatar starts the sharer's page.
        final Activity page = AppStart.next(5000);
        assertTrue(page instanceof MineActivity);
        final View header = page.findViewById(R.id.common_header_layout);
        final TextView name = (TextView) page.findViewById(R.id.mine_user_name);
        // The page is ready when the name is filled in and the header offers the follow button.
        await(() -> "alice".equals(name.getText().toString()) && findText(header, page.getString(R.string.immediate_concern)) != null);
        final ListView pageList = (ListView) page.findViewById(R.id.mine_listview);
        await(() -> rowWith(pageList, "Checkout") >= 0 && rowWith(pageList, "Entrance") >= 0);

        findText(header, page.getString(R.string.immediate_concern)).performClick();
        await(() -> findText(header, page.getString(R.string.btn_cancel_follow)) != null);
        // The backend's stored record for this user now lists 1 among its followee ids.
        assertTrue(follows("bob@example.com", 1));
        final TextView fans = (TextView) page.findViewById(R.id.mine_segment_fans);
        // The fans counter is the formatted string with a count of 1.
        await(() -> fans.getText().toString().equals(String.format(page.getString(R.string.mine_segment_fans), 1)));
        AppStart.quiet(); // the follow's own reloads answered first
        ((RadioGroup) page.findViewById(R.id.mine_segment)).check(R.id.mine_segment_fans);
        // The fans segment now lists the follower.
        await(() -> rowWith(pageList, "bob") >= 0);

        // bob's followed users on the favourites page show her
        ((RadioGroup) favor.findViewById(R.id.header_layout_segment_video).getParent()).check(R.id.header_layout_segment_user);
        // The favourites screen's followed-users list is a separate pull-to-refresh list.
        final ListView followed = list(favor, R.id.fragment_favor_user_p2r_listview);
        await(() -> rowWith(followed, "alice") >= 0);

        // unfollowing takes each off the other's list
        findText(header, page.getString(R.string.btn_cancel_follow)).performClick();
        // After the unfollow, the header button goes back to the follow label.
        await(() -> findText(header, page.getString(R.string.immediate_concern)) != null);
        assertFalse(follows("bob@example.com", 1));
        // The fans counter drops back to 0, and the followed list below loses the sharer.
        await(() -> fans.getText().toString().equals(String.format(page.getString(R.string.mine_segment_fans), 0)));
        await(() -> rowWith(followed, "alice") < 0);

        // the video taken off bob's favourites
        ((RadioGroup) favor.findViewById(R.id.header_layout_segment_user).getParent()).check(R.id.header_layout_segment_video);
        // Idling first lets the video list lay itself out again after the segment switch, before
        // shownRow reads its rows.
        ShadowLooper.idleMainLooper();
        AppStart.shownRow(videos, rowWith(videos, "Checkout")).findViewById(R.id.list_item_video_park_favor).performClick();
        // Waits until the stored favourite device ids no longer contain 1002.
        await(() -> !HomeJobsTest.seedUser("bob@example.com").getAsJsonArray("favorDeviceIds").toString().contains("1002"));
        // The row has already left the list by the time the stored ids change.
        assertTrue(rowWith(videos, "Checkout") < 0);
    }

    @Test
    public void ownPageHasNoFollowButton() throws Exception {
        // On a user's own page, the header shows the Mine title and hides the follow button.
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        home.findViewById(R.id.home_tab_mine).performClick();
        View mine = ShopListTest.fragmentView(home, MineFragment.class);
        // Drains started intents so that nextStarted returns the page the Mine tab's own-page tap
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        MineTabTest.clickText(mine, home.getString(R.string.mine_home));
        final Activity page = Robolectric.buildActivity(MineActivity.class, MineTabTest.nextStarted(home)).setup().get();
        final TextView videos = (TextView) page.findViewById(R.id.mine_segment_video);
        // The own page is loaded once the video segment's counter reads 4.
        await(() -> videos.getText().toString().equals(String.format(page.getString(R.string.mine_segment_video), 4)));
        View header = page.findViewById(R.id.common_header_layout);
        assertTrue(findText(header, page.getString(R.string.tab_mine)) != null);
        // The follow button may exist in the header, but it is not visible.
        assertTrue(findText(header, page.getString(R.string.immediate_concern)).getVisibility() != View.VISIBLE);
    }
}
