/*
 * Shows a masked password prompt for an archive. On OK it hands the typed text, along with the
 * document and target directory from its arguments, to a listener found on the attached context.
 * newInstance writes the arguments and onCreateDialog reads them back under the same keys, so a
 * fragment rebuilt by the framework gets the same values. The negative button has no listener and
 * only dismisses.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.welvelix.common.ui.dialog.ThinkDialogFragment;

import dev.seltadex.apps.anexplorer.model.DocumentInfo;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * Asks the password of an encrypted archive before it is extracted into the target directory.
 */
public class InputPasswordDialogFragment extends ThinkDialogFragment {

    /**
     * Set only when the host context implements the interface; without it OK just closes.
     */
    public InputPasswordListener mInputPasswordListener;

    public static InputPasswordDialogFragment newInstance(DocumentInfo documentInfo, String targetDirectory) {
        Bundle args = new Bundle();
        args.putParcelable("document_info", documentInfo);
        args.putString("target_directory", targetDirectory);
        InputPasswordDialogFragment fragment = new InputPasswordDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the context passed here is checked, so a parent fragment that implements the
        // interface is not picked up.
        if (context instanceof InputPasswordListener) {
            mInputPasswordListener = (InputPasswordListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DocumentInfo documentInfo = getArguments().getParcelable("document_info");
        final String targetDirectory = getArguments().getString("target_directory");

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.b9, null);
        final EditText passwordEditText = view.findViewById(android.R.id.text1);
        // The password variation masks the characters as they are typed.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.ops_input_password)
                .setView(view)
                .setPositiveButton(R.string.nb, (dialogInterface, which) -> {
                    if (mInputPasswordListener != null) {
                        // The text is read when OK is pressed, so an empty field passes an empty
                        // string to the listener.
                        mInputPasswordListener.onInputPassword(passwordEditText.getText().toString(), targetDirectory, documentInfo);
                    }
                })
                .setNegativeButton(R.string.bs, null)
                .create();
        // Only outside touches are turned off; the back key can still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface InputPasswordListener {
        void onInputPassword(String password, String targetDirectory, DocumentInfo documentInfo);
    }
}
