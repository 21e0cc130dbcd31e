/*
 * Checks a device's comment screen: a first comment, a reply to it, and a repeated reply text that
 * is refused with a dialog and never reaches the server. It builds CommentsActivity directly with
 * the device id extra instead of navigating to it, and it reads rows by asking the adapter for
 * fresh views. At the end it builds a second instance to confirm that the server still holds only
 * two comments.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.R;
import com.teldatro.framework.p2r.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A device's comments, a new one, a reply naming its user, and the same text not sent twice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class CommentsActivityTest {

    private static String content(ListView list, int position) {
        // Asks the adapter for a new row view instead of a shown one, so this works even for
        // positions not laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.list_item_comments_content)).getText().toString();
    }

    @Test
    public void commentThenReplyAndNoRepeat() throws Exception {
        AppStart.signIn("alice@example.com", "alice123");
        // Starts the comment screen directly for device 1003 after signing in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("INTENT_TAG_ID", "1003");
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) comments.findViewById(R.id.comments_p2r_listview)).getRefreshableView();
        EditText edit = (EditText) comments.findViewById(R.id.comments_reply_edit);

        edit.setText("Shelves look full");
        comments.findViewById(R.id.comments_reply_submit).performClick();
        // The list stays empty until the server replies, so the count is polled.
        Waits.until("the comment listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Shelves look full", content(list, 0));

        // The row's reply control makes the next submit a reply to that comment.
        com.dallalix.teldatro.AppStart.shownRow(list, 0).findViewById(R.id.list_item_comments_reply).performClick();
        edit.setText("Restocked");
        comments.findViewById(R.id.comments_reply_submit).performClick();
        Waits.until("the reply listed", () -> list.getAdapter().getCount() == 2);
        // The newest entry comes first, and its content ends with the replying user's name and
        // then the text, each after a colon.
        assertTrue(content(list, 0), content(list, 0).endsWith(":alice:Restocked"));

        // the same text again is refused and nothing is sent
        edit.setText("Restocked");
        comments.findViewById(R.id.comments_reply_submit).performClick();
        // The refusal shows as a dialog carrying the app's string.
        assertTrue(MineDeviceActivityTest.hasText(Waits.dialog().getRootView(), comments.getString(R.string.two_consecutive_operation_not_consistent)));
        // A fresh screen reloads from the server; a count that is still two shows the repeat was
        // never sent.
        CommentsActivity again = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        final ListView reloaded = ((PullToRefreshListView) again.findViewById(R.id.comments_p2r_listview)).getRefreshableView();
        Waits.until("the comments reloaded", () -> reloaded.getAdapter() != null && reloaded.getAdapter().getCount() == 2);
    }
}
