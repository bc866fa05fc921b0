/* Plain stand-in for the AdMob SDK's RewardedVideoAd (stubs/): loads a placeholder that show() puts full screen; closing it rewards. */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.PlaceholderAdView;

/**
 * Stub: loadAd makes no request and reports loaded for any non-empty ad unit id after one
 * main-looper post; show() shows PlaceholderAdView full screen once per load.
 */
public class RewardedVideoAd {

    private final Context mContext;
    private RewardedVideoAdListener mListener;
    private boolean mLoaded;

    /** Made by the stand-in MobileAds.getRewardedVideoAdInstance */
    public RewardedVideoAd(Context context) {
        mContext = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (mListener != null) {
                        mListener.onRewardedVideoAdFailedToLoad(PlaceholderAdView.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                mLoaded = true;
                if (mListener != null) {
                    mListener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        PlaceholderAdView.showFullScreen(mContext, new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoAdLeftApplication();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                mListener.onRewardedVideoCompleted();
                mListener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        // Fixed type and amount; AdMob takes these from the ad unit's reward
                        // settings.
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                mListener.onRewardedVideoAdClosed();
            }
        });
        if (mListener != null) {
            mListener.onRewardedVideoAdOpened();
            mListener.onRewardedVideoStarted();
        }
    }

    public void destroy(Context context) {
        mListener = null;
        mLoaded = false;
    }
}
