/* Plain stand-in for the MoPub AdMob adapter's GooglePlayServicesAdRenderer (stubs/): renders AdMob-mediated native ads, of which the stand-in serves none. */
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer extends PlaceholderAdRenderer {

    public GooglePlayServicesAdRenderer(MediaViewBinder mediaViewBinder) {
        super(mediaViewBinder.mLayoutId, mediaViewBinder.mTitleId, mediaViewBinder.mTextId,
                mediaViewBinder.mCallToActionId, mediaViewBinder.mIconImageId, 0);
    }

    @Override
    public boolean supports(BaseNativeAd baseNativeAd) {
        return false;
    }
}
