/*
 * The service registers for the system's download-complete broadcast when it is created and
 * enqueues one download request per accepted start. It then reacts only to the broadcast whose id
 * matches the stored downloadId. That field is the state shared by all three paths: -1 means idle,
 * and any other value makes new starts return at once until the completion handler sets it back.
 * The package is written under a fixed file name in the app's external downloads folder, and the
 * receiver is unregistered when the service is destroyed.
 */
package com.dallalix.teldatro.services;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.ToastHelper;
import com.teldatro.framework.util.LogUtils;

import java.io.File;

/**
 * Downloads the new version's package from the "DownloadApkUrl" extra through the system
 * DownloadManager (its notification shows the progress), then opens the installer on it and
 * stops itself. A second start while a download runs is ignored.
 */
public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getSimpleName();

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final String APK_FILE_NAME = "update.apk";

    private DownloadManager downloadManager;
    /**
     * -1 means no download is in flight. onStartCommand reads this value, enqueue sets it, and
     * onDownloadComplete puts it back to -1.
     */
    private long downloadId = -1;

    /**
     * Every finished download on the device sends ACTION_DOWNLOAD_COMPLETE, so the id in the extra
     * is compared with downloadId. Broadcasts for other apps' downloads are ignored this way.
     */
    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == downloadId) {
                onDownloadComplete();
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so any caller of bindService gets no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // the broadcast comes from the download provider, another app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only releases from TIRAMISU onward have the overload that takes an export flag;
            // older releases use the two-argument call below.
            registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(completeReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated the same as a missing url.
        String url = intent == null ? null : intent.getStringExtra("DownloadApkUrl");
        // This busy check comes before the url check, so a second start does nothing at all.
        // Reaching stopSelf here would destroy the service and unregister the receiver, and the
        // running download's completion would never be handled.
        if (downloadId != -1) {
            LogUtils.debug(TAG, "download already running");
            return START_NOT_STICKY;
        }
        if (TextUtils.isEmpty(url)) {
            // With no url there is nothing to download. Stopping runs onDestroy, which unregisters
            // the receiver that onCreate registered.
            stopSelf();
            return START_NOT_STICKY;
        }

        // a package left from an earlier update is replaced
        File old = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_FILE_NAME);
        // The old file is deleted first so the fixed name is free for the new download.
        if (old.exists()) {
            old.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(getString(R.string.app_name));
        request.setDescription(getString(R.string.update_title));
        request.setMimeType(APK_MIME_TYPE);
        // The notification shows while the download runs and stays after it ends, so the user
        // still sees the outcome once this service has stopped.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The app's own external files folder needs no storage permission and is the same path
        // cleared above.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, APK_FILE_NAME);
        // Storing the id here is what blocks later starts and lets the receiver recognise this
        // download.
        downloadId = downloadManager.enqueue(request);
        LogUtils.debug(TAG, "download " + downloadId + " started: " + url);
        // Not sticky: if the process dies, the service is not recreated, though the system
        // download itself carries on.
        return START_NOT_STICKY;
    }

    /**
     * A successful download opens the installer; a failed one shows the failure message.
     */
    private void onDownloadComplete() {
        boolean success = false;
        // Reads the status for this one id. A null cursor or an empty one leaves success false.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                success = status == DownloadManager.STATUS_SUCCESSFUL;
            }
            cursor.close();
        }

        // The content Uri from DownloadManager is used instead of a file path. It is asked for
        // only on success, so a failed status goes to the error branch.
        Uri apkUri = success ? downloadManager.getUriForDownloadedFile(downloadId) : null;
        if (apkUri != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apkUri, APK_MIME_TYPE);
            // NEW_TASK is needed to start an activity from a service context, and the read grant
            // lets the installer open the content Uri.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        } else {
            // Reached both for a failed status and for a successful download whose file Uri comes
            // back null.
            LogUtils.debug(TAG, "download " + downloadId + " failed");
            ToastHelper.showToast(this, getString(R.string.dialog_fail_message));
        }
        // Reset before stopping so the service is idle again, even if a new start arrives before
        // it is destroyed.
        downloadId = -1;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate. If the service is stopped before the download
        // ends, the broadcast is no longer received and the installer is not opened.
        unregisterReceiver(completeReceiver);
        super.onDestroy();
    }
}
