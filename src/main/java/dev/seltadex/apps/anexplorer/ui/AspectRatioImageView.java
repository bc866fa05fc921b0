/*
 * An image view that, when both ratio terms from its XML attributes are positive, forces its
 * measured size to keep that width-to-height ratio inside the space the parent offers. The
 * constructors read the ratio once through init, and onMeasure rewrites the incoming specs to
 * EXACTLY before the normal image-view measuring runs.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import dev.seltadex.apps.anexplorer.R;

public class AspectRatioImageView extends AppCompatImageView {

    /**
     * Both terms must be above 0 for onMeasure to change anything, so leaving either at 0 keeps
     * plain image-view sizing.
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
        // A view built in code has no attributes, so both terms stay 0 and measuring is left
        // unchanged.
        if(attrs == null) return;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        if (a != null) {
            mRatioWidth = a.getInteger(R.styleable.AspectRatioImageView_ariv_ratioWidth, 0);
            mRatioHeight = a.getInteger(R.styleable.AspectRatioImageView_ariv_ratioHeight, 0);
            // The values are copied into the fields first, so the typed array can be recycled
            // right away.
            a.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int mWidth = widthMeasureSpec;
        int mHeight = heightMeasureSpec;

        if(mRatioWidth > 0 && mRatioHeight > 0) {
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

            // Sizes are read whatever the spec mode is, so with a size of 0 on both axes the
            // original specs pass through untouched.
            if(widthSize > 0 || heightSize > 0) {
                // Integer division truncates: at 16:9 a width of 1080 gives 1080*9/16 = 607.
                int height = widthSize * mRatioHeight / mRatioWidth;
                // Width drives when it is known and the derived height fits, or when there is no
                // height limit. Otherwise height drives: at 16:9 in 1080x500, the height 607 is
                // over 500, so the width becomes 500*16/9 = 888.
                if (widthSize > 0 && (heightSize <=0 || height <= heightSize)) {
                    mWidth = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
                    mHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                } else {
                    int width = heightSize * mRatioWidth / mRatioHeight;
                    mWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                    mHeight = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY);

                }

            }
        }
        super.onMeasure(mWidth, mHeight);
    }
}
