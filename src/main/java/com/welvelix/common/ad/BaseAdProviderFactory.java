/*
 * Base for per-vendor provider factories; it holds the vendor name and runs one-time vendor
 * initialization. init calls the subclass's initAdVendor only when the vendor name is non-empty,
 * AdConfigHost reports the vendor enabled for the data provider's app context, and no earlier init
 * succeeded. Its result is stored in mInited.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.ThLog;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.config.AdConfigHost;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.AdProvider;

public abstract class BaseAdProviderFactory implements AdProviderFactory {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public String mAdVendor;
    public boolean mInited = false;

    public BaseAdProviderFactory(String adVendor) {
        mAdVendor = adVendor;
    }

    public void init(Context context) {
        // mInited becomes true only when initAdVendor returns true, so after a failure or a
        // disabled vendor a later init call tries again.
        if (mInited) {
            gDebug.d("Already inited. Don't init again. AdVendor: " + mAdVendor);
            return;
        }

        if (TextUtils.isEmpty(mAdVendor)) {
            gDebug.w("AdVendor is null. Stop init.");
            return;
        }

        gDebug.d("Init ad vendor: " + mAdVendor);
        AdConfigController adConfigController = AdConfigController.getInstance();
        adConfigController.checkDataProvider();
        // The enabled check uses the data provider's app context, while initAdVendor receives the
        // caller's context.
        if (AdConfigHost.isAdVendorEnabled(adConfigController.mDataProvider.mAppContext, mAdVendor)) {
            mInited = initAdVendor(context);

        } else {
            gDebug.d("AdVendor is not enabled. Don't init it. AnVendor: " + mAdVendor);
        }
    }

    @Override
    public String toString() {
        return "AdProviderFactory with Vendor: " + mAdVendor;
    }

    public abstract AdProvider createAdProvider(Context context, String adPresenterStr, AdProviderEntity adProviderEntity);

    public abstract boolean initAdVendor(Context context);
}
