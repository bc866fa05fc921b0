/*
 * A Mobile Ads MediaView that measures itself to a width:height ratio. setRatio stores the ratio,
 * and onMeasure passes the incoming specs with that ratio to
 * CommonUtils.calculatorRatioMeasureSpec before normal measuring.
 */
package com.welvelix.common.ad.admob;

import android.content.Context;

import com.google.android.gms.ads.formats.MediaView;
import com.welvelix.common.util.CommonUtils;

public class AspectRatioAdmobMediaView extends MediaView {

    public int mRatioHeight;
    public int mRatioWidth;

    public AspectRatioAdmobMediaView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper returns a two-element array, with the width spec first and the height spec
        // second.
        int[] measureSpec = CommonUtils.calculatorRatioMeasureSpec(widthMeasureSpec, heightMeasureSpec, mRatioWidth, mRatioHeight);
        super.onMeasure(measureSpec[0], measureSpec[1]);
    }

    /**
     * The new ratio takes effect on the next measure pass; nothing here triggers one.
     */
    public void setRatio(int ratioWidth, int ratioHeight) {
        mRatioWidth = ratioWidth;
        mRatioHeight = ratioHeight;
    }
}
