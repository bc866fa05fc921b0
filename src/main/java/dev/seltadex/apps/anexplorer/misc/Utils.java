/*
 * Static helpers with no shared state besides the logger. They cover release and device checks,
 * counting and sizing files, the status bar color, snackbars on the activity's content view, and
 * intents for a store page or a feedback mail.
 */
package dev.seltadex.apps.anexplorer.misc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.welvelix.common.ThLog;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.FileUtils;

import dev.seltadex.apps.anexplorer.BuildConfig;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.io.File;

public class Utils {
    public static final ThLog gDebug = ThLog.createCommonLogger("Utils");

    /**
     * The package name given to setPackage, so a market url opens in the store app rather than in
     * a browser.
     */
    private static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    /**
     * Each release check is true on that release and on every later one.
     */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isWatch(Context context) {
        // Only the type bits of uiMode are compared; the other bits are masked off.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_WATCH;
    }

    /**
     * Whether an su binary lies on the PATH.
     */
    public static boolean isRooted() {
        final String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        // Each PATH entry is tried in order, and the first directory holding an su file ends the
        // search.
        for (String dir : path.split(":")) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isDir(String mimeType) {
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps just the activities with the default category, which are the
        // ones startActivity can reach with an implicit intent.
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * The primary color darkened by a fifth, for the status bar above it.
     */
    public static int getStatusBarColor(int color) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the value channel shrinks; hue and saturation stay, and alpha is carried over. For
        // example, white 0xFFFFFFFF goes from value 1.0 to 0.8 and becomes 0xFFCCCCCC.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Counts the files under a folder, at any depth; a file counts as one.
     */
    public static long getDirectoryFileCount(File dir) {
        if (dir.isDirectory()) {
            return FileUtils.countFileCount(dir);
        }
        // A missing path counts as zero.
        return dir.exists() ? 1 : 0;
    }

    /**
     * The bytes of all files under a folder, at any depth; for a file, its length.
     */
    public static long getDirectorySize(File dir) {
        if (!dir.isDirectory()) {
            // File.length gives 0 for a missing file, so a missing path adds nothing.
            return dir.length();
        }
        final File[] files = dir.listFiles();
        long size = 0;
        // listFiles returns null when the folder cannot be read; the folder then counts as empty.
        if (files == null) {
            return size;
        }
        for (File file : files) {
            // Recursion sums each level. A folder with files of 10 and 20 bytes and a subfolder
            // holding 5 bytes gives 35.
            size += getDirectorySize(file);
        }
        return size;
    }

    public static void showError(Activity activity, int resId) {
        showSnackBar(activity, activity.getString(resId));
    }

    public static void showSnackBar(Activity activity, String text) {
        // Anchors on the activity's content root view, so the caller needs no view of its own.
        Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT).show();
    }

    public static void showSnackBar(Activity activity, String text, int duration, String action,
                                    View.OnClickListener listener) {
        Snackbar.make(activity.findViewById(android.R.id.content), text, duration)
                .setAction(action, listener).show();
    }

    /**
     * Opens the url, in the Play Store app when preferPlayStore is set and the store is installed.
     */
    public static void openMarketUrl(Context context, String url, boolean preferPlayStore) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (preferPlayStore && AndroidUtils.isAppInstalled(context, PLAY_STORE_PACKAGE_NAME)) {
            intent.setPackage(PLAY_STORE_PACKAGE_NAME);
        }
        try {
            // When no app handles the url, the failure is only logged.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            gDebug.e("No app to open " + url, e);
        }
    }

    /**
     * Starts an e-mail about the app, its name and version in the subject; nothing happens without
     * a mail app.
     */
    public static void openFeedback(Activity activity) {
        if (activity == null) {
            return;
        }
        // SENDTO with a bare mailto: uri is handled by mail apps; no recipient is set.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT,
                activity.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
        // Checking first keeps startActivity from throwing when no mail app exists.
        if (isIntentAvailable(activity, intent)) {
            activity.startActivity(intent);
        }
    }
}
