/*
 * Builds a dialog whose content is a five-star rating bar centred in a frame, and reports the
 * outcome to the subclass through two callbacks. The positive button passes the whole-star rating.
 * The negative button and a cancel of the dialog both call onCancelled.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.welvelix.common.ui.dialog.ThinkDialogFragment;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * Asks for a rating of one to five stars. The primary button hands the stars to the subclass;
 * cancelling tells it so.
 */
public abstract class BaseRateStarsDialogFragment extends ThinkDialogFragment {
    /**
     * Public and only assigned in onCreateDialog, so it is null until the dialog is first built;
     * the positive button's listener reads it at click time.
     */
    public RatingBar mRatingBar;

    public abstract void onPrimaryButtonClick(int numberOfStars);

    public abstract void onCancelled();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(requireContext());
        mRatingBar = new RatingBar(requireContext());
        mRatingBar.setNumStars(5);
        // A step size of 1 keeps the rating whole, so the int cast below loses nothing: a rating
        // of 3.0 becomes 3, and an untouched bar gives 0.
        mRatingBar.setStepSize(1);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        frameLayout.addView(mRatingBar, lp);

        ThinkDialogFragment.Builder builder = new ThinkDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.rate_stars_title);
        builder.mContentView = frameLayout;
        builder.setPositiveButton(R.string.nb, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPrimaryButtonClick((int) mRatingBar.getRating());
            }
        });
        builder.setNegativeButton(R.string.bs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancelled();
            }
        });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs after the framework's own cancel handling, so a cancelled dialog reaches the
        // subclass the same way the negative button does.
        onCancelled();
    }
}
