/*
 * Shows a dialog that asks where to extract an archive and reports the choice to the host
 * activity. onCreateDialog reads the archive's DocumentInfo from the arguments and sets
 * mTargetDirectory to the archive's parent folder. A radio group switches between that default,
 * with the path row hidden, and a path row that opens ChooseDirectoryDialogFragment when tapped.
 * The positive button passes the DocumentInfo and mTargetDirectory to the listener, and the
 * negative button reports a cancel. The listener is taken from the Context in onAttach, so it
 * exists only when the host implements the interface.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.welvelix.common.ThLog;
import com.welvelix.common.ui.dialog.ThinkDialogFragment;

import dev.seltadex.apps.anexplorer.misc.EZFileUtils;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentStack;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.io.File;

public class ChooseUncompressDirectoryFragment extends ThinkDialogFragment {

    /**
     * Shared class logger, used here only to record a confirm with an empty target directory.
     */
    public static final ThLog gDebug = ThLog.fromClass(ChooseUncompressDirectoryFragment.class);

    /**
     * Set only in onAttach when the host Context implements the interface; while it is null, both
     * buttons just close the dialog with no callback.
     */
    public ChooseUncompressDirectoryListener mChooseUncompressDirectoryListener;
    public View mLineView;
    public TextView mSelectedPathTextView;
    public DocumentStack mDocumentStack;
    /**
     * Directory sent to the listener on confirm. It starts as the archive's parent folder and is
     * reset to that folder whenever the n6 option is checked.
     */
    public String mTargetDirectory;


    /**
     * Stores the document under "document_info", the same key onCreateDialog reads back, so the
     * fragment can be rebuilt from its arguments alone.
     */
    public static ChooseUncompressDirectoryFragment newInstance(DocumentInfo documentInfo) {
        Bundle data = new Bundle();
        data.putParcelable("document_info", documentInfo);

        ChooseUncompressDirectoryFragment fragment = new ChooseUncompressDirectoryFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener is not rejected; the dialog still works but
        // reports nothing.
        if (context instanceof ChooseUncompressDirectoryListener) {
            mChooseUncompressDirectoryListener = (ChooseUncompressDirectoryListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // Precondition: the fragment must be created through newInstance, and documentInfo.path
        // must have a parent directory, since getParentFile returns null for a path without one.
        final DocumentInfo documentInfo = arguments.getParcelable("document_info");
        final File currentFile = new File(documentInfo.path);
        final File currentFileDirectory = currentFile.getParentFile();

        final Context context = getContext();

        final String currentFileNameDirectory = currentFileDirectory.getAbsolutePath();

        // Example: for an archive at /sdcard/Download/a.zip the default target is
        // /sdcard/Download.
        mTargetDirectory = currentFileNameDirectory;

        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.bg, null);

        RadioButton radioButton0 = view.findViewById(R.id.n6);
        String currentFileNameWithoutExtension = EZFileUtils.removeExtension(documentInfo.displayName);
        radioButton0.setText(currentFileNameWithoutExtension + "/");

        mLineView = view.findViewById(R.id.tf);

        mSelectedPathTextView = view.findViewById(R.id.su);
        mSelectedPathTextView.setText(currentFileNameDirectory);
        mSelectedPathTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                FragmentManager fm = activity.getSupportFragmentManager();
                // The tag lookup keeps repeated taps from stacking a second picker on top of one
                // that is already showing.
                if(fm.findFragmentByTag("choose_directory") == null){
                    ChooseDirectoryDialogFragment.newInstance(mDocumentStack)
                            .showSafely(activity, "choose_directory");
                }
            }
        });

        RadioGroup radioGroup = view.findViewById(R.id.nb);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking n5 only reveals the path row and leaves mTargetDirectory as it is;
                // checking n6 resets the target to the parent folder and hides the row with
                // INVISIBLE, so the layout keeps its space.
                switch (checkedId) {
                    case R.id.n5: {
                        mSelectedPathTextView.setVisibility(View.VISIBLE);
                        mLineView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case R.id.n6: {
                        mTargetDirectory = currentFileNameDirectory;
                        mSelectedPathTextView.setVisibility(View.INVISIBLE);
                        mLineView.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.db);

        builder.setView(view);
        // Together with setCanceledOnTouchOutside below, this means only the two buttons close the
        // dialog, so an attached listener always gets either a selection or a cancel.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.nb, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (mChooseUncompressDirectoryListener != null) {
                    // An empty target is logged and nothing is reported; the AlertDialog still
                    // dismisses after the click.
                    if (TextUtils.isEmpty(mTargetDirectory)) {
                        gDebug.e("mTargetDirectory is empty");
                        return;
                    }

                    mChooseUncompressDirectoryListener.onDirectorySelected(documentInfo, mTargetDirectory);
                }
            }
        });

        builder.setNegativeButton(R.string.bs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (mChooseUncompressDirectoryListener != null) {
                    mChooseUncompressDirectoryListener.onChooseUncompressDirectoryCancelled();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Implemented by the host activity to receive the archive and the chosen directory, or a
     * cancel.
     */
    public interface ChooseUncompressDirectoryListener {
        void onDirectorySelected(DocumentInfo currentSelectedDirectory, String targetDirectory);

        void onChooseUncompressDirectoryCancelled();
    }
}
