/*
 * Static helpers for a file manager, grouped into copying and deleting local files, mapping
 * storage volumes and file paths to document ids, querying a document provider, formatting sizes,
 * dates and colours, and reading and writing per-category view modes. copyFile walks a source tree
 * recursively and hands each single file to doCopyFile. Both methods report results into lists the
 * caller owns and poll one shared cancellation callback. getStorageRoots builds a map keyed by
 * root id. getMostSpecificRootForPath and getDocIdForFile search that map, so a caller resolving
 * many files can build it once and pass it to the map-taking overloads. The remaining methods are
 * independent and keep no state of their own.
 */
package dev.seltadex.apps.anexplorer.common;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import androidx.core.os.EnvironmentCompat;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;

import com.welvelix.common.ProgressListener;
import com.welvelix.common.ThLog;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.FileUtils;

import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.event.FileCopyEvent;
import dev.seltadex.apps.anexplorer.misc.DiskInfo;
import dev.seltadex.apps.anexplorer.misc.EZFileUtils;
import dev.seltadex.apps.anexplorer.misc.StorageUtils;
import dev.seltadex.apps.anexplorer.misc.StorageVolume;
import dev.seltadex.apps.anexplorer.misc.Utils;
import dev.seltadex.apps.anexplorer.misc.VolumeInfo;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.model.RootInfo;
import dev.seltadex.apps.anexplorer.provider.ExternalStorageProvider;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UnknownFormatConversionException;
import java.util.zip.ZipFile;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static members. Every call runs on the caller's thread, including the file copying
 * and the provider query.
 */
public class FEUtil {

    /**
     * Shared logger for every method here. Copy and query failures are logged through it rather
     * than rethrown.
     */
    public static final ThLog gDebug = ThLog.fromClass(FEUtil.class);

    /**
     * Throws on construction, so the static methods are the only way the class is used.
     */
    public FEUtil() {
        throw new IllegalStateException("You should not create a FEUtil instance");
    }

