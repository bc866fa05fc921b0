/* Plain stand-in for the MoPub SDK's BaseNativeAd (stubs/): a native ad's data; it reports impressions and clicks to the NativeAd that holds it. */
package com.mopub.nativeads;

import android.view.View;

public abstract class BaseNativeAd {

    /** The NativeAd that holds this ad, set when it is handed out */
    NativeAd mNativeAd;

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();

    protected final void notifyAdImpressed() {
        if (mNativeAd != null) {
            mNativeAd.onAdImpressed();
        }
    }

    protected final void notifyAdClicked() {
        if (mNativeAd != null) {
            mNativeAd.onAdClicked();
        }
    }
}
