/*
 * Loads one MoPub native ad for a single ad unit and turns it into a finished view for the parent
 * provider's native-ad flow. fetchAd builds the event and network listeners, creates the
 * MoPubNative request object, registers renderers built from the layout and view ids held by the
 * parent, and only then makes the request. Load results, impressions and clicks all go to
 * mNativeAdEventReporter. After a load, processViews either lets a Mix custom event render its own
 * view or has the SDK inflate the ad and then adjusts the media and AdChoice views. refreshLayout
 * rebuilds the request object and renderers after a layout change, and destroy releases them.
 */
package com.welvelix.common.ad.mopub.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.welvelix.common.ThLog;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.model.ViewIdsForAdProvider;
import com.welvelix.common.ad.model.ViewsForAdProvider;
import com.welvelix.common.ad.mopub.MopubAdRenderCreator;
import com.welvelix.common.ad.mopub.MopubAdRenderCreatorController;
import com.welvelix.common.ad.mopub.customevent.MixNativeAd;
import com.welvelix.common.ad.mopub.customevent.MixNativeAdRenderer;
import com.welvelix.common.ad.mopub.customevent.MixNativeCustomEvent;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.model.NativeAdData;

import java.util.EnumSet;

public class MopubNativeAdProvider extends NativeAdProvider {

    /**
     * Static, so one logger serves every instance of this provider.
     */
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    /**
     * Ad unit passed to every MoPubNative built here, both in fetchAd and in refreshLayout.
     */
    public String mAdUnitId;
    /**
     * Request object; fetchAd creates it, and refreshLayout destroys it and replaces it with a new
     * one carrying new renderers.
     */
    public MoPubNative mMoPubNative;
    /**
     * Kept as a field so that refreshLayout can hand the same load callbacks to its new
     * MoPubNative.
     */
    public MoPubNative.MoPubNativeNetworkListener mAdNetworkListener;
    public NativeAd.MoPubNativeEventListener mAdEventListener;
    /**
     * Set in onNativeLoad and cleared in destroy; processViews returns null while it is null on
     * the SDK path.
     */
    public NativeAd mNativeAd;
    public BaseNativeAd mBaseNativeAd;
    /**
     * Non-null only when the loaded base ad is a MixNativeAd; processViews then skips the SDK
     * rendering path.
     */
    public MixNativeCustomEvent mMixNativeCustomEvent;


    public MopubNativeAdProvider(Context context, AdProviderEntity adProviderEntity, String adUnitId) {
        super(context, adProviderEntity);
        mAdUnitId = adUnitId;
    }

    @Override
    public void destroy(Context context) {
        // The ad is destroyed before the request object and set to null, so a later processViews
        // returns null for it.
        if(mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }

        if(mMoPubNative != null) {
            mMoPubNative.destroy();
        }

        mAdNetworkListener = null;

        super.destroy(context);
    }

    @Override
    public String getAdUnitId() {
        return mAdUnitId;
    }

    @Override
    public long getDefaultCacheTimeout() {
        // 1 * 60 * 60 * 1000 = 3,600,000 ms, so a loaded ad is kept for one hour by default.
        return 1 * 60 * 60 * 1000L;
    }

    @Override
    public long getRequestTimeoutInMs() {
        // 1 * 60 * 1000 = 60,000 ms, a one-minute limit on a request.
        return 1 * 60 * 1000;
    }

    @Override
    public boolean needPreloadCoverImage() {
        return false;
    }

    @Override
    public boolean doesInflateLayoutInProvider() {
        // True because processViews returns a view the SDK has already inflated and filled, not
        // raw data for the caller to bind.
        return true;
    }

    @Override
    public String getCoverImageUrl() {
        // The renderers fill the image views themselves, so no cover URL or NativeAdData is handed
        // out, and no cover preload is asked for.
        return null;
    }

    @Override
    public NativeAdData getNativeAdData() {
        return null;
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void fetchAd() {
        // Both listeners are built before the MoPubNative, because its constructor takes the
        // network listener, and the event listener must exist when onNativeLoad attaches it.
        mAdEventListener = new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                gDebug.d("onImpression");
                mNativeAdEventReporter.onAdImpression();
            }

            @Override
            public void onClick(View view) {
                gDebug.d("onClick");
                mNativeAdEventReporter.onAdClicked();
            }
        };


        mAdNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                gDebug.d("==> onAdLoaded, " + mAdProviderEntity);
                // The ad is stored and given the event listener so that its impression and click
                // callbacks reach the reporter.
                mNativeAd = nativeAd;
                mNativeAd.setMoPubNativeEventListener(mAdEventListener);

                mBaseNativeAd = nativeAd.getBaseNativeAd();
                // A Mix ad renders itself later through its custom event, so that event is taken
                // from the base ad here.
                if(mBaseNativeAd instanceof MixNativeAd) {
                    mMixNativeCustomEvent = ((MixNativeAd) mBaseNativeAd).mMixNativeCustomEvent;
                }

                mNativeAdEventReporter.onAdLoaded();
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                gDebug.e("==> onAdFailedToLoad, ErrorCode: " + errorCode);
                mNativeAdEventReporter.onAdFailedToLoad("ErrorCode: " + errorCode);
            }
        };

        // The request object needs its renderers before makeRequest; if registerRenderers finds
        // none, failure is reported at once and no request is made.
        mMoPubNative = new MoPubNative(mAppContext, mAdUnitId, mAdNetworkListener);
        if(!registerRenderers()) {
            mNativeAdEventReporter.onAdFailedToLoad("No one renderer is registered as renderers");
            return;
        }

        // Asks the network for title, text, icon, main image and call-to-action assets, which
        // match the view ids bound by the renderers.
        final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.ICON_IMAGE, RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
        final RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();


        mMoPubNative.makeRequest(requestParameters);
        // Loading is reported only after makeRequest has been called.
        mNativeAdEventReporter.onAdLoading();
    }

    /**
     * Registers every renderer it can build on mMoPubNative and returns true if at least one of
     * the Admob, video, static or creator-made renderers exists. The MixNativeAdRenderer is
     * registered every time but does not count toward the result, so with no layout set the method
     * still returns false.
     */
    public final boolean registerRenderers() {
        boolean doesAdRendererExists = false;

        // The Admob and video renderers both come from getMediaViewBinder, so a missing required
        // id leaves out both of them and logs the same error twice.
        MoPubAdRenderer adRenderer = getAdmobAdRenderer();
        if(adRenderer == null) {
            gDebug.e("AdmobAdRenderer is null");
        } else {
            doesAdRendererExists = true;
            mMoPubNative.registerAdRenderer(adRenderer);
        }

        adRenderer = getVideoAdRenderer();
        if(adRenderer == null) {
            gDebug.e("NativeVideoAdRenderer is null");
        } else {
            doesAdRendererExists = true;
            mMoPubNative.registerAdRenderer(adRenderer);
        }

        adRenderer = getStaticAdRenderer();
        if(adRenderer == null) {
            gDebug.e("StaticAdRenderer is null");
        } else {
            doesAdRendererExists = true;
            mMoPubNative.registerAdRenderer(adRenderer);
        }

        // Extra renderers from the shared controller get the same layout, view binder builder and
        // view ids; any creator that returns null is skipped.
        for(MopubAdRenderCreator adRendererCreator : MopubAdRenderCreatorController.getInstance().mRendererCreators) {
            adRenderer = adRendererCreator.create(mLayoutResId, getMopubViewBinderBuilder(), mViewIds);
            if(adRenderer == null) {
                gDebug.e("adRendererCreator is null");
            } else {
                doesAdRendererExists = true;
                mMoPubNative.registerAdRenderer(adRenderer);
            }
        }

        mMoPubNative.registerAdRenderer(new MixNativeAdRenderer());

        return doesAdRendererExists;
    }

    private MoPubAdRenderer getAdmobAdRenderer() {
        GooglePlayServicesAdRenderer adRenderer = null;
        // Null when the layout or a required view id is missing; the renderer is then left out.
        MediaViewBinder mediaViewBinder = getMediaViewBinder();
        if(mediaViewBinder != null) {
            adRenderer = new GooglePlayServicesAdRenderer(mediaViewBinder);
        }

        return adRenderer;
    }

    private MoPubAdRenderer getVideoAdRenderer() {
        MoPubVideoNativeAdRenderer adRenderer = null;
        MediaViewBinder mediaViewBinder = getMediaViewBinder();
        if(mediaViewBinder != null) {
            adRenderer = new MoPubVideoNativeAdRenderer(mediaViewBinder);
        }
        return adRenderer;
    }

    private MoPubAdRenderer getStaticAdRenderer() {
        MoPubStaticNativeAdRenderer adRenderer = null;
        // The builder is built here, so a null from getMopubViewBinderBuilder leaves out the
        // static renderer.
        ViewBinder.Builder viewBinderBuilder = getMopubViewBinderBuilder();
        if(viewBinderBuilder != null) {
            adRenderer = new MoPubStaticNativeAdRenderer(viewBinderBuilder.build());
        }

        return adRenderer;
    }

    /**
     * Builds the binder for media ads from mLayoutResId and mViewIds. A zero layout, icon,
     * call-to-action, title or AdChoice id gives null; a zero media layout or short description id
     * is only logged and left unbound. For example, with titleViewResId 0 this returns null, and
     * neither the Admob nor the video renderer is registered.
     */
    public final MediaViewBinder getMediaViewBinder() {
        if(mLayoutResId == 0) {
            gDebug.e("LayoutResId not set");
            return null;
        }

        ViewIdsForAdProvider viewIds = mViewIds;

        MediaViewBinder.Builder builder = new MediaViewBinder.Builder(mLayoutResId);

        if(viewIds.mopubMediaLayoutResId != 0) {
            builder.mediaLayoutId(viewIds.mopubMediaLayoutResId);
        } else {
            gDebug.w("No mopubMediaLayoutResId. Keep on showing");
        }

        if(viewIds.iconImageViewResId != 0) {
            builder.iconImageId(viewIds.iconImageViewResId);
        } else {
            gDebug.e("No iconImageViewResId");
            return null;
        }

        if(viewIds.callToActionViewResId != 0) {
            builder.callToActionId(viewIds.callToActionViewResId);
        } else {
            gDebug.e("No callToActionViewResId");
            return null;
        }

        if(viewIds.titleViewResId != 0) {
            builder.titleId(viewIds.titleViewResId);
        } else {
            gDebug.e("No titleViewResId");
            return null;
        }

        if(viewIds.shortDescViewResId != 0) {
            builder.textId(viewIds.shortDescViewResId);
        } else {
            gDebug.w("No shortDescViewResId. Keep on showing");
        }

        if(viewIds.adChoiceImageViewResId != 0) {
            builder.privacyInformationIconImageId(viewIds.adChoiceImageViewResId);
        } else {
            gDebug.e("No adChoiceImageViewResId");
            return null;
        }

        return builder.build();
    }

    /**
     * Same checks as getMediaViewBinder, but it binds the cover image id as the main image where
     * that one binds the media layout, and it returns the builder unbuilt so that renderer
     * creators can still change it.
     */
    public final ViewBinder.Builder getMopubViewBinderBuilder() {
        if(mLayoutResId == 0) {
            gDebug.e("LayoutResId not set");
            return null;
        }

        ViewIdsForAdProvider viewIds = mViewIds;

        ViewBinder.Builder builder = new ViewBinder.Builder(mLayoutResId);

        if(viewIds.coverImageViewResId != 0) {
            builder.mainImageId(viewIds.coverImageViewResId);
        } else {
            gDebug.w("No coverImageViewResId. Keep on showing");
        }

        if(viewIds.iconImageViewResId != 0) {
            builder.iconImageId(viewIds.iconImageViewResId);
        } else {
            gDebug.e("No iconImageViewResId");
            return null;
        }

        if(viewIds.callToActionViewResId != 0) {
            builder.callToActionId(viewIds.callToActionViewResId);
        } else {
            gDebug.e("No callToActionViewResId");
            return null;
        }

        if(viewIds.titleViewResId != 0) {
            builder.titleId(viewIds.titleViewResId);
        } else {
            gDebug.e("No titleViewResId");
            return null;
        }

        if(viewIds.shortDescViewResId != 0) {
            builder.textId(viewIds.shortDescViewResId);
        } else {
            gDebug.w("No shortDescViewResId. Keep on showing");
        }

        if(viewIds.adChoiceImageViewResId != 0) {
            builder.privacyInformationIconImageId(viewIds.adChoiceImageViewResId);
        } else {
            gDebug.e("No adChoiceImageViewResId");
            return null;
        }

        return builder;
    }

    @Override
    public View processViews(Context context, ViewsForAdProvider viewsForAdProvider) {
        // Nothing is rendered until the parent marks the ad as loaded.
        if(!mIsLoaded) {
            gDebug.d("Not fetched, cancel registerViewForInteraction");
            return null;
        }

        // The Mix path returns the custom event's own view and fires its shown trigger only for a
        // non-null view; it does not call the reporter's onAdShown.
        if(mMixNativeCustomEvent != null) {
            View adView = mMixNativeCustomEvent.renderAdView(context, null);
            if(adView != null) {
                mMixNativeCustomEvent.triggerAdShown();
            }

            return adView;
        }

        if(mNativeAd == null) {
            return null;
        }

        // The view comes from the renderer the loaded ad was matched to when it loaded, which is
        // why refreshLayout leaves an already loaded ad as it is.
        AdapterHelper adapterHelper = new AdapterHelper(context, 0, 3);
        View adView = adapterHelper.getAdView(null, null, mNativeAd, new ViewBinder.Builder(0).build());

        if(adView != null) {
            // Looks into the media container for its first child; if that child is a non-empty
            // ViewGroup, it is centred in a RelativeLayout parent and its first child, if an
            // ImageView, is set to CENTER_CROP. Any step that finds no match stops the tweak and
            // leaves the view as inflated.
            if(mViewIds.mopubMediaLayoutResId > 0) {
                ViewGroup nativeAdMediaLayout = adView.findViewById(mViewIds.mopubMediaLayoutResId);
                int mediaViewChildCount = nativeAdMediaLayout != null ? nativeAdMediaLayout.getChildCount() : 0;
                if (mediaViewChildCount > 0) {
                    View mediaLayout = nativeAdMediaLayout.getChildAt(0);
                    if (mediaLayout instanceof ViewGroup && ((ViewGroup) mediaLayout).getChildCount() > 0) {
                        ViewGroup.LayoutParams layoutParams = mediaLayout.getLayoutParams();
                        if (layoutParams instanceof RelativeLayout.LayoutParams) {
                            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
                        }

                        View mediaView = ((ViewGroup) mediaLayout).getChildAt(0);
                        if (mediaView instanceof ImageView) {
                            ImageView imageView = (ImageView) mediaView;
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }
                }
            }
        }

        // Hide the AdChoice view when the ad provides no image for it
        if(adView != null) {
            // A view with no drawable is gone entirely, so its space is taken back from the
            // layout.
            if(mViewIds.adChoiceImageViewResId > 0) {
                ImageView adChoiceImageView = adView.findViewById(mViewIds.adChoiceImageViewResId);
                if (adChoiceImageView != null && adChoiceImageView.getDrawable() == null) {
                    adChoiceImageView.setVisibility(View.GONE);
                }
            }
        }

        // Reported even when adView is null, as long as mNativeAd was set.
        mNativeAdEventReporter.onAdShown();

        return adView;
    }

    @Override
    public void refreshLayout() {
        super.refreshLayout();

        // refresh MoPubAdRenderer: a new MoPubNative holds only the renderers of the new layout.
        // The SDK gives a loaded ad no other renderer, so it keeps the one it was loaded with.
        mMoPubNative.destroy();
        // The new request object reuses the stored network listener, so later loads still reach
        // the same callbacks.
        mMoPubNative = new MoPubNative(mAppContext, mAdUnitId, mAdNetworkListener);
        registerRenderers();
    }
}
