/* Plain stand-in for the MoPub SDK's MoPubAdRenderer (stubs/): makes the view of the native ads it supports and binds their fields. */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface MoPubAdRenderer {

    View createAdView(Context context, ViewGroup parent);

    void renderAdView(View view, BaseNativeAd baseNativeAd);

    boolean supports(BaseNativeAd baseNativeAd);
}
