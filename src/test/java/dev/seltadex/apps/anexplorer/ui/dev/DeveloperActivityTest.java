package dev.seltadex.apps.anexplorer.ui.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.welvelix.common.ui.thinklist.ThinkListItemViewToggle;

import dev.seltadex.apps.anexplorer.common.MainConfigHost;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityTest {

    @Test
    public void dialogsChangeWhatTheySet() {
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();

        // Switching the fake region on asks for the code first
        ThinkListItemViewToggle fakeRegion = (ThinkListItemViewToggle) activity.mDiagnosticAdapter.getItemByItemId(19);
        fakeRegion.mToggleButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DeveloperActivity.UseFakeRegionDialogFragment regionDialog = (DeveloperActivity.UseFakeRegionDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("UseFakeRegionDialogFragment");
        // Only spaces are no code
        regionDialog.mEditText.setText("  ");
        ((AlertDialog) regionDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(MainConfigHost.getFakeRegion(activity));
        assertFalse(fakeRegion.getToggleButtonStatus());
        // A device in Turkish, whose own upper case of "i" is a dotted capital, still stores a code
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            regionDialog.mEditText.setText(" in");
            ((AlertDialog) regionDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("IN", MainConfigHost.getFakeRegion(activity));
        assertEquals("IN", fakeRegion.mCommentTextView.getText().toString());
        assertTrue(fakeRegion.getToggleButtonStatus());

        // "Reset to Show Ads" puts the install time back to 2000
        activity.mInfoOperationClickListener.onThinkItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog installTimeDialog = (AlertDialog) ((DeveloperActivity.InstallTimeDialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("InstallTimeDialogFragment")).getDialog();
        installTimeDialog.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(946684800000L, MainConfigHost.getFreshInstallTime(activity));
    }
}
