/*
 * Drives a native ad provider through loading while the resource loader only records its preload
 * callbacks, so each test decides when the icon and cover preloads succeed or fail. setUp swaps
 * that loader into the AdResourceLoadController singleton and builds a provider that has an icon
 * URL and a cover URL and asks for every resource to be preloaded. fetch() starts a load and
 * reports the ad loaded, after which both callbacks are expected in mPreloads. The tests then
 * answer the callbacks and count onAdLoaded and onAdFailedToLoad calls.
 */
package com.welvelix.common.ad.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.welvelix.common.ad.config.AdResourceType;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.model.ViewsForAdProvider;
import com.welvelix.common.ad.provider.callback.AdResourcePreloadConfig;
import com.welvelix.common.ad.provider.callback.NativeAdProvideCallback;
import com.welvelix.common.ad.provider.model.NativeAdData;
import com.welvelix.common.ad.resourceload.AdResourceLoadController;
import com.welvelix.common.ad.resourceload.AdResourceLoader;

import dev.seltadex.apps.anexplorer.ads.AdsTestSetup;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdProviderTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /** The preloads asked for, by resource, waiting for their result */
    private final Map<AdResourceType, AdResourceLoader.AdResourcePreloadResultCallback> mPreloads = new HashMap<>();
    /**
     * Count of onAdLoaded calls across every fetch in a test.
     */
    private int mLoaded;
    /**
     * Count of onAdFailedToLoad calls.
     */
    private int mFailed;
    private NativeAdProvider mProvider;

    @Before
    public void setUp() throws Exception {
        AdsTestSetup.setUp(mContext);
        // Records each preload instead of downloading anything, so a preload finishes only when a
        // test calls its callback.
        AdResourceLoadController.getInstance().mAdResourceLoader = new AdResourceLoader() {
            @Override
            public void preload(String url, AdResourceType adResourceType, AdResourcePreloadResultCallback callback) {
                mPreloads.put(adResourceType, callback);
            }
        };
        // A native ad with an icon and a cover, both preloaded before it counts as loaded
        mProvider = new NativeAdProvider(mContext, new AdProviderEntity("Admob-Native", "Admob", null)) {
            @Override
            public void fetchAd() {
            }

            @Override
            public NativeAdData getNativeAdData() {
                NativeAdData nativeAdData = new NativeAdData();
                // Gives the ad an icon URL, which is the source of the AdIcon preload the tests
                // answer.
                nativeAdData.iconUrl = "icon";
                return nativeAdData;
            }

            @Override
            public String getCoverImageUrl() {
                return "cover";
            }

            @Override
            public boolean needPreloadCoverImage() {
                // Makes the cover image one of the preloads as well, so a load needs two answers.
                return true;
            }

            @Override
            public View processViews(Context context, ViewsForAdProvider viewsForAdProvider) {
                return null;
            }

            @Override
            public long getDefaultCacheTimeout() {
                return 60 * 60 * 1000;
            }

            @Override
            public String getAdUnitId() {
                return "unit";
            }
        };
        // Every resource type asks for a preload, so both the icon and the cover wait on their
        // callbacks.
        mProvider.mAdResourceLoadConfig = new AdResourcePreloadConfig() {
            @Override
            public boolean needPreload(AdResourceType adResourceType) {
                return true;
            }
        };
        mProvider.setCallback(new NativeAdProvideCallback() {
            @Override
            public void onAdLoaded(NativeAdData nativeAdData) {
                mLoaded++;
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdFailedToLoad() {
                mFailed++;
            }
        });
    }

    /** Loads the ad as its SDK would, up to the preloads of its resources */
    private void fetch() {
        // Dropped so that get() below returns only callbacks from this fetch, never ones left from
        // the previous ad.
        mPreloads.clear();
        mProvider.loadAd(mContext);
        // Reports the ad loaded through the provider's own event reporter; the tests then read
        // both preload callbacks from mPreloads.
        mProvider.mNativeAdEventReporter.onAdLoaded();
    }

    @Test
    public void aFailedPreloadFailsTheAdOnceAndLeavesNoCachedAd() {
        fetch();
        // The icon fails first; the cover's later success must not count as a load.
        mPreloads.get(AdResourceType.AdIcon).onFailed("icon", AdResourceType.AdIcon);
        mPreloads.get(AdResourceType.AdCoverImage).onSuccess("cover", AdResourceType.AdCoverImage);
        assertEquals(1, mFailed);
        assertEquals(0, mLoaded);
        // True after the failure, so the provider holds no loaded ad it would treat as fresh.
        assertTrue(mProvider.isLoadedDataTimeout());
    }

    @Test
    public void aSecondAdIsLoadedOnceBothItsResourcesArePreloaded() {
        fetch();
        mPreloads.get(AdResourceType.AdIcon).onSuccess("icon", AdResourceType.AdIcon);
        mPreloads.get(AdResourceType.AdCoverImage).onSuccess("cover", AdResourceType.AdCoverImage);
        assertEquals(1, mLoaded);

        fetch();
        mPreloads.get(AdResourceType.AdIcon).onSuccess("icon", AdResourceType.AdIcon);
        // Only the icon of the second ad is done, so the count stays at 1; the wait for the cover
        // was started again for this ad.
        assertEquals(1, mLoaded);
        mPreloads.get(AdResourceType.AdCoverImage).onSuccess("cover", AdResourceType.AdCoverImage);
        assertEquals(2, mLoaded);
    }
}
