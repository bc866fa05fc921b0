/*
 * Splash screen that reads the target activity's class, extras, action and flags from its launch
 * intent, tries to show a splash ad, then opens the target and finishes. Control runs onCreate, a
 * network check, loadAd (delayed 500 ms if AdController is not initialized), a runtime permission
 * check, doLoadAd, then the ad callbacks and timers. Every exit goes through
 * finishAndStartLocking. Its runnable checks isFinishing, so only the first call to run opens the
 * target. mAdClicked survives recreation through saved state, and a resume after a click ends the
 * splash.
 */
package com.welvelix.common.ad;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.ad.presenter.SplashAdPresenter;
import com.welvelix.common.ad.presenter.callback.SplashAdCallbackAdapter;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends FragmentActivity {
    private static final String KEY_AD_CLICKED = "ad_clicked";
    /**
     * Minimum time the splash stays up, counted from the start of the ad load, when
     * finishAndStartLocking is asked to wait; also how long a loaded ad is shown.
     */
    private static final long MAX_SHOW_AD_DURATION = 3000L;
    /**
     * Matched in onRequestPermissionsResult to tell this request from others.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1024;

    public ThLog gDebug = ThLog.createCommonLogger("SplashActivity");

    public ArrayList<String> mPermissionList;
    public String mTargetClassName;
    public String mAdPresenterStr;
    public int mBottomLogResId;
    public boolean mAdClicked;
    public SplashAdPresenter mSplashAdPresenter;
    /**
     * elapsedRealtime when the ad load began; it stays 0 until the first doLoadAd, and
     * finishAndStartLocking treats 0 as nothing to wait for.
     */
    public long mLoadAdTime;

    public Bundle mTargetIntentBundle;
    public String mTargetIntentAction;
    /**
     * -1 means keep the target intent's default flags; only values of 0 or more are applied.
     */
    public int mTargetIntentFlags = -1;

    /**
     * With back ignored, the splash ends only through finishAndStartLocking.
     */
    @Override
    public void onBackPressed() {
        //不让用户退出
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        mTargetClassName = getIntent().getStringExtra("target_class_name");

        mTargetIntentBundle = getIntent().getBundleExtra("target_intent_bundle");
        mTargetIntentAction = getIntent().getStringExtra("target_intent_action");
        mTargetIntentFlags = getIntent().getIntExtra("target_intent_flags", -1);

        // 0 means no bottom logo, and the view is hidden.
        mBottomLogResId = getIntent().getIntExtra("bottom_logo_res_id", 0);
        mAdPresenterStr = getIntent().getStringExtra("ad_presenter_str");
        mPermissionList = getIntent().getStringArrayListExtra("request_permissions");

        // Restoring the flag lets onResume still end the splash if the activity was recreated
        // while the clicked ad was open.
        if (savedInstanceState != null) {
            mAdClicked = savedInstanceState.getBoolean(KEY_AD_CLICKED);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置状态栏的颜色
            Window window = getWindow();
            window.setStatusBarColor(0xFF888888);
        }

        ImageView ivBottomLog = findViewById(R.id.iv_splash_bottom);
        if (mBottomLogResId != 0) {
            ivBottomLog.setImageResource(mBottomLogResId);
            ivBottomLog.setVisibility(View.VISIBLE);
        } else {
            ivBottomLog.setVisibility(View.GONE);
        }

        // Without a network there is no ad to wait for, so the target opens at once.
        if (!AndroidUtils.isNetworkAvailable(this)) {
            finishAndStartLocking(false);
            return;
        }

        // If the controller is not initialized, the load is retried once after 500 ms, and loadAd
        // then runs whether or not initialization has finished.
        if (!AdController.getInstance().mInitialized) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, 500);
        } else {
            loadAd();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mSplashAdPresenter != null) {
            mSplashAdPresenter.destroy(this);
        }
        super.onDestroy();
    }

    /**
     * Any denied permission, or another request code, skips the ad and opens the target at once.
     * An empty grantResults array leaves allGranted true, so the ad still loads.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            boolean allGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                    break;
                }
            }

            if (allGranted) {
                doLoadAd();
                return;
            }
        }

        gDebug.e("Request permission failed.");
        finishAndStartLocking(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A clicked ad sends the user elsewhere; coming back to the splash goes straight on to the
        // target.
        if (mAdClicked) {
            finishAndStartLocking(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_AD_CLICKED, mAdClicked);

        super.onSaveInstanceState(outState);
    }

    /**
     * Below Android M, permissions are granted at install, so loading goes ahead at once.
     * Otherwise only the missing ones are requested: with a list [A, B] where A is granted, only B
     * is asked for, and loading continues in onRequestPermissionsResult.
     */
    public final void loadAd() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (mPermissionList == null || mPermissionList.isEmpty()) {
                doLoadAd();
                return;
            }

            List<String> requestPermissions = new ArrayList<>();
            for (String permission : mPermissionList) {
                int result = checkSelfPermission(permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(permission);
                }
            }

            if (requestPermissions.size() == 0) {
                doLoadAd();
            } else {
                String[] permissionArray = new String[requestPermissions.size()];
                requestPermissions.toArray(permissionArray);
                requestPermissions(permissionArray, REQUEST_CODE_PERMISSIONS);
            }
        } else {
            doLoadAd();
        }
    }

    public final void doLoadAd() {
        // Destroys any earlier presenter so a repeated load does not leave two running.
        if (mSplashAdPresenter != null) {
            mSplashAdPresenter.destroy(this);
        }

        //加载广告
        AdController adController = AdController.getInstance();

        SplashAdPresenter splashAdPresenter = null;
        // A presenter exists only when the pre-check passes and at least one provider is created.
        // Otherwise the splash ends with the wait requested; on a first load mLoadAdTime is still
        // 0, so the target opens at once.
        if (adController.preCheckBeforeCreateAdPresenter(mAdPresenterStr)) {
            AdPresenterEntity adPresenterEntity = new AdPresenterEntity(mAdPresenterStr, AdPresenterType.Splash);
            AdProvider[] adProviders = adController.createAdProviders(getApplicationContext(), adPresenterEntity.mAdPresenterStr);
            if (adProviders == null || adProviders.length <= 0) {
                AdController.gDebug.e("Failed to get or create adProviders of Presenter: " + adPresenterEntity);
            } else {
                splashAdPresenter = adController.mAdPresenterFactory.createSplashAdPresenter(this, adPresenterEntity, adProviders);
            }
        }

        mSplashAdPresenter = splashAdPresenter;
        if (mSplashAdPresenter == null) {
            gDebug.e("Cannot create splashAdPresenter");
            //不显示开屏广告直接进入APP
            finishAndStartLocking(true);
            return;
        }

        ViewGroup adContainer = findViewById(R.id.fl_ad_container);
        mSplashAdPresenter.mAdContainerView = adContainer;
        // 180000 ms is far longer than the 3000 ms cutoff below, so that timer, not this timeout,
        // ends a slow load.
        mSplashAdPresenter.mRequestTimeoutTime = 180000L;
        mSplashAdPresenter.mAdCallback = new SplashAdCallbackAdapter() {

            @Override
            public void onAdLoaded(String adType) {
                // Guards against showing an ad after the splash has already ended, for example
                // when the 3000 ms cutoff fired first.
                if (isFinishing()) {
                    return;
                }

                mSplashAdPresenter.showAd();

                // The shown ad stays up for MAX_SHOW_AD_DURATION; a clicked one ends the splash on
                // the return instead.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mAdClicked) {
                            finishAndStartLocking(false);
                        }
                    }
                }, MAX_SHOW_AD_DURATION);
            }

            @Override
            public void onAdError() {
                // Waits out the rest of MAX_SHOW_AD_DURATION from the load start: an error at 1200
                // ms opens the target 1800 ms later.
                finishAndStartLocking(true);
            }

            @Override
            public void onAdClicked() {
                // Only sets the flag; the splash ends when onResume sees it after the user
                // returns.
                mAdClicked = true;
            }
        };

        mSplashAdPresenter.loadAd(this);
        // Starts the minimum-duration window that finishAndStartLocking measures against.
        mLoadAdTime = SystemClock.elapsedRealtime();

        // After 3000 ms, an unloaded ad ends the splash with no further wait. A loaded ad keeps
        // the splash up for its own MAX_SHOW_AD_DURATION, or until an error or a return from a click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                // 到达最大等待时间还没有加载完成的话，直接结束
                if (!mSplashAdPresenter.mIsLoaded) {
                    gDebug.d("Reach max duration. Just finish splash");
                    finishAndStartLocking(false);
                }
            }
        }, 3000);
    }

    /**
     * A missing class name or a class that cannot be found skips the launch, but the splash still
     * finishes. setFlags replaces all flags on the intent, and overridePendingTransition(0, 0)
     * turns off the switch animation.
     */
    public final void finishAndStartLocking(final boolean waitForMinDuration) {
        if (isFinishing()) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                if (mTargetClassName != null) {
                    try {
                        Class<?> targetClass = Class.forName(mTargetClassName);

                        Intent intent = new Intent(SplashActivity.this, targetClass);
                        if (mTargetIntentBundle != null) {
                            intent.putExtras(mTargetIntentBundle);
                        }

                        if (mTargetIntentAction != null) {
                            intent.setAction(mTargetIntentAction);
                        }

                        if (mTargetIntentFlags >= 0) {
                            intent.setFlags(mTargetIntentFlags);
                        }

                        startActivity(intent);

                        overridePendingTransition(0, 0);

                    } catch (ClassNotFoundException e) {
                        gDebug.e(e);
                    }
                }

                finish();
            }
        };

        if (!waitForMinDuration) {
            runnable.run();
            return;
        }

        // With mLoadAdTime 10000 and now 11200, duration is 1200, so the runnable is posted 1800
        // ms later. A zero or negative duration, or one of 3000 ms or more, runs it now.
        long now = SystemClock.elapsedRealtime();
        long duration = now - mLoadAdTime;
        if (mLoadAdTime <= 0 || duration <= 0 || duration >= MAX_SHOW_AD_DURATION) {
            runnable.run();
        } else {
            new Handler().postDelayed(runnable, MAX_SHOW_AD_DURATION - duration);
        }
    }

}
