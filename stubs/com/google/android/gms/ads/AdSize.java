/* Plain stand-in for the AdMob SDK's AdSize (stubs/): the size in dp of a banner's placeholder. */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int mWidthInDp;
    final int mHeightInDp;

    public AdSize(int width, int height) {
        mWidthInDp = width;
        mHeightInDp = height;
    }
}
