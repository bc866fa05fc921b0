/* Plain stand-in for the MoPub SDK's MoPubNative (stubs/): a request serves the placeholder native ad, with the first registered renderer that supports it. */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stub: a request for a non-empty ad unit id serves a local PlaceholderNativeAd with the first
 * renderer whose supports() accepts it; otherwise it fails with UNSPECIFIED.
 */
public class MoPubNative {

    private final String mAdUnitId;
    private final List<MoPubAdRenderer> mAdRenderers = new ArrayList<>();
    private MoPubNativeNetworkListener mListener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer adRenderer) {
        mAdRenderers.add(adRenderer);
    }

    public void makeRequest(RequestParameters requestParameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (!TextUtils.isEmpty(mAdUnitId)) {
                    BaseNativeAd baseNativeAd = new PlaceholderNativeAd();
                    for (MoPubAdRenderer adRenderer : mAdRenderers) {
                        if (adRenderer.supports(baseNativeAd)) {
                            mListener.onNativeLoad(new NativeAd(baseNativeAd, adRenderer));
                            return;
                        }
                    }
                }
                mListener.onNativeFail(NativeErrorCode.UNSPECIFIED);
            }
        });
    }

    public void destroy() {
        mListener = null;
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
