/*
 * Simulates shaking the phone on the shake-check screen and checks that a random camera's shop
 * appears and can be sent to a new problem. An accelerometer is added to the shadow SensorManager
 * before any screen opens, and accelerate() pushes made-up readings directly to every registered
 * listener. After a resting reading and then a strong one, the test waits for the first result
 * row. It then taps that row's share action and the sheet entry that starts ProblemEditActivity
 * with source type 2 and a random picture URL.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A shake on the shake-check screen picks a camera of the user's shops at random. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class ShakeCheckActivityTest {

    /**
     * Builds an event for the default accelerometer with x, y, z in m/s² and the current nanoTime
     * as its timestamp, then delivers it to the shadow's registered listeners.
     */
    private static void accelerate(SensorManager sensors, float x, float y, float z) {
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z}).setTimestamp(System.nanoTime()).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    @Test
    public void aShakeShowsTheShopOfARandomCamera() throws Exception {
        // the phone's accelerometer
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Added first, because getDefaultSensor in accelerate() and the screen's listener need
        // this sensor to exist.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        Activity home = CheckCenterActivityTest.signIn("bob@example.com", "bob123");
        final Activity shake = CheckCenterActivityTest.openTile(home, R.id.tab_manager_choujian);
        assertTrue(shake instanceof ShakeCheckActivity);
        // bob works in one shop with two cameras
        final TextView info = shake.findViewById(R.id.shake_check_info);
        // contains("2") is a loose check that the info text has loaded bob's camera count.
        CheckCenterActivityTest.waitFor(() -> info.getText().toString().contains("2"));

        // the phone at rest, then shaken
        accelerate(sensors, 0f, 0f, 9.8f);
        // Puts the second event's timestamp about 150 ms after the first.
        Thread.sleep(150);
        // The magnitude is sqrt(25² + 20² + 9.8²) ≈ 33.5 m/s², against 9.8 at rest.
        accelerate(sensors, 25f, -20f, 9.8f);
        TextView name = CheckCenterActivityTest.waitFor(() -> {
            java.util.List<android.view.View> names = CheckCenterActivityTest.views(shake, R.id.list_item_shake_check_name);
            return names.isEmpty() ? null : (TextView) names.get(0);
        });
        // Only the shop name and the opening bracket are checked, because the camera is picked at
        // random.
        assertTrue(name.getText().toString().startsWith("Riverside Store("));

        // the picture sent to a problem: the problem editor opens with it
        CheckCenterActivityTest.views(shake, R.id.list_item_shake_check_share).get(0).performClick();
        // Lets the share tap's sheet show before it is read.
        ShadowLooper.idleMainLooper();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        java.util.List<android.view.View> texts = new java.util.ArrayList<android.view.View>();
        // Gathers the sheet's text views, and each one whose text matches the entry is clicked.
        CheckCenterActivityTest.collectTexts(sheet.getWindow().getDecorView(), texts);
        for (android.view.View t : texts) {
            if ("发送到问题".contentEquals(((TextView) t).getText())) {
                t.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        Intent problem = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProblemEditActivity.class.getName(), problem.getComponent().getClassName());
        // A default of 0 means a missing extra fails this check.
        assertEquals(2, problem.getIntExtra("INTENT_SOURCE_TYPE", 0));
        assertTrue(problem.getStringExtra("INTENT_IMAGE_URL").contains("/pictures/random-"));
    }
}
