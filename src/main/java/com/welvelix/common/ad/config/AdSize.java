/*
 * Holds an ad's width and height in dp, stored as given.
 */
package com.welvelix.common.ad.config;

public class AdSize {
    public int mWidthInDp;
    public int mHeightInDp;

    public AdSize(int width, int height) {
        mWidthInDp = width;
        mHeightInDp = height;
    }

}
