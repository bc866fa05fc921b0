/*
 * Turns local file paths into an intent and shows the system share chooser. shareFile wraps one
 * path into a one-item list for shareFiles, which checks the count, works out one MIME type for
 * the whole set, builds a uri for each path through AndroidUtils.getFileUri and starts the
 * chooser.
 */
package dev.seltadex.apps.anexplorer.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welvelix.common.util.AndroidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Offers files to other apps through the share chooser: one file as ACTION_SEND, several as
 * ACTION_SEND_MULTIPLE, at most MAX_SHARE_COUNT of them.
 */
public class ShareHelper {
    public static final int MAX_SHARE_COUNT = 100;

    public static void shareFile(Activity activity, String path, String mimeType) throws ShareFileTooMuchException {
        shareFiles(activity, Collections.singletonList(new ShareInfo(path, mimeType)));
    }

    /**
     * The type is the files' common MIME type, or "*&#47;*" when they differ.
     */
    public static void shareFiles(Activity activity, List<ShareInfo> shareInfos) throws ShareFileTooMuchException {
        // A list of exactly 100 still passes; the list must also be non-empty, since the first
        // item seeds the type.
        if (shareInfos.size() > MAX_SHARE_COUNT) {
            throw new ShareFileTooMuchException();
        }
        String mimeType = shareInfos.get(0).mimeType;
        final ArrayList<Uri> uris = new ArrayList<>();
        for (ShareInfo shareInfo : shareInfos) {
            if (!mimeType.equals(shareInfo.mimeType)) {
                mimeType = "*/*";
            }
            uris.add(AndroidUtils.getFileUri(activity, new File(shareInfo.path)));
        }
        final Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mimeType);
        // Without this grant the receiving app could not read the file uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title leaves the chooser its default title.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static class ShareInfo {
        public String path;
        public String mimeType;

        public ShareInfo(String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
        }
    }
}
