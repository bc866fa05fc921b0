/*
 * Checks three rules that decide whether an ad may show, against the configuration AdsTestSetup
 * installs before each test. The rules are a daily count per vendor, a delay after the first
 * install, and a never-show switch that always_show_ads overrides.
 */
package com.welvelix.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.model.AdProviderEntity;

import dev.seltadex.apps.anexplorer.ads.AdsTestSetup;
import dev.seltadex.apps.anexplorer.ads.FEAdConfigDataProvider;
import dev.seltadex.apps.anexplorer.common.MainConfigHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdShowPolicyHelperTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AdsTestSetup.setUp(mContext);
    }

    @Test
    public void aVendorShowsNoMoreThanItsDailyCount() {
        AdController adController = AdController.getInstance();
        // Under the test setup the Admob vendor may show twice a day. After one reported show a
        // provider is still created; after the second the array is empty.
        assertEquals(1, adController.createAdProviders(mContext, "I_AppExit").length);
        AdConfigController.getInstance().reportAdShown("Admob");
        assertEquals(1, adController.createAdProviders(mContext, "I_AppExit").length);
        AdConfigController.getInstance().reportAdShown("Admob");
        assertEquals(0, adController.createAdProviders(mContext, "I_AppExit").length);
    }

    @Test
    public void noAdWithinTheDelayAfterAFreshInstall() {
        // 30 minutes is 1,800,000 ms and 2 hours is 7,200,000 ms, so the delay for I_Delayed is
        // longer than the first and at most the second.
        MainConfigHost.setFirstInstallTime(mContext, System.currentTimeMillis() - 30 * 60 * 1000L);
        assertFalse(AdShowPolicyHelper.shouldShow("I_Delayed"));
        MainConfigHost.setFirstInstallTime(mContext, System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
        assertTrue(AdShowPolicyHelper.shouldShow("I_Delayed"));
    }

    @Test
    public void noAdWhenTheConfigSaysNeverShowUnlessAlwaysShowIsOn() {
        // Replaces the data provider on the shared controller, so its never-show answer applies to
        // every check that follows in this test.
        AdConfigController.getInstance().mDataProvider = new FEAdConfigDataProvider(mContext) {
            @Override
            public boolean shouldNeverShowAd() {
                return true;
            }

            @Override
            public String getAdUnitId(String presenter, AdProviderEntity providerEntity) {
                return "unit";
            }
        };
        AdController adController = AdController.getInstance();
        assertFalse(AdShowPolicyHelper.shouldShow("I_AppExit"));
        assertFalse(adController.preCheckBeforeCreateAdPresenter("I_AppExit"));
        assertEquals(0, adController.createAdProviders(mContext, "I_AppExit").length);

        // The never-show override stays in place, so the passing checks below show that
        // always_show_ads takes precedence over it.
        MainConfigHost.gConfigProxy.setValue(mContext, "always_show_ads", true);
        assertTrue(AdShowPolicyHelper.shouldShow("I_AppExit"));
        assertTrue(adController.preCheckBeforeCreateAdPresenter("I_AppExit"));
    }
}
