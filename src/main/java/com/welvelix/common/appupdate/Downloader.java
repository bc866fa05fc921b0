/*
 * Downloads files over HTTP on a two-thread pool, queuing tasks by id and reporting each stage
 * through a shared callback. download() puts a task on mUrlQueue and submits a job. The job moves
 * it to mUrlRunning and calls startDownload, which streams into a temp file beside the destination
 * and resumes from it with a Range header. startDownload then renames the temp file onto the
 * destination and can check its MD5. cancel() and the task's pause flag are polled by the read
 * loop, and once both lists drain the pool is shut down and recreated on the next download().
 */
package com.welvelix.common.appupdate;

import android.os.SystemClock;
import android.text.TextUtils;

import com.welvelix.common.ThLog;
import com.welvelix.common.util.ByteArrayUtils;
import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Downloader {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));
    /**
     * Optional listener; the calls for queueing, MIME type, total size, cancelling, pause and idle
     * cast it to DownloadCallbackAdapter, so a callback that does not extend that class throws
     * ClassCastException there.
     */
    public DownloadCallback mCallback;
    /**
     * Tasks accepted by download() whose pool job has not started yet; synchronized because the
     * caller and pool threads both change it.
     */
    public final List<DownloadTaskUrl> mUrlQueue = Collections.synchronizedList(new ArrayList<DownloadTaskUrl>());
    /**
     * Tasks whose startDownload call is in progress; a pool job adds and removes its own task
     * here.
     */
    public final List<DownloadTaskUrl> mUrlRunning = Collections.synchronizedList(new ArrayList<DownloadTaskUrl>());
    /**
     * At most two downloads run at once; it is replaced by a new pool after an idle shutdown.
     */
    public ExecutorService mExecutor = Executors.newFixedThreadPool(2);

    /**
     * Returns null if the digest or the file stream cannot be obtained, and throws
     * RuntimeException on a read error; the stream is closed in every case once opened.
     */
    public static String calculateMD5(File file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException e) {
            gDebug.e("Exception while getting digest", e);
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            gDebug.e("Exception while getting FileInputStream", e);
            return null;
        }

        // Feeds the file to the digest in chunks of at most 8192 bytes until read returns a
        // non-positive count.
        byte[] buffer = new byte[8192];
        try {
            int read;
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 makes the digest an unsigned number, so toString(16) gives lowercase hex
            // without a minus sign; the format call then rewrites it and any spaces become zeros.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException ignore) {

            }
        }
    }

    /**
     * The temp file sits in the same directory as destLocalPath, so the final renameTo stays
     * within one directory; for example, id 7 with destination /data/app/x.apk gives
     * /data/app/<sha1 hex>_7.download.
     */
    public static File getTempFile(DownloadTaskUrl downloadTaskUrl) {
        // Temp file name: SHA-1 of the url, then the task id
        String url = downloadTaskUrl.url;
        String urlHash;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(url.getBytes(), 0, url.length());
            urlHash = ByteArrayUtils.byteToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            gDebug.e(e);
            // A null hash is appended by StringBuilder as the text "null", so the name is then
            // built from the id alone.
            urlHash = null;
        }
        String currentTmpFileName = new StringBuilder().append(urlHash).append("_")
                .append(downloadTaskUrl.id).append(".download").toString();
        return new File(new File(downloadTaskUrl.destLocalPath).getParentFile(), currentTmpFileName);
    }

    /**
     * Synchronized with the idle shutdown block so a new task cannot be added while the pool is
     * being shut down; returns false without queuing if a task with the same id is already queued
     * or running.
     */
    public synchronized boolean download(final DownloadTaskUrl downloadTaskUrl) {
        long taskId = downloadTaskUrl.id;
        boolean existedTask = findTask(mUrlQueue, taskId) != null || findTask(mUrlRunning, taskId) != null;
        if (existedTask) {
            gDebug.d("Already in tasks, skip");
            return false;
        } else {
            gDebug.d("Add into queue task:" + downloadTaskUrl.url);
            mUrlQueue.add(downloadTaskUrl);
            if (mCallback != null) {
                ((DownloadCallbackAdapter) mCallback).onInQueue(downloadTaskUrl);
            }
            // The idle branch below calls shutdownNow, after which execute would be rejected, so a
            // fresh pool is made first.
            if (mExecutor.isShutdown()) {
                mExecutor = Executors.newFixedThreadPool(2);
            }
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The task leaves the queue before the flags are checked, so a task cancelled
                    // or paused while waiting is dropped here without a download.
                    mUrlQueue.remove(downloadTaskUrl);
                    if (downloadTaskUrl.toBeCancelled || downloadTaskUrl.toBePaused) {
                        return;
                    }

                    // Added to the running list before startDownload and removed in finally, so an
                    // exception still leaves the lists consistent for hasRunningTasks.
                    mUrlRunning.add(downloadTaskUrl);
                    try {
                        startDownload(downloadTaskUrl);
                    } finally {
                        gDebug.d("Remove from running task:" + downloadTaskUrl.url);
                        mUrlRunning.remove(downloadTaskUrl);
                    }

                    // Runs only when a callback is set; with no callback the pool is never shut
                    // down by this code.
                    synchronized (Downloader.this) {
                        if (!hasRunningTasks() && mCallback != null) {
                            mExecutor.shutdownNow();
                            mUrlQueue.clear();
                            mUrlRunning.clear();
                            ((DownloadCallbackAdapter) mCallback).onDownloaderIdle();
                        }
                    }
                }
            });
            return true;
        }
    }

    /**
     * A queued task is flagged, removed and reported as cancelled at once; a running task is only
     * flagged and reported as cancelling, and startDownload reports onCancelled when its read loop
     * next sees the flag.
     */
    public boolean cancel(long taskId) {
        gDebug.d("Cancel " + taskId);
        DownloadTaskUrl downloadTaskUrl = findTask(mUrlQueue, taskId);
        if (downloadTaskUrl != null) {
            gDebug.d("In queue, just cancel");
            downloadTaskUrl.toBeCancelled = true;
            mUrlQueue.remove(downloadTaskUrl);
            if (mCallback != null) {
                mCallback.onCancelled(downloadTaskUrl);
            }
            return true;
        }

        downloadTaskUrl = findTask(mUrlRunning, taskId);
        if (downloadTaskUrl != null) {
            downloadTaskUrl.toBeCancelled = true;
            if (mCallback != null) {
                gDebug.d("Downloading, begin cancelling");
                ((DownloadCallbackAdapter) mCallback).onCancelling(downloadTaskUrl);
            }
            return true;
        }

        gDebug.d("Cannot find task:" + taskId);
        return false;
    }

    /**
     * Each task is looked up again by id inside cancel(), so a task that finished in between is
     * just logged as not found.
     */
    public void cancelAll() {
        // cancel() removes queued tasks from mUrlQueue and pool threads remove finished ones, so
        // iterate over copies
        for (DownloadTaskUrl downloadTaskUrl : new ArrayList<DownloadTaskUrl>(mUrlQueue)) {
            cancel(downloadTaskUrl.id);
        }
        for (DownloadTaskUrl downloadTaskUrl : new ArrayList<DownloadTaskUrl>(mUrlRunning)) {
            cancel(downloadTaskUrl.id);
        }
    }

    public final DownloadTaskUrl findTask(List<DownloadTaskUrl> taskUrls, long taskId) {
        // Iterating a Collections.synchronizedList needs its lock held by hand, which this block
        // does; the first task with a matching id is returned, or null.
        synchronized (taskUrls) {
            for (DownloadTaskUrl downloadTaskUrl : taskUrls) {
                if (downloadTaskUrl.id == taskId) {
                    return downloadTaskUrl;
                }
            }
        }
        return null;
    }

    /**
     * Counts queued tasks as well as running ones, so the pool stays alive while any submitted job
     * has yet to start.
     */
    public boolean hasRunningTasks() {
        return mUrlQueue.size() + mUrlRunning.size() > 0;
    }


    /**
     * Runs on a pool thread and reports its result only through the callback, never by return
     * value or exception.
     */
    public final void startDownload(DownloadTaskUrl downloadTaskUrl) {
        OutputStream output = null;
        InputStream input = null;
        HttpURLConnection con = null;

        gDebug.d("==> startDownload, url:" + downloadTaskUrl.url);

        if (mCallback != null) {

        }

        // An existing destination counts as complete with no network request and no MD5 check.
        File targetFile = new File(downloadTaskUrl.destLocalPath);
        if (targetFile.exists()) {
            gDebug.d("Target file already exist, just complete. TargetFile:" + targetFile);
            if (mCallback != null) {
                mCallback.onComplete(downloadTaskUrl);
            }
            return;
        }

        // Each IOException in an attempt increments retry; the first two failures start a new
        // attempt, the third reports error 1.
        int retry = 0;
        while (true) {
            try {
                con = (HttpURLConnection) new URL(downloadTaskUrl.url).openConnection();
                con.setConnectTimeout(8 * 1000);
                con.setReadTimeout(5 * 1000);

                if (downloadTaskUrl.referrerUrl != null) {
                    con.setRequestProperty("Referer", downloadTaskUrl.referrerUrl);
                }

                con.setRequestProperty("user-agent",
                        "Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/_BuildID_) AppleWebKit/537.36 (KHTML, like Gecko)"
                                + " Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");

                // An existing temp file resumes the download: a 4000-byte temp file sends "Range:
                // bytes=4000-".
                File tmpFile = getTempFile(downloadTaskUrl);

                long downloaded = 0;
                if (!tmpFile.exists()) {
                    FileUtils.ensureParentDirectoryOfFile(tmpFile);
                } else {
                    // Resume from the partially downloaded temp file
                    gDebug.d("file already exist, goon download");
                    downloaded = tmpFile.length();
                    con.setRequestProperty("Range", "bytes=" + downloaded + "-");
                }

                con.connect();
                if (downloaded > 0 && con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // The server sent the whole file, not the rest: write it from the start
                    downloaded = 0;
                }
                String mimeType = con.getHeaderField("content-type");
                gDebug.d("get mime type from header:" + mimeType + ", url:" + downloadTaskUrl.url);

                if (mimeType != null) {
                    if (mimeType.equals("image")) {
                        mimeType = "image/*";
                    }
                }

                if (mCallback != null) {
                    ((DownloadCallbackAdapter) mCallback).onMimeTypeAvailable(downloadTaskUrl, mimeType);
                }

                // Content length covers only the bytes this response sends, so the resumed offset
                // is added: 4000 already saved plus a 6000-byte 206 response gives 10000; an
                // unknown length of -1 gives downloaded - 1.
                long fileLength = con.getContentLength() + downloaded;

                if (mCallback != null) {
                    ((DownloadCallbackAdapter) mCallback).onTotalSizeAvailable(downloadTaskUrl, fileLength);
                }

                input = con.getInputStream();
                // Append when resuming, otherwise truncate, so a full 200 response overwrites the
                // stale temp file.
                if (downloaded > 0) {
                    output = new FileOutputStream(tmpFile, true);
                } else {
                    output = new FileOutputStream(tmpFile);
                }

                byte data[] = new byte[8192];
                int count;

                long now = SystemClock.elapsedRealtime();
                long lastTime = now;
                long lastDownloaded = downloaded;

                // The flags are checked before each chunk is written, so cancel or pause lands
                // within one read of being set.
                while ((count = input.read(data)) != -1) {
                    if (downloadTaskUrl.toBeCancelled) {
                        // Cancel discards the partial temp file, so a later download starts from
                        // zero.
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                        input.close();

                        if (mCallback != null) {
                            mCallback.onCancelled(downloadTaskUrl);
                        }
                        gDebug.d("Cancelled, url:" + downloadTaskUrl.url);
                        return;
                    } else if (downloadTaskUrl.toBePaused) {
                        // Pause keeps the temp file so the next download() of this task resumes
                        // with a Range request.
                        input.close();

                        if (mCallback != null) {
                            ((DownloadCallbackAdapter) mCallback).onPaused(downloadTaskUrl);
                        }
                        gDebug.d("Paused, url:" + downloadTaskUrl.url);
                        return;
                    }
                    downloaded += count;

                    now = SystemClock.elapsedRealtime();
                    // Progress is sent at most about once per second and only when a positive
                    // total is known.
                    if (fileLength > 0 && mCallback != null && now - lastTime > 1000) {
                        // Bytes per second since the last progress update
                        final long speed = (downloaded - lastDownloaded) / ((now - lastTime) / 1000);
                        mCallback.onProgressUpdate(downloadTaskUrl, fileLength, downloaded, speed);
                        lastDownloaded = downloaded;
                        lastTime = now;
                    }

                    output.write(data, 0, count);
                }

                mUrlQueue.remove(downloadTaskUrl);

                // On success progress is sent as full with speed 0; on failure error 2 is reported
                // and the temp file is left in place.
                if (tmpFile.renameTo(new File(downloadTaskUrl.destLocalPath))) {
                    if (mCallback != null) {
                        mCallback.onProgressUpdate(downloadTaskUrl, fileLength, fileLength, 0);
                    }

                    // An empty or null expected MD5 skips the check; the comparison ignores hex
                    // letter case, and a null digest result counts as a mismatch with error 3.
                    if (!TextUtils.isEmpty(downloadTaskUrl.md5)) {
                        long t = SystemClock.elapsedRealtime();
                        String md5 = calculateMD5(new File(downloadTaskUrl.destLocalPath));
                        gDebug.d("Calculate MD5 time: " + (SystemClock.elapsedRealtime() - t));
                        if (md5 == null || !md5.equalsIgnoreCase(downloadTaskUrl.md5)) {
                            gDebug.w("MD5 mismatch. Expected: " + downloadTaskUrl.md5 + ", real: " + md5);
                            if (mCallback != null) {
                                mCallback.onError(downloadTaskUrl, 3);
                            }
                            return;
                        }
                    }

                    if (mCallback != null) {
                        mCallback.onComplete(downloadTaskUrl);
                    }
                    gDebug.d("Download Finished. Downloaded: " + downloaded + ", FileLength: " + fileLength);
                } else {
                    if (mCallback != null) {
                        mCallback.onError(downloadTaskUrl, 2);
                    }
                }
                // Leaves the retry loop after a finished transfer, whether it completed, failed
                // the MD5 check or failed the rename.
                break;
            } catch (IOException e) {
                retry++;
                if (retry >= 3) {
                    gDebug.e("Download failed: " + downloadTaskUrl.url, e);
                    mUrlQueue.remove(downloadTaskUrl);
                    if (mCallback != null) {
                        mCallback.onError(downloadTaskUrl, 1);
                    }
                    return;
                } else {
                    gDebug.d("Download error: " + e.getMessage() + ", retry: " + retry);
                }
            } finally {
                // Runs after every attempt, including early returns, so each connection and stream
                // is released before a retry opens new ones.
                closeConnection(input, output, con);
            }
        }
    }

    /**
     * Closing and disconnecting happen on a new thread, so the pool thread does not wait on them;
     * close errors are ignored, and disconnect still runs after one.
     */
    public final void closeConnection(final InputStream input, final OutputStream output, final HttpURLConnection con) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignore) {
                }
                if (con != null) {
                    con.disconnect();
                }
            }
        }).start();
    }


    /**
     * id is the identity used to find duplicates and for cancel, and it appears in the temp file
     * name.
     */
    public static class DownloadTaskUrl {
        public long id;
        public String url;
        public String referrerUrl;
        public String destLocalPath;
        public String md5;
        /**
         * Set by cancel() and read by the pool job before start and by the read loop between
         * chunks.
         */
        public boolean toBeCancelled;
        /**
         * Not set anywhere in this class; when true it skips a queued task or stops a running one
         * and keeps its temp file.
         */
        public boolean toBePaused;

        public DownloadTaskUrl() {
        }

        public DownloadTaskUrl(long id, String url, String destLocalPath, String referrerUrl, String md5) {
            this.id = id;
            this.url = url;
            this.referrerUrl = referrerUrl;
            this.destLocalPath = destLocalPath;
            this.md5 = md5;
        }
    }

    /**
     * No-op base for every callback, including the extra events the downloader reaches by casting
     * mCallback to this class.
     */
    public static class DownloadCallbackAdapter implements DownloadCallback {
        @Override
        public void onProgressUpdate(DownloadTaskUrl task, long totalSize, long downloaded, long speed) {
        }

        @Override
        public void onComplete(DownloadTaskUrl task) {
        }

        @Override
        public void onError(DownloadTaskUrl task, int errorCode) {
        }

        public void onMimeTypeAvailable(DownloadTaskUrl task, String mimeType) {
        }

        public void onTotalSizeAvailable(DownloadTaskUrl task, long totalSize) {
        }

        public void onCancelling(DownloadTaskUrl task) {
        }

        @Override
        public void onCancelled(DownloadTaskUrl task) {

        }

        public void onPaused(DownloadTaskUrl task) {

        }

        public void onInQueue(DownloadTaskUrl task) {

        }

        public void onDownloaderIdle() {

        }
    }

    /**
     * Only these four events can be received by a callback that does not extend
     * DownloadCallbackAdapter; error codes are 1 after three failed attempts, 2 when the rename
     * fails and 3 on an MD5 mismatch.
     */
    public interface DownloadCallback {
        void onProgressUpdate(DownloadTaskUrl task, long totalSize, long downloaded, long speed);

        void onComplete(DownloadTaskUrl task);

        void onError(DownloadTaskUrl task, int errorCode);

        void onCancelled(DownloadTaskUrl task);
    }
}
