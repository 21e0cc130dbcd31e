/*
 * Checks the shift hand-over notes screen. Notes list newest first, tapping a note opens its web
 * page through UpLoadWebActivity, and a note posted from that page lists first once the page
 * returns. The test reads the page's URL from the WebView but fetches and posts the page over HTTP
 * with send, so it exercises the server the URL points at rather than page rendering. findWebView
 * finds the WebView in the web screen's view tree.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shift hand-over notes of the user's shops, each opening its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class HandOverActivityTest {

    @Test
    public void aNoteOpensItsHandOverPage() throws Exception {
        CheckCenterActivityTest.signIn("bob@example.com", "bob123");
        // as a hand-over row of the message centre opens it
        final Activity notes = Robolectric.buildActivity(HandOverActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HandOverActivity.class)).setup().get();

        // newest first: alice's note on top, its description shown
        View first = CheckCenterActivityTest.waitFor(() -> CheckCenterActivityTest.row(notes, R.id.item_hand_over_layout, "Delivery at nine"));
        // Index 0 in the rows' view order means the top of the list, which is how "newest first"
        // is checked.
        assertTrue(CheckCenterActivityTest.views(notes, R.id.item_hand_over_layout).indexOf(first) == 0);
        View bobs = CheckCenterActivityTest.row(notes, R.id.item_hand_over_layout, "Order coins tomorrow");
        bobs.performClick();

        // The note opens its page for a result, and the result returned later is what makes the
        // list reload.
        Intent page = shadowOf(notes).getNextStartedActivityForResult().intent;
        assertEquals(UpLoadWebActivity.class.getName(), page.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(UpLoadWebActivity.class, page).setup().get();
        // Reads the last URL that the web screen told its WebView to load.
        String url = shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl();
        // The URL is passed as the failure message, so a mismatch shows the full address.
        assertTrue(url, url.contains("/webview/handover/index.html") && url.contains("id=301"));
        // the page shows the note and, its form sent, bob's new note lists first once the page is left
        assertTrue(send(url, null).contains("Order coins tomorrow"));
        // The form carries the page URL's own token query parameter. The content is URL-encoded,
        // with + for each space.
        String form = "token=" + android.net.Uri.parse(url).getQueryParameter("token") + "&shopId=101&content=Fridge+door+sticks";
        // Posts to the URL with its query string cut off at the first '?'.
        assertTrue(send(url.substring(0, url.indexOf('?')), form).contains("Saved"));
        // Returning RESULT_OK plays the user leaving the page, and that reloads the notes.
        shadowOf(notes).receiveResult(page, Activity.RESULT_OK, null);
        CheckCenterActivityTest.waitFor(() -> CheckCenterActivityTest.views(notes, R.id.item_hand_over_layout).indexOf(
                CheckCenterActivityTest.row(notes, R.id.item_hand_over_layout, "Fridge door sticks")) == 0);
    }

    /** The page at url as served, after posting form when given. */
    private static String send(String url, String form) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // With a form, setDoOutput makes the request a POST whose body is the form in UTF-8.
        // Without one, the request is a plain GET.
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter matches only at the start of the input, so next() returns the
            // whole body at once; an empty body makes next() throw.
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Searches the tree depth-first in child order and returns the first WebView it meets, or null
     * when the tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
