/*
 * Finds a MIME type for a URI. It asks the ContentResolver first. For file URIs with no usable
 * answer, it guesses from the decoded path through FileUtils. Otherwise it falls back to the
 * wildcard, so any non-null URI gets a non-null result.
 */
package com.welvelix.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.welvelix.common.ThLog;

public class MimeTypeUtils {
    public static final ThLog gDebug = ThLog.createCommonLogger("MimeTypeUtils");

    public static String getMimeType(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String mimeType = null;
        ContentResolver cr = context.getContentResolver();
        try {
            mimeType = cr.getType(uri);
        } catch (IllegalStateException e) {
            gDebug.e(e);
        }

        // The resolver's own wildcard answer counts as unknown, so a file path can still give a
        // more specific type.
        if (TextUtils.isEmpty(mimeType) || mimeType.equals("*/*")) {
            String uriString = uri.toString();
            if (uriString.startsWith("file://")) {
                String filePath = Uri.decode(uriString.substring(7));
                mimeType = FileUtils.getMimeType(filePath);
            }
        }

        if (mimeType == null) {
            mimeType = "*/*";
        }
        return mimeType;
    }
}
