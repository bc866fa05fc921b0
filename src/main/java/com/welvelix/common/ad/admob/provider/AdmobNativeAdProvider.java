/*
 * Wraps the Mobile Ads unified native format behind the NativeAdProvider contract. fetchAd builds
 * an AdLoader whose listeners keep the loaded ad in mNativeAd and forward load, failure, click and
 * impression events to mNativeAdEventReporter. getNativeAdData copies headline, body, icon and
 * call-to-action text out of that ad. As a side effect it records the cover image URL and whether
 * the base class should preload it. processViews wraps the caller's views in a
 * UnifiedNativeAdView, using a media view for video ads and a separately loaded image view
 * otherwise, and destroy releases the ad, so the working order is fetchAd, getNativeAdData,
 * processViews, destroy.
 */
package com.welvelix.common.ad.admob.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welvelix.common.ThLog;
import com.welvelix.common.ad.admob.AspectRatioAdmobMediaView;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.model.ViewsForAdProvider;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.model.NativeAdData;
import com.welvelix.common.ad.resourceload.AdResourceLoadController;
import com.welvelix.common.ui.view.AspectRatioImageView;

import java.util.List;
import java.util.Objects;

public class AdmobNativeAdProvider extends NativeAdProvider {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public String mAdUnitId;

    /**
     * Set only by the loaded listener and cleared by destroy; getNativeAdData and processViews
     * both return null while it is null.
     */
    public UnifiedNativeAd mNativeAd;
    public AdListener mAdListener;
    /**
     * Holds the URI of the first image from the last getNativeAdData call, so it stays null until
     * that method runs; processViews then shows no cover image.
     */
    public String mCoverImageUrl;

    /**
     * False until getNativeAdData runs, then true only when the ad has no video content.
     */
    public boolean mPreloadCoverImageBySuper;

    public AdmobNativeAdProvider(Context context, AdProviderEntity adProviderEntity, String adUnitId) {
        super(context, adProviderEntity);

        mAdUnitId = adUnitId;
    }

    @Override
    public void fetchAd() {
        // The listener is kept in a field so destroy can drop it; onAdOpened is only logged and
        // produces no reporter event.
        mAdListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                gDebug.v("==> onAdFailedToLoad: " + errorCode + ", " + mAdProviderEntity);
                mNativeAdEventReporter.onAdFailedToLoad("Error code: " + errorCode);
            }

            @Override
            public void onAdClicked() {
                gDebug.v("==> onAdClicked, " + mAdProviderEntity);
                mNativeAdEventReporter.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                gDebug.v("==> onAdImpression, " + mAdProviderEntity);
                mNativeAdEventReporter.onAdImpression();
            }

