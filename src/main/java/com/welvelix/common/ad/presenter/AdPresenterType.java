/*
 * Kinds of ad presenter, each carrying a display name held in mName.
 */
package com.welvelix.common.ad.presenter;

public enum AdPresenterType {
    NativeAndBanner("NativeBanner"),
    Interstitial("Interstitial"),
    RewardedVideo("RewardedVideo"),
    Splash("Splash"),
    AppWall("AppWall"),
    ;

    public String mName;

    AdPresenterType(String name) {
        mName = name;
    }
}
