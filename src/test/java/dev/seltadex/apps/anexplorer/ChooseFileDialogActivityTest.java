/*
 * Drives ChooseFileDialogActivity through the ChooseDirectoryDialogFragment it adds under that
 * tag, over test storage that holds Pick/f.txt. Setup opens Pick. Each test then ends the picker
 * one way and reads the result Robolectric recorded: a chosen file as a DocumentInfo extra, the OK
 * button as a clear_click flag, or the rv view as a cancel.
 */
package dev.seltadex.apps.anexplorer;

import static dev.seltadex.apps.anexplorer.OpsTests.clickRow;
import static dev.seltadex.apps.anexplorer.OpsTests.waitFor;
import static dev.seltadex.apps.anexplorer.OpsTests.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.ui.ChooseDirectoryDialogFragment;

import dv.fileexplorer.filebrowser.filemanager.R;

@RunWith(RobolectricTestRunner.class)
public class ChooseFileDialogActivityTest {
    private ChooseFileDialogActivity mActivity;
    private ChooseDirectoryDialogFragment mChooser;

    @Before
    public void setUp() throws Exception {
        write(new File(OpsTests.setUpStorage(), "Pick/f.txt"), "f");
        mActivity = Robolectric.buildActivity(ChooseFileDialogActivity.class).setup().get();
        // The cast fails the setup if the activity adds no fragment of that type under the tag.
        mChooser = (ChooseDirectoryDialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("ChooseDirectoryDialogFragment");
        clickRow(mChooser.mRecyclerView, "Pick");
    }

    @Test
    public void returnsThePickedFile() throws Exception {
        clickRow(mChooser.mRecyclerView, "f.txt");
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        final DocumentInfo picked = shadowOf(mActivity).getResultIntent().getParcelableExtra("selected_file");
        assertEquals("f.txt", picked.displayName);
    }

    @Test
    public void returnsTheClearAnswer() throws Exception {
        // The test waits for mIsClickable, so OK is only pressed once the chooser reports that it
        // takes clicks.
        waitFor(() -> mChooser.mIsClickable);
        mChooser.mOkTextView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertTrue(shadowOf(mActivity).getResultIntent().getBooleanExtra("clear_click", false));
    }

    @Test
    public void cancelClosesThePickerWithoutAResult() {
        // Expects RESULT_CANCELED, the result an activity reports when none was set, along with
        // finishing.
        mChooser.getDialog().findViewById(R.id.rv).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
        assertTrue(mActivity.isFinishing());
    }
}
