/*
 * Plain placeholder of the AdMob SDK stand-in (stubs/), not an SDK class: the view a banner shows (a solid
 * block with the word "Ad"), and the full-screen placeholder that interstitials and rewarded videos show.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PlaceholderAdView extends TextView {

    public static final int COLOR = 0xFF1565C0;

    /** Error code of a request that can't be served, as one without an ad unit id */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    protected AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;
    private boolean mImpressionReported;
    private boolean mDestroyed;

    public PlaceholderAdView(Context context) {
        super(context);
        setText("Ad");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(COLOR);
        // A tap only calls onAdClicked and onAdOpened; nothing is opened, where a click on an SDK
        // ad would open its landing page.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                    mAdListener.onAdOpened();
                }
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
    }

    /** Reports the load on the main looper: loaded, or failed when there is no ad unit id */
    protected void requestAd() {
        // No network request is made: the outcome is posted to the main looper. The impression is
        // reported once per request, on load or on attach, whichever comes second.
        mLoaded = false;
        mImpressionReported = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mAdListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mAdUnitId)) {
                    mAdListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                mLoaded = true;
                mAdListener.onAdLoaded();
                if (isAttachedToWindow()) {
                    reportImpression();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        if (mLoaded && !mImpressionReported && mAdListener != null) {
            mImpressionReported = true;
            mAdListener.onAdImpression();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdSize != null) {
            float density = getResources().getDisplayMetrics().density;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    resolveSize((int) (mAdSize.mWidthInDp * density), widthMeasureSpec), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    resolveSize((int) (mAdSize.mHeightInDp * density), heightMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Shows the full-screen placeholder with a close button; a tap on it runs onClick, its closing runs onClosed */
    public static void showFullScreen(Context context, final Runnable onClick, final Runnable onClosed) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout rootView = new FrameLayout(context);

        PlaceholderAdView adView = new PlaceholderAdView(context);
        adView.setTextSize(48);
        adView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        rootView.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Button closeButton = new Button(context);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rootView.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        dialog.setContentView(rootView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClosed.run();
            }
        });
        dialog.show();
    }
}
