package com.welvelix.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvelix.common.ad.config.AdConfigController;

import dev.seltadex.apps.anexplorer.ads.AdsTestSetup;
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
        assertEquals(1, adController.createAdProviders(mContext, "I_AppExit").length);
        AdConfigController.getInstance().reportAdShown("Admob");
        assertEquals(1, adController.createAdProviders(mContext, "I_AppExit").length);
        AdConfigController.getInstance().reportAdShown("Admob");
        assertEquals(0, adController.createAdProviders(mContext, "I_AppExit").length);
    }

    @Test
    public void noAdWithinTheDelayAfterAFreshInstall() {
        MainConfigHost.setFirstInstallTime(mContext, System.currentTimeMillis() - 30 * 60 * 1000L);
        assertFalse(AdShowPolicyHelper.shouldShow("I_Delayed"));
        MainConfigHost.setFirstInstallTime(mContext, System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
        assertTrue(AdShowPolicyHelper.shouldShow("I_Delayed"));
    }
}
