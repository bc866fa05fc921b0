/*
 * The width and height ratio is read from XML once, during construction, and is passed with the
 * parent's specs on every measure pass; FrameLayout then measures itself and its children with the
 * adjusted specs.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welvelix.common.ui.R;
import com.welvelix.common.util.CommonUtils;

/**
 * A FrameLayout whose incoming measure specs are first passed through
 * CommonUtils.calculatorRatioMeasureSpec with the ratio read from XML.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    /**
     * Both values stay 0 when the view is built without attributes or the XML omits them; what a 0
     * ratio does is decided inside calculatorRatioMeasureSpec.
     */
    public int mRatioWidth = 0;
    public int mRatioHeight = 0;

    public AspectRatioFrameLayout(Context context) {
        super(context);
        init(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        // The one-argument constructor passes null, so the ratio stays 0 by 0.
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout);
        if (a != null) {
            mRatioWidth = a.getInteger(R.styleable.AspectRatioFrameLayout_arfl_ratioWidth, 0);
            mRatioHeight = a.getInteger(R.styleable.AspectRatioFrameLayout_arfl_ratioHeight, 0);
            a.recycle();
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] measureSpec =
                CommonUtils.calculatorRatioMeasureSpec(widthMeasureSpec, heightMeasureSpec, mRatioWidth, mRatioHeight);
        // Index 0 of the returned array is the width spec and index 1 is the height spec.
        super.onMeasure(measureSpec[0], measureSpec[1]);
    }
}
