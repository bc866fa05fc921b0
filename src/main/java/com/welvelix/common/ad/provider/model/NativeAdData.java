package com.welvelix.common.ad.provider.model;

import android.graphics.drawable.Drawable;

/**
 * The data of a loaded native ad, which a placement shows in its views.
 */
public class NativeAdData {
    public String name;
    public String shortDesc;
    public String longDesc;
    public String iconUrl;
    public String buttonText;
    public boolean customIcon;

    public boolean showAdChoice;
    public String adChoiceLinkUrl;
    public int adChoiceIconResId;
    public String adChoiceIconUrl;
    public Drawable adChoiceIconDrawable;
}
