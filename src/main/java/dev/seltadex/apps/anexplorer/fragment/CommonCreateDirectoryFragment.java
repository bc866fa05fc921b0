/*
 * Shows a dialog that asks for a folder name and creates that folder inside the document passed
 * under the "current_document" argument. On confirm, the name is rejected if empty and, when the
 * parent has a filesystem path, if an entry with that name already exists. Otherwise a
 * CreateDirectoryTask runs on the executor for the parent's authority and asks the documents
 * provider to create the folder in the background. Its result, or null on failure, reaches this
 * fragment's listener, which posts a CreateDirectoryEvent on the default EventBus. Only the latest
 * task is tracked, and starting a new one detaches and cancels the previous one.
 */
package dev.seltadex.apps.anexplorer.fragment;

import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welvelix.common.ThLog;
import com.welvelix.common.ui.dialog.ThinkDialogFragment;
import com.welvelix.common.util.CommonUtils;

import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.common.DialogBuilder;
import dev.seltadex.apps.anexplorer.event.CreateDirectoryEvent;
import dev.seltadex.apps.anexplorer.misc.AsyncTask;
import dev.seltadex.apps.anexplorer.misc.ProviderExecutor;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Dialog to create a directory.
 */
public class CommonCreateDirectoryFragment extends ThinkDialogFragment{
    public static final ThLog gDebug = ThLog.fromClass(CommonCreateDirectoryFragment.class);

    public CreateDirectoryTask mCreateDirectoryTask;

    /**
     * The start callback does nothing; the done callback posts an event whose success flag is true
     * only when a DocumentInfo came back.
     */
    public final CreateDirectoryTask.CreateDirectoryTaskListener mCreateDirectoryTaskListener =
            new CreateDirectoryTask.CreateDirectoryTaskListener() {
        @Override
        public void onCreateDirectoryStart() {
        }

        @Override
        public void onCreateDirectoryDone(DocumentInfo documentInfo) {
            CreateDirectoryEvent event = new CreateDirectoryEvent(documentInfo != null, documentInfo);
            EventBus.getDefault().post(event);

        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle; a missing "current_document"
        // entry leaves this null, and confirming then does nothing.
        final DocumentInfo documentInfo = getArguments().getParcelable("current_document");
        final Context context = getContext();

        final DialogBuilder builder = new DialogBuilder(context);

        final LayoutInflater dialogInflater = LayoutInflater.from(context);

        final View content = dialogInflater.inflate(R.layout.b9, null, false);
        final EditText editText = content.findViewById(android.R.id.text1);
        CommonUtils.tintWidget(editText);

        builder.setTitle(R.string.kp);
        builder.mCustomView = content;
        builder.setPositiveButton(R.string.nb, (dialog, which) -> {
            final String displayName = editText.getText().toString();
            if (TextUtils.isEmpty(displayName)) {
                Toast.makeText(context, R.string.ic, Toast.LENGTH_SHORT).show();
                return;
            }

            if (documentInfo == null) {
                return;
            }

            // The existence check needs a local path, so documents without one skip it and leave
            // duplicate handling to the provider.
            if (!TextUtils.isEmpty(documentInfo.path)) {
                final File parentPath = new File(documentInfo.path);
                if (new File(parentPath, displayName).exists()) {
                    Toast.makeText(context, R.string.t5, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Clearing the listener before cancelling means a superseded task can no longer post
            // an event.
            if (mCreateDirectoryTask != null) {
                mCreateDirectoryTask.mCreateDirectoryTaskListener = null;
                mCreateDirectoryTask.cancel(true);
            }
            // The application context is used because the task can outlive this dialog.
            mCreateDirectoryTask = new CreateDirectoryTask(
                    context.getApplicationContext(), documentInfo, displayName);
            mCreateDirectoryTask.mCreateDirectoryTaskListener = mCreateDirectoryTaskListener;
            // The listener has to be attached before execution starts, because onPreExecute reads
            // it.
            mCreateDirectoryTask.executeOnExecutor(ProviderExecutor.forAuthority(documentInfo.authority));
        });
        builder.setNegativeButton(R.string.bs, null);

        return builder.create();
    }

    /**
     * Runs onPreExecute, then doInBackground, then onPostExecute, and reports the start and the
     * result to the optional listener.
     */
    public static class CreateDirectoryTask extends AsyncTask<Void, Void, DocumentInfo> {
        public interface CreateDirectoryTaskListener {
            void onCreateDirectoryStart();

            void onCreateDirectoryDone(DocumentInfo documentInfo);
        }

        public final Context mContext;
        public final DocumentInfo mCurrentDocumentInfo;
        public final String mDisplayName;
        /**
         * Not final: it is assigned after construction, and it can be set to null to stop
         * callbacks.
         */
        public CreateDirectoryTaskListener mCreateDirectoryTaskListener;
        
        public CreateDirectoryTask(Context context,DocumentInfo currentDocumentInfo, String displayName) {
            mContext = context;
            mCurrentDocumentInfo = currentDocumentInfo;
            mDisplayName = displayName;
        }

        @Override
        public void onPreExecute() {
            if (mCreateDirectoryTaskListener != null) {
                mCreateDirectoryTaskListener.onCreateDirectoryStart();
            }
        }

        @Override
        public DocumentInfo doInBackground(Void... params) {
            ContentProviderClient client = null;
            DocumentInfo documentInfo = null;
            final ContentResolver resolver = mContext.getContentResolver();
            try {
                // Throws if no provider serves the parent's authority; the catch below turns that
                // into a null result.
                client = DocumentsApplication.acquireUnstableProviderOrThrow(
                        resolver, mCurrentDocumentInfo.derivedUri.getAuthority());
                // Asks the provider to create a child of the parent's URI with the directory MIME
                // type, then loads the new document's metadata from the returned URI.
                documentInfo = DocumentInfo.fromUri(resolver, DocumentsContract.createDocument(
                        resolver, mCurrentDocumentInfo.derivedUri,
                        "vnd.android.document/directory", mDisplayName));
            } catch (Exception e) {
                gDebug.e("Failed to create directory", e);
            } finally {
                // Released in finally so the client is freed whether or not creation succeeded; a
                // failure while releasing is ignored so it cannot replace the result.
                if (client != null) {
                    try {
                        client.release();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Null when acquiring the client, creating the folder or reading it back failed.
            return documentInfo;
        }

        @Override
        public void onPostExecute(DocumentInfo documentInfo) {
            // The same null-or-document value is passed on, so listeners must treat null as a
            // failure.
            if (mCreateDirectoryTaskListener != null) {
                mCreateDirectoryTaskListener.onCreateDirectoryDone(documentInfo);
            }
        }

    }

}
