/*
 * Completes a manual capture task reached from its push notification by photographing the one open
 * scene left. A content provider is first registered under the media store's authority, so that
 * resolver calls the app makes to the media store reach it. Next, the test broadcasts a
 * notification-opened intent, follows the task list to the task screen, plays the camera app by
 * writing a JPEG where the app's capture intent asks, and returns the result. The progress text
 * reaching 2/2 and a dialog on screen show that the task is complete.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.R;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A manual capture task opened from its notification, photographed and sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class HandCaptureActivityTest {

    /** The phone's media store, which files handed to the camera app are scanned into. */
    public static class MediaProvider extends android.content.ContentProvider {
        /**
         * The query, insert, delete and update methods do nothing and answer null or 0, so a query
         * finds nothing and an insert records nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    @Test
    public void thePhotoOfTheLastOpenSceneCompletesTheTask() throws Exception {
        android.content.pm.ProviderInfo media = new android.content.pm.ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Creating the provider with this ProviderInfo registers it under MediaStore.AUTHORITY, so
        // the app's resolver calls to the media store land here.
        org.robolectric.Robolectric.buildContentProvider(MediaProvider.class).create(media);
        CheckCenterActivityTest.signIn("alice@example.com", "alice123");
        // the user taps the capture task's notification
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"description\":\"New capture task\",\"content\":{\"type\":10,\"id\":401}}");
        // The extras JSON gives the push type 10 and the task id 401. Sending the opened action to
        // the app's own package delivers it as if the user had tapped the notification.
        RuntimeEnvironment.getApplication().sendBroadcast(opened);
        final Activity tasks = AppStart.next(5000);
        assertTrue(tasks instanceof HandCaptureActivity);

        // Waits for the row that names the shop. The "1/2" on the row shows that one of the task's
        // two scenes is already done.
        View task = CheckCenterActivityTest.waitFor(() -> CheckCenterActivityTest.row(tasks, R.id.item_hand_capture_layout, "Riverside Store"));
        assertNotNull(CheckCenterActivityTest.row(tasks, R.id.item_hand_capture_layout, "1/2"));
        task.performClick();
        final Activity capture = AppStart.next(5000);
        assertTrue(capture instanceof HandCaptureTaskActivity);

        // the open scene's camera; the camera app writes the photo where it is asked to
        CheckCenterActivityTest.views(capture, R.id.item_grid_hand_task_camera).get(0).performClick();
        // Runs the click's posted work so that the camera intent is actually started.
        ShadowLooper.idleMainLooper();
        // The camera is started for a result, so it is read from the started-for-result queue, and
        // the same intent is passed back with the result.
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT carries a file Uri, and its path is where the app will look for the photo.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Creates any missing parent directories so that the file can be opened for writing.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40×30 bitmap compressed as JPEG at quality 90 gives a real, decodable image at
            // that path.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes back with no data intent, because the app reads the photo from the path
        // it chose.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);

        final TextView progress = capture.findViewById(R.id.hand_capture_task_progress);
        // The progress text ends in 2/2 once the new photo counts as the second scene.
        CheckCenterActivityTest.waitFor(() -> progress.getText().toString().endsWith("2/2"));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