    /**
     * Copies a file or a whole directory tree. When the target is a directory, the source lands
     * inside it under its own name, or under a new name from getNewNameIfExists if that name is
     * taken. When the target is not a directory, a file source is copied to that exact path, again
     * renamed if it exists, and a directory source is only logged. callBack must be non-null,
     * because it is polled before each child.
     */
    public static void copyFile(File fileFrom, File targetDirectory, final List<String> outCopiedFiles, List<String> outFailedFiles, final CallBack callBack) throws IOException {
        if (targetDirectory.isDirectory()) {
            if (fileFrom.isFile()) {
                File targetFile = EZFileUtils.getNewNameIfExists(new File(targetDirectory, fileFrom.getName()));
                doCopyFile(fileFrom, targetFile, outCopiedFiles, outFailedFiles, callBack);
                // Posted once per file after doCopyFile returns, whether the copy worked or not.
                // doCopyFile records copy IOExceptions in outFailedFiles instead of rethrowing
                // them.
                EventBus.getDefault().post(new FileCopyEvent(Uri.fromFile(fileFrom), Uri.fromFile(targetDirectory)));
            } else {
                // The variable is reused as the new subdirectory for this source directory. A
                // source "photos" copied into a target that already has "photos" gets a fresh name
                // from getNewNameIfExists, so existing content is never merged into.
                targetDirectory = EZFileUtils.getNewNameIfExists(new File(targetDirectory, fileFrom.getName()));
                File[] files = fileFrom.listFiles();
                // A directory that cannot be listed fails like a file that cannot be copied.
                if (files == null) {
                    if (outFailedFiles != null) {
                        outFailedFiles.add(fileFrom.getAbsolutePath());
                    }
                    return;
                }
                // Listing happens before creating the directory, so an unreadable source leaves no
                // empty directory behind. Failure to create it aborts the whole copy with an
                // IOException, unlike per-file failures.
                if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
                    gDebug.e("CopyFile--> Failed to mkdirs, directory: " + targetDirectory.getAbsolutePath());
                    throw new IOException("Failed to crate file dir: " + targetDirectory.getAbsolutePath());
                }
                for (File childFile : files) {
                    // Cancellation is checked between children only. A file already being copied
                    // is stopped inside doCopyFile through its progress listener.
                    if (callBack.isCancelled()) {
                        break;
                    }
                    // Recursion keeps the same output lists, so a caller gets one flat list of
                    // copied target paths and failed source paths for the whole tree.
                    copyFile(childFile, targetDirectory, outCopiedFiles, outFailedFiles, callBack);
                }
            }
        } else {
            if (fileFrom.isDirectory()) {
                gDebug.e("Directory can not be copied to file");
            } else {
                targetDirectory = EZFileUtils.getNewNameIfExists(targetDirectory);
                doCopyFile(fileFrom, targetDirectory, outCopiedFiles, outFailedFiles, callBack);
                EventBus.getDefault().post(new FileCopyEvent(Uri.fromFile(fileFrom), Uri.fromFile(targetDirectory)));
            }
        }
    }
    /**
     * Returns false both when the path does not exist and when the delete fails. Only a successful
     * delete triggers a media rescan of that path.
     */
    public static boolean deleteFile(Context context, String filePath) {
        File toFile = new File(filePath);
        if (toFile.exists()) {
            boolean result = toFile.delete();
            if (result) {
                scan(context, filePath);
            }
            return result;
        }
        return false;
    }

    /**
     * Copies one file to an exact target path. A directory target throws right away. Other
     * IOExceptions from the copy are caught, and the source path is added to outFailedFiles.
     * Either output list may be null.
     */
    public static void doCopyFile(File fileFrom, File targetFile, List<String> outCopiedFiles, List<String> outFailedFiles, final CallBack callBack) throws IOException {
        if (targetFile.isDirectory()) {
            throw new IOException("Target file is directory, path: " + targetFile.getAbsolutePath());
        }
        try {
            // The listener adapts the caller's CallBack so FileUtils.copyFile can poll the same
            // cancellation flag during the transfer.
            FileUtils.copyFile(fileFrom, targetFile, false, new ProgressListener() {
                @Override
                public boolean isCancelled() {
                    return callBack.isCancelled();
                }
            });
            gDebug.d("CopyFile fileFrom: " + fileFrom.getAbsolutePath() + "----> targetFile: " + targetFile.getAbsolutePath());

            if (outCopiedFiles != null) {
                outCopiedFiles.add(targetFile.getAbsolutePath());
            }
        } catch (IOException e) {
            if (outFailedFiles != null) {
                outFailedFiles.add(fileFrom.getAbsolutePath());
            }
            gDebug.e(e);
        } finally {
            if (callBack.isCancelled()) {
                if (targetFile.exists()) {
                    if (!targetFile.delete()) {
                        gDebug.e("User cancelled, failed to delete file, file name: " + targetFile.getName());
                    }
                }
            }
        }
    }

    /**
     * Returns the text after the last dot, or null when there is no dot, the dot is last, or the
     * name is null or empty. For example, "a.tar.gz" gives "gz", "notes." gives null, and
     * ".bashrc" gives "bashrc" because a dot at index 0 still passes the check.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot >-1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return null;
    }
    /**
     * Truncates a timestamp to midnight of the same day in the default time zone, using
     * Calendar.getInstance. For example, 14:35:20.500 local time on some day becomes 00:00:00.000
     * local time on that day.
     */
    public static long getDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    /**
     * Uses 1024-based units. Zero returns "0 KB" and values under 1024 return raw bytes. Otherwise
     * exp is the floor of log base 1024, and it picks a letter from "KMGTPE". For example, 1536
     * gives exp 1 and "1.5 KB", and 1048576 gives exp 2 and "1.0 MB".
     */
    public static String getHumanFriendlyByteCount(long bytes) {
        if (bytes == 0) {
            return "0 KB";
        } else if (bytes < 1024) {
            return bytes + " B";
        } else {
            int unit = 1024;
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = "" + "KMGTPE".charAt(exp-1);
            return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
    }
    /**
     * Formats timestampInMillSeconds relative to newTime, which acts as "now". When onlyYearMonth
     * is false, " HH:mm" is appended to every branch.
     */
    public static String getHumanFriendlyTimeString(Context context, long timestampInMillSeconds, long newTime, boolean onlyYearMonth) {

        // The Date ends up holding timestampInMillSeconds, because setTime overwrites the value
        // given to the constructor. Every formatted date below is therefore the timestamp, not
        // newTime.
        Date date = new Date(newTime);
        date.setTime(timestampInMillSeconds);
        String timeText = "";
        if (!onlyYearMonth) {
            timeText = new SimpleDateFormat(" HH:mm", Locale.getDefault()).format(date);
        }
        String value = "";
        try {
            // A timestamp later than newTime skips the relative labels and is shown as a full
            // medium-style date.
            if(newTime < timestampInMillSeconds ) {
                value = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date) + timeText;
            } else {
                // Counts calendar days by dividing the two local midnights by one day. For
                // example, 23:00 yesterday and 10:00 today give 1 even though they are only 11
                // hours apart. A difference of 0 uses string t9, and a difference of 1 uses string
                // uu.
                int day = (int)(getDate(newTime) / DateUtils.DAY_IN_MILLIS - getDate(timestampInMillSeconds) / DateUtils.DAY_IN_MILLIS);
                if (day == 0) {
                    value = context.getString(R.string.t9) + timeText;
                } else if(day == 1) {
                    value = context.getString(R.string.uu) + timeText;
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timestampInMillSeconds);
                    int year = calendar.get(Calendar.YEAR);
                    calendar.setTimeInMillis(newTime);
                    int differNewYear = year - calendar.get(Calendar.YEAR);
                    // Older dates in the same calendar year as newTime are shown without the year.
                    // Dates from other years use the medium date format with the year.
                    if(differNewYear == 0) {
                        Locale locale = Locale.getDefault();
                        value = DateUtils.formatDateTime(context, timestampInMillSeconds, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR) + timeText;
                        Locale.setDefault(locale);
                    } else {
                        value = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date) + timeText;
                    }
                }
            }
        }catch (UnknownFormatConversionException e) {
            e.printStackTrace();
            value = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(date) + timeText;
        }
        return value;
    }

    /**
     * Adds 30 to each of red, green and blue, capping each at 255. The input alpha is dropped
     * because Color.rgb returns an opaque colour. For example, 0xFF1080F0 gives red 16→46, green
     * 128→158, and blue 240→270, capped to 255.
     */
    public static int getLightColor(int color) {
        final float factor = 30;
        int red = (color >> 16) & 0xff;
        int green = (color >> 8) & 0xff;
        int blue = color & 0xff;
        red = Math.min(0xff, red+(int)factor);
        green = Math.min(0xff, green+(int)factor);
        blue = Math.min(0xff, blue+(int)factor);
        return Color.rgb(red, green, blue);
    }
    /**
     * Asks the directory's document provider for its children and converts each cursor row to a
     * DocumentInfo. Any failure is logged and yields the children read so far, or an empty list.
     * It never returns null.
     */
    public static List<DocumentInfo> getChildDocumentInfos(Context context, DocumentInfo directoryDocumentInfo) {
        gDebug.d("Start query child documentInfo, directoryDocumentInfo uri: " + directoryDocumentInfo.derivedUri);
        List<DocumentInfo> childDocumentInfos = new ArrayList<>();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUri(directoryDocumentInfo.authority, directoryDocumentInfo.documentId);
        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            client = DocumentsApplication.acquireUnstableProviderOrThrow(context.getContentResolver(), childrenUri.getAuthority());
            cursor = client.query(childrenUri, null, null, null, null);
        } catch (Exception e) {
            gDebug.e(e);
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                }
            }
        }
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DocumentInfo childDocumentInfo = DocumentInfo.fromCursor(cursor, directoryDocumentInfo.authority);

                    childDocumentInfos.add(childDocumentInfo);
                    gDebug.d("Add child documentInfo");
                    // A child without a path is still kept in the result and only logged, so
                    // callers must handle a null path.
                    if (childDocumentInfo.path == null) {
                        gDebug.e("Child documentInfo path is null, uri: " + childDocumentInfo.derivedUri + ", document id: " + childDocumentInfo.documentId);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            gDebug.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        gDebug.d("End query child documentInfo, directoryDocumentInfo uri: " + directoryDocumentInfo.derivedUri);
        return childDocumentInfos;
    }
    /**
     * Returns the number of entries in the zip's central directory, which counts directory entries
     * too. The archive is closed when the method returns.
     */
    public static long getZipTotalFileCount(File zipFile) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            return zip.size();
        }
    }

    /**
     * Reads all storage roots again on every call. When resolving many files, build the map once
     * and use the overload that takes it.
     */
    public static String getDocIdForFile(Context context, File file) throws FileNotFoundException {
        return getDocIdForFile(getStorageRoots(context), file);
    }

    /**
     * The same against roots already read, so a caller resolving many files reads them once.
     */
    public static String getDocIdForFile(SimpleArrayMap<String, ExternalStorageProvider.RootInfo> rootsMap, File file) throws FileNotFoundException {
        // Builds an id of the form rootId:relativePath. For example, a root path
        // "/storage/emulated/0" with id "primary" and a file "/storage/emulated/0/Download/a.txt"
        // give "primary:Download/a.txt".
        String path = file.getAbsolutePath();
        // Find the most-specific root path
        ExternalStorageProvider.RootInfo mostSpecificRoot = null;
        boolean mostSpecificUsedVisiblePath = false;
        // The first pass passes false, so roots are matched by their path field. The second pass
        // passes true and matches by visiblePath.
        mostSpecificRoot = getMostSpecificRootForPath(rootsMap, path, false);

        if (mostSpecificRoot == null) {
            // Fall back to the visible paths if no internal path matched.
            mostSpecificRoot = getMostSpecificRootForPath(rootsMap, path, true);
            mostSpecificUsedVisiblePath = true;
        }

        if (mostSpecificRoot == null) {
            throw new FileNotFoundException("Failed to find root that contains " + path);
        }

        // Start at first char of path under root
        final String rootPath;
        // The prefix to strip must come from the same field that matched. Otherwise the substring
        // offsets would not line up with the file path.
        if(mostSpecificUsedVisiblePath) {
            rootPath = mostSpecificRoot.visiblePath.getAbsolutePath();
        } else {
            rootPath =  mostSpecificRoot.path.getAbsolutePath();
        }
        String subRootPath = "";
        // The root directory itself maps to an empty sub path.
        if(!rootPath.equals(path)) {
            // Skips the separator after the root. A root "/" already ends with it, so "/x/y"
            // becomes "x/y". A root "/mnt/sd" needs one extra character skipped, so "/mnt/sd/x"
            // becomes "x".
            if (rootPath.endsWith("/")) {
                subRootPath = path.substring(rootPath.length());
            } else {
                subRootPath = path.substring(rootPath.length() + 1);
            }
        }

        if (!file.exists()) {

        }
        return mostSpecificRoot.rootId + ':' + subRootPath;
    }

    /**
     * The roots of this device's storage volumes keyed by root id: "primary", "secondary" plus the
     * volume's UUID, and "home".
     */
    public static SimpleArrayMap<String, ExternalStorageProvider.RootInfo> getStorageRoots(Context context) {
        // Root ids are unique keys, so when two volumes give the same id the first one is kept and
        // later ones are logged and skipped.
        SimpleArrayMap<String, ExternalStorageProvider.RootInfo> rootsMap = new ArrayMap<>();
        ExternalStorageProvider.RootInfo root;
        // Marshmallow and later, except on watches, reads detailed volume info. Older releases and
        // watches use the mount list in the else branch.
        if (Utils.hasMarshmallow() && !Utils.isWatch(context)) {
            StorageUtils storageUtils = new StorageUtils(context);
            final List<VolumeInfo> volumes = storageUtils.getVolumes();
            VolumeInfo primaryVolume = null;
            for (final VolumeInfo volume : volumes) {
                // Only volumes mounted at least readable become roots. Volume types other than
                // emulated and public are skipped further down.
                if(!volume.isMountedReadable()) {
                    continue;
                }
                String rootId = null;
                String title = null;
                if(volume.type == VolumeInfo.TYPE_EMULATED) {
                    rootId = "primary";
                    // The emulated volume with id "emulated" gets fixed string q6. Other emulated
                    // volumes take the description of their paired private volume.
                    if ("emulated".equals(volume.id)) {
                        title = context.getString(R.string.q6);
                    } else {
                        final VolumeInfo privVol = storageUtils.findPrivateForEmulated(volume);
                        title = StorageUtils.getBestVolumeDescription(context, privVol);
                    }
                } else if(volume.type == VolumeInfo.TYPE_PUBLIC) {
                    rootId = "secondary" + volume.fsUuid;
                    title = StorageUtils.getBestVolumeDescription(context, volume);
                } else {
                    continue;
                }
                if(TextUtils.isEmpty(rootId)) {
                    gDebug.d("Missing UUID for " + volume.id + "; skipping");
                } else if (rootsMap.containsKey(rootId)) {
                    gDebug.w("Duplicate UUID " + rootId + " for " + volume.id + "; skipping");
                } else {
                    root = new ExternalStorageProvider.RootInfo();
                    // The root is put into the map before its fields are set. The map holds that
                    // same object, so the fields assigned below appear in the map entry.
                    rootsMap.put(rootId, root);
                    root.rootId = rootId;
                    root.flags = 26;
                    DiskInfo disk = volume.disk;
                    gDebug.d("Disk for root " + rootId + " is " + disk);
                    if (disk != null && disk.isSd()) {
                        root.flags |= RootInfo.FLAG_STORAGE_SD;
                    } else if (disk != null && disk.isUsb()) {
                        root.flags |= RootInfo.FLAG_STORAGE_USB;
                    }
                    if (volume.isPrimary()) {
                        root.flags |= RootInfo.FLAG_STORAGE_PRIMARY;
                        // Remembered so that after the loop an extra "home" root can be built on
                        // the primary volume.
                        primaryVolume = volume;
                    }
                    if (volume.isMountedWritable()) {
                        root.flags |= 0x4000001;
                    }
                    root.title = title;
                    if(volume.type == VolumeInfo.TYPE_PUBLIC) {
                        root.flags |= RootInfo.FLAG_STORAGE_PUBLIC;
                    }
                    root.path = volume.getPathForUser(0);
                    root.visiblePath = volume.getPathForUser(0);
                }
            }
            // The "home" root points at the standard Documents directory, with visiblePath under
            // the primary volume's user path and path under its internal path. It only exists when
            // a primary volume was found and is visible. It can create files only when that volume
            // is mounted writable.
            if (primaryVolume != null && primaryVolume.isVisible()) {
                root = new ExternalStorageProvider.RootInfo();
                rootsMap.put("home", root);
                root.rootId = "home";
                root.title = context.getString(R.string.q0);
                root.reportAvailableBytes = false;
                root.flags = 26;
                if(primaryVolume.isMountedWritable()) {
                    root.flags |= DocumentsContract.Root.FLAG_SUPPORTS_CREATE;
                }
                root.visiblePath = new File(primaryVolume.getPathForUser(0), Environment.DIRECTORY_DOCUMENTS);
                root.path = new File(primaryVolume.getInternalPathForUser(0), Environment.DIRECTORY_DOCUMENTS);
            }
        }  else {
            // Counts non-primary volumes that have a UUID. The first unlabeled one gets string q2.
            // The later ones get q2 plus their index, as in "q2 1" and "q2 2". The counter also
            // advances for labeled volumes and for ones skipped afterwards.
            int secondaryRootIndex = 0;
            StorageUtils storageUtils = new StorageUtils(context);
            List<StorageVolume> storageVolumeList = storageUtils.getStorageMounts();
            for(final StorageVolume storageVolume : storageVolumeList) {
                File volumePath =  storageVolume.mPath;
                // Read-only mounts count as mounted here. The extra flags set further down depend
                // on storageVolume.mState, not on this state.
                String state = EnvironmentCompat.getStorageState(volumePath);
                boolean mounted = Environment.MEDIA_MOUNTED.equals(state)
                        || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);

                if (!mounted)
                    continue;
                String title = null;
                String rootId = null;
                if (storageVolume.mPrimary) {
                    title = context.getString(R.string.q6);
                    rootId = "primary";
                } else {
                    String uuid = storageVolume.getUuid();
                    // Without a UUID a secondary volume would have no stable root id, so it gets
                    // no root.
                    if (uuid == null) {
                        gDebug.d("Missing UUID for " + storageVolume.getPath() + "; skipping");
                        continue;
                    }
                    rootId = "secondary"+ storageVolume.getUuid();
                    title = storageVolume.getUserLabel();
                    if (TextUtils.isEmpty(title)) {
                        title = context.getString(R.string.q2);
                        if (secondaryRootIndex > 0) {
                            title = title + " " + secondaryRootIndex;
                        }
                    }
                    secondaryRootIndex++;
                }
                if (rootsMap.containsKey(rootId)) {
                    gDebug.w("Duplicate UUID " + rootId + "; skipping");
                    continue;
                }

                // A volume whose directory cannot be listed is left out of the roots.
                if(volumePath.listFiles() == null){
                    continue;
                }

                root = new ExternalStorageProvider.RootInfo();
                rootsMap.put(rootId, root);
                root.rootId = rootId;
                root.flags = 131098;
                if (Environment.MEDIA_MOUNTED.equals(storageVolume.mState)) {
                    root.flags |= 67108865;
                }
                root.title = title;
                root.path = volumePath;
            }
        }
        return rootsMap;
    }

    /**
     * Reads all storage roots again on each call, like the Context overload of getDocIdForFile.
     */
    public static ExternalStorageProvider.RootInfo getMostSpecificRootForPath(Context context, String path, boolean internalOnly) {
        return getMostSpecificRootForPath(getStorageRoots(context), path, internalOnly);
    }

    /**
     * Among roots whose chosen directory is a string prefix of path, returns the one with the
     * longest directory. A root nested inside another is preferred, so a file under
     * ".../0/Documents" matches a root at that folder before one at ".../0". Returns null when
     * nothing matches. When internalOnly is true, visiblePath is compared; otherwise path is
     * compared.
     */
    public static ExternalStorageProvider.RootInfo getMostSpecificRootForPath(SimpleArrayMap<String, ExternalStorageProvider.RootInfo> rootsMap, String path, boolean internalOnly) {
        String mostSpecificPath = null;
        ExternalStorageProvider.RootInfo mostSpecificRoot = null;
        // Find the most-specific root path
        ExternalStorageProvider.RootInfo root;
        for(int i = 0; i < rootsMap.size(); i++) {
            root = rootsMap.valueAt(i);
            File rootDir = null;
            if (internalOnly) {
                rootDir = root.visiblePath;
            } else {
                rootDir = root.path;
            }

            // A root without the chosen directory set simply takes no part in this search.
            if (rootDir == null) {
                continue;
            }

            String rootPath = rootDir.getAbsolutePath();
            if (path.startsWith(rootPath) &&
                    (mostSpecificPath == null || rootPath.length() > mostSpecificPath.length())) {
                mostSpecificPath = rootPath;
                mostSpecificRoot = root;
            }
        }
        return mostSpecificRoot;
    }

    public static boolean isSearchUri(Uri uri) {
        // Plain substring test on the whole URI string, so the marker may appear anywhere in it.
        return uri.toString().contains("search?query=");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    /**
     * Dot-prefixed names count as hidden. Null and empty names return false.
     */
    public static boolean isInvisibleFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        return fileName.startsWith(".");
    }
    /**
     * The scan runs asynchronously, so this returns before the media database is updated. The
     * completion callback only logs the result.
     */
    public static void scan(Context context, String... paths) {
        MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                gDebug.d("onScanCompleted: { path : " + path + ", uri : " + uri + " }");
            }
        });
    }

    /**
     * Makes the text between the first "[" and "]" clickable and removes all brackets from the
     * shown text. For example, "Read [terms] now" has "[" at 5 and "]" at 11, so end is 10. That
     * matches "terms" at 5–9 in "Read terms now", with the end exclusive. With no pair, or an
     * empty pair, the text is shown unchanged, brackets included.
     */
    public static void setTextWithLink(final Context context, final TextView textView, final String text, final int linkTextColor, final View.OnClickListener onLinkClickListener) {
        int start = text.indexOf("[");
        int end = text.indexOf("]") - 1;
        if(start >= 0 && end > start) {
            final String finalText = text.replace("[", "").replace("]", "");
            final SpannableString spannableString = new SpannableString(finalText);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    if (onLinkClickListener != null) {
                        onLinkClickListener.onClick(v);
                    }
                    // Moving the selection to 0 after the click removes the highlight the link
                    // movement method leaves on the clicked span.
                    Selection.setSelection(spannableString, 0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The base class applies the default link styling first, and then the colour
                    // is replaced with the caller's.
                    super.updateDrawState(ds);
                    ds.setColor(linkTextColor);
                }
            }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Without LinkMovementMethod the TextView does not send touches to the ClickableSpan,
            // so the link would not respond.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableString);
            textView.setHighlightColor(ContextCompat.getColor(context, R.color.m4));
        } else {
            textView.setText(text);
        }
    }

    /**
     * Each media category keeps its own mode in the config preferences file. The default is 2,
     * except for user apps, whose default is 1. A null root or any other category falls back to
     * MainConfigHost.getUserMode. Categories are tested in the same order as in setUserMode, so
     * the first match decides which key is used.
     */
    public static int getUserMode(final Context context, RootInfo root) {
        if(root == null) {
            return MainConfigHost.getUserMode(context);
        } else if(root.isImages()) {
            SharedPreferences prefs = context.getSharedPreferences(MainConfigHost.gConfigProxy.mConfigFileName, Context.MODE_PRIVATE);
            if (prefs != null) {
                return prefs.getInt("user_mode_image", 2);
            }
            return 2;
        } else if(root.isVideos()) {
            SharedPreferences prefs = context.getSharedPreferences(MainConfigHost.gConfigProxy.mConfigFileName, Context.MODE_PRIVATE);
            if (prefs != null) {
                return prefs.getInt("user_mode_video", 2);
            }
            return 2;
        } else if(root.isAudio()) {
            SharedPreferences prefs = context.getSharedPreferences(MainConfigHost.gConfigProxy.mConfigFileName, Context.MODE_PRIVATE);
            if (prefs != null) {
                return prefs.getInt("user_mode_audio", 2);
            }
            return 2;
        } else if(root.isDocument()) {
            SharedPreferences prefs = context.getSharedPreferences(MainConfigHost.gConfigProxy.mConfigFileName, Context.MODE_PRIVATE);
            if (prefs != null) {
                return prefs.getInt("user_mode_document", 2);
            }
            return 2;
        } else if(root.isArchive()) {
            SharedPreferences prefs = context.getSharedPreferences(MainConfigHost.gConfigProxy.mConfigFileName, Context.MODE_PRIVATE);
            if (prefs != null) {
                return prefs.getInt("user_mode_archive", 2);
            }
            return 2;
        } else if(root.isUserApp()) {
            SharedPreferences prefs = context.getSharedPreferences(MainConfigHost.gConfigProxy.mConfigFileName, Context.MODE_PRIVATE);
            if (prefs != null) {
                return prefs.getInt("user_mode_user_app", 1);
            }
            return 1;
        }
        return MainConfigHost.getUserMode(context);
    }

    /**
     * Writes the mode under the same per-category keys that getUserMode reads. A null root writes
     * nothing. Roots of any other category write the general "user_mode" key.
     */
    public static void setUserMode(final Context context, int mode, RootInfo root) {
        if(root == null) {
            return;
        } else if (root.isImages()) {
            MainConfigHost.gConfigProxy.setValue(context, "user_mode_image", mode);
        } else if (root.isVideos()) {
            MainConfigHost.gConfigProxy.setValue(context, "user_mode_video", mode);
        } else if(root.isAudio()) {
            MainConfigHost.gConfigProxy.setValue(context, "user_mode_audio", mode);
        } else if(root.isDocument()) {
            MainConfigHost.gConfigProxy.setValue(context, "user_mode_document", mode);
        } else if(root.isArchive()) {
            MainConfigHost.gConfigProxy.setValue(context, "user_mode_archive", mode);
        } else if(root.isUserApp()) {
            MainConfigHost.gConfigProxy.setValue(context, "user_mode_user_app", mode);
        } else {
            MainConfigHost.gConfigProxy.setValue(context, "user_mode", mode);
        }
    }

    /**
     * A non-empty fake region from the config overrides the device region that AndroidUtils
     * reports.
     */
    public static String getRegion(Context context) {
        return !TextUtils.isEmpty(MainConfigHost.getFakeRegion(context)) ? MainConfigHost.getFakeRegion(context) : AndroidUtils.getRegion(context);
    }
}
