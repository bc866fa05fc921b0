/*
 * Lays out MoPub native media at a fixed width-to-height ratio taken from the XML attributes
 * armmv_ratioWidth and armmv_ratioHeight. On each measure pass, the parent's specs and both ratio
 * values go to CommonUtils.calculatorRatioMeasureSpec, and the two specs it returns are measured
 * by MediaLayout.
 */
package com.welvelix.common.ad.mopub;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mopub.nativeads.MediaLayout;
import com.welvelix.common.ad.R;
import com.welvelix.common.util.CommonUtils;

public class AspectRatioMopubMediaView extends MediaLayout {

    public int mRatioWidth;
    public int mRatioHeight;

    public AspectRatioMopubMediaView(Context context) {
        super(context);
        init(context, null);
    }

    public AspectRatioMopubMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AspectRatioMopubMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * With no attribute set (the code-only constructor), it returns early, so both ratio fields
     * stay 0, as they do when an attribute is omitted from XML.
     */
    public final void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioMopubMediaView);
        if (a != null) {
            mRatioWidth = a.getInteger(R.styleable.AspectRatioMopubMediaView_armmv_ratioWidth, 0);
            mRatioHeight = a.getInteger(R.styleable.AspectRatioMopubMediaView_armmv_ratioHeight, 0);

            // The TypedArray is recycled only after both integers have been read.
            a.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] measures = CommonUtils.calculatorRatioMeasureSpec(widthMeasureSpec, heightMeasureSpec, mRatioWidth, mRatioHeight);
        // Element 0 is used as the width spec and element 1 as the height spec.
        super.onMeasure(measures[0], measures[1]);
    }

}
