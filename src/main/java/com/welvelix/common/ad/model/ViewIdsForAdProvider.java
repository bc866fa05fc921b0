/*
 * Holds the resource ids of an ad layout's views; any id not set stays 0.
 */
package com.welvelix.common.ad.model;

public class ViewIdsForAdProvider {

    public int callToActionViewResId;
    public int adChoiceImageViewResId;

    public int titleViewResId;
    public int shortDescViewResId;
    public int coverImageViewResId;
    public int iconImageViewResId;

    public int mopubMediaLayoutResId;

}
