package dev.seltadex.apps.anexplorer;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welvelix.common.ui.dialog.ProgressDialogFragment;

import dev.seltadex.apps.anexplorer.model.DocumentInfo;

import java.io.File;
import java.io.FileNotFoundException;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * Shows a download's progress in a dialog whose cancel button stops it, and opens the downloaded
 * copy unless the user cancelled.
 */
public class DocumentsActivity$11 {
    public static final String TAG_PROGRESS = "DownloadProgressDialogFragment";

    public final DocumentsActivity this$0;
    public boolean mIsCancelled;

    public DocumentsActivity$11(DocumentsActivity activity) {
        this$0 = activity;
    }

    public void onDownloadStart(DocumentsActivity.DownloadTask task) {
        mIsCancelled = false;
        final ProgressDialogFragment.Parameter parameter = new ProgressDialogFragment.Parameter();
        parameter.message = this$0.getString(R.string.launch_downloading);
        parameter.cancelable = true;
        parameter.max = task.mTotalBytes;
        final ProgressDialogFragment dialog = new ProgressDialogFragment();
        final Bundle args = new Bundle();
        args.putParcelable("parameter", parameter);
        dialog.setArguments(args);
        dialog.mProgressDialogListener = new DocumentsActivity$11$1(this);
        dialog.showSafely(this$0, TAG_PROGRESS);
    }

    public void onDownloadProgress(DocumentsActivity.DownloadTask.ProgressResult result) {
        final Fragment fragment = this$0.getSupportFragmentManager().findFragmentByTag(TAG_PROGRESS);
        if (fragment instanceof ProgressDialogFragment && ((ProgressDialogFragment) fragment).mParameter != null) {
            final ProgressDialogFragment dialog = (ProgressDialogFragment) fragment;
            dialog.mParameter.progress = result.count;
            dialog.mParameter.max = result.total;
            dialog.refreshProgressValue();
        }
    }

    public void onDownloadDone(File file) {
        final Fragment fragment = this$0.getSupportFragmentManager().findFragmentByTag(TAG_PROGRESS);
        if (fragment instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) fragment).dismissSafely(this$0);
        }
        if (mIsCancelled || this$0.isFinishing()) {
            return;
        }
        if (file == null) {
            Toast.makeText(this$0, R.string.launch_download_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            this$0.onDocumentPicked(DocumentInfo.fromFile(this$0, this$0.getContentResolver(), file));
        } catch (FileNotFoundException e) {
            Toast.makeText(this$0, R.string.launch_download_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
