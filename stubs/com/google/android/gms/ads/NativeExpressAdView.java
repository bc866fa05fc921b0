/* Plain stand-in for the AdMob SDK's NativeExpressAdView (stubs/): a banner that shows the plain placeholder. */
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends PlaceholderAdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        requestAd();
    }
}
