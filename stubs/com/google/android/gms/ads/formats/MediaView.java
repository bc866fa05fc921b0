/* Plain stand-in for the AdMob SDK's MediaView (stubs/): a solid placeholder block, the placeholder ads hold no video. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.PlaceholderAdView;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
        setBackgroundColor(PlaceholderAdView.COLOR);
    }
}
