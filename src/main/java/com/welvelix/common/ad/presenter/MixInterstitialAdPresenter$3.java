package com.welvelix.common.ad.presenter;

import android.content.Context;

public class MixInterstitialAdPresenter$3 implements Runnable {
        public final Context val$context;
        public final MixInterstitialAdPresenter this$0;

        public MixInterstitialAdPresenter$3(MixInterstitialAdPresenter
        presenter, Context context) {
            this.this$0 = presenter;
            this.val$context = context;
        }

        @Override
        public void run() {
            // Does nothing after destroy has cleared mAdView, or when no native placement was ever
            // created.
            if (this.this$0.mNativeAdPlacement != null && this.this$0.mAdView != null) {
                this.this$0.mNativeAdPlacement.postAddToContainer(this.val$context, this.this$0.mAdView);
            }
        }
    }
