package com.welvelix.common.ad.placement;

import android.content.Context;

/**
 * Placement of a banner ad: the banner brings its own view, so the base placement only adds it to
 * the container.
 */
public class BannerAdPlacement extends BaseAdPlacement {

    public BannerAdPlacement(Context context, String adPresenterStr) {
        super(context, adPresenterStr);
    }
}
