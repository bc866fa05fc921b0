/*
 * Checks the ads debug screen and the provider status screen under Robolectric, each test starting
 * from the ad state that AdsTestSetup rebuilds before it. The first test flips a toggle in the
 * debug list, reads the stored setting back, then clicks an operation item and inspects the intent
 * the activity tried to start; the second creates the providers of one presenter before building
 * the status screen and reads the text it renders.
 */
package dev.seltadex.apps.anexplorer.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welvelix.common.ad.AdController;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListItemViewOperation;
import com.welvelix.common.ui.thinklist.ThinkListItemViewToggle;

import dev.seltadex.apps.anexplorer.common.MainConfigHost;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsDebugActivityTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears the ad controllers' singletons and loads the test remote config before every
        // test, so no ad state carries over from one test to the next.
        AdsTestSetup.setUp(mContext);
    }

    @Test
    public void togglesAlwaysShowAdsAndOpensTheProviderStatus() {
        AdsDebugActivity activity = Robolectric.buildActivity(AdsDebugActivity.class).setup().get();
        ThinkList list = activity.findViewById(R.id.ra);
        ThinkListItemViewToggle toggle = (ThinkListItemViewToggle) list.getAdapter().getItemByItemId(11);
        // The setting starts off, so only the click below can have turned it on.
        assertFalse(MainConfigHost.getAlwaysShowAdsEnabled(activity));
        toggle.mToggleButton.performClick();
        // idleFor moves the main looper clock 200 ms ahead, so work the click posted, even with a
        // delay, runs before the setting is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(MainConfigHost.getAlwaysShowAdsEnabled(activity));

        ((ThinkListItemViewOperation) list.getAdapter().getItemByItemId(21)).performClick();
        // Robolectric records started activities instead of launching them; getNextStartedActivity
        // hands back the one the click started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdProviderStatusActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void providerStatusListsEachVendorWithItsState() {
        // The providers must exist before the screen is built, since its text is read right after
        // setup.
        AdController.getInstance().createAdProviders(mContext, "I_AppExit");
        AdProviderStatusActivity activity = Robolectric.buildActivity(AdProviderStatusActivity.class).setup().get();
        String status = ((TextView) activity.findViewById(R.id.ru)).getText().toString();
        // Each vendor is listed as name---state; Admob, the vendor in the configured flow, is
        // inited and Mopub is not.
        assertTrue(status.contains("Admob---inited"));
        assertTrue(status.contains("Mopub---not inited"));
    }
}
