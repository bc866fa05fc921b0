/*
 * Extracts an archive handed to the activity as intent data. A CheckEncryptTask resolves the URI
 * to a DocumentInfo and tests whether the zip is encrypted. A directory chooser, and a password
 * dialog when it is encrypted, then lead to an UncompressTask. Its listener shows a cancellable
 * progress dialog, and FileUncompressEvent posts on the EventBus advance a per-file counter in
 * that dialog. The activity finishes when the user cancels a dialog, when resolution or checking
 * fails, or after the result toast once extraction ends.
 */
package dev.seltadex.apps.anexplorer;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welvelix.common.AsyncTaskHighPriority;
import com.welvelix.common.ThLog;
import com.welvelix.common.business.ManagedAsyncTask;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;

import dev.seltadex.apps.anexplorer.common.ActionBarActivity;
import dev.seltadex.apps.anexplorer.common.CancelOperation;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.common.MediaStoreHelper;
import dev.seltadex.apps.anexplorer.common.ProgressDialogListenerAdapter;
import dev.seltadex.apps.anexplorer.event.FileUncompressEvent;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentStack;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.setting.SettingsActivity;
import dev.seltadex.apps.anexplorer.ui.ChooseDirectoryDialogFragment;
import dev.seltadex.apps.anexplorer.ui.ChooseUncompressDirectoryFragment;
import dev.seltadex.apps.anexplorer.ui.InputPasswordDialogFragment;
import dev.seltadex.apps.anexplorer.zip.ZipFile;
import dev.seltadex.apps.anexplorer.zip.exception.ZipException;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UncompressActivity extends ActionBarActivity
        implements InputPasswordDialogFragment.InputPasswordListener,
        ChooseUncompressDirectoryFragment.ChooseUncompressDirectoryListener,
        ChooseDirectoryDialogFragment.ChooseDirectoryListener {
    public static final ThLog gDebug = ThLog.fromClass(UncompressActivity.class);

    /**
     * Set from the check result and read in onDirectorySelected to choose between asking for a
     * password and extracting at once.
     */
    public boolean mIsEncrypted = false;
    public CheckEncryptTask mCheckEncryptTask;
    public UncompressTask mUncompressTask;

    /**
     * A null DocumentInfo means the URI could not be resolved or the zip check threw, so the
     * activity closes without a message.
     */
    public final CheckEncryptTask.CheckEncryptListener mCheckEncryptListener = new CheckEncryptTask.CheckEncryptListener() {
        @Override
        public void onCheckEncryptCompleted(boolean isEncrypted, DocumentInfo documentInfo) {
            if (documentInfo == null) {
                finish();
            } else {
                mIsEncrypted = isEncrypted;
                ChooseUncompressDirectoryFragment.newInstance(documentInfo)
                        .showSafely(UncompressActivity.this, "ChooseUncompressDirectoryFragment");
            }
        }
    };

    public final UncompressTask.UncompressTaskListener mUncompressTaskListener
            = new UncompressTask.UncompressTaskListener() {
        // Captured in onStart so the cancel button and onFinish act on the same id that runTask
        // passes to uncompressDocument.
        public String mTaskId;
        // Reset on each onStart and set by the cancel button; onFinish tests it before
        // resultSuccess, so a cancelled run shows the cancel toast even though it returns false.
        public boolean mIsCancelled = false;

        public final ProgressDialogListenerAdapter mProgressDialogListenerAdapter = new ProgressDialogListenerAdapter() {
            @Override
            public void onProgressCancelButtonClick(ProgressDialogFragment fragment) {
                mIsCancelled = true;
                // Cancels by task id, the same id handed to DocumentsContract.uncompressDocument,
                // rather than by cancelling the AsyncTask.
                CancelOperation.cancelTask(mTaskId);
            }
        };

        @Override
        public void onStart(String taskId) {
            mTaskId = taskId;
            mIsCancelled = false;
            // Skips creating a second dialog if one with this tag is already attached.
            if (getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment") == null) {
                Context applicationContext = getApplicationContext();
                // Display settings travel in the arguments bundle under "parameter", while the
                // cancel listener is set on the instance below.
                ProgressDialogFragment.Parameter parameter = new ProgressDialogFragment.Parameter();
                parameter.message = applicationContext.getString(R.string.tq);
                parameter.progressColor = SettingsActivity.getAccentColor();
                parameter.cancelable = true;
                parameter.taskId = taskId;
                ProgressDialogFragment fragment = new ProgressDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("parameter", parameter);
                fragment.setArguments(bundle);
                fragment.mProgressDialogListener = mProgressDialogListenerAdapter;
                if (fragment.mProgressDialogListener != null) {
                    mProgressDialogListenerAdapter.getId();
                    fragment.mListenerId = null;
                }
                fragment.showSafely(UncompressActivity.this, "ProgressDialogFragment");
            }
        }

        @Override
        public void onFinish(boolean resultSuccess) {
            // Called on every outcome, cancelled or not, so the task id is always handed back to
            // CancelOperation when the run ends.
            CancelOperation.removeCancelledTask(mTaskId);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment");
            if (fragment != null) {
                ((ProgressDialogFragment) fragment).dismissSafely(UncompressActivity.this);
            }
            if (mIsCancelled) {
                Toast.makeText(getApplicationContext(), R.string.ne, Toast.LENGTH_LONG).show();
            } else if (resultSuccess) {
                Toast.makeText(getApplicationContext(), R.string.tp, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.to, Toast.LENGTH_SHORT).show();
            }
            // Every outcome ends the activity, so one activity instance serves exactly one
            // extraction.
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate so the activity opens with no transition animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        // Only a fresh launch starts the check; on recreation mCheckEncryptTask stays null and the
        // flow continues through whatever fragments are restored.
        if (savedInstanceState == null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                mCheckEncryptTask = new CheckEncryptTask(this, uri);
                mCheckEncryptTask.mCheckEncryptListener = mCheckEncryptListener;
                AsyncTaskHighPriority.executeParallel(mCheckEncryptTask);
            } else {
                finish();
                // Returning here skips EventBus registration for a launch with no data URI.
                return;
            }
        }

        // Needed so onFileUncompressEvent receives per-file progress on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        // Listeners are cleared before cancelling so a late task callback cannot show dialogs,
        // toasts or call finish on a destroyed activity.
        if (mUncompressTask != null) {
            mUncompressTask.mUncompressTaskListener = null;
            mUncompressTask.cancel(true);
        }

        if (mCheckEncryptTask != null) {
            mCheckEncryptTask.mCheckEncryptListener = null;
            mCheckEncryptTask.cancel(true);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment progressDialogFragment = fragmentManager.findFragmentByTag("ProgressDialogFragment");
        if (progressDialogFragment != null) {
            ((ProgressDialogFragment) progressDialogFragment).dismissSafely(this);
        }

        super.onDestroy();
    }

    @Override
    public void onInputPassword(String password, String targetDirectory, DocumentInfo documentInfo) {
        // Reached from the password dialog, which carries the document and directory picked
        // earlier in onDirectorySelected.
        mUncompressTask = new UncompressTask(this, documentInfo, targetDirectory, password);
        mUncompressTask.mUncompressTaskListener = mUncompressTaskListener;
        AsyncTaskHighPriority.executeParallel(mUncompressTask);
    }

    @Override
    public void onDirectorySelected(DocumentInfo documentFile, String content) {
        // Encrypted archives detour through the password dialog, which later calls
        // onInputPassword; otherwise extraction starts with a null password.
        if (mIsEncrypted) {
            InputPasswordDialogFragment fragment = InputPasswordDialogFragment.newInstance(documentFile, content);
            fragment.showSafely(this, "InputPasswordDialogFragment");
        } else {
            mUncompressTask = new UncompressTask(this, documentFile, content, null);
            mUncompressTask.mUncompressTaskListener = mUncompressTaskListener;
            AsyncTaskHighPriority.executeParallel(mUncompressTask);
        }
    }

    @Override
    public void onCreateChooseDirectoryDialogFailed() {
        finish();
    }

    @Override
    public void onCancelClick() {
        finish();
    }

    @Override
    public void onClearClick() {
    }

    @Override
    public void onChooseDirectory(DocumentInfo documentInfo, DocumentStack parent) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Writes the picked path and document stack straight into the open chooser and updates its
        // label; if no chooser is found under its tag, the failure toast is shown and the activity
        // ends.
        Fragment fragment = fragmentManager.findFragmentByTag("ChooseUncompressDirectoryFragment");
        if (fragment instanceof ChooseUncompressDirectoryFragment) {
            ChooseUncompressDirectoryFragment chooseFragment = (ChooseUncompressDirectoryFragment) fragment;
            chooseFragment.mTargetDirectory = documentInfo.path;
            chooseFragment.mDocumentStack = parent;
            chooseFragment.mSelectedPathTextView.setText(documentInfo.path);
        } else {
            Toast.makeText(this, R.string.to, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onChooseFile(DocumentInfo documentInfo) {
    }

    @Override
    public void onChooseUncompressDirectoryCancelled() {
        finish();
    }

    /**
     * Static so it keeps only the application context and not the activity; results return through
     * mCheckEncryptListener, which onDestroy may clear.
     */
    public static class CheckEncryptTask extends AsyncTask<Void, Void, CheckEncryptTask.CheckEncryptResult> {

        public final Uri mUri;
        @SuppressLint("StaticFieldLeak")
        public Context mAppContext;
        public ContentResolver mContentResolver;

        public CheckEncryptTask(Context context, Uri uri) {
            mAppContext = context.getApplicationContext();
            mContentResolver = mAppContext.getContentResolver();
            mUri = uri;
        }

        @Override
        public CheckEncryptResult doInBackground(Void... params) {
            DocumentInfo documentInfo = null;
            Uri uri = mUri;
            try {
                // URIs from this app's own external storage provider authority are resolved
                // through the content resolver; any other URI must map to a local file path via
                // MediaStoreHelper.
                if ("dv.fileexplorer.filebrowser.filemanager.externalstorage.documents".equals(uri.getAuthority())) {
                    documentInfo = DocumentInfo.fromUri(mContentResolver, uri);
                } else {
                    String localPath = MediaStoreHelper.getPath(mAppContext, uri);
                    if (!TextUtils.isEmpty(localPath)) {
                        documentInfo = DocumentInfo.fromFile(mAppContext, mContentResolver, new File(localPath));
                    } else {
                        // An empty path leaves documentInfo null, which becomes the (false, null)
                        // result and closes the activity.
                        gDebug.e("Failed to get path from uri: " + uri);
                    }
                }
            } catch (FileNotFoundException e) {
                gDebug.e("Failed to get DocumentInfo from uri, uri: " + mUri.toString());
            }

            CheckEncryptResult result;
            if (documentInfo == null) {
                result = new CheckEncryptResult(false, null);

            } else {
                // The encryption test opens the file at documentInfo.path as a zip; a ZipException
                // is reported like an unresolved URI, with a null document.
                ZipFile zipFile = new ZipFile(new File(documentInfo.path));

                boolean isZipFileEncrypted;
                try {
                    isZipFileEncrypted = zipFile.isEncrypted();
                    result = new CheckEncryptResult(isZipFileEncrypted, documentInfo);
                } catch (ZipException e) {
                    gDebug.e("Failed to check encrypt, path: " + documentInfo.path);
                    result = new CheckEncryptResult(false, null);
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(CheckEncryptResult checkEncryptResult) {
            // The listener is null once onDestroy has detached it, and then the result is dropped.
            CheckEncryptListener listener = mCheckEncryptListener;
            if (listener != null) {
                boolean isEncrypted = checkEncryptResult.isEncrypted;
                DocumentInfo documentInfo = checkEncryptResult.documentInfo;
                listener.onCheckEncryptCompleted(isEncrypted, documentInfo);
            }
        }

        public CheckEncryptListener mCheckEncryptListener;

        public class CheckEncryptResult {

            public final boolean isEncrypted;
            public final DocumentInfo documentInfo;

            public CheckEncryptResult(boolean isEncrypted, DocumentInfo documentInfo) {

                this.isEncrypted = isEncrypted;
                this.documentInfo = documentInfo;
            }
        }

        public interface CheckEncryptListener {
            void onCheckEncryptCompleted(boolean isEncrypted, DocumentInfo documentInfo);
        }

    }


    /**
     * Runs through the ManagedAsyncTask hooks onPreRun, runInBackground and onPostRun; mTaskId
     * ties the run to the progress dialog's cancel button.
     */
    public static class UncompressTask extends ManagedAsyncTask<Void, Void, Boolean> {

        public ContentResolver mContentResolver;
        public DocumentInfo mDocumentInfo;
        public String mPassword;
        public String mTargetDirectory;
        /**
         * Written once on the background thread before extraction, and read on the main thread by
         * onFileUncompressEvent to scale the progress bar.
         */
        public long mTotalFileCount;
        /**
         * Incremented only by onFileUncompressEvent on the main thread, once per event, never
         * inside this task.
         */
        public long mProcessedCount;

        public UncompressTask(Context context,
                              DocumentInfo documentInfo, String targetDirectory, String password) {
            mContentResolver = context.getApplicationContext().getContentResolver();
            mDocumentInfo = documentInfo;
            mPassword = password;
            mTargetDirectory = targetDirectory;
        }

        @Override
        public void onPreRun() {
            if (mUncompressTaskListener != null) {
                mUncompressTaskListener.onStart(mTaskId);
            }
        }

        @Override
        public Boolean runInBackground(Void... params) {
            Boolean resultSuccess;
            if (mDocumentInfo == null) {
                resultSuccess = false;
            } else {
                // If counting fails, mTotalFileCount stays 0; the progress handler then shows only
                // the plain message, and extraction is still attempted.
                try {
                    mTotalFileCount = FEUtil.getZipTotalFileCount(new File(mDocumentInfo.path));
                } catch (IOException e) {
                    gDebug.e("Failed to get total file count, path: " + mDocumentInfo.path, e);
                }

                // Extraction goes through the document's derivedUri, while counting and the
                // encryption check read documentInfo.path directly.
                resultSuccess = DocumentsContract.uncompressDocument(mContentResolver,
                        mDocumentInfo.derivedUri, mTargetDirectory, mPassword, mTaskId);
            }

            return resultSuccess;
        }

        @Override
        public void onPostRun(Boolean result) {
            if (mUncompressTaskListener != null) {
                mUncompressTaskListener.onFinish(result);
            }
        }

        public UncompressTaskListener mUncompressTaskListener;

        public interface UncompressTaskListener {
            void onStart(String taskId);

            void onFinish(boolean resultSuccess);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Close the activity on any touch that no view handled
        finish();
        // The touch still reaches the default handler after finish is requested.
        return super.onTouchEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileUncompressEvent(FileUncompressEvent fileUncompressEvent) {
        // Events that arrive while no UncompressTask exists are ignored.
        if (mUncompressTask != null) {
            mUncompressTask.mProcessedCount ++;
            UncompressTask.UncompressTaskListener listener = mUncompressTask.mUncompressTaskListener;
            // A cleared listener marks a task detached by onDestroy, so no dialog update is
            // attempted for it.
            if (listener != null) {
                long processedCount = mUncompressTask.mProcessedCount;
                long totalFileCount = mUncompressTask.mTotalFileCount;

                FragmentManager fragmentManager = getSupportFragmentManager();

                Fragment fragment = fragmentManager.findFragmentByTag("ProgressDialogFragment");
                if (fragment != null) {
                    ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment)fragment;
                    // Counts are shown only above one file. With a total of 5, the third event
                    // appends "(3/5)" to the message and sets progress 3 on a maximum of 5. With a
                    // total of 0, because counting failed, or 1, only the plain message is set.
                    if (totalFileCount > 1) {
                        progressDialogFragment.setMessage(getString(R.string.tq)+"("+processedCount+"/"+totalFileCount+")");
                        progressDialogFragment.mParameter.progress = processedCount;
                        progressDialogFragment.refreshProgressValue();
                        progressDialogFragment.mParameter.max = totalFileCount;
                        progressDialogFragment.refreshProgressValue();
                    } else {
                        progressDialogFragment.setMessage(getString(R.string.tq));
                    }
                }
            }
        }
    }
}
