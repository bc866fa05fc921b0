/*
 * Receives content shared from other apps and copies it into a folder the user picks. onCreate
 * collects the shared URIs from a SEND or SEND_MULTIPLE intent and shows a directory chooser.
 * onChooseDirectory starts a CopyTask. Its CopyListener shows a cancelable progress dialog when
 * the task starts. When the task ends, the listener clears the cancel record, dismisses the
 * dialog, shows a result toast and finishes the activity. Cancellation flows from the dialog to
 * the copy loop through CancelOperation, keyed by the task id.
 */
package dev.seltadex.apps.anexplorer;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welvelix.common.AsyncTaskHighPriority;
import com.welvelix.common.ThLog;
import com.welvelix.common.business.ManagedAsyncTask;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.util.CommonUtils;
import com.welvelix.common.util.MimeTypeUtils;

import dev.seltadex.apps.anexplorer.common.ActionBarActivity;
import dev.seltadex.apps.anexplorer.common.CallBack;
import dev.seltadex.apps.anexplorer.common.CancelOperation;
import dev.seltadex.apps.anexplorer.common.MediaStoreHelper;
import dev.seltadex.apps.anexplorer.common.ProgressDialogListenerAdapter;
import dev.seltadex.apps.anexplorer.misc.EZFileUtils;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentStack;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.ui.ChooseDirectoryDialogFragment;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class SaveToEZActivity extends ActionBarActivity
        implements ChooseDirectoryDialogFragment.ChooseDirectoryListener {

    /**
     * A single logger for the class, shared by the static CopyTask for its failure messages.
     */
    public static ThLog gDebug = ThLog.fromClass(SaveToEZActivity.class);

    public CopyTask mCopyTask;
    public List<Uri> mShareUris;

    /**
     * Created once per activity, so the same listener instance, and its cancel flag, serves every
     * task this activity starts.
     */
    public final CopyTask.CopyTaskListener mCopyTaskListener = new CopyListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the activity opens without an enter animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        // Only a fresh launch reads the intent. On recreation from saved state this block is
        // skipped, so the chooser is not shown again here.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String action = intent.getAction();

            mShareUris = new ArrayList<>();
            if (Intent.ACTION_SEND.equals(action)) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // A single share without a stream extra has nothing to copy, so the activity ends
                // at once.
                if (uri == null) {
                    finish();
                    return;
                }
                mShareUris.add(uri);
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                // The multiple-share list replaces the empty list. Any other action leaves the
                // list empty, which the check below turns into finish().
                mShareUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }

            if (CommonUtils.isCollectionEmpty(mShareUris)) {
                finish();
            } else {
                ChooseDirectoryDialogFragment fragment = ChooseDirectoryDialogFragment.newInstance(false);
                fragment.showSafely(this, "ChooseDirectoryDialogFragment");
            }
        }
    }

    @Override
    public void onChooseDirectory(DocumentInfo targetDocumentInfo, DocumentStack stack) {
        // An earlier task is canceled and detached from the listener, so its pre- and post-run
        // callbacks cannot touch the dialog or finish the activity.
        if (mCopyTask != null) {
            mCopyTask.cancel(true);
            mCopyTask.mCopyTaskListener = null;
        }

        // A null target means no usable folder was chosen: an error toast is shown and the
        // activity ends.
        if (targetDocumentInfo == null) {
            Toast.makeText(this, R.string.qp, Toast.LENGTH_LONG).show();
            finish();
        } else {
            mCopyTask = new CopyTask(this, mShareUris, targetDocumentInfo);
            // The listener is attached before execution so onPreRun can report the task id to it.
            mCopyTask.mCopyTaskListener = mCopyTaskListener;
            AsyncTaskHighPriority.executeParallel(mCopyTask);
        }
    }

    @Override
    public void onChooseFile(DocumentInfo documentInfo) {
    }


    @Override
    public void onClearClick() {
    }

    @Override
    public void onCancelClick() {
        // Cancelling the chooser ends the activity, since nothing was copied.
        finish();
    }

    @Override
    public void onCreateChooseDirectoryDialogFailed() {
        Toast.makeText(this, R.string.qp, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Copies the shared URIs into the target folder off the main thread and returns the number
     * that failed. It tries a provider-level document copy first; URIs it cannot resolve fall back
     * to a stream copy.
     */
    public static class CopyTask extends ManagedAsyncTask {

        /**
         * URIs that could not be resolved to a DocumentInfo. They are not failures yet; the
         * stream-copy pass below retries them.
         */
        public List<Uri> mFailedToDocumentInfoUris = new ArrayList<>();

        /**
         * Counts failures from both passes and becomes the task's result.
         */
        public int mFailedSavedCount = 0;

        /**
         * Holds the application context rather than the activity, so a task that outlives the
         * activity does not keep the activity alive.
         */
        @SuppressLint("StaticFieldLeak")
        public Context mAppContext;

        public ContentResolver mContentResolver;

        public DocumentInfo mTargetDocumentInfo;

        public CopyTaskListener mCopyTaskListener;

        public List<Uri> mShareUris;


        public CopyTask(Context context, List<Uri> shareUris, DocumentInfo targetDocumentInfo) {
            mShareUris = shareUris;
            mAppContext = context.getApplicationContext();
            mContentResolver = mAppContext.getContentResolver();
            mTargetDocumentInfo = targetDocumentInfo;
        }

        @Override
        public Object runInBackground(Object[] params) {
            List<Uri> shareUris = mShareUris;
            List<DocumentInfo> documentInfos = new ArrayList<>();
            ContentResolver contentResolver = mContentResolver;
            // Resolution pass. URIs from this app's external-storage provider authority are
            // resolved directly. Others are first mapped to a file path through MediaStoreHelper,
            // then resolved from that file. Each failure is deferred to mFailedToDocumentInfoUris.
            for (Uri uri : shareUris) {
                if ("dv.fileexplorer.filebrowser.filemanager.externalstorage.documents".equals(uri.getAuthority())) {
                    try {
                        DocumentInfo documentInfo = DocumentInfo.fromUri(contentResolver, uri);
                        documentInfos.add(documentInfo);
                    } catch (FileNotFoundException e) {
                        mFailedToDocumentInfoUris.add(uri);
                        gDebug.e("Failed to get DocumentInfo from uri: " + uri, e);
                    }
                } else {
                    String path = MediaStoreHelper.getPath(mAppContext, uri);
                    if (!TextUtils.isEmpty(path)) {
                        try {
                            DocumentInfo documentInfo = DocumentInfo.fromFile(mAppContext, contentResolver, new File(path));
                            if (documentInfo != null) {
                                documentInfos.add(documentInfo);
                            } else {
                                mFailedToDocumentInfoUris.add(uri);
                            }
                        } catch (FileNotFoundException e) {
                            mFailedToDocumentInfoUris.add(uri);
                            gDebug.e("Failed to get DocumentInfo from path: " + path);
                        }
                    } else {
                        mFailedToDocumentInfoUris.add(uri);
                        gDebug.e("Failed to get path from uri: " + uri);
                    }
                }
            }

            // Provider-copy pass. Each resolved document is copied into the target's derived URI
            // under this task id. Any exception counts as one failure, and that document is not
            // retried.
            if (!CommonUtils.isCollectionEmpty(documentInfos)) {
                for (DocumentInfo documentInfo : documentInfos) {
                    if (documentInfo == null) {
                        gDebug.e("documentInfo is null, it should not be null.");
                    } else {
                        try {
                            DocumentsContract.copyDocument(mContentResolver, documentInfo.derivedUri, mTargetDocumentInfo.derivedUri, mTaskId);
                        } catch (Exception e) {
                            mFailedSavedCount++;
                            gDebug.e("Failed to copy documentInfo, documentId: "
                                    + documentInfo.documentId
                                    + ", authority: "
                                    + documentInfo.authority
                                    + ", uri: "
                                    + documentInfo.derivedUri);
                        }
                    }
                }
            }

            // Stream-copy pass for unresolved URIs. A URI with no detectable MIME type, or a
            // target folder with no DocumentFile, counts as one failure and is skipped.
            if (!CommonUtils.isCollectionEmpty(mFailedToDocumentInfoUris)) {
                for (Uri uri : mFailedToDocumentInfoUris) {
                    String mimeType = MimeTypeUtils.getMimeType(mAppContext, uri);
                    if (TextUtils.isEmpty(mimeType)) {
                        mFailedSavedCount++;
                        continue;
                    }
                    String nameByUri = EZFileUtils.getNameByUri(mAppContext, mimeType, uri);
                    String displayName = EZFileUtils.getNameFromFilename(nameByUri);
                    DocumentFile targetFile;
                    // Without a file path the target DocumentFile comes from its URI alone; with a
                    // path, the path is passed as well.
                    if (TextUtils.isEmpty(mTargetDocumentInfo.path)) {
                        targetFile = DocumentsApplication.getSAFManager(mAppContext).getDocumentFile(mTargetDocumentInfo.derivedUri);
                    } else {
                        targetFile = DocumentsApplication.getSAFManager(mAppContext).getDocumentFile(mTargetDocumentInfo.derivedUri, new File(mTargetDocumentInfo.path));
                    }
                    if (targetFile == null) {
                        mFailedSavedCount++;
                        continue;
                    }
                    try {
                        // The id is copied into a final local so the anonymous CallBack can poll
                        // it. EZFileUtils.copy can then stop as soon as the dialog's cancel button
                        // marks the task.
                        final String taskId = mTaskId;
                        // If openInputStream throws FileNotFoundException, the catch below counts
                        // one failure.
                        boolean isCopied = EZFileUtils.copy(mAppContext, mContentResolver.openInputStream(uri), mimeType, displayName, targetFile, new CallBack() {
                            @Override
                            public boolean isCancelled() {
                                return CancelOperation.isCancelled(taskId);
                            }
                        });
                        if (!isCopied) {
                            mFailedSavedCount++;
                        }
                    } catch (FileNotFoundException e) {
                        mFailedSavedCount++;
                    }
                }
            }
            // Example: three URIs. One resolves and copies; one resolves but copyDocument throws;
            // one cannot be resolved and has no MIME type. The result is 2.
            return mFailedSavedCount;
        }

        @Override
        public void onPreRun() {
            if (mCopyTaskListener != null) {
                // Hands the task id to the listener so the progress dialog's cancel button targets
                // this task.
                mCopyTaskListener.onCopyTaskRun(mTaskId);
            }
        }

        @Override
        public void onPostRun(Object result) {
            if (mCopyTaskListener != null) {
                // The total is the number of shared URIs, even though the result counts failures
                // from both passes.
                mCopyTaskListener.onCopyTaskFinished((int) result, mShareUris.size());
            }
        }


        /**
         * Callbacks from CopyTask's pre-run and post-run hooks: the task id at start, then the
         * failure count and total at the end.
         */
        public interface CopyTaskListener {

            void onCopyTaskRun(String taskId);

            void onCopyTaskFinished(int failedSavedCount, int totalNeedSavedCount);

        }

    }

    /**
     * Bridges CopyTask to the activity's UI. It keeps the current task id and whether the user
     * cancelled, and reads the activity's shared URIs when reporting the result.
     */
    private static class CopyListener implements CopyTask.CopyTaskListener {
        private final SaveToEZActivity activity;
        private boolean mIsCancelled = false;
        private String mTaskId;

        public CopyListener(SaveToEZActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCopyTaskRun(final String taskId) {
            // Both values are reset for each run, so an earlier cancel does not carry over to a
            // new task.
            mTaskId = taskId;
            mIsCancelled = false;

            // Show progress dialog
            FragmentManager fm = activity.getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("ProgressDialogFragment");
            // A dialog is built only when none with this tag is showing, so a restarted task does
            // not stack a second dialog.
            if (fragment == null) {
                Context context = activity.getApplicationContext();
                ProgressDialogFragment.Parameter parameter = new ProgressDialogFragment.Parameter();
                parameter.message = context.getString(R.string.em);
                parameter.cancelable = true;
                ProgressDialogListenerAdapter listener = new ProgressDialogListenerAdapter() {
                    @Override
                    public void onProgressCancelButtonClick(ProgressDialogFragment progressDialogFragment) {
                        // Sets the local flag, which picks the cancel toast, and registers the id
                        // with CancelOperation, which the copy callback polls.
                        mIsCancelled = true;
                        CancelOperation.cancelTask(taskId);
                    }
                };
                parameter.taskId = taskId;
                ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("parameter", parameter);
                progressDialogFragment.setArguments(bundle);
                progressDialogFragment.mProgressDialogListener = listener;
                if (progressDialogFragment.mProgressDialogListener != null) {
                    ((ProgressDialogListenerAdapter) progressDialogFragment.mProgressDialogListener).getId();
                    progressDialogFragment.mListenerId = null;
                }
                progressDialogFragment.showSafely(activity, "ProgressDialogFragment");
            }
        }

        @Override
        public void onCopyTaskFinished(int failedSavedCount, int totalNeedSavedCount) {
            // The id is removed from CancelOperation once the task ends so the cancel record does
            // not linger.
            CancelOperation.removeCancelledTask(mTaskId);

            FragmentManager fm = activity.getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("ProgressDialogFragment");
            if (fragment != null) {
                ((ProgressDialogFragment) fragment).dismissSafely(activity);
            }

            // A user cancel takes priority over the counts. Zero failures gives the short success
            // toast. Any failure count from one up to the share count gives the same error message
            // as a failed folder choice.
            if (mIsCancelled) {
                Toast.makeText(activity, R.string.ne, Toast.LENGTH_LONG).show();
            } else if (failedSavedCount == 0) {
                Toast.makeText(activity, R.string.qn, Toast.LENGTH_SHORT).show();
            } else if (failedSavedCount == activity.mShareUris.size()) {
                Toast.makeText(activity, R.string.qp, Toast.LENGTH_LONG).show();
            } else if (failedSavedCount < activity.mShareUris.size()) {
                Toast.makeText(activity, R.string.qp, Toast.LENGTH_LONG).show();
            }

            // The activity finishes after every outcome, since its only job was this copy.
            activity.finish();
        }
    }
}
