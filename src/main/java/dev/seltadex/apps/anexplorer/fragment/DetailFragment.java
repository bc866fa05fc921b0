/*
 * Shows a document's details in an alert dialog built from the document passed in the arguments.
 * show and showAsDialog both store the document under the "document" key, and onCreateDialog reads
 * it back and builds one message line for each known detail.
 */
package dev.seltadex.apps.anexplorer.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * The details of a document: name, path, size and date.
 */
public class DetailFragment extends DialogFragment {
    public static void show(FragmentManager fm, DocumentInfo doc) {
        showAsDialog(fm, doc);
    }

    public static void showAsDialog(FragmentManager fm, DocumentInfo doc) {
        final Bundle args = new Bundle();
        args.putParcelable("document", doc);
        final DetailFragment dialog = new DetailFragment();
        dialog.setArguments(args);
        dialog.show(fm, "document_details");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DocumentInfo doc = getArguments().getParcelable("document");
        final StringBuilder message = new StringBuilder();
        message.append(getString(R.string.launch_name)).append(' ').append(doc.displayName);
        // Each optional line is added only when its value is known: a non-null path, a size of
        // zero or more, and a positive modification time.
        if (doc.path != null) {
            message.append('\n').append(getString(R.string.nr)).append(' ').append(doc.path);
        }
        if (doc.size >= 0) {
            message.append('\n').append(getString(R.string.rj)).append(' ').append(FEUtil.getHumanFriendlyByteCount(doc.size));
        }
        if (doc.lastModified > 0) {
            // The modification time is formatted relative to the current clock.
            message.append('\n').append(getString(R.string.lb)).append(' ')
                    .append(FEUtil.getHumanFriendlyTimeString(getActivity(), doc.lastModified, System.currentTimeMillis(), false));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.jd)
                .setMessage(message)
                .setPositiveButton(R.string.cy, null)
                .create();
    }
}
