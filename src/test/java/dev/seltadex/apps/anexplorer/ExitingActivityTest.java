/*
 * Checks how ExitingActivity ends, with the ads prepared by AdsTestSetup before each test. Without
 * a loaded ad, it finishes at once and shows no dialog. Once the I_AppExit interstitial has
 * loaded, it shows that ad in a dialog, stays open, and finishes only after the main looper's
 * clock advances 500 ms.
 */
package dev.seltadex.apps.anexplorer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.welvelix.common.ad.AdController;

import dev.seltadex.apps.anexplorer.ads.AdsTestSetup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitingActivityTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AdsTestSetup.setUp(mContext);
    }

    @Test
    public void finishesAtOnceWithoutALoadedAd() {
        ExitingActivity activity = Robolectric.buildActivity(ExitingActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void showsTheLoadedAppExitAdThenFinishes() {
        AdController.getInstance().loadInterstitialAd(mContext, "I_AppExit");
        // Runs the load's work posted to the paused main looper, so the ad is ready before the
        // activity is created.
        shadowOf(Looper.getMainLooper()).idle();

        ExitingActivity activity = Robolectric.buildActivity(ExitingActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
    }
}
