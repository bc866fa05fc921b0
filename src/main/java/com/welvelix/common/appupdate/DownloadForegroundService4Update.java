/*
 * Downloads an update APK inside a started foreground Service with a silent progress notification,
 * for versions whose update mode is DownloadForeground. startDownloadApk starts the service with
 * the VersionInfo extra. onCreate creates the notification channel, goes foreground and builds a
 * Downloader wired to mDownloadCallback, and onStartCommand launches the download. Progress
 * rewrites the same notification; completion and failure go to UpdateController and stop the
 * service, while cancellation is reported without stopping it.
 */
package com.welvelix.common.appupdate;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.welvelix.common.ThLog;

import dev.seltadex.apps.anexplorer.DocumentsApplication;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.io.File;

public class DownloadForegroundService4Update extends Service {

    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public Downloader mDownloader;
    public NotificationCompat.Builder mNotificationBuilder;
    public UpdateController.VersionInfo mVersionInfo;

    public Downloader.DownloadCallbackAdapter mDownloadCallback = new Downloader.DownloadCallbackAdapter() {
        @Override
        public void onProgressUpdate(Downloader.DownloadTaskUrl taskUrl, long totalBytes, long downloadedBytes, long bytesPerSecond) {
            gDebug.i("Download for update progress update, " + downloadedBytes + "/" + totalBytes);
            if (mNotificationBuilder != null) {
                // Progress is a percentage of totalBytes: for example, 25 of 200 bytes gives 12.5,
                // truncated to 12. If totalBytes is zero, the double division yields Infinity,
                // cast to Integer.MAX_VALUE, or NaN when nothing is downloaded, cast to 0.
                int progress = (int) (downloadedBytes * 100d / totalBytes);
                mNotificationBuilder.setProgress(100, progress, false);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Reusing the foreground notification id replaces the notification posted by
                    // startForeground rather than adding a second one.
                    notificationManager.notify(2016030701, mNotificationBuilder.build());
                }
            }
        }

        @Override
        public void onComplete(Downloader.DownloadTaskUrl taskUrl) {
            gDebug.i("Download for update complete");
            UpdateController.getInstance().onDownloadApkComplete(DownloadForegroundService4Update.this, mVersionInfo);
            // stopSelf ends the service, and onDestroy then removes the foreground notification.
            stopSelf();
        }

        @Override
        public void onCancelled(Downloader.DownloadTaskUrl taskUrl) {
            gDebug.i("Download for update cancelled, url: " + taskUrl.url);
            UpdateController.getInstance().onDownloadApkCancelled(mVersionInfo);
        }

        @Override
        public void onError(Downloader.DownloadTaskUrl taskUrl, int errorCode) {
            gDebug.e("Download for update failed, errorCode=" + errorCode);
            // The partial file is deleted before the failure is reported. A failed delete is only
            // logged.
            File destFile = new File(taskUrl.destLocalPath);
            if (destFile.exists()) {
                boolean isSuccess = destFile.delete();
                if (!isSuccess) {
                    gDebug.e("Fail to delete the error file.");
                }
            }
            UpdateController.getInstance().onDownloadApkFailed(mVersionInfo);
            stopSelf();
        }
    };

    public static void startDownloadApk(Context context, UpdateController.VersionInfo versionInfo) {
        // Any other update mode is rejected with a log entry, and the service is not started.
        if (versionInfo.updateMode != UpdateController.UpdateMode.DownloadForeground) {
            gDebug.e("UpdateMode must be DownloadForeground");
            return;
        }
        Intent intent = new Intent(context, DownloadForegroundService4Update.class);
        intent.putExtra("version_info", versionInfo);
        // startForegroundService obliges the service to call startForeground promptly, which
        // onCreate does before any download work.
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Notification channels exist only from API 26. This channel's id must match the "update"
        // id given to the builder below so the notification is posted to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                String CANCELLABLE_NOTIFICATION_CHANNEL_ID = "update";

                CharSequence channelName = getString(R.string.update);
                NotificationChannel notificationChannel =
                        new NotificationChannel(
                                CANCELLABLE_NOTIFICATION_CHANNEL_ID,
                                channelName,
                                NotificationManager.IMPORTANCE_DEFAULT
                        );

                // From API 26, the channel's settings, not the builder's, decide sound and
                // vibration, so both are disabled here too.
                notificationChannel.setSound(null, null);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }


        UpdateController.UpdateInitParamCallback initParamCallback = UpdateController.getInstance().mInitParamCallback;
        // UpdateController must already have an init callback; without one, onCreate throws
        // IllegalStateException before going foreground.
        if (initParamCallback == null) {
            throw new IllegalStateException("UpdateController is not inited");
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "update");
        // The cast requires the init callback to be
        // DocumentsApplication.AppUpdateInitParamCallback. Its application supplies the context
        // for the color and the app name used as title.
        DocumentsApplication.AppUpdateInitParamCallback appInitParamCallback = (DocumentsApplication.AppUpdateInitParamCallback) initParamCallback;
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setColor(ContextCompat.getColor(appInitParamCallback.mApplication.getApplicationContext(), R.color.m6));
        builder.setContentTitle(appInitParamCallback.mApplication.getString(com.cloudrail.si.R.string.app_name));
        builder.setContentText(getString(R.string.notification_message_downloading_new_version));
        // Silent notification: no sound and no vibration
        builder.setSound(null);
        builder.setVibrate(null);
        mNotificationBuilder = builder;
        // The builder is kept in mNotificationBuilder so progress callbacks can update this same
        // notification.
        startForeground(2016030701, mNotificationBuilder.build());

        mDownloader = new Downloader();
        mDownloader.mCallback = mDownloadCallback;
    }

    @Override
    public void onDestroy() {
        // Passing true removes the progress notification when the service stops.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent can arrive when the system restarts the service. START_NOT_STICKY asks the
        // system not to recreate the service after it is killed.
        if (intent == null) {
            gDebug.d("intent is null");
            return START_NOT_STICKY;
        }
        mVersionInfo = intent.getParcelableExtra("version_info");
        if (mVersionInfo == null) {
            gDebug.d("Can not getParcelableExtra: version_info");
            return START_NOT_STICKY;
        }
        // The task id is the URL's hashCode, and any running download is cancelled first, so a
        // repeated start replaces the current download.
        Downloader.DownloadTaskUrl downloadTaskUrl = new Downloader.DownloadTaskUrl(mVersionInfo.downloadUrl.hashCode(), mVersionInfo.downloadUrl, mVersionInfo.apkFilePath, null, mVersionInfo.MD5);
        if (mDownloader.hasRunningTasks()) {
            mDownloader.cancelAll();
        }
        mDownloader.download(downloadTaskUrl);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
