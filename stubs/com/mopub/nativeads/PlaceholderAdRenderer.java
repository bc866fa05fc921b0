/* Plain placeholder of the MoPub SDK stand-in (stubs/), not an SDK class: inflates a binder's layout and binds the placeholder ad into its views. */
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

abstract class PlaceholderAdRenderer implements MoPubAdRenderer {

    private static final int COLOR = 0xFF2E7D32;

    private final int mLayoutId;
    private final int mTitleId;
    private final int mTextId;
    private final int mCallToActionId;
    private final int mIconImageId;
    private final int mMainImageId;

    PlaceholderAdRenderer(int layoutId, int titleId, int textId, int callToActionId, int iconImageId, int mainImageId) {
        mLayoutId = layoutId;
        mTitleId = titleId;
        mTextId = textId;
        mCallToActionId = callToActionId;
        mIconImageId = iconImageId;
        mMainImageId = mainImageId;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mLayoutId, parent, false);
    }

    /**
     * Ignores the given ad and fills the views with the fixed placeholder strings and a solid
     * color, whereas the SDK's own renderers bind the served ad's title, text and images.
     */
    @Override
    public void renderAdView(View view, BaseNativeAd baseNativeAd) {
        bindText(view, mTitleId, PlaceholderNativeAd.TITLE);
        bindText(view, mTextId, PlaceholderNativeAd.TEXT);
        bindText(view, mCallToActionId, PlaceholderNativeAd.CALL_TO_ACTION);
        bindImage(view, mIconImageId);
        bindImage(view, mMainImageId);
    }

    @Override
    public boolean supports(BaseNativeAd baseNativeAd) {
        return baseNativeAd instanceof PlaceholderNativeAd;
    }

    private static void bindText(View adView, int id, String text) {
        View view = id != 0 ? adView.findViewById(id) : null;
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private static void bindImage(View adView, int id) {
        View view = id != 0 ? adView.findViewById(id) : null;
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(new ColorDrawable(COLOR));
        }
    }
}
