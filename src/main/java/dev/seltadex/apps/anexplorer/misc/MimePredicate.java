package dev.seltadex.apps.anexplorer.misc;

import dev.seltadex.apps.anexplorer.model.DocumentsContract;

/**
 * Matches mime types against filters such as "image/png", "image/*" or the filter of any type.
 */
public class MimePredicate {
    /**
     * The archives that the app can extract.
     */
    public static final String[] COMPRESSED_MIMES = {"application/zip", "application/x-zip-compressed"};

    /**
     * Types that are shared as any type: a folder has no type that an app receives, and few apps
     * state the package type though many take any file.
     */
    public static final String[] SHARE_SKIP_MIMES = {DocumentsContract.Document.MIME_TYPE_DIR,
            "application/vnd.android.package-archive"};

    /**
     * Whether any of the filters matches the type; no filters at all let every type through.
     */
    public static boolean mimeMatches(String[] filters, String test) {
        if (filters == null) {
            return true;
        }
        for (String filter : filters) {
            if (mimeMatches(filter, test)) {
                return true;
            }
        }
        return false;
    }

    public static boolean mimeMatches(String filter, String test) {
        if (test == null) {
            return false;
        }
        if (filter == null || "*/*".equals(filter) || filter.equals(test)) {
            return true;
        }
        // "image/*" takes every "image/..." type.
        return filter.endsWith("/*") && test.startsWith(filter.substring(0, filter.length() - 1));
    }
}
