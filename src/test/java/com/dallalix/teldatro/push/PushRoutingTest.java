/*
 * Sends broadcasts shaped like JPush and MiPush intents into the app's own package, then watches
 * which activities the app starts, using Robolectric's queue of started intents. Payloads are JSON
 * whose content object carries a type and an id, and the tests check which screen, and which
 * extra, each type leads to. Every test first drains the screens that sign-in started, so
 * started() sees only push results. The tests cover routing while the app runs, payloads that are
 * skipped, and the case with an empty activity stack, where the payload is cached under
 * PUSH_CONTENT_KEY and the splash screen starts.
 */
package com.dallalix.teldatro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.dallalix.teldatro.ActivityStack;
import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.ui.AlarmInforActivity;
import com.dallalix.teldatro.ui.HandCaptureActivity;
import com.dallalix.teldatro.ui.HomeActivity;
import com.dallalix.teldatro.ui.LoginActivity;
import com.dallalix.teldatro.ui.ProblemOperateActivity;
import com.dallalix.teldatro.ui.SenceActivity;
import com.dallalix.teldatro.ui.SplashActivity;
import com.dallalix.teldatro.ui.TrainActivity;
import com.dallalix.teldatro.ui.UpLoadWebActivity;
import com.teldatro.framework.cache.CacheStore;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Push routing: notifications as the JPush and MiPush services broadcast them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class PushRoutingTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * For example, payload(7, 5002) is {"description":"note","content":{"type":7,"id":5002}}.
     */
    private static String payload(int type, int id) {
        return "{\"description\":\"note\",\"content\":{\"type\":" + type + ",\"id\":" + id + "}}";
    }

    /**
     * setPackage keeps the broadcast within this app's receivers. Every JPush broadcast carries
     * the same alert text, which the kicked check expects to see forwarded to login.
     */
    private void jpush(String action, String extra) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_ALERT, "Signed in elsewhere"));
    }

    /**
     * The content is wrapped in a MiPushMessage and sent under the SDK's message key.
     */
    private void mipush(String action, String content) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_MESSAGE, new MiPushMessage(content)));
    }

    /** The next screen started within the time, not opened; null if none. */
    private Intent started(long ms) throws InterruptedException {
        // Intents without a component are taken off the queue and skipped without sleeping. The
        // loop only sleeps when the queue is empty, and returns null once ms have passed.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            if (intent == null) {
                Thread.sleep(20);
            }
        }
        return null;
    }

    /**
     * Checks the class name of the next started screen, and optionally one extra with equals. A
     * boxed Integer such as 5002 therefore only matches an Integer extra.
     */
    private void assertOpens(Class<?> screen, String extra, Object value) throws InterruptedException {
        Intent intent = started(3000);
        assertNotNull(screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            assertEquals(value, intent.getExtras().get(extra));
        }
    }

    @Test
    public void notificationsOpenTheirScreens() throws Exception {
        AppStart.signIn("alice@example.com", "alice123");
        // Drains the screens sign-in opened, stopping at the first 200 ms window in which nothing
        // starts.
        while (started(200) != null) {
            // screens the start opened
        }
        // the app runs: an opened notification goes to its screen
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, payload(7, 5002));
        assertOpens(AlarmInforActivity.class, "alarmId", 5002);
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, payload(4, 31));
        assertOpens(ProblemOperateActivity.class, "INTENT_PROBLEM_ID", 31);
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, payload(2, 41));
        assertOpens(SenceActivity.class, "INTENT_TASK_ID_TAG", 41);
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, payload(10, 51));
        // For types 10 and 18 only the target screen is checked, not any extra.
        assertOpens(HandCaptureActivity.class, null, null);
        mipush(PushMessageReceiver.ACTION_MESSAGE_CLICKED, payload(17, 61));
        // Type 17 opens the web screen with WEBVIEW_TYPE 2, not an id.
        assertOpens(UpLoadWebActivity.class, "WEBVIEW_TYPE", 2);
        mipush(PushMessageReceiver.ACTION_MESSAGE_CLICKED, payload(18, 71));
        assertOpens(TrainActivity.class, null, null);
        mipush(PushMessageReceiver.ACTION_MESSAGE_CLICKED, payload(7, 5003));
        assertOpens(AlarmInforActivity.class, "alarmId", 5003);

        // kicked: Home comes forward and sends the user to login with the message
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, payload(6, 0));
        java.util.Map<String, Intent> opened = new java.util.HashMap<>();
        // Collects up to two started screens keyed by class name, first waiting 5 s and then 3 s
        // for each, so Home and Login may start in either order.
        for (Intent next = started(5000); next != null && opened.size() < 2; next = started(3000)) {
            opened.put(next.getComponent().getClassName(), next);
        }
        assertNotNull(opened.get(HomeActivity.class.getName()));
        assertEquals("Signed in elsewhere", opened.get(LoginActivity.class.getName()).getStringExtra("push_kicked"));
    }

    @Test
    public void receivedNotificationsWithoutContentOrJsonAreSkipped() throws Exception {
        AppStart.signIn("alice@example.com", "alice123");
        while (started(200) != null) {
            // screens the start opened
        }
        // no content object, and extras that are not JSON: nothing opens and the receiver goes on
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"description\":\"note\"}");
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "not json");
        ShadowLooper.idleMainLooper();
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, payload(7, 5002));
        assertOpens(AlarmInforActivity.class, "alarmId", 5002);
    }

    @Test
    public void notificationsWaitForHomeWhenTheAppIsNotRunning() throws Exception {
        AppStart.signIn("alice@example.com", "alice123");
        // clearAll empties the activity stack, which is the state in which pushes are kept for
        // Home instead of routed.
        ActivityStack.getInstance().clearAll();
        while (started(200) != null) {
            // screens the start opened
        }
        CacheStore cache = CacheStore.getInstance(app, "TeldatroCache");

        // a kick arriving on MiPush is kept for Home
        mipush(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, payload(6, 0));
        ShadowLooper.idleMainLooper();
        // The raw payload string is stored exactly as received.
        assertEquals(payload(6, 0), cache.getString("PUSH_CONTENT_KEY"));

        // an opened alarm notification is kept for Home, and the app starts
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, payload(7, 5002));
        assertOpens(SplashActivity.class, null, null);
        // Each newer push overwrites PUSH_CONTENT_KEY, so only the last one is kept, and an opened
        // or clicked push also starts the splash screen.
        assertEquals(payload(7, 5002), cache.getString("PUSH_CONTENT_KEY"));
        mipush(PushMessageReceiver.ACTION_MESSAGE_CLICKED, payload(4, 32));
        assertOpens(SplashActivity.class, null, null);
        assertEquals(payload(4, 32), cache.getString("PUSH_CONTENT_KEY"));
    }
}
