/* Plain stand-in for the AdMob SDK's UnifiedNativeAd (stubs/): a placeholder native ad with plain text fields, no images nor video. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {

    final AdListener mAdListener;

    /** Made by the stand-in AdLoader; the ad reports its impression and clicks to the loader's listener */
    public UnifiedNativeAd(AdListener adListener) {
        mAdListener = adListener;
    }

    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "A placeholder ad";
    }

    public String getCallToAction() {
        return "Ad";
    }

    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    public MediaContent getMediaContent() {
        return new MediaContent();
    }

    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public static class MediaContent {
        public float getAspectRatio() {
            return 16f / 9f;
        }
    }
}
