/*
 * Handles the rating dialog's primary button: a rating of 5 or more opens this app's store page,
 * built from its package name, and any lower rating opens feedback. Either way it then sets
 * "rate_never_show" to true in the shared config.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import dev.seltadex.apps.anexplorer.common.MainConfigHost;
import dev.seltadex.apps.anexplorer.misc.Utils;

public class EzRateStarsDialogFragment extends BaseRateStarsDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrimaryButtonClick(int numberOfStars) {
        // Example: 4 stars goes to feedback; only a full 5 opens the store listing.
        if (numberOfStars >= 5) {
            Context context = getContext();
            if (context != null) {
                String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                Utils.openMarketUrl(context, url, true);
            }
        } else {
            Utils.openFeedback(getActivity());
        }
        FragmentActivity activity = getActivity();
        // Runs after both branches, so the flag is set whatever rating was given.
        MainConfigHost.gConfigProxy.setValue(activity, "rate_never_show", true);
    }

    @Override
    public void onCancelled() {

    }
}
