package dev.seltadex.apps.anexplorer.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.welvelix.common.util.CommonUtils;

public class DialogFragment extends AppCompatDialogFragment {

    /**
     * Throws ClassCastException unless dialog is an androidx AlertDialog.
     */
    public static Button getButton(Dialog dialog, int button) {
        return ((AlertDialog) dialog).getButton(button);
    }

    /**
     * Each of the three buttons is passed to CommonUtils.tintButton.
     */
    public static void tintButtons(Dialog dialog) {
        CommonUtils.tintButton(getButton(dialog, AlertDialog.BUTTON_POSITIVE));
        CommonUtils.tintButton(getButton(dialog, AlertDialog.BUTTON_NEGATIVE));
        CommonUtils.tintButton(getButton(dialog, AlertDialog.BUTTON_NEUTRAL));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With getShowsDialog() false there is no dialog to tint.
        if (!getShowsDialog()) {
            return;
        }
        // Tint the buttons, let's wait for the dialog to be shown first
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    // Any exception from tinting is ignored, and the dialog still shows.
                    tintButtons(getDialog());
                } catch (Exception e) {
                }
            }
        });
    }

}
