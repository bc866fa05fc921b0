/*
 * Holds the state common to ad placements and places a rendered ad view into a caller's container.
 * The provider entity and presenter string drive a remote-config lookup that decides whether the
 * ad view gets wrapped in a bordered highlight frame. The padding and colour fields then style
 * either that frame's child or the bare view. Subclasses hook in through postAddToContainer and
 * destroy, which do nothing here.
 */
package com.welvelix.common.ad.placement;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvelix.common.ad.AdRemoteConfigHelper;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.util.CommonUtils;

import java.util.Arrays;

public abstract class BaseAdPlacement implements AdPlacement {

    
    /**
     * Provider record whose vendor name is matched against the remote highlight list; while it is
     * null, no highlight is applied.
     */
    public AdProviderEntity mAdProviderEntity;

    
    /**
     * Presenter key used to look up per-presenter remote config.
     */
    public String mAdPresenterStr;

    public int mPadding = 0;
    public int mHighlightBackgroundColor = Color.parseColor("#ffeeeeee");
    public int mBackgroundColor = 0;
    /**
     * mBackgroundColor is painted on an unhighlighted ad view only when this is true.
     */
    public boolean mSetBgColor = false;
    public int mHighlightBorderColor = Color.parseColor("");

    public BaseAdPlacement(Context context, String adPresenterStr) {
        context.getApplicationContext();
        mAdPresenterStr = adPresenterStr;
    }

    
    public void postAddToContainer(Context context, View adView) {

    }

    
    public void destroy() {

    }

    
    /**
     * Replaces the container's contents with the ad view. The view is framed by a highlight border
     * when its vendor is on the remote list for this presenter and the current region.
     */
    public void addToAdContainer(Context context, View adView, final ViewGroup adContainer) {
        // Remove all views, ensure only show the latest one
        adContainer.removeAllViews();

        FrameLayout highlightView = null;

        String adVendor = mAdProviderEntity != null ? mAdProviderEntity.mAdVendor : null;
        // 判断是否需要通过高亮view来手动add
        if (!TextUtils.isEmpty(adVendor)) {
            String[] highlightAdVendors = AdRemoteConfigHelper.getShowHighlightAdVendorList(mAdPresenterStr, AdConfigController.getInstance().getRegion());
            boolean needHighlight = highlightAdVendors != null && Arrays.asList(highlightAdVendors).contains(adVendor);
            if (needHighlight) {
                // 自己手动add
                highlightView = new FrameLayout(context);
                highlightView.setBackgroundColor(mHighlightBorderColor);
                // A 2dp padding around the child lets the frame's own colour show as a 2dp
                // outline; on this path mSetBgColor is ignored.
                final int borderPadding = CommonUtils.dpToPx(context, 2.0F);
                highlightView.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                adView.setBackgroundColor(mHighlightBackgroundColor);
                if (mPadding > 0) {
                    adView.setPadding(mPadding, mPadding, mPadding, mPadding);
                }
                highlightView.addView(adView, layoutParams);
            }
        }

        // Plain path: the padding and the optional background go straight onto the ad view, which
        // is added at wrap-content size.
        if (highlightView == null) {
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (mPadding > 0) {
                adView.setPadding(mPadding, mPadding, mPadding, mPadding);
            }
            if (mSetBgColor) {
                adView.setBackgroundColor(mBackgroundColor);
            }
            adContainer.addView(adView, layoutParams);
        } else {
            adContainer.addView(highlightView, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public String getAdPresenterStr() {
        return mAdPresenterStr;
    }
}
