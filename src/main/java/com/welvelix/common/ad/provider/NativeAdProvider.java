/*
 * Base for native ad providers that carries one load from request to delivery, with its progress
 * kept in shared flags. loadAd sets mIsLoading and calls the subclass's fetchAd. Results come back
 * through NativeAdEventReporterImpl, whose onAdLoaded stores the data and then either finishes at
 * once or runs onAdLoadedWithNativeAdsData, which may preload the icon and cover image first.
 * Every load ends in onAdFetched or onAdFailToFetch, which notify mAdProviderCallback and clear
 * mIsLoading. isLoadedDataTimeout judges staleness from the fetch time on the elapsed-realtime
 * clock.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.config.AdResourceType;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.model.ViewIdsForAdProvider;
import com.welvelix.common.ad.model.ViewsForAdProvider;
import com.welvelix.common.ad.provider.callback.AdResourcePreloadConfig;
import com.welvelix.common.ad.provider.callback.NativeAdProvideCallback;
import com.welvelix.common.ad.provider.eventreporter.NativeAdEventReporter;
import com.welvelix.common.ad.provider.model.NativeAdData;
import com.welvelix.common.ad.resourceload.AdResourceLoadController;
import com.welvelix.common.ad.resourceload.AdResourceLoader;

import java.util.HashSet;
import java.util.Set;

public abstract class NativeAdProvider
        extends BaseAdProvider<NativeAdProvideCallback, NativeAdEventReporter> {

    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public ViewIdsForAdProvider mViewIds;
    public int mLayoutResId;
    /**
     * Elapsed-realtime milliseconds of the last successful load; zero means none, and
     * isLoadedDataTimeout then reports the data as expired.
     */
    public long mLastAdFetchedTime;
    /**
     * Guards against overlapping loads; it is cleared only by onAdFetched, onAdFailToFetch or
     * destroy.
     */
    public boolean mIsLoading = false;
    public boolean mIsLoaded = false;
    public NativeAdData mLoadedAdData;

    public AdResourcePreloadConfig mAdResourceLoadConfig;

    public boolean mVideoStartMuted = true;
    public boolean mKeep16x9RatioForCoverView = true;

    public NativeAdEventReporter mNativeAdEventReporter = new NativeAdEventReporterImpl();

    /**
     * Set by onAdLoading and read by onAdLoaded to measure request duration; while zero, no
     * duration is tracked.
     */
    public long mAdFetchBeginTime;

    /**
     * True while the icon or cover preload started by onAdLoadedWithNativeAdsData is still
     * pending; each preload callback clears its own flag when it finishes.
     */
    public boolean mIsLoadingIcon = false;
    public boolean mIsLoadingImg = false;

    /**
     * Resource types whose preload succeeded for the current ad.
     */
    public Set<AdResourceType> mAdResourcePreloadedResult = new HashSet<>();

    /**
     * The reporter checks this only for null; destroy nulls it, so later load, failure and click
     * events no longer complete a load or reach the callback.
     */
    public NativeAdRequestCallback mRequestCallback = new NativeAdRequestCallback() {};

    public NativeAdProvider(Context context, AdProviderEntity adProviderEntity) {
        super(context, adProviderEntity);
    }

    /**
     * Resets the load state and drops both callbacks; mIsDestroyed makes any later loadAd return
     * early.
     */
    @Override
    public void destroy(Context context) {
        mRequestCallback = null;
        mLastAdFetchedTime = 0;
        mAdFetchBeginTime = 0;
        mIsLoaded = false;
        mIsLoading = false;
        stopRequestTimeoutTimer();
        mIsDestroyed = true;
        mAdProviderCallback = null;
        mIsRequestTimeout = false;
    }

    @Override
    public String getAdType() {
        return "Native";
    }

    /**
     * Example: fetched at 10,000 ms, now 3,610,000 ms, period 3,600,000 gives a duration of
     * 3,600,000, which is not above the period, so the data is still valid; one millisecond later
     * it has expired.
     */
    @Override
    public boolean isLoadedDataTimeout() {
        if (!mIsLoaded) {
            gDebug.d("Not loaded. Timeout is true");
            return true;
        } else if (mLastAdFetchedTime <= 0) {
            gDebug.d("mLastAdFetchedTime is zero. Timeout is true");
            return true;
        }

        long currentElapsedTime = SystemClock.elapsedRealtime();
        long duration = currentElapsedTime - mLastAdFetchedTime;

        long timeoutPeriod = AdConfigController.getInstance().getPreloadTimeoutPeriod(mAdProviderEntity);
        // A configured period of zero or less falls back to the subclass default.
        if (timeoutPeriod <= 0) {
            timeoutPeriod = getDefaultCacheTimeout();
            gDebug.d("timeoutPeriod is 0, use the default value: " + timeoutPeriod);
        }

        // A negative duration, where the fetch time is later than now, also counts as expired.
        return duration < 0 || duration > timeoutPeriod;
    }

    public abstract long getDefaultCacheTimeout();

    @Override
    public final void loadAd(Context context) {
        if (mIsDestroyed) {
            gDebug.w("Provider " + mAdProviderEntity + " is destroyed, cancel load Ad");
            return;
        }

        // A second load while one is pending is refused and reported to the callback as a failure,
        // and the pending load is left as it is.
        if (mIsLoading) {
            gDebug.w("Is already in loading, cancel loadAds");
            NativeAdProvideCallback providerCallback = mAdProviderCallback;
            if (providerCallback != null) {
                providerCallback.onAdFailedToLoad();
            }
            return;
        }

        // mIsLoaded is cleared so the old data reads as expired until this fetch completes.
        mIsLoading = true;
        mIsLoaded = false;
        fetchAd();

    }

    /**
     * When a subclass returns true, onAdLoaded finishes the load at once and skips the icon and
     * cover preload.
     */
    public boolean doesInflateLayoutInProvider() {
        return false;
    }

    /**
     * Called by loadAd after mIsLoading is set; the outcome arrives through the reporter methods
     * below, which end the load.
     */
    public abstract void fetchAd();

    public abstract NativeAdData getNativeAdData();

    /**
     * Ends a load as failed, then clears both load flags so loadAd can run again.
     */
    public final void onAdFailToFetch() {
        NativeAdProvideCallback providerCallback = mAdProviderCallback;
        if (providerCallback != null) {
            providerCallback.onAdFailedToLoad();
        }

        mIsLoading = false;
        mIsLoaded = false;
    }

    /**
     * Ends a load as successful, handing mLoadedAdData to the callback.
     */
    public final void onAdFetched() {
        NativeAdProvideCallback providerCallback = mAdProviderCallback;
        if (providerCallback != null) {
            providerCallback.onAdLoaded(mLoadedAdData);
        }
        mIsLoading = false;
        mIsLoaded = true;
    }

    public abstract View processViews(Context context, ViewsForAdProvider viewsForAdProvider);

    /**
     * 刷新广告的Layout，布局中的显示内容可以在这个方法内设置
     */
    public void refreshLayout() {}

    /**
     * 获取封面图片的URL
     * @return 封面图片的URL
     */
    public abstract String getCoverImageUrl();

    /**
     * 返回是否需要预加载封面图片
     */
    public abstract boolean needPreloadCoverImage();

    /**
     * Without a preload config, or when neither URL needs preloading, the final check finishes the
     * load at once. Otherwise each preload success records its type and calls onAdFetched only if
     * no other pending preload remains, while any failure fails the whole load. Example: both are
     * needed and the icon succeeds first; the cover is still pending, so nothing is reported until
     * the cover succeeds.
     */
    public final void onAdLoadedWithNativeAdsData(final NativeAdData nativeAdsData) {
        if (nativeAdsData == null) {
            gDebug.e("NativeAdData is null");
            onAdFailToFetch();
            return;
        }

        if (mAdResourceLoadConfig != null) {
            gDebug.d("nativeAdsData.iconUrl:" + nativeAdsData.iconUrl);

            boolean needPreloadIconUrl = nativeAdsData.iconUrl != null && mAdResourceLoadConfig.needPreload(AdResourceType.AdIcon);
            String coverImageUrl = getCoverImageUrl();
            boolean needPreloadCoverUrl = needPreloadCoverImage() && coverImageUrl != null && mAdResourceLoadConfig.needPreload(AdResourceType.AdCoverImage);
            mIsLoadingIcon = needPreloadIconUrl;
            mIsLoadingImg = needPreloadCoverUrl;
            // Successes recorded for a previous ad must not count toward this one.
            mAdResourcePreloadedResult.clear();

            if (needPreloadIconUrl) {
                AdResourceLoadController.getInstance().preload(nativeAdsData.iconUrl, AdResourceType.AdIcon, new AdResourceLoader.AdResourcePreloadResultCallback() {
                    @Override
                    public void onSuccess(String url, AdResourceType type) {
                        gDebug.d("AdIcon preloaded");

                        mAdResourcePreloadedResult.add(type);

                        // Fetched only when every resource still being preloaded is done
                        boolean fetched = true;
                        if (needPreloadCoverImage() && mIsLoadingImg && mAdResourceLoadConfig.needPreload(AdResourceType.AdCoverImage)
                                && !mAdResourcePreloadedResult.contains(AdResourceType.AdCoverImage)) {
                            fetched = false;
                        }
                        if (mIsLoadingIcon && mAdResourceLoadConfig.needPreload(AdResourceType.AdIcon)
                                && !mAdResourcePreloadedResult.contains(AdResourceType.AdIcon)) {
                            fetched = false;
                        }
                        // The first completion or failure clears mIsLoading, so this check keeps
                        // the load from being reported twice.
                        if (fetched && mIsLoading) {
                            gDebug.d("All is fetched");
                            onAdFetched();
                        }

                        // Clearing the flag lets the final check in this method treat the icon as
                        // done if the preload finishes before that check runs.
                        mIsLoadingIcon = false;

                    }

                    @Override
                    public void onFailed(String url, AdResourceType type) {
                        gDebug.d("AdIcon preload failed");
                        // Only the first failure during a load is reported; a later result for the
                        // other resource finds mIsLoading false and does nothing.
                        if (mIsLoading) {
                            onAdFailToFetch();
                        }
                        mIsLoadingIcon = false;
                    }
                });
            }
            gDebug.d("nativeAdsData.coverImageUrl:" + coverImageUrl);

            if (needPreloadCoverUrl) {
                AdResourceLoadController.getInstance().preload(coverImageUrl, AdResourceType.AdCoverImage, new AdResourceLoader.AdResourcePreloadResultCallback() {
                    @Override
                    public void onSuccess(String url, AdResourceType type) {
                        gDebug.d("AdCover preloaded");

                        mAdResourcePreloadedResult.add(type);

                        // Fetched only when every resource still being preloaded is done
                        boolean fetched = true;
                        if (needPreloadCoverImage() && mIsLoadingImg && mAdResourceLoadConfig.needPreload(AdResourceType.AdCoverImage)
                                && !mAdResourcePreloadedResult.contains(AdResourceType.AdCoverImage)) {
                            fetched = false;
                        }
                        if (mIsLoadingIcon && mAdResourceLoadConfig.needPreload(AdResourceType.AdIcon)
                                && !mAdResourcePreloadedResult.contains(AdResourceType.AdIcon)) {
                            fetched = false;
                        }
                        if (fetched && mIsLoading) {
                            gDebug.d("All is fetched");
                            onAdFetched();
                        }

                        mIsLoadingImg = false;

                    }

                    @Override
                    public void onFailed(String url, AdResourceType type) {
                        gDebug.d("AdCover preload failed");
                        if (mIsLoading) {
                            onAdFailToFetch();
                        }
                        mIsLoadingImg = false;
                    }
                });
            }
        }

        // Handles the case where nothing was preloaded or every preload already finished;
        // mIsLoading keeps this from repeating an onAdFetched call made in a preload callback.
        if (!mIsLoadingImg && !mIsLoadingIcon && mIsLoading) {
            onAdFetched();
        }
    }

    /**
     * Passes subclass ad events to tracking and to the load state; once the request has timed out,
     * load, failure and click events are dropped.
     */
    public class NativeAdEventReporterImpl implements NativeAdEventReporter {
        @Override
        public void onAdLoading() {
            // The start time recorded here feeds the request-duration metric in onAdLoaded.
            mAdFetchBeginTime = SystemClock.elapsedRealtime();

            startRequestTimeoutTimer();
            trackAdRequest();
        }

        @Override
        public void onAdLoaded() {
            if (mIsRequestTimeout) {
                gDebug.d("Request already timeout");
                return;
            }

            stopRequestTimeoutTimer();
            trackAdLoaded();

            mIsLoaded = true;
            mLastAdFetchedTime = SystemClock.elapsedRealtime();

            // Example: begin 5,000 and loaded 5,800 tracks 800 ms; a missing start or a duration
            // of zero or less is not tracked.
            if (mAdFetchBeginTime > 0) {
                long duration = mLastAdFetchedTime - mAdFetchBeginTime;
                if (duration > 0) {
                    trackRequestTime(duration);
                }
            }

            // After destroy, the data is not read and the load is not completed, although tracking
            // above still ran.
            NativeAdRequestCallback requestCallback = mRequestCallback;
            if (requestCallback != null) {
                NativeAdData nativeAdData = getNativeAdData();
                mLoadedAdData = nativeAdData;

                if (doesInflateLayoutInProvider()) {
                    onAdFetched();
                } else {
                    onAdLoadedWithNativeAdsData(nativeAdData);
                }
            }
        }

        @Override
        public void onAdFailedToLoad(String errorMsg) {
            if (mIsRequestTimeout) {
                gDebug.d("Request already timeout");
                return;
            }

            stopRequestTimeoutTimer();
            trackAd("ad_provider_error", errorMsg);

            NativeAdRequestCallback requestCallback = mRequestCallback;
            if (requestCallback != null) {
                onAdFailToFetch();
            }
        }

        @Override
        public void onAdClicked() {
            if (mIsRequestTimeout) {
                gDebug.d("Request already timeout");
                return;
            }

            trackAdClicked();

            NativeAdRequestCallback requestCallback = mRequestCallback;
            if (requestCallback != null) {
                NativeAdProvideCallback providerCallback = mAdProviderCallback;
                if (providerCallback != null) {
                    providerCallback.onAdClicked();
                }
            }
        }

        /**
         * Shown and impression events ignore the timeout flag, and only the impression is
         * forwarded to the callback.
         */
        @Override
        public void onAdShown() {
            trackAdShow();
        }

        @Override
        public void onAdImpression() {
            trackAdImpression();
            NativeAdProvideCallback providerCallback = mAdProviderCallback;
            if (providerCallback != null) {
                providerCallback.onAdImpression();
            }
        }
    }

    /**
     * Empty interface; the reporter only checks whether the field holding it is null.
     */
    public interface NativeAdRequestCallback {
    }

}
