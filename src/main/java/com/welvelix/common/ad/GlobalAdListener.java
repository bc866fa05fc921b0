/*
 * Callbacks for ad lifecycle events, each receiving the presenter entity concerned: request, load,
 * show, click and error.
 */
package com.welvelix.common.ad;

import com.welvelix.common.ad.model.AdPresenterEntity;

public interface GlobalAdListener {

    void onAdLoaded(AdPresenterEntity adPresenterEntity);

    void onAdShown(AdPresenterEntity adPresenterEntity);

    void onAdClicked(AdPresenterEntity adPresenterEntity);

    void onAdError(AdPresenterEntity adPresenterEntity);

    void onAdRequest(AdPresenterEntity adPresenterEntity);
}
