/* Plain stand-in for the MoPub SDK's CustomEventNative (stubs/): the base of an app's own native ad source. */
package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventNative {

    public abstract void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener,
                                      Map<String, Object> localExtras, Map<String, String> serverExtras);

    public abstract void onInvalidate();

    public interface CustomEventNativeListener {
        void onNativeAdLoaded(BaseNativeAd baseNativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }
}
