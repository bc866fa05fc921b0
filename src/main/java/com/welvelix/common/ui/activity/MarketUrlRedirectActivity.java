package com.welvelix.common.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvelix.common.ThLog;
import com.welvelix.common.ui.R;
import com.welvelix.common.ui.dialog.ThinkDialogFragment;
import com.welvelix.common.ui.view.SslSafeWebViewClient;
import com.welvelix.common.ui.view.ThWebView;
import com.welvelix.common.util.AndroidUtils;

public class MarketUrlRedirectActivity extends BaseActivity {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    /**
     * Package name of the Play Store app, used both to check that it is installed and to target
     * the intent at it.
     */
    private static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    public Handler mHandler = new Handler();
    /**
     * The pending delayed open-and-finish task. onPageStarted removes any earlier one before
     * posting a new one, and finish removes it so it cannot fire afterwards.
     */
    public Runnable mOpenUrlAndExitRunnable;
    public boolean mIsJumpPlayStoreDefault;

    public WebView mWebView;
    public String mUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView = new ThWebView(this);
        mWebView.setVisibility(View.GONE);
        setContentView(mWebView);
        // JavaScript is enabled so that pages which redirect by script can reach their next page
        // inside the WebView.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.setWebViewClient(mWebViewClient);

        Intent intent = getIntent();
        mUrl = intent.getStringExtra("OriginalUrl");
        mWebView.loadUrl(mUrl);

        String appName = intent.getStringExtra("AppName");
        // Defaults to true, so a market link goes to the Play Store app when it is installed,
        // unless the caller passes false.
        mIsJumpPlayStoreDefault = intent.getBooleanExtra("JumpPlayStoreDefault", true);

        UrlRedirectingDialogFragment urlRedirectingDialogFragment = new UrlRedirectingDialogFragment();
        Bundle args = new Bundle();
        args.putString("appName", appName);
        urlRedirectingDialogFragment.setArguments(args);
        urlRedirectingDialogFragment.showSafely(this, "UrlRedirectingDialogFragment");
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // 在 Api Level <= 25 时跳过此项
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void finish() {
        if (mOpenUrlAndExitRunnable != null) {
            // Removing the task here stops a queued openNormalUrl from launching an app after the
            // activity has gone.
            mHandler.removeCallbacks(mOpenUrlAndExitRunnable);
        }

        super.finish();
    }

    public WebViewClient mWebViewClient = new SslSafeWebViewClient() {

        @Override
        public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
            gDebug.v("onPageStarted, url=" + url);

            // Every new page start, including each redirect step, restarts the 4-second wait from
            // scratch.
            if (mOpenUrlAndExitRunnable != null) {
                mHandler.removeCallbacks(mOpenUrlAndExitRunnable);
                mOpenUrlAndExitRunnable = null;
            }

            // Store links skip the delay: they are opened at once, loading stops, and the activity
            // finishes. An empty URL takes the delayed path.
            if (!TextUtils.isEmpty(url) && (url.startsWith("market://details")
                    || url.startsWith("https://play.google.com") || url.startsWith("http://play.google.com"))) {
                openMarketUrl(url);
                view.stopLoading();
                finish();
            } else {
                mOpenUrlAndExitRunnable = new Runnable() {
                    @Override
                    public void run() {
                        openNormalUrl(url);
                        finish();
                    }
                };
                // The 4000 ms wait gives further redirects time to start before the current URL is
                // taken as final.
                mHandler.postDelayed(mOpenUrlAndExitRunnable, 4000);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            gDebug.e("==> onReceivedError, url: " + failingUrl + ", description: " + description + ", errorCode: " + errorCode);

            if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME && failingUrl.startsWith("market://")) {
                // errorCode 是 -10，即 UNKNOWN_SCHEME，market:// 链接不当作错误处理，因此放过
            } else {
                // Falls back to the original URL rather than failingUrl, so the outside app starts
                // the whole redirect chain again.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    gDebug.e("Exception when open url", activityNotFoundException);
                }

                view.stopLoading();

                if (mOpenUrlAndExitRunnable != null) {
                    mHandler.removeCallbacks(mOpenUrlAndExitRunnable);
                }

                finish();
            }
        }
    };


    public final void openMarketUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 在 Google Play 中包名为 com.android.vending
        if (AndroidUtils.isAppInstalled(this, PLAY_STORE_PACKAGE_NAME) && mIsJumpPlayStoreDefault) {
            // Write Code to Open to Google Play Store App
            intent.setPackage(PLAY_STORE_PACKAGE_NAME);
            try {
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException exp) {
                gDebug.e("Exception when open url with Global", exp);
                // The second attempt has no package, so any app that handles the link may open it.
                intent.setPackage(null);
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException exp2) {
                    gDebug.e("Exception when open url", exp2);
                }
            }
        } else {

            // Reached when the Play Store is missing or the caller asked not to prefer it; the
            // system picks the handler.
            try {
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException exp) {
                gDebug.e("Exception when open url", exp);
            }
        }
    }

    public final void openNormalUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException exp) {
            gDebug.e("Exception when open url", exp);
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView before the activity itself is destroyed, so the WebView stops
        // loading and releases its resources.
        mWebView.destroy();
        mWebView = null;

        super.onDestroy();
    }

    public static class UrlRedirectingDialogFragment extends ThinkDialogFragment {

        public View mPlayStoreIcon;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View rootView = inflater.inflate(R.layout.dialog_market_url_redirect, null);
            mPlayStoreIcon = rootView.findViewById(R.id.iv_icon);

            // The title is the app name when one is given. Otherwise the title is made invisible,
            // which keeps its space in the layout.
            String appName = getArguments().getString("appName");

            Builder builder = new Builder(getActivity());
            if (!TextUtils.isEmpty(appName)) {
                builder.mTitle = getArguments().getString("appName");
            } else {
                builder.mTitleVisibility = View.INVISIBLE;
            }
            builder.mContentView = rootView;

            return builder.create();
        }

        /**
         * 对话框关闭时，同时关闭所在的 Activity。
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onStart() {
            super.onStart();

            // Reverse mode and infinite repeat make the icon pulse for as long as the dialog stays
            // started; onStop clears it.
            final Animation breathAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.breath);
            breathAnimation.setRepeatMode(Animation.REVERSE);
            breathAnimation.setRepeatCount(Animation.INFINITE);
            // mPlayStoreIcon was set in onCreateDialog, which runs before onStart.
            mPlayStoreIcon.startAnimation(breathAnimation);
        }

        @Override
        public void onStop() {
            mPlayStoreIcon.clearAnimation();

            super.onStop();
        }
    }
}
