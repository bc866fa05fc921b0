/*
 * Shows a bar with the number of documents waiting to be copied or moved and hands them to the
 * activity when the user pastes. show() packs the documents and the delete-after flag into the
 * fragment's arguments and puts the fragment into the move container. onCreateView reads those
 * arguments back and wires the paste and cancel buttons. Both buttons end by calling dismiss(),
 * which removes the bar.
 */
package dev.seltadex.apps.anexplorer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import dev.seltadex.apps.anexplorer.DocumentsActivity;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;

import java.util.ArrayList;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * The paste bar under the folder list while documents are copied or moved: the user browses to
 * the destination and pastes there, or cancels.
 */
public class MoveFragment extends Fragment {
    public static final String EXTRA_DOCS = "docs";
    public static final String EXTRA_DELETE_AFTER = "delete_after";

    public static void show(FragmentManager fm, ArrayList<DocumentInfo> docs, DocumentInfo fromDoc, boolean deleteAfter) {
        final Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_DOCS, docs);
        args.putParcelable("from", fromDoc);
        args.putBoolean(EXTRA_DELETE_AFTER, deleteAfter);
        final MoveFragment fragment = new MoveFragment();
        fragment.setArguments(args);
        // replace() drops any bar already in the container, so only one batch is pending at a
        // time. commitAllowingStateLoss lets this run even after the activity has saved its state.
        fm.beginTransaction().replace(R.id.launch_move_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.launch_move, container, false);
        final ArrayList<DocumentInfo> docs = getArguments().getParcelableArrayList(EXTRA_DOCS);
        // The flag picks the title wording: true gives the move count text, false gives the copy
        // count text; docs.size() fills in the number.
        final boolean deleteAfter = getArguments().getBoolean(EXTRA_DELETE_AFTER);
        ((TextView) view.findViewById(android.R.id.title)).setText(getString(
                deleteAfter ? R.string.launch_move_count : R.string.launch_copy_count, docs.size()));
        view.findViewById(android.R.id.button1).setOnClickListener(v -> {
            final DocumentsActivity activity = (DocumentsActivity) getActivity();
            // The destination is the directory shown when paste is pressed, not the one shown when
            // the bar appeared. If it is null, nothing is requested, but the bar still closes.
            final DocumentInfo toDoc = activity.getCurrentDirectory();
            if (toDoc != null) {
                activity.onMoveRequested(docs, toDoc, deleteAfter);
            }
            dismiss();
        });
        view.findViewById(android.R.id.button2).setOnClickListener(v -> dismiss());
        return view;
    }

    public final void dismiss() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