            @Override
            public void onAdOpened() {
                gDebug.v("==> onAdOpened, " + mAdProviderEntity);
            }
        };

        gDebug.d("VideoStartMuted: " + mVideoStartMuted);

        Context context = mAppContext;

        // Throws NullPointerException with this message if mAppContext was left null, before any
        // loader is built.
        Objects.requireNonNull(context, "context cannot be null");
        AdLoader.Builder builder = new AdLoader.Builder(context, mAdUnitId);

        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
        @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                gDebug.d("==> onUnifiedNativeAdLoaded");
                // The ad is stored before onAdLoaded is reported, so anything reacting to that
                // report can already read it through getNativeAdData.
                mNativeAd = unifiedNativeAd;
                mNativeAdEventReporter.onAdLoaded();
            }
        };
        builder.forUnifiedNativeAd(listener);
        builder.withAdListener(mAdListener);
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(mVideoStartMuted).build();
        // Asking for image URLs instead of downloaded images is why getNativeAdData reads getUri
        // and the image branch of processViews loads the cover itself through
        // AdResourceLoadController.
        NativeAdOptions options = new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true)
                .setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(options);

        AdLoader adLoader = builder.build();
        // A null loader is reported as a load failure, and onAdLoading is then never reported for
        // this fetch.
        if (adLoader == null) {
            mNativeAdEventReporter.onAdFailedToLoad("Failed to build AdLoader");
            return;
        }
        // onAdLoading is reported only after the request has been issued.
        adLoader.loadAd(new PublisherAdRequest.Builder().build());
        mNativeAdEventReporter.onAdLoading();
    }

    @Override
    public String getAdUnitId() {
        return mAdUnitId;
    }

    @Override
    public boolean needPreloadCoverImage() {
        return mPreloadCoverImageBySuper;
    }

    @Override
    public String getCoverImageUrl() {
        return mCoverImageUrl;
    }

    @Override
    public NativeAdData getNativeAdData() {
        if (mNativeAd == null) {
            return null;
        }

        NativeAdData nativeAdData = new NativeAdData();
        nativeAdData.name = mNativeAd.getHeadline();
        nativeAdData.shortDesc = mNativeAd.getBody();
        List<NativeAd.Image> images = mNativeAd.getImages();
        // Only the first image is used; when the list is null or empty, mCoverImageUrl keeps
        // whatever value it already had.
        if (images != null && images.size() > 0) {
            mCoverImageUrl = images.get(0).getUri().toString();
        }

        // Let the base class preload the cover image only for non-video ads
        mPreloadCoverImageBySuper = !mNativeAd.getVideoController().hasVideoContent();

        // With no icon, iconUrl stays unset on the returned data.
        NativeAd.Image icon = mNativeAd.getIcon();
        if (icon != null) {
            nativeAdData.iconUrl = icon.getUri().toString();
        }
        nativeAdData.buttonText = mNativeAd.getCallToAction();
        return nativeAdData;
    }

    @Override
    public View processViews(Context context, ViewsForAdProvider viewsForAdProvider) {
        // mIsLoaded comes from the base class; showing before a load is tracked as an
        // ad_provider_error event and yields null, so callers must handle a null view.
        if (!mIsLoaded) {
            gDebug.d("Not fetched, cancel registerViewForInteraction");
            trackAd("ad_provider_error", "[Think]Show while not Fetched");
            return null;
        }

        if (mNativeAd == null) {
            trackAd("ad_provider_error", "[Think]Show while mNativeAd is null");
            return null;
        }

        // The caller's root view becomes a child of a new UnifiedNativeAdView, and each asset view
        // is registered with it so the SDK can tie clicks and impressions to those views.
        UnifiedNativeAdView unifiedNativeAdView = new UnifiedNativeAdView(context);
        unifiedNativeAdView.addView(viewsForAdProvider.rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        unifiedNativeAdView.setHeadlineView(viewsForAdProvider.titleView);
        unifiedNativeAdView.setBodyView(viewsForAdProvider.shortDescView);
        unifiedNativeAdView.setCallToActionView(viewsForAdProvider.callToActionView);
        unifiedNativeAdView.setIconView(viewsForAdProvider.iconImageView);

        if (viewsForAdProvider.coverViewContainer == null) {
            gDebug.d("No cover view container, don't show cover");
        } else {
            UnifiedNativeAd.MediaContent mediaContent = mNativeAd.getMediaContent();
            if (mediaContent != null) {
                gDebug.d("MediaContent AspectRatio: " + mediaContent.getAspectRatio());
            }

            // For video ads, any existing children of the container are replaced by an
            // AspectRatioAdmobMediaView, fixed at 16 by 9 when mKeep16x9RatioForCoverView is set.
            if (mNativeAd.getVideoController() != null && mNativeAd.getVideoController().hasVideoContent()) {
                gDebug.d("Show Native Video Ad.");
                AspectRatioAdmobMediaView admobMediaView = new AspectRatioAdmobMediaView(mAppContext);
                if (mKeep16x9RatioForCoverView) {
                    admobMediaView.setRatio(16, 9);
                }
                viewsForAdProvider.coverViewContainer.removeAllViews();
                viewsForAdProvider.coverViewContainer.addView(admobMediaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                unifiedNativeAdView.setMediaView(admobMediaView);
            } else {
                gDebug.d("Show Native Image Ad.");
                // coverImageView stays null when the cover URL is empty; the container is then
                // left untouched and no image view is registered.
                ImageView coverImageView = null;
                ViewGroup coverViewContainer = viewsForAdProvider.coverViewContainer;
                if (coverViewContainer != null) {
                    String coverImageUrl = getCoverImageUrl();
                    if (TextUtils.isEmpty(coverImageUrl)) {
                        NativeAdProvider.gDebug.e("Cover image url is empty");
                    } else {
                        coverImageView = new AspectRatioImageView(mAppContext);
                        // A 16 by 9 view crops the image to fill it, while the free-ratio view
                        // uses FIT_CENTER to show the whole image.
                        if (mKeep16x9RatioForCoverView) {
                            ((AspectRatioImageView) coverImageView).setRatio(16, 9);
                            coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            coverImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        coverViewContainer.removeAllViews();
                        coverViewContainer.addView(coverImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        AdResourceLoadController.getInstance().load(coverImageView, coverImageUrl);
                    }
                }
                if (coverImageView != null) {
                    unifiedNativeAdView.setImageView(coverImageView);
                }
            }
        }
        // The ad is bound only after every asset view is registered, and onAdShown is reported
        // whenever a view is returned.
        unifiedNativeAdView.setNativeAd(mNativeAd);
        mNativeAdEventReporter.onAdShown();
        return unifiedNativeAdView;
    }

    @Override
    public void destroy(Context context) {
        // The SDK ad is destroyed before the fields are cleared, so later calls to getNativeAdData
        // or processViews return null.
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }

        mNativeAd = null;
        mAdListener = null;
        super.destroy(context);
    }

    @Override
    public long getDefaultCacheTimeout() {
        // 60 * 60 * 1000 = 3,600,000 ms, one hour.
        return 60 * 60 * 1000;
    }
}
