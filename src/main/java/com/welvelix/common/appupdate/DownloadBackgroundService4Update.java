/*
 * Downloads an update APK in a background JobIntentService, for versions whose update mode is
 * DownloadBackground. startDownloadApk enqueues a job carrying the VersionInfo. onCreate builds a
 * Downloader wired to mDownloadCallback, and onHandleWork starts the download, then blocks on a
 * latch so the job stays alive until a terminal callback arrives. Completion, cancellation and
 * error are each forwarded to UpdateController, and each one releases the latch.
 */
package com.welvelix.common.appupdate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.ThinkJobIntentService;

import com.welvelix.common.ThLog;
import com.welvelix.common.ThinkCrashlytics;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DownloadBackgroundService4Update extends ThinkJobIntentService {

    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public UpdateController.VersionInfo mVersionInfo;
    public Downloader mDownloader;

    /**
     * Every terminal callback counts down mCountDownLatch so the blocked onHandleWork can return.
     * Without that, the job would wait for the full ten-minute timeout.
     */
    public Downloader.DownloadCallbackAdapter mDownloadCallback = new Downloader.DownloadCallbackAdapter() {
        @Override
        public void onProgressUpdate(Downloader.DownloadTaskUrl taskUrl, long totalBytes, long downloadedBytes, long bytesPerSecond) {
            gDebug.i("Download for update progress update, " + downloadedBytes + "/" + totalBytes);
        }

        @Override
        public void onComplete(Downloader.DownloadTaskUrl taskUrl) {
            gDebug.i("Download for update complete");
            UpdateController.getInstance().onDownloadApkComplete(DownloadBackgroundService4Update.this, mVersionInfo);
            mCountDownLatch.countDown();
        }

        @Override
        public void onCancelled(Downloader.DownloadTaskUrl taskUrl) {
            gDebug.i("Download for update cancelled, url: " + taskUrl.url);
            UpdateController.getInstance().onDownloadApkCancelled(mVersionInfo);
            mCountDownLatch.countDown();
        }

        @Override
        public void onError(Downloader.DownloadTaskUrl taskUrl, int errorCode) {
            gDebug.e("Download for update failed, errorCode=" + errorCode);
            // The partial file at destLocalPath is deleted before the failure is reported. A
            // failed delete is only logged and does not stop the report.
            File destFile = new File(taskUrl.destLocalPath);
            if (destFile.exists()) {
                boolean isSuccess = destFile.delete();
                if (!isSuccess) {
                    gDebug.e("Fail to delete the error file.");
                }
            }
            UpdateController.getInstance().onDownloadApkFailed(mVersionInfo);
            mCountDownLatch.countDown();
        }
    };

    public CountDownLatch mCountDownLatch;

    public static void startDownloadApk(Context context, UpdateController.VersionInfo versionInfo) {
        // Any other update mode is rejected with a log entry, and nothing is enqueued.
        if (versionInfo.updateMode != UpdateController.UpdateMode.DownloadBackground) {
            gDebug.e("UpdateMode must be DownloadBackground");
            return;
        }

        Intent intent = new Intent(context, DownloadBackgroundService4Update.class);
        intent.putExtra("version_info", versionInfo);

        try {
            // Every enqueue uses the same fixed job id. An IllegalArgumentException from
            // enqueueWork is logged and sent to crash reporting instead of propagating.
            JobIntentService.enqueueWork(context, new ComponentName(context, DownloadBackgroundService4Update.class), 2018112210, intent);
        } catch (IllegalArgumentException e) {
            ThinkJobIntentService.gDebug.e(e);
            ThinkCrashlytics.getInstance().logException(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The downloader and its callback are created once per service instance and reused for
        // each handled work item.
        mDownloader = new Downloader();
        mDownloader.mCallback = mDownloadCallback;
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        mVersionInfo = intent.getParcelableExtra("version_info");
        if (mVersionInfo == null) {
            gDebug.d("Can not getParcelableExtra: version_info");
            return;
        }
        // The task id is the download URL's hashCode, so repeated requests for one URL share an
        // id. The destination path and MD5 come from VersionInfo.
        Downloader.DownloadTaskUrl downloadTaskUrl = new Downloader.DownloadTaskUrl(mVersionInfo.downloadUrl.hashCode(), mVersionInfo.downloadUrl, mVersionInfo.apkFilePath, null, mVersionInfo.MD5);
        // Cancels any download still running before this task starts.
        if (mDownloader.hasRunningTasks()) {
            mDownloader.cancelAll();
        }
        mCountDownLatch = new CountDownLatch(1);
        mDownloader.download(downloadTaskUrl);
        try {
            // Waits at most ten minutes for a terminal callback. On timeout or interruption the
            // method returns without cancelling the download.
            mCountDownLatch.await(10, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            gDebug.e(e);
        }
    }
}
