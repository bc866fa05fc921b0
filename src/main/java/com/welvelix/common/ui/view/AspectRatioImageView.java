/*
 * An image view that adjusts its incoming measure specs with
 * CommonUtils.calculatorRatioMeasureSpec, using a width and height ratio read from XML or given to
 * setRatio.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.welvelix.common.ui.R;
import com.welvelix.common.util.CommonUtils;

public class AspectRatioImageView extends AppCompatImageView {

    /**
     * Both values default to 0 when no attributes are given or the XML omits them.
     */
    public int mRatioWidth = 0;
    public int mRatioHeight = 0;

    public AspectRatioImageView(Context context) {
        super(context);
        init(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        // Code-only construction passes null, so the ratio keeps its 0 defaults until setRatio is
        // called.
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        if (a != null) {
            mRatioWidth = a.getInteger(R.styleable.AspectRatioImageView_ariv_ratioWidth, 0);
            mRatioHeight = a.getInteger(R.styleable.AspectRatioImageView_ariv_ratioHeight, 0);
            a.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] measureSpec =
                CommonUtils.calculatorRatioMeasureSpec(widthMeasureSpec, heightMeasureSpec, mRatioWidth, mRatioHeight);
        // The adjusted width spec is at index 0 and the height spec at index 1.
        super.onMeasure(measureSpec[0], measureSpec[1]);
    }

    /**
     * Only stores the values and requests no layout, so the new ratio takes effect at the next
     * measure pass that something else triggers.
     */
    public void setRatio(int ratioWidth, int ratioHeight) {
        mRatioWidth = ratioWidth;
        mRatioHeight = ratioHeight;
    }
}
