/*
 * Implements the native placement contract for a shared set of view ids. initView inflates the
 * subclass layout and caches its child views, and loadData fills them from a NativeAdData. The two
 * getViews methods then hand resource ids or live views to the ad provider. The cached fields link
 * these steps, so initView must run first: getViewsForAdProvider returns null without it, and
 * loadData would hit null fields. loadData's visibility choices feed getViewsForAdProvider,
 * because a hidden action button makes the whole root the click target.
 */
package com.welvelix.common.ad.placement;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.AdRemoteConfigHelper;
import com.welvelix.common.ad.R;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.model.ViewIdsForAdProvider;
import com.welvelix.common.ad.model.ViewsForAdProvider;
import com.welvelix.common.ad.provider.model.NativeAdData;
import com.welvelix.common.ad.resourceload.AdResourceLoadController;

import java.util.Arrays;

public abstract class BaseNativeAdPlacement extends NativeAdPlacement {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    /**
     * Inflated layout root, set by initView; getViewsForAdProvider returns null while this is
     * null.
     */
    public ViewGroup mRootView;
    public ViewGroup mCoverViewContainer;
    public ViewGroup mIconContainer;
    public ViewGroup mAdChoiceContainer;

    public ImageView mIvIcon;
    public TextView mTvName;
    public TextView mTxtDesc;
    public Button mBtnAction;

    public ImageView mIvAdChoice;

    public BaseNativeAdPlacement(Context context, String placementName) {
        super(context, placementName);
    }

    /**
     * Gives the provider the ids of the views every layout here is expected to contain, matching
     * the ids looked up in initView.
     */
    @Override
    public ViewIdsForAdProvider getViewIdsForAdProvider() {
        ViewIdsForAdProvider viewIdsForAdProvider = new ViewIdsForAdProvider();

        viewIdsForAdProvider.titleViewResId = R.id.tv_display_name;
        viewIdsForAdProvider.shortDescViewResId = R.id.tv_promotion_text;
        viewIdsForAdProvider.callToActionViewResId = R.id.btn_primary;
        viewIdsForAdProvider.iconImageViewResId = R.id.iv_app_icon;
        viewIdsForAdProvider.coverImageViewResId = R.id.cover_image_view;
        viewIdsForAdProvider.adChoiceImageViewResId = R.id.iv_ad_choice;
        viewIdsForAdProvider.mopubMediaLayoutResId = R.id.mopub_cover_media_view;

        return viewIdsForAdProvider;
    }

    /**
     * Packages the cached views for the provider; which views are clickable depends on the action
     * button's visibility, as left by loadData.
     */
    @Override
    public ViewsForAdProvider getViewsForAdProvider() {
        if (mRootView == null) {
            return null;
        }

        ViewsForAdProvider viewsForAdProvider = new ViewsForAdProvider();
        viewsForAdProvider.titleView = mTvName;
        viewsForAdProvider.shortDescView = mTxtDesc;
        viewsForAdProvider.iconImageView = mIvIcon;
        viewsForAdProvider.callToActionView = mBtnAction;
        viewsForAdProvider.rootView = mRootView;
        viewsForAdProvider.coverViewContainer = mCoverViewContainer;

        View[] clickableViews;

        // Example: with the button visible, the vendor not on the only-button list and a cover
        // container present, there are three targets {button, icon, cover}; with no cover
        // container there are two.
        if (mBtnAction.getVisibility() == View.VISIBLE) {
            // simple ad json 配置设置如果 只有button点击起效
            String adVendor = mAdProviderEntity != null ? mAdProviderEntity.mAdVendor : null;
            String adPresenter = getAdPresenterStr();
            boolean onlyButtonClick = false;
            if (!TextUtils.isEmpty(adVendor)) {
                // The list is looked up by presenter and current region; an empty vendor skips the
                // lookup and leaves every target clickable.
                String[] onlyButtonClickableAdVendors = AdRemoteConfigHelper.getOnlyButtonClickableAdVendorList(adPresenter, AdConfigController.getInstance().getRegion());
                if (onlyButtonClickableAdVendors != null && Arrays.asList(onlyButtonClickableAdVendors).contains(adVendor)) {
                    onlyButtonClick = true;
                }
            }

            if (onlyButtonClick) {
                clickableViews = new View[]{mBtnAction};
            } else {
                if (mCoverViewContainer == null) {
                    clickableViews = new View[]{mBtnAction, mIconContainer};
                } else {
                    clickableViews = new View[]{mBtnAction, mIconContainer, mCoverViewContainer};
                }
            }
        } else {
            // With no visible button, the whole root becomes the single click target.
            clickableViews = new View[]{mRootView};
        }
        viewsForAdProvider.clickableViews = clickableViews;

        return viewsForAdProvider;
    }

