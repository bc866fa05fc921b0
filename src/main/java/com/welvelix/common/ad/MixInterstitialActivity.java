/*
 * Shows an ad view, already loaded by a MixInterstitialAdPresenter, as a full-screen activity.
 * start parks the presenter in a static weak reference and launches the activity, so start must
 * run before onCreate reads it. onCreate takes and clears that reference and picks a layout from
 * the launch extra. It then moves the presenter's ad view into the container through the placement
 * that matches the loaded provider's class, native or banner, and reports the ad as shown. The
 * back key can be turned off per provider by the "FinishByBackKey" value in its remote params.
 */
package com.welvelix.common.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.placement.BaseAdPlacement;
import com.welvelix.common.ad.presenter.MixInterstitialAdPresenter;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.ad.provider.BaseAdProvider;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.remoteconfig.ThJSONObject;

import java.lang.ref.WeakReference;

public class MixInterstitialActivity extends FragmentActivity {
    public static final ThLog gDebug = ThLog.createCommonLogger("MixInterstitialActivity");

    /**
     * Hands the presenter from start to onCreate, since an object cannot go in the intent. Being
     * weak, it does not keep the presenter alive, so if the presenter is collected first, get
     * returns null and the activity finishes.
     */
    @Nullable
    public static WeakReference<MixInterstitialAdPresenter> sTempAdPresenter;

    /**
     * A null or empty layoutType leaves onCreate on the default layout.
     */
    public static void start(Context context, MixInterstitialAdPresenter adPresenter, @Nullable String layoutType) {
        Intent intent = new Intent(context, MixInterstitialActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("layout_type", layoutType);

        // Set before startActivity so the reference is in place when onCreate runs.
        sTempAdPresenter = new WeakReference<>(adPresenter);
        context.startActivity(intent);
    }

    @Nullable
    public MixInterstitialAdPresenter mAdPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only "2" switches to the second layout; "1" and any other value keep the default.
        int layoutResId = R.layout.activity_mix_interstitial;
        Intent intent = getIntent();
        if (intent != null) {
            String layoutType = intent.getStringExtra("layout_type");
            if (!TextUtils.isEmpty(layoutType)) {
                if ("2".equals(layoutType)) {
                    layoutResId = R.layout.activity_mix_interstitial_2;
                } else if ("1".equals(layoutType)) {
                    layoutResId = R.layout.activity_mix_interstitial;
                }
            }
        }
        setContentView(layoutResId);

        // setStatusBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置状态栏的颜色
            Window window = getWindow();
            window.setStatusBarColor(0xFF888888);
        }

        ImageView ivClose = findViewById(R.id.btn_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Also null when the activity is recreated, such as after a rotation, because the
        // reference was cleared on the first onCreate; the screen then just closes.
        if (sTempAdPresenter == null) {
            gDebug.e("sTempViewData is null");
            finish();
            return;
        }

        mAdPresenter = sTempAdPresenter.get();
        // Cleared right after reading so each start hands over its presenter exactly once.
        sTempAdPresenter = null;
        if (mAdPresenter == null) {
            gDebug.e("mAdPresenter is null");
            finish();
            return;
        }

        if (mAdPresenter.mAdView == null) {
            gDebug.e("Failed to get adView from sTempAdPresenter");
            finish();
            return;
        }

        FrameLayout adContainer = findViewById(R.id.fl_ad_container);

        // Put the ad view into the container through the placement of the loaded provider type
        AdProvider loadedProvider = mAdPresenter.getLoadedProvider();
        // Each failed check below is only logged, leaving the container empty while the activity
        // stays open with its close button.
        if (loadedProvider == null) {
            MixInterstitialAdPresenter.gDebug.d("Loaded Provider is null");
        } else {
            if (mAdPresenter.mAdView == null) {
                MixInterstitialAdPresenter.gDebug.d("mAdView is null");
            }
            if (loadedProvider instanceof NativeAdProvider) {
                BaseAdPlacement nativeAdPlacement = mAdPresenter.mNativeAdPlacement;
                if (nativeAdPlacement == null) {
                    MixInterstitialAdPresenter.gDebug.d("mNativeAdPlacement is null");
                } else {
                    nativeAdPlacement.addToAdContainer(this, mAdPresenter.mAdView, adContainer);
                }
            } else if (loadedProvider instanceof BannerAdProvider) {
                BaseAdPlacement bannerAdPlacement = mAdPresenter.mBannerAdPlacement;
                if (bannerAdPlacement == null) {
                    MixInterstitialAdPresenter.gDebug.d("mBannerAdPlacement is null");
                } else {
                    bannerAdPlacement.addToAdContainer(this, mAdPresenter.mAdView, adContainer);
                }
            } else {
                MixInterstitialAdPresenter.gDebug.d("Unknown provider type: " + loadedProvider);
            }
        }

        // Report the ad as shown
        AdProvider shownProvider = mAdPresenter.getLoadedProvider();
        if (shownProvider == null) {
            MixInterstitialAdPresenter.gDebug.d("Loaded Provider is null");
        } else if (shownProvider instanceof NativeAdProvider) {
            if (mAdPresenter.mNativeAdPlacement == null) {
                MixInterstitialAdPresenter.gDebug.d("mNativeAdPlacement is null");
            } else {
                new MixInterstitialAdPresenter.AddToContainerRunnable(mAdPresenter, this).run();
            }
        } else if (shownProvider instanceof BannerAdProvider) {
            ((BannerAdProvider) shownProvider).mEventReporter.onAdShown();
        } else {
            MixInterstitialAdPresenter.gDebug.d("Unknown provider type: " + shownProvider);
        }
    }

    @Override
    public void onBackPressed() {
        // Params come from the loaded provider's entity; with no provider or entity, back behaves
        // normally.
        AdProvider loadedProvider = mAdPresenter.getLoadedProvider();
        ThJSONObject params = null;
        if (loadedProvider != null && ((BaseAdProvider) loadedProvider).mAdProviderEntity != null) {
            params = ((BaseAdProvider) loadedProvider).mAdProviderEntity.mParams;
        }

        if (params != null) {
            // The value defaults to true when absent, so back closes the screen unless the
            // provider sets it off.
            if (!params.getBooleanWithYesOrNo("FinishByBackKey", true)) {
                //如果服务器端配置了禁用按返回键退出，则直接返回
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Drops the presenter so the finished activity no longer holds it.
        mAdPresenter = null;

        super.onDestroy();
    }
}
