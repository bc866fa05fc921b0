package com.welvelix.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Build;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.welvelix.common.ad.mopub.customevent.MixInterstitialCustomEvent;

import dev.seltadex.apps.anexplorer.ads.AdsTestSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MixInterstitialTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void mopubMixInterstitialThatFailedToLoadReportsNoShow() throws Exception {
        AdsTestSetup.setUp(mContext);
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("providerType", "Admob-Interstitial");
        final int[] failed = new int[1];
        MixInterstitialCustomEvent customEvent = new MixInterstitialCustomEvent();
        customEvent.loadInterstitial(mContext, new CustomEventInterstitial.CustomEventInterstitialListener() {
            @Override
            public void onInterstitialLoaded() {
            }

            @Override
            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                failed[0]++;
            }

            @Override
            public void onInterstitialShown() {
            }

            @Override
            public void onInterstitialClicked() {
            }

            @Override
            public void onInterstitialImpression() {
            }

            @Override
            public void onInterstitialDismissed() {
            }
        }, new HashMap<String, Object>(), serverExtras);
        assertEquals(1, failed[0]);

        ShadowLog.clear();
        customEvent.showInterstitial();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MoPub")) {
            assertFalse(item.msg, item.msg.startsWith("SHOW_SUCCESS"));
        }
    }

    @Test
    public void activityColoursTheStatusBarFromApiLevel21() {
        int sdkInt = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        try {
            MixInterstitialActivity activity = Robolectric.buildActivity(MixInterstitialActivity.class).create().get();
            assertEquals(0xFF888888, activity.getWindow().getStatusBarColor());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        }
    }
}
