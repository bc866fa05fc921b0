/*
 * Holds references to the views used to render an ad; every field starts as null until the caller
 * sets it.
 */
package com.welvelix.common.ad.model;

import android.view.View;
import android.view.ViewGroup;

public class ViewsForAdProvider {

    public ViewGroup rootView;
    public View callToActionView;

    public View shortDescView;
    public View titleView;
    public ViewGroup coverViewContainer;
    public View iconImageView;
    public View[] clickableViews;
}
