package dev.seltadex.apps.anexplorer.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.welvelix.common.ThLog;

import java.io.File;

/**
 * Looks up and removes files through the media store.
 */
public class MediaStoreHelper {
    public static final ThLog gDebug = ThLog.createCommonLogger("MediaStoreHelper");

    /**
     * The image behind a media store uri, or null when the store has no file path for it.
     */
    public static MediaFile getImageInfo(Context context, Uri uri) {
        final String path = queryPath(context, uri);
        return TextUtils.isEmpty(path) ? null : new MediaFile(path);
    }

    /**
     * The local path of a file uri, or of a content uri whose provider tells its file path; null
     * otherwise.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return queryPath(context, uri);
        }
        return null;
    }

    /**
     * Removes the media store entry of the file at path, as for a file that is gone.
     */
    public static void delete(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            gDebug.e("Failed to remove media entry of " + path, e);
        }
    }

    /**
     * Deletes a media store item; the store removes its file with it.
     */
    public static void deleteFile(Context context, Uri uri) {
        try {
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            gDebug.e("Failed to delete " + uri, e);
        }
    }

    public static void scanFile(Context context, File file) {
        FEUtil.scan(context, file.getAbsolutePath());
    }

    private static String queryPath(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            gDebug.e("Failed to query the path of " + uri, e);
        }
        return null;
    }
}
