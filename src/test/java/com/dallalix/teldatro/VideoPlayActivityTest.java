/*
 * Robolectric tests that drive VideoPlayActivity against the seeded backend in AppStart.server.
 * Each test signs in, opens the player with the extras that openDevice builds, then taps views and
 * waits for asynchronous results. waitFor is the shared polling loop: it advances the main
 * looper's clock by the wall time that has passed, so delayed messages fire, and it checks a
 * condition on every pass. Results are read both from the screen (view tags, adapter counts,
 * toasts, dialogs) and from the backend's JSON state. VideoPlayActivity.playMode is a static field
 * that several tests read to tell live mode from playback.
 */
package com.dallalix.teldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.ui.VideoPlayActivity;
import com.dallalix.teldatro.widgets.VideoTimeView;
import com.google.gson.JsonElement;
import com.teldatro.framework.widgets.XEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The video player opened on a shop's device as the app opens it (a device bundle). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class VideoPlayActivityTest {

    /**
     * Gives the condition up to 10 s of wall time and returns true on the first pass where it
     * holds, or false on timeout. Exceptions thrown by the condition propagate to the test.
     */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        long start = System.currentTimeMillis();
        long clock = android.os.SystemClock.uptimeMillis();
        while (System.currentTimeMillis() < end) {
            // the looper's clock keeps up with the real one, so delayed work comes due as on the phone
            long behind = (System.currentTimeMillis() - start) - (android.os.SystemClock.uptimeMillis() - clock);
            // Idles the looper by however far its clock lags real time. For example, after 300 ms
            // of real time with the looper moved only 100 ms, it idles 200 ms. Math.max keeps the
            // step at zero when the looper has run ahead, such as when the condition itself idled
            // it.
            ShadowLooper.idleMainLooper(Math.max(0, behind), TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            // The sleep lets background threads (network replies, SDK callbacks) make progress
            // between checks.
            Thread.sleep(20);
        }
        return false;
    }

    /** Opens the player on a seed device the way the app's device taps do, and returns it. */
    static VideoPlayActivity openDevice(Activity from, String deviceId) throws Exception {
        // the phone's accelerometer, which the player's shake-to-next listens to
        SensorManager sensors = (SensorManager) from.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added only when none is present, so the player finds one to register
        // its shake listener on.
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        // The loop has no break, so with duplicate ids the last match wins. An id missing from the
        // seed leaves device null, and null then goes into the DEVICE_POSITION extra.
        Device device = null;
        for (JsonElement e : AppStart.server.state.getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(deviceId)) {
                // fastjson re-reads the Gson element's JSON text as a Device.
                device = JSON.parseObject(e.toString(), Device.class);
            }
        }
        Intent intent = new Intent(from, VideoPlayActivity.class);
        intent.putExtra("INTENT_SHOP_ID", 101);
        intent.putExtra("INTENT_VIDEO_ONE", 7);
        intent.putExtra("INTENT_DEVICE_ID", deviceId);
        intent.putExtra("INTENT_SHOP_NAME", "Riverside Store");
        intent.putExtra("DEVICE_POSITION", device);
        intent.putExtra("INTENT_TAG_FROM", "INTENT_FROM_PARK");
        from.startActivity(intent);
        // The cast assumes the next screen AppStart.next yields within 5 s is the player.
        return (VideoPlayActivity) AppStart.next(5000);
    }

    /**
     * Counts the seeded pictures whose deviceId equals the argument. A test takes this count
     * before a snapshot so it can expect exactly one more afterwards.
     */
    static int picturesOf(String deviceId) {
        int count = 0;
        for (com.google.gson.JsonElement e : AppStart.server.state.getAsJsonArray("pictures")) {
            count += deviceId.equals(e.getAsJsonObject().get("deviceId").getAsString()) ? 1 : 0;
        }
        return count;
    }

    /** Taps the button of the dialog on top that reads text. */
    static void clickDialogButton(String text) {
        // Idling first lets a dialog shown by a posted message exist before getLatestDialog is
        // read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
    }

    /**
     * Depth-first, pre-order search in child order that returns the first Button whose label
     * matches, or null. contentEquals compares any CharSequence, so styled labels match too.
     */
    private static View find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The timeline's slider dragged near the start of the day, onto the recording, which then plays back. */
    private static void dragSliderToTheDaysStart(Activity player, VideoTimeView timeline) throws Exception {
        // Touches 5% across at mid-height. On a 400 px wide timeline this is x = 20.
        float x = timeline.getWidth() * 0.05f, y = timeline.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // The down, move and up events use one down time and are 50 ms apart, with a 1 px move, so
        // the view sees a drag that ends rather than a bare tap.
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 1, y, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 1, y, 0));
        // Passes only once both the static mode has switched to playback and the pause button
        // reports playing.
        assertTrue(waitFor(() -> VideoPlayActivity.playMode == VideoPlayActivity.MODE_PLAYBACK && playing(player)));
    }

    static boolean playing(Activity player) {
        // The play state is read from the pause button's tag, which must equal "pause".
        return "pause".equals(player.findViewById(R.id.video_play_container_bottom_pause).getTag());
    }

    @Test
    public void deviceLiveSnapshotPresetAndFavourite() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        final VideoPlayActivity player = openDevice(home, "1001");
        assertNotNull(player);
        // the stream's start callback reaches the screen through the SDK's broadcasts
        assertTrue(waitFor(() -> playing(player)));
        // the device's presets and today's recordings load with the picture strip
        final GridView pictures = player.findViewById(R.id.video_play_pictures_grid);
        // The count is taken before the snapshot tap so the wait below expects exactly one new
        // picture.
        final int seeded = picturesOf("1001");
        player.findViewById(R.id.video_play_container_bottom_snapshot2).performClick();
        assertTrue(waitFor(() -> pictures.getAdapter().getCount() == seeded + 1));
        assertEquals(View.VISIBLE, pictures.getVisibility());

        // the camera turns to a preset
        final GridView presets = player.findViewById(R.id.video_play_preset_grid);
        // The wait expects device 1001 to load exactly two presets.
        assertTrue(waitFor(() -> presets.getAdapter().getCount() == 2));
        AppStart.tapRow(presets, 1);
        // This reads devices[0] of the backend state, so the check relies on device 1001 being
        // first in the seed array.
        assertTrue(waitFor(() -> AppStart.server.state.getAsJsonArray("devices").get(0).getAsJsonObject().has("lastPtz")));
        // The stored preset command must match this exact string.
        assertEquals("15,2,0", AppStart.server.state.getAsJsonArray("devices").get(0).getAsJsonObject().get("lastPtz").getAsString());

        Thread.sleep(900); // taps closer than 800 ms apart are ignored
        player.findViewById(R.id.video_play_container_bottom_favor2).performClick();
        assertTrue(waitFor(() -> player.findViewById(R.id.video_play_container_bottom_favor2).isSelected()));
        // The favourite is checked on the backend, in the favorDeviceIds of the user with id "1".
        assertTrue(AppStart.server.findUser("id", "1").get("favorDeviceIds").toString().contains("1001"));
    }

    @Test
    public void deviceWithoutAStreamAddressShowsConnectionFailedAndLeaves() throws Exception {
        Activity home = AppStart.signIn("tom@example.com", "tom123");
        // the Back Door camera's stream address is empty: the stream cannot connect
        final VideoPlayActivity player = openDevice(home, "1004");
        // The empty stream address must surface as a dialog rather than as playback.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("连接服务器失败,是否退出?", ((android.widget.TextView) failed.findViewById(R.id.common_dialog_content)).getText().toString());
        assertFalse(playing(player));
        // The dialog's positive button is expected to finish the player.
        failed.findViewById(R.id.common_dialog_positive_btn).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void passwordDeviceRefusesWrongPasswordAndPlaysWithRightOne() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        // Device 1006 is expected to open the password panel instead of playing.
        final VideoPlayActivity player = openDevice(home, "1006");
        final View panel = player.findViewById(R.id.video_play_passwd_container);
        assertTrue(waitFor(() -> panel.getVisibility() == View.VISIBLE));
        XEditText passwd = player.findViewById(R.id.video_play_passwd_edit);

        passwd.getXEditText().setText("1111");
        player.findViewById(R.id.video_play_passwd_check).performClick();
        // A wrong password must raise the latest toast checked here and leave playback off.
        assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(playing(player));

        passwd.getXEditText().setText("2468");
        player.findViewById(R.id.video_play_passwd_check).performClick();
        // The right password must both start playback and set the panel to GONE, not just
        // INVISIBLE.
        assertTrue(waitFor(() -> playing(player) && panel.getVisibility() == View.GONE));
    }

    @Test
    public void playbackOfTheDayChosenOnTheCalendar() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        final VideoPlayActivity player = openDevice(home, "1001");
        assertTrue(waitFor(() -> playing(player)));
        player.findViewById(R.id.video_playback).performClick();

        // today on the calendar, a day the month's recordings mark
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        final View calendar = player.findViewById(R.id.mFCalendarView);
        // playMode must still be MODE_LIVE: opening the calendar alone is not expected to switch
        // to playback.
        assertTrue(waitFor(() -> calendar.findViewWithTag(today) != null && VideoPlayActivity.playMode == VideoPlayActivity.MODE_LIVE));
        final VideoTimeView timeline = player.findViewById(R.id.vtv_time);
        // the month's and today's recordings load a moment after the stream starts
        assertTrue(waitFor(() -> timeline.getVideoTimeInfoslist() != null && timeline.getVideoTimeInfoslist().size() == 1));
        Thread.sleep(300); // the month's days are read off the main thread
        // MineTabTest.scrollTo brings the day's cell into view before it is tapped.
        MineTabTest.scrollTo(calendar.findViewWithTag(today)).performClick();
        assertTrue(waitFor(() -> timeline.getVideoTimeInfoslist() != null && timeline.getVideoTimeInfoslist().size() == 1));
        // After choosing the day, the latest toast must not be the one checked here.
        assertFalse("当前没有录像".equals(ShadowToast.getTextOfLatestToast()));

        // the slider dragged onto the recording plays it back
        assertTrue(waitFor(() -> timeline.getWidth() > 0));
        dragSliderToTheDaysStart(player, timeline);
    }

    @Test
    public void hourScaleKeepsTheSliderTimeEarlyInTheDay() throws Exception {
        Activity home = AppStart.signIn("alice@example.com", "alice123");
        final VideoPlayActivity player = openDevice(home, "1001");
        assertTrue(waitFor(() -> playing(player)));
        player.findViewById(R.id.video_playback).performClick();
        final VideoTimeView timeline = player.findViewById(R.id.vtv_time);
        assertTrue(waitFor(() -> timeline.getVideoTimeInfoslist() != null && timeline.getVideoTimeInfoslist().size() == 1));
        assertTrue(waitFor(() -> timeline.getWidth() > 0));

        // the slider dragged to the start of the day, onto the recording
        dragSliderToTheDaysStart(player, timeline);

        // the hour scale, whose window cannot start before 00:00, still shows the slider's time
        String time = timeline.getNowTime();
        player.findViewById(R.id.rb_hour).performClick();
        // Tapping rb_hour must put the timeline on the hour format, and the time must be unchanged
        // by the switch.
        assertEquals(VideoTimeView.TIME_HOUR, timeline.getTimeFormat());
        assertEquals(time, timeline.getNowTime());
    }

    // a second player (one an alarm opened over the first) has a time scale of its own
    @Test
    public void eachPlayersTimeScaleKeepsItsOwnFormat() {
        // Two timelines share one context. Setting the second to minutes and then drawing the
        // first must leave the first at TIME_DAY, so the format has to belong to each instance.
        Context app = RuntimeEnvironment.getApplication();
        VideoTimeView first = new VideoTimeView(app);
        new VideoTimeView(app).setTimeFormat(VideoTimeView.TIME_MINUTE);
        first.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(VideoTimeView.TIME_DAY, first.getTimeFormat());
    }
}
