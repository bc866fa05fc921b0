package dev.seltadex.apps.anexplorer.directory;

import android.net.Uri;
import android.widget.TextView;

import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.misc.AsyncTask;
import dev.seltadex.apps.anexplorer.misc.Utils;

import java.io.File;

/**
 * Counts the size of a folder in the background, keeps it among the application's folder sizes
 * and shows it in the row's size view, unless the row was recycled first.
 */
public class FolderSizeAsyncTask extends AsyncTask<Void, Void, Long> {
    public final TextView mSizeView;
    public final Uri mUri;
    public final File mFolder;

    public FolderSizeAsyncTask(TextView sizeView, Uri uri, File folder) {
        mSizeView = sizeView;
        mUri = uri;
        mFolder = folder;
    }

    /**
     * Stops the count; nothing is shown.
     */
    public void preempt() {
        cancel(false);
    }

    @Override
    protected Long doInBackground(Void... params) {
        return isCancelled() ? null : Utils.getDirectorySize(mFolder);
    }

    @Override
    protected void onPostExecute(Long size) {
        if (size == null) {
            return;
        }
        DocumentsApplication.getFolderSizes().put(mUri, size);
        if (mSizeView.getTag() == this) {
            mSizeView.setText(FEUtil.getHumanFriendlyByteCount(size));
            mSizeView.setTag(null);
        }
    }
}
