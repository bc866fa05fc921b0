/* Plain stand-in for the AdMob SDK's NativeAd (stubs/): only the type of a native ad's image asset. */
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