    /**
     * Inflates with attachToRoot false, so the caller must add mRootView to a parent itself.
     * Required children that are missing throw NullPointerException here rather than failing
     * later.
     */
    @Override
    public void initView(Context context, ViewGroup container) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            mRootView = (ViewGroup) layoutInflater.inflate(getLayoutResId(), container, false);
        }
        if (mRootView == null) {
            throw new NullPointerException("RootView should not be null");
        }

        // The ad flag view is only checked for presence and is never cached.
        if (mRootView.findViewById(R.id.v_ad_flag) == null) {
            throw new NullPointerException("AdFlagTextView should not be null");
        }

        // The cover container is not required; getViewsForAdProvider leaves it out of the click
        // targets when it is absent.
        mCoverViewContainer = mRootView.findViewById(R.id.fl_cover_view_container);

        mIvIcon = mRootView.findViewById(R.id.iv_app_icon);
        if (mIvIcon == null) {
            throw new NullPointerException("IconImageView should not be null");
        }

        mTvName = mRootView.findViewById(R.id.tv_display_name);
        if (mTvName == null) {
            throw new NullPointerException("NameTextView should not be null");
        }

        mTxtDesc = mRootView.findViewById(R.id.tv_promotion_text);
        mBtnAction = mRootView.findViewById(R.id.btn_primary);
        if (mBtnAction == null) {
            throw new NullPointerException("ActionButton should not be null");
        }

        mIvAdChoice = mRootView.findViewById(R.id.iv_ad_choice);
        mAdChoiceContainer = mRootView.findViewById(R.id.fl_ad_choice_container);
        mIconContainer = mRootView.findViewById(R.id.fl_icon);
    }

    /**
     * Binds one ad's data into the views cached by initView, deciding for each field whether it is
     * shown.
     */
    @Override
    public void loadData(final Context context, final NativeAdData nativeAdData) {
        if (mIvAdChoice != null) {
            // Ad-choice shows only when the data asks for it and supplies a link. Its icon then
            // comes from a resource id, else a URL, else a drawable; with none of these the
            // container is hidden again.
            if (!nativeAdData.showAdChoice || TextUtils.isEmpty(nativeAdData.adChoiceLinkUrl)) {
                // Hide AdChoice view if need not show
                mAdChoiceContainer.setVisibility(View.GONE);
            } else {
                mAdChoiceContainer.setVisibility(View.VISIBLE);
                mIvAdChoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String adFlagClickUrl = nativeAdData.adChoiceLinkUrl;
                        if (adFlagClickUrl == null) {
                            gDebug.w("No adFlagClickUrl");
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adFlagClickUrl));
                        // NEW_TASK lets the activity start even when the context is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A device with no handler for the link only logs the failure.
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            gDebug.e("Exception when open url", e);
                        }
                    }
                });

                if (nativeAdData.adChoiceIconResId != 0) {
                    mIvAdChoice.setImageResource(nativeAdData.adChoiceIconResId);
                } else if (!TextUtils.isEmpty(nativeAdData.adChoiceIconUrl)) {
                    AdResourceLoadController.getInstance().load(mIvAdChoice, nativeAdData.adChoiceIconUrl);
                } else if (nativeAdData.adChoiceIconDrawable != null) {
                    mIvAdChoice.setImageDrawable(nativeAdData.adChoiceIconDrawable);
                } else {
                    gDebug.w("No adChoice res id or adChoiceIcon url");
                    mAdChoiceContainer.setVisibility(View.GONE);
                }
            }
        }

        // Any non-null icon URL is loaded, even an empty one. Without a URL, the icon area stays
        // visible only when the data marks a custom icon.
        if (nativeAdData.iconUrl != null) {
            mIconContainer.setVisibility(View.VISIBLE);
            AdResourceLoadController.getInstance().load(mIvIcon, nativeAdData.iconUrl);
        } else {
            if (nativeAdData.customIcon) {
                mIconContainer.setVisibility(View.VISIBLE);
            } else {
                mIconContainer.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(nativeAdData.name)) {
            mTvName.setText(nativeAdData.name);
            mTvName.setVisibility(View.VISIBLE);
        } else {
            mTvName.setVisibility(View.GONE);
        }

        // The short description wins over the long one; with neither, the description view is
        // hidden.
        if (!TextUtils.isEmpty(nativeAdData.shortDesc)) {
            mTxtDesc.setVisibility(View.VISIBLE);
            mTxtDesc.setText(nativeAdData.shortDesc);
        } else if (!TextUtils.isEmpty(nativeAdData.longDesc)) {
            mTxtDesc.setVisibility(View.VISIBLE);
            mTxtDesc.setText(nativeAdData.longDesc);
        } else {
            mTxtDesc.setVisibility(View.GONE);
        }

        // An empty button text hides the button, which makes getViewsForAdProvider use the root as
        // the click target.
        if (!TextUtils.isEmpty(nativeAdData.buttonText)) {
            mBtnAction.setText(nativeAdData.buttonText);
        } else {
            mBtnAction.setVisibility(View.GONE);
        }
    }
}
