/* Plain stand-in for the AdMob SDK's PublisherAdView (stubs/): a banner that shows the plain placeholder in its first size. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.PlaceholderAdView;

public class PublisherAdView extends PlaceholderAdView {

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSize = adSizes.length > 0 ? adSizes[0] : null;
    }

    public void loadAd(PublisherAdRequest adRequest) {
        requestAd();
    }
}
