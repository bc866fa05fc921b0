/* Plain stand-in for the AdMob SDK's UnifiedNativeAdView (stubs/): binds a native ad's fields into the views it is handed. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.PlaceholderAdView;

public class UnifiedNativeAdView extends FrameLayout {

    private View mHeadlineView;
    private View mBodyView;
    private View mCallToActionView;
    private View mIconView;
    private View mImageView;
    private MediaView mMediaView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public void setIconView(View view) {
        mIconView = view;
    }

    public void setImageView(View view) {
        mImageView = view;
    }

    public void setMediaView(MediaView mediaView) {
        mMediaView = mediaView;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // In the SDK the app fills the asset views itself and setNativeAd only registers the ad.
        // This stub writes the text fields and a solid icon into the views set beforehand.
        bindText(mHeadlineView, nativeAd.getHeadline());
        bindText(mBodyView, nativeAd.getBody());
        bindText(mCallToActionView, nativeAd.getCallToAction());
        if (mIconView instanceof ImageView) {
            ((ImageView) mIconView).setImageDrawable(new ColorDrawable(PlaceholderAdView.COLOR));
        }

        final AdListener adListener = nativeAd.mAdListener;
        if (adListener == null) {
            return;
        }
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                adListener.onAdClicked();
                adListener.onAdOpened();
            }
        };
        for (View view : new View[]{mHeadlineView, mBodyView, mCallToActionView, mIconView, mImageView, mMediaView}) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdImpression();
            }
        });
    }

    private static void bindText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
