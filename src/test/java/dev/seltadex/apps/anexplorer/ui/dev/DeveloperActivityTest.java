/*
 * Drives DeveloperActivity under Robolectric and checks what its controls store in MainConfigHost
 * or show: the fake-region and install-time dialogs, the debug-log toggle and its slide, the theme
 * taken from ThThemeManager, and the tint of the title bar's edit-mode buttons. Each test builds
 * its own activity, and tests that click idle the main looper so dialogs and posted work run
 * before the asserts. The theme manager singleton and the log level are static and shared across
 * tests, so tearDown sets them back.
 */
package dev.seltadex.apps.anexplorer.ui.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.welvelix.common.ThLog;
import com.welvelix.common.ThLogTest;
import com.welvelix.common.business.ThThemeManager;
import com.welvelix.common.ui.thinklist.ThinkListItemViewToggle;
import com.welvelix.common.ui.view.TitleBar;

import dev.seltadex.apps.anexplorer.common.MainConfigHost;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityTest {

    @After
    public void tearDown() {
        // theChosenThemeDressesTheScreen installs a test subclass here; clearing it keeps that
        // subclass out of later tests.
        ThThemeManager.gInstance = null;
        // The level a test leaves behind, as after the debug log is switched off, would otherwise
        // reach later tests.
        ThLog.gLogLevel = 5;
    }

    @Test
    public void dialogsChangeWhatTheySet() {
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();

        // Switching the fake region on asks for the code first
        ThinkListItemViewToggle fakeRegion = (ThinkListItemViewToggle) activity.mDiagnosticAdapter.getItemByItemId(19);
        // The tap does not turn the toggle on by itself: it opens UseFakeRegionDialogFragment, and
        // the asserts below show the toggle ends up on only once a code is saved.
        fakeRegion.mToggleButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DeveloperActivity.UseFakeRegionDialogFragment regionDialog = (DeveloperActivity.UseFakeRegionDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("UseFakeRegionDialogFragment");
        // Only spaces are no code
        regionDialog.mEditText.setText("  ");
        ((AlertDialog) regionDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A blank entry stores no region and leaves the toggle off.
        assertNull(MainConfigHost.getFakeRegion(activity));
        assertFalse(fakeRegion.getToggleButtonStatus());
        // A device in Turkish, whose own upper case of "i" is a dotted capital, still stores a code
        Locale locale = Locale.getDefault();
        // Example: " in" is trimmed to "in". Upper-casing it under this default locale would give
        // a dotted capital first letter, so the expected "IN" shows that the code does not use the
        // default locale for upper-casing.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            regionDialog.mEditText.setText(" in");
            ((AlertDialog) regionDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            // Restored in finally so a failed click cannot leave the Turkish default to other
            // tests.
            Locale.setDefault(locale);
        }
        // The saved code also becomes the toggle's comment and switches the toggle on.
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

    @Test
    public void theDebugLogSwitchedOffStillLogsErrors() {
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        ThinkListItemViewToggle debugLog = (ThinkListItemViewToggle) activity.mDiagnosticAdapter.getItemByItemId(8);
        // The first tap turns the debug log on. Each 200 ms idle outlasts the toggle's slide, so
        // one tap's status settles before the next tap.
        debugLog.mToggleButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        debugLog.mToggleButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // On then off leaves the stored flag false, and ThLogTest checks that errors still get
        // logged and nothing else does.
        assertFalse(MainConfigHost.isDebugEnabled(activity));
        ThLogTest.assertOnlyErrorsAreLogged();
    }

    @Test
    public void aStatusSetDuringTheSlideIsTheOneKept() {
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        ThinkListItemViewToggle debugLog = (ThinkListItemViewToggle) activity.mDiagnosticAdapter.getItemByItemId(8);
        assertFalse(debugLog.getToggleButtonStatus());
        // A tap starts the 150 ms slide to on; the code asks for off before it ends
        debugLog.mToggleButton.performClick();
        // Set while the slide started by the tap is still running. The assert after 200 ms shows
        // that the end of the slide does not bring back the "on" the tap asked for.
        debugLog.setToggleButtonStatus(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(debugLog.getToggleButtonStatus());
    }

    @Test
    public void theChosenThemeDressesTheScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // The app's theme manager, set up with theme 1 chosen
        ThThemeManager themeManager = new ThThemeManager() {
            @Override
            public int getAppThemeId(Context context) {
                return 1;
            }
        };
        // These fields are filled by hand and marked initialised, so the manager's map leads id 1
        // to Theme_AppCompat_NoActionBar.
        themeManager.mAppInitTheme = context.getApplicationInfo().theme;
        ThThemeManager.ThemeSpec chosen = new ThThemeManager.ThemeSpec();
        chosen.theme = R.style.Theme_AppCompat_NoActionBar;
        themeManager.mAppThemesMap.put(1, chosen);
        themeManager.mIsThemeInitialized = true;
        ThThemeManager.gInstance = themeManager;

        // Built only after gInstance is set, so the activity created by setup() finds the test
        // manager.
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        assertEquals(R.style.Theme_AppCompat_NoActionBar, activity.getConfiguredThemeResId());
    }

    @Test
    public void editModeButtonsTakeTheEditColor() {
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        TitleBar titleBar = activity.findViewById(R.id.r7);
        // Set on the field before switchMode, which builds the edit-mode buttons that are expected
        // to carry this color.
        titleBar.mEditTitleButtonColor = Color.YELLOW;
        // Three buttons in two slots: one icon and the overflow button
        List<TitleBar.TitleButtonInfo> buttons = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            TitleBar.TitleButtonInfo button = new TitleBar.TitleButtonInfo();
            button.iconResHolder = new TitleBar.IconResHolder(R.drawable.th_ic_vector_more);
            buttons.add(button);
        }
        titleBar.mTitleEditButtonsInfo = buttons;
        titleBar.switchMode(TitleBar.TitleMode.Edit);

        // assertEquals works here because PorterDuffColorFilter compares by color and mode, not by
        // identity.
        PorterDuffColorFilter editColor = new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
        assertEquals(editColor, titleBar.mEditModeViewHolder.leftButton.getColorFilter());
        ViewGroup rightButtons = titleBar.mEditModeViewHolder.rightButtonsContainer;
        assertEquals(2, rightButtons.getChildCount());
        // Both children, the icon and the overflow button, hold their ImageView under
        // ib_right_button and must carry the same tint.
        for (int i = 0; i < 2; i++) {
            ImageView button = rightButtons.getChildAt(i).findViewById(R.id.ib_right_button);
            assertEquals(editColor, button.getColorFilter());
        }
    }
}
