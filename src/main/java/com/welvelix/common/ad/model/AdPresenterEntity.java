/*
 * Pairs an ad presenter string with its type and decides, once at construction, whether the
 * presenter runs in MVP mode.
 */
package com.welvelix.common.ad.model;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.AdRemoteConfigHelper;
import com.welvelix.common.ad.presenter.AdPresenterType;

public class AdPresenterEntity {
    private static final ThLog gDebug = ThLog.createCommonLogger("AdPresenterEntity");

    public String mAdPresenterStr;
    public AdPresenterType mAdPresenterType;
    public boolean mUsingMVP = false;
    /**
     * Kept as passed, so toString can still show it after mAdPresenterStr is cleared.
     */
    public String mOriginalAdPresenterStr;

    public AdPresenterEntity(String adPresenterStr, AdPresenterType adPresenterType) {
        mOriginalAdPresenterStr = adPresenterStr;
        mAdPresenterType = adPresenterType;

        // Only interstitial and native-and-banner types are checked against the remote config,
        // passing false as the last argument; other types keep their string.
        if ((mAdPresenterType == AdPresenterType.Interstitial
                || mAdPresenterType == AdPresenterType.NativeAndBanner)
                && AdRemoteConfigHelper.isMVPEnabled(mOriginalAdPresenterStr, mAdPresenterType, false)) {
            mUsingMVP = true;
            // In MVP mode the presenter string is emptied; an original "Foo" then prints as
            // "(Foo), Type: " plus the type name.
            mAdPresenterStr = "";
        } else {
            mAdPresenterStr = mOriginalAdPresenterStr;
        }
    }

    @Override
    public String toString() {
        return mAdPresenterStr + (mUsingMVP ? ("("+mOriginalAdPresenterStr+")") : "") + ", Type: " + mAdPresenterType.mName;
    }
}
