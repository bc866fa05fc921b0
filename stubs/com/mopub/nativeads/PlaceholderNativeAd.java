/* Plain placeholder of the MoPub SDK stand-in (stubs/), not an SDK class: the native ad MoPubNative serves, with plain text fields. */
package com.mopub.nativeads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

class PlaceholderNativeAd extends BaseNativeAd {

    static final String TITLE = "Ad";
    static final String TEXT = "A placeholder ad";
    static final String CALL_TO_ACTION = "Ad";

    @Override
    public void prepare(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAdClicked();
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyAdImpressed();
            }
        });
    }

    @Override
    public void clear(View view) {
        view.setOnClickListener(null);
    }

    @Override
    public void destroy() {
    }
}
