/*
 * Drives interstitial ads through AdController and through one Admob provider, using the test
 * setup's placeholder ads and Robolectric's main looper to run posted work. The first test follows
 * one operation ad from load to close, then checks the show interval. The other two check that a
 * provider's load timeout reports nothing once the provider has been destroyed or loaded again.
 */
package com.welvelix.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.PlaceholderAdView;
import com.welvelix.common.ad.admob.provider.AdmobInterstitialAdProvider;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.callback.InterstitialAdProviderCallback;

import dev.seltadex.apps.anexplorer.ads.AdsTestSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdControllerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AdsTestSetup.setUp(mContext);
    }

    @Test
    public void operationAdLoadsShowsClosesAndWaitsForTheInterval() {
        AdController adController = AdController.getInstance();
        assertTrue(adController.loadInterstitialAd(mContext, "I_Operation"));
        // Loading finishes through work posted to the main looper, so that work is run before the
        // loaded state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adController.isInterstitialAdLoaded(mContext, "I_Operation"));

        assertTrue(adController.showInterstitialAdIfLoaded(mContext, "I_Operation"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = dialog.findViewById(android.R.id.content);
        // The ad's view is the first child of the dialog's content; inside it, the placeholder ad
        // comes first and its close button second.
        ViewGroup adRoot = (ViewGroup) root.getChildAt(0);
        assertTrue(adRoot.getChildAt(0) instanceof PlaceholderAdView);
        InterstitialAdController interstitialAdController = InterstitialAdController.getInstance(mContext);
        // While the ad is shown, the controller keeps exactly one presenter in its map of shown
        // ads.
        assertEquals(1, interstitialAdController.mShownAdPresenterMap.size());

        // Its close reaches the presenter's callback, which drops the presenter
        ((Button) adRoot.getChildAt(1)).performClick();
        // Runs the work the click posted before the dialog and the map are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(interstitialAdController.mShownAdPresenterMap.get("I_Operation"));

        // A second one within the interval is refused by the show policy
        assertFalse(AdShowPolicyHelper.shouldShow("I_Operation"));
        // The load is refused as well as the show, so no new ad is requested within the interval.
        assertFalse(adController.loadInterstitialAd(mContext, "I_Operation"));
        assertFalse(adController.showInterstitialAdIfLoaded(mContext, "I_Operation"));
    }

    @Test
    public void aProviderDestroyedWhileLoadingReportsNoTimeout() {
        AdmobInterstitialAdProvider provider = newProvider();
        FailureCounter callback = new FailureCounter();
        provider.setCallback(callback);
        provider.loadAd(mContext);
        provider.destroy(mContext);

        // 61 seconds of fake time let any delayed timeout task that the load posted run;
        // destroying first must leave no failure report and no timeout flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, callback.mFailures);
        assertFalse(provider.mIsRequestTimeout);
    }

    @Test
    public void aSecondLoadLeavesNoStaleTimeoutBehind() {
        AdmobInterstitialAdProvider provider = newProvider();
        FailureCounter callback = new FailureCounter();
        provider.setCallback(callback);
        provider.loadAd(mContext);
        // After the second load completes, neither load's timeout may fire later.
        provider.loadAd(mContext);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(provider.isAdLoaded());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, callback.mFailures);
        assertFalse(provider.mIsRequestTimeout);
    }

    private AdmobInterstitialAdProvider newProvider() {
        return new AdmobInterstitialAdProvider(mContext,
                new AdProviderEntity("Admob-Interstitial", "Admob", null), "unit");
    }

    /**
     * Counts only load failures and ignores the other callbacks, since the timeout tests only ask
     * whether a failure was reported.
     */
    private static class FailureCounter implements InterstitialAdProviderCallback {
        int mFailures;

        @Override
        public void onAdFailedToLoad() {
            mFailures++;
        }

        @Override
        public void onAdImpression() {
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdClosed() {
        }
    }
}
