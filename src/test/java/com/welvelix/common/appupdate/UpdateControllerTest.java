/*
 * Runs the app update flow against a local HTTP server that answers every path with the same 300
 * KB array. Remote config offers version 70 through FrcHelperTest.fetchConfig, and
 * UpdateController.check or checkDaily then either enqueues a background download job or shows
 * UpdateDialogFragment. A shadow scheduler keeps the enqueued work item so that a test can run it
 * itself through onHandleWork. Other tests call Downloader and the foreground service directly.
 * tearDown stops the server and clears the remote config, because the UpdateController singleton
 * and remote config state carry over between tests.
 */
package com.welvelix.common.appupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.welvelix.common.ThLog;
import com.welvelix.common.remoteconfig.FrcHelperTest;
import com.welvelix.common.util.FileUtils;

import dev.seltadex.apps.anexplorer.DocumentsActivity;
import dev.seltadex.apps.anexplorer.DocumentsApplication;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowJobScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateControllerTest.ShadowWorkJobScheduler.class)
public class UpdateControllerTest {

    /**
     * Robolectric keeps no enqueued work; this keeps the last item so the test can run it.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class ShadowWorkJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static because the shadow instance is not reachable from the test; it holds only the
         * last item, and a test reads it right after the enqueue it caused.
         */
        static JobWorkItem gWork;

        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            gWork = work;
            // Still runs the normal shadow enqueue, so the scheduler keeps its record of the job.
            return super.enqueue(job, work);
        }
    }

    /**
     * 300 × 1024 = 307200 bytes, which every request receives in full.
     */
    private final byte[] mApk = new byte[300 * 1024];
    private HttpServer mServer;
    private volatile String mReferer;
    private Application mApplication;

    @Before
    public void setUp() throws Exception {
        // Every byte is 7; downloaded files are compared with this array byte for byte.
        Arrays.fill(mApk, (byte) 7);
        // Until the app's start registers it
        ThLog.gEncryptedTagNameMap.put(FileUtils.class, "");
        // Port 0 lets the system pick a free port; URLs are built from getAddress().getPort().
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves every APK whole, whatever range is asked
        mServer.createContext("/", exchange -> {
            // Runs on the server's thread, which is why mReferer is volatile; the resume test
            // reads it on the test thread.
            mReferer = exchange.getRequestHeaders().getFirst("Referer");
            // Status 200 with the full length is sent even for a range request, so a client that
            // resumes gets the whole body again.
            exchange.sendResponseHeaders(200, mApk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(mApk);
            }
        });
        mServer.start();
        mApplication = RuntimeEnvironment.getApplication();
        // FileProvider keeps the folders of the first test's app in a static cache
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Gives the controller the same init parameters the app's start gives it.
        UpdateController.getInstance().mInitParamCallback = new DocumentsApplication.AppUpdateInitParamCallback(mApplication);
    }

    @After
    public void tearDown() throws Exception {
        // Delay 0 stops the server at once.
        mServer.stop(0);
        // Later tests get no update offered
        FrcHelperTest.fetchConfig(new JSONObject(), 0);
    }

    private void offerVersion70(String updateMode) throws Exception {
        JSONObject update = new JSONObject()
                .put("LatestVersionCode", 70)
                .put("LatestVersionName", "2.0")
                .put("LatestVersionUpdateMode", updateMode)
                .put("LatestVersionDownloadUrl",
                        "http://127.0.0.1:" + mServer.getAddress().getPort() + "/app-70.apk");
        // userRandomNumber 10 is the value the user-range choice in the remote config parser uses.
        FrcHelperTest.fetchConfig(new JSONObject().put("com_AppUpdate", update.toString()), 10);
    }

    /**
     * Checks the installer intent and reads its content URI back through the content resolver, so
     * the URI must resolve to exactly the APK's bytes.
     */
    private static void assertInstallerGets(Intent intent, File apk) throws Exception {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        Context context = RuntimeEnvironment.getApplication();
        assertArrayEquals(Files.readAllBytes(apk.toPath()),
                context.getContentResolver().openInputStream(intent.getData()).readAllBytes());
    }

    @Test
    public void backgroundDownloadIsOfferedForInstall() throws Exception {
        offerVersion70("DownloadBackground");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UpdateController.getInstance().check(activity);

        // The job the check enqueued downloads the APK
        DownloadBackgroundService4Update service =
                Robolectric.buildService(DownloadBackgroundService4Update.class).create().get();
        // Runs the enqueued work in this thread, so the download has finished when the call
        // returns.
        service.onHandleWork(ShadowWorkJobScheduler.gWork.getIntent());
        File apk = new File(service.mVersionInfo.apkFilePath);
        assertArrayEquals(mApk, Files.readAllBytes(apk.toPath()));

        // The next check offers it, and Install hands it to the installer
        UpdateController.getInstance().checkDaily(activity);
        // Lets the dialog fragment's transaction commit before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        UpdateDialogFragment dialogFragment = (UpdateDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment");
        ((AlertDialog) dialogFragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertInstallerGets(shadowOf(mApplication).getNextStartedActivity(), apk);
    }

    @Test
    public void backgroundJobDownloadsEachVersionItIsGiven() throws Exception {
        DownloadBackgroundService4Update service =
                Robolectric.buildService(DownloadBackgroundService4Update.class).create().get();
        // Versions 70 and 71 use the same service instance; each URL gives a different
        // apkFilePath, so the second download cannot pass by reusing the first file.
        for (int versionCode = 70; versionCode <= 71; versionCode++) {
            UpdateController.VersionInfo versionInfo = new UpdateController.VersionInfo();
            versionInfo.versionCode = versionCode;
            versionInfo.updateMode = UpdateController.UpdateMode.DownloadBackground;
            versionInfo.downloadUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/app-" + versionCode + ".apk";
            // The file path comes from the download URL.
            versionInfo.apkFilePath = UpdateController.buildDownloadFilePath(mApplication, versionInfo.downloadUrl);
            service.onHandleWork(new Intent().putExtra("version_info", versionInfo));
            assertArrayEquals(mApk, Files.readAllBytes(new File(versionInfo.apkFilePath).toPath()));
        }
    }

    @Test
    public void resumedDownloadIsWholeWhenTheServerSendsItAllAgain() throws Exception {
        File apk = new File(mApplication.getCacheDir(), "app-70.apk");
        Downloader.DownloadTaskUrl task = new Downloader.DownloadTaskUrl(1,
                "http://127.0.0.1:" + mServer.getAddress().getPort() + "/app-70.apk", apk.getPath(),
                "http://127.0.0.1/news.html", null);
        // What an earlier, broken off download left
        Files.write(Downloader.getTempFile(task).toPath(), Arrays.copyOf(mApk, 1000));
        final CountDownLatch complete = new CountDownLatch(1);
        Downloader downloader = new Downloader();
        downloader.mCallback = new Downloader.DownloadCallbackAdapter() {
            @Override
            public void onComplete(Downloader.DownloadTaskUrl task) {
                complete.countDown();
            }
        };
        downloader.download(task);
        // The download runs on another thread; the 30-second wait bounds the test if onComplete
        // never comes.
        assertTrue(complete.await(30, TimeUnit.SECONDS));
        assertArrayEquals(mApk, Files.readAllBytes(apk.toPath()));
        // The referer given to the task is sent with the request.
        assertEquals("http://127.0.0.1/news.html", mReferer);
    }

    @Test
    public void theLauncherStartOffersANewerVersion() throws Exception {
        offerVersion70("OpenUrl");
        // Storage is reported mounted before the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DocumentsActivity activity = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment"));
    }

    @Test
    public void skippedVersionIsNotOfferedAgain() throws Exception {
        offerVersion70("OpenUrl");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UpdateController.getInstance().check(activity);
        shadowOf(Looper.getMainLooper()).idle();
        UpdateDialogFragment dialogFragment = (UpdateDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment");
        ((AlertDialog) dialogFragment.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Same config and version as before, so only the skip can keep the dialog away.
        UpdateController.getInstance().check(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment"));
    }

    @Test
    public void dialogWithoutVersionInfoRemovesItself() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Shown with no version info; after the looper runs, the fragment must be gone.
        new UpdateDialogFragment().show(activity.getSupportFragmentManager(), "UpdateDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment"));
    }

    @Test
    public void foregroundDownloadShowsProgressThenInstalls() throws Exception {
        // Started as the dialog starts it; the dialog itself asks an MD5, which the blank digest
        // name in Downloader cannot check
        UpdateController.VersionInfo versionInfo = new UpdateController.VersionInfo();
        versionInfo.versionCode = 70;
        versionInfo.updateMode = UpdateController.UpdateMode.DownloadForeground;
        versionInfo.downloadUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/app-70.apk";
        versionInfo.apkFilePath = UpdateController.buildDownloadFilePath(mApplication, versionInfo.downloadUrl);
        DownloadForegroundService4Update.startDownloadApk(mApplication, versionInfo);
        Intent serviceIntent = shadowOf(mApplication).getNextStartedService();
        // Flags 0 and start id 1; the download runs off the test thread.
        Robolectric.buildService(DownloadForegroundService4Update.class, serviceIntent).create().startCommand(0, 1);

        Intent installIntent = null;
        // Polls up to 100 × 100 ms, so about 10 seconds, for the installer activity.
        for (int i = 0; i < 100 && installIntent == null; i++) {
            Thread.sleep(100);
            installIntent = shadowOf(mApplication).getNextStartedActivity();
        }
        assertNotNull(installIntent);
        assertInstallerGets(installIntent, new File(versionInfo.apkFilePath));
        NotificationManager notificationManager = mApplication.getSystemService(NotificationManager.class);
        // The notification's progress stands at 100 once the download has finished.
        assertEquals(100, shadowOf(shadowOf(notificationManager).getNotification(2016030701)).getProgress());
    }
}
