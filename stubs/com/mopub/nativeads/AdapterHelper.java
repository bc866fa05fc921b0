/* Plain stand-in for the MoPub SDK's AdapterHelper (stubs/): gives the view of a loaded native ad, made by the ad's own renderer. */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper {

    private final Context mContext;

    /** start and interval place ads in a list; the stand-in makes one ad view at a time, so they change nothing */
    public AdapterHelper(Context context, int start, int interval) {
        mContext = context;
    }

    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        return nativeAd.createAdView(mContext, parent);
    }
}
