/*
 * Hosts the update dialog for activities that cannot host a fragment.
 * UpdateController.showUpdateDialog starts it with the "version_info" extra, it builds the same
 * fragment arguments, and its fragment subclass finishes the activity when the dialog closes.
 */
package com.welvelix.common.appupdate;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welvelix.common.activity.ThinkActivity;

public class UpdateDialogActivity extends ThinkActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        LinearLayout layout = new LinearLayout(this);
        // A tap on the empty layout behind the dialog closes the activity.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(layout);

        UpdateController.VersionInfo versionInfo = getIntent().getParcelableExtra("version_info");
        UpdateDialogFragmentInDialogActivity updateDialogFragment = new UpdateDialogFragmentInDialogActivity();
        updateDialogFragment.setArguments(UpdateDialogFragment.buildArguments(versionInfo));
        updateDialogFragment.show(getSupportFragmentManager(), "UpdateDialogFragmentInDialogActivity");
	}

    public static class UpdateDialogFragmentInDialogActivity extends UpdateDialogFragment {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Finishing on dismiss keeps an empty host activity from staying on screen after the
            // dialog closes.
            if (getActivity() != null) {
                getActivity().finish();
            }
            super.onDismiss(dialog);
        }
    }
}
