/* Plain stand-in for the MoPub SDK's MoPubStaticNativeAdRenderer (stubs/): renders the placeholder native ad through a ViewBinder. */
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer extends PlaceholderAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        super(viewBinder.mLayoutId, viewBinder.mTitleId, viewBinder.mTextId, viewBinder.mCallToActionId,
                viewBinder.mIconImageId, viewBinder.mMainImageId);
    }
}
