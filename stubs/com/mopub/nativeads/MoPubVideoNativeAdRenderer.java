/* Plain stand-in for the MoPub SDK's MoPubVideoNativeAdRenderer (stubs/): renders video native ads, of which the stand-in serves none. */
package com.mopub.nativeads;

public class MoPubVideoNativeAdRenderer extends PlaceholderAdRenderer {

    public MoPubVideoNativeAdRenderer(MediaViewBinder mediaViewBinder) {
        super(mediaViewBinder.mLayoutId, mediaViewBinder.mTitleId, mediaViewBinder.mTextId,
                mediaViewBinder.mCallToActionId, mediaViewBinder.mIconImageId, 0);
    }

    @Override
    public boolean supports(BaseNativeAd baseNativeAd) {
        return false;
    }
}
