package com.welvelix.common.ad.provider;

import android.content.Context;

public interface AdProvider {

    void loadAd(Context context);

    void destroy(Context context);

    /**
     * Returns true if the data loaded is timeout.
     *
     * @return True if the data loaded is timeout.
     */
    boolean isLoadedDataTimeout();

    String getAdType();
}
