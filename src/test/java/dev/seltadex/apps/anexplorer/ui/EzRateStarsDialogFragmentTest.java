/*
 * Checks what the rating dialog does with the star count. Five stars start a view of the app's
 * Play Store page, and four start a mailto send for feedback. A mail app is registered for mailto:
 * sends first, so the package manager has an activity that answers that intent.
 */
package dev.seltadex.apps.anexplorer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EzRateStarsDialogFragmentTest {

    /**
     * Each call shows a new fragment, sets the stars, presses the positive button and returns the
     * next started intent. Robolectric's getNextStartedActivity removes that intent from its
     * queue, so a call reads only its own intent, or null if none was started.
     */
    private static Intent rate(AppCompatActivity activity, int stars) {
        EzRateStarsDialogFragment fragment = new EzRateStarsDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "rate");
        // Runs the pending fragment transaction so the dialog exists and mRatingBar is set before
        // it is used.
        shadowOf(Looper.getMainLooper()).idle();
        fragment.mRatingBar.setRating(stars);
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any work posted by the click run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fiveStarsOpenTheStoreFewerOpenFeedback() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A mail app that takes the feedback
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);

        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                rate(activity, 5).getDataString());
        assertEquals(Intent.ACTION_SENDTO, rate(activity, 4).getAction());
    }
}
