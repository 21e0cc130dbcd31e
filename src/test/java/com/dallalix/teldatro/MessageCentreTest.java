/*
 * Signs in, waits for the home screen's message list to show seeded messages, then adds an alert
 * to AppStart.server's state and pushes it as a msgType 1000 frame until the list shows its text.
 * Last, it clicks that row's item layout and expects the alarm list to be started.
 */
package com.dallalix.teldatro;

import static com.dallalix.teldatro.HomeJobsTest.await;
import static com.dallalix.teldatro.HomeJobsTest.findText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;

import com.dallalix.teldatro.ui.AlarmListActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Message centre: the user's undone messages, a message pushed over the websocket, a row opening its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class MessageCentreTest {

    @Test
    public void messagesListedPushedMessageShowsAndRowOpensItsScreen() throws Exception {
        final Activity home = AppStart.signIn("alice@example.com", "alice123");
        final View list = home.findViewById(R.id.fragment_message_list);
        // each section shows its newest message
        await(() -> findText(list, "Broken shelf at Riverside") != null);
        await(() -> findText(list, "Opening checklist due") != null);

        // the stand-in pushes a new alarm to the connected app
        final JsonObject message = JsonParser.parseString("{\"id\":\"505\",\"userId\":1,\"objectType\":\"Device_Alert_Notify\","
                + "\"objectId\":902,\"content\":\"Entrance camera offline\",\"createTime\":\"2026-12-16 12:00:00\"}").getAsJsonObject();
        AppStart.server.state.getAsJsonArray("messages").add(message);
        JsonObject push = new JsonObject();
        push.addProperty("msgType", 1000);
        push.add("msg", message);
        // Earliest time for the next push. It is an array so the lambda can change it, and it
        // starts at zero so the first poll pushes at once.
        final long[] next = {0};
        await(() -> {
            if (System.currentTimeMillis() > next[0]) {
                // until the socket is connected, nothing receives it
                AppStart.server.push(push.toString());
                // Later pushes wait 1.5 seconds, so the polling loop resends only a few times
                // while the socket connects.
                next[0] = System.currentTimeMillis() + 1500;
            }
            return findText(list, "Entrance camera offline") != null;
        });

        // Drains activity starts already recorded, so the check after the click reads the one the
        // click causes.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        View row = findText(list, "Entrance camera offline");
        ViewParent content = row.getParent();
        // Climbs from the matched text view to its item_message_layout ancestor, which is the view
        // the test clicks.
        while (((View) content).getId() != R.id.item_message_layout) {
            content = content.getParent();
        }
        ((View) content).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(AlarmListActivity.class.getName(), opened.getComponent().getClassName());
    }
}
