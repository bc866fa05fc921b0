/*
 * Renames a document through a dialog that starts filled with its current display name. On OK, a
 * new name is passed to RenameTask, which runs on the executor ProviderExecutor returns for the
 * document's authority. The task calls DocumentsContract.renameDocument in the background. Back on
 * the UI side, it shows an error if the rename failed, or refreshes a DocumentsActivity if it
 * worked.
 */
package dev.seltadex.apps.anexplorer.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import dev.seltadex.apps.anexplorer.DocumentsActivity;
import dev.seltadex.apps.anexplorer.misc.AsyncTask;
import dev.seltadex.apps.anexplorer.misc.ProviderExecutor;
import dev.seltadex.apps.anexplorer.misc.Utils;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * Asks a new name for a document and renames it; the folder is listed again.
 */
public class RenameDialogFragment extends DialogFragment {
    public static void show(FragmentManager fm, DocumentInfo doc) {
        final Bundle args = new Bundle();
        args.putParcelable("document", doc);
        final RenameDialogFragment dialog = new RenameDialogFragment();
        dialog.setArguments(args);
        dialog.show(fm, "rename");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DocumentInfo doc = getArguments().getParcelable("document");
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.b9, null);
        final EditText text = view.findViewById(android.R.id.text1);
        text.setText(doc.displayName);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.fe_rename)
                .setView(view)
                .setPositiveButton(R.string.nb, (dialog, which) -> {
                    final String name = text.getText().toString().trim();
                    // Blank names and unchanged names start no task. For example, "  a.txt " trims
                    // to "a.txt", and if the display name is already "a.txt" the dialog just
                    // closes.
                    if (!TextUtils.isEmpty(name) && !name.equals(doc.displayName)) {
                        // getActivity() is read when OK is pressed, and the task keeps that
                        // activity until it finishes.
                        new RenameTask(getActivity(), doc, name).executeOnExecutor(ProviderExecutor.forAuthority(doc.authority));
                    }
                })
                .setNegativeButton(R.string.bs, null)
                .create();
    }

    public static class RenameTask extends AsyncTask<Void, Void, Boolean> {
        public final FragmentActivity mActivity;
        public final DocumentInfo mDoc;
        public final String mName;

        public RenameTask(FragmentActivity activity, DocumentInfo doc, String name) {
            mActivity = activity;
            mDoc = doc;
            mName = name;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final ContentResolver resolver = mActivity.getContentResolver();
            try {
                // A null result from renameDocument counts as a failure. Any exception is also
                // turned into false, so onPostExecute only ever receives true or false.
                return DocumentsContract.renameDocument(resolver, mDoc.derivedUri, mName) != null;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean renamed) {
            // The background call can finish after the activity has gone; in that case no error or
            // refresh is shown.
            if (!Utils.isActivityAlive(mActivity)) {
                return;
            }
            // A successful rename triggers a refresh only when the host is a DocumentsActivity;
            // other hosts get no update.
            if (!renamed) {
                Utils.showError(mActivity, R.string.launch_rename_failed);
            } else if (mActivity instanceof DocumentsActivity) {
                ((DocumentsActivity) mActivity).refresh(0);
            }
        }
    }
}
