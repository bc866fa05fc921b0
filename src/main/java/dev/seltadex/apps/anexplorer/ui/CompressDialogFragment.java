/*
 * Shows a dialog that collects an archive name and an optional password for a list of documents.
 * newInstance stores the list under "compressed_files"; onCreateDialog reads it back and fills in
 * the name field with the first document's display name. On confirm, the name, the password and
 * the same list go to mCompressListener. That field is public and must be set by the caller,
 * because a null listener makes confirm do nothing.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.welvelix.common.ui.dialog.ThinkDialogFragment;

import dev.seltadex.apps.anexplorer.model.DocumentInfo;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.util.ArrayList;

public class CompressDialogFragment extends ThinkDialogFragment {

    public CompressListener mCompressListener;

    public interface CompressListener {
        void onCompress(String name, String password, ArrayList<DocumentInfo> documentInfos);
    }

    public static CompressDialogFragment newInstance(ArrayList<DocumentInfo> compressedFiles) {
        Bundle data = new Bundle();
        data.putParcelableArrayList("compressed_files", compressedFiles);

        CompressDialogFragment fragment = new CompressDialogFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // The list must be non-empty, since get(0) below throws on an empty list.
        final ArrayList<DocumentInfo> documentInfos = arguments.getParcelableArrayList("compressed_files");

        // The name is pre-filled exactly as the first document's display name; no extension is
        // added here.
        String compressedFileName = documentInfos.get(0).displayName;

        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.bh, null);

        final EditText compressNameEditText = view.findViewById(R.id.f3);
        compressNameEditText.setText(compressedFileName);

        final EditText passwordEditText = view.findViewById(R.id.f5);
        CheckBox showPasswordCheckBox = view.findViewById(R.id.d7);
        // When checked, the password is shown as typed; when unchecked, it is masked again.
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.ko);
        builder.setView(view);

        builder.setPositiveButton(R.string.nb, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (mCompressListener != null) {
                    String compressName = compressNameEditText.getText().toString();
                    // An empty name shows a short toast and returns without calling the listener;
                    // the dialog still closes, so the user has to open it again.
                    if (TextUtils.isEmpty(compressName)) {
                        Toast.makeText(getContext(), R.string.ia, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The password is passed as entered, so an empty field yields an empty string
                    // rather than null.
                    String password = passwordEditText.getText().toString();

                    mCompressListener.onCompress(compressName, password, documentInfos);
                }
            }
        });

        // A null click listener means Cancel only dismisses the dialog, with no callback.
        builder.setNegativeButton(R.string.bs, null);

        return builder.create();
    }
}
