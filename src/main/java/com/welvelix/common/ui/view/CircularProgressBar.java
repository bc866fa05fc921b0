/*
 * A circular progress indicator with two modes. In determinate mode dispatchDraw paints a full
 * ring in the background colour and, over it, an arc that starts at the top and covers
 * mProgress/mMax of the circle. In indeterminate mode the ring is skipped and a full-size child
 * image, tinted with the progress colour, is shown and spun by an endlessly repeating rotation
 * animator. The colours and stroke width come from XML or from fixed defaults. The rotation is
 * tied to setIndeterminate and to window attach and detach.
 */
package com.welvelix.common.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvelix.common.ui.R;

public class CircularProgressBar extends FrameLayout {
    public Paint mPaint;
    public RectF mRect;
    /**
     * setMax keeps this at 1 or more, so the division in dispatchDraw never divides by zero.
     */
    public int mMax = 100;
    public int mProgress = 0;

    public ObjectAnimator mImageViewRotate;
    public ImageView mImageView;

    public boolean mIndeterminate = false;

    public int mBackgroundColor;
    public int mProgressColor;
    public int mStrokeWidth;

    public CircularProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0, 0);
            try {
                mProgressColor = a.getColor(R.styleable.CircularProgressBar_cpb_colorProgress, 0xFF3A82BA);
                if (a.hasValue(R.styleable.CircularProgressBar_cpb_colorBackground)) {
                    mBackgroundColor = a.getColor(R.styleable.CircularProgressBar_cpb_colorBackground, 0x6451B0F9);
                } else {
                    // With no background set, the colour is derived from the progress colour: for
                    // example, 0xFF3A82BA gives 0x303A82BA, which is the same RGB at alpha 0x30.
                    mBackgroundColor = Color.argb(0x30, Color.red(mProgressColor), Color.green(mProgressColor), Color.blue(mProgressColor));
                }
                // The default of 6 is in pixels, not dp, because getDimensionPixelSize returns its
                // default unchanged.
                mStrokeWidth = a.getDimensionPixelSize(R.styleable.CircularProgressBar_cpb_stokeThickness, 6);
            } finally {
                a.recycle();
            }
        } else {
            // Code-built views get the same progress colour and stroke as the XML defaults, but a
            // fixed background instead of a derived one.
            mProgressColor = 0xFF3A82BA;
            mBackgroundColor = 0x6451B0F9;
            mStrokeWidth = 6;
        }

        //Paint
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // STROKE makes drawOval draw a ring rather than a filled disc.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);

        //RectF
        mRect = new RectF();

        //Animation
        mImageView = new ImageView(context);
        // The child fills the whole view, and a view's pivot defaults to its centre, so the
        // rotation spins the image in place.
        mImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mImageView);

        mImageView.setImageResource(R.drawable.th_bg_progress_indeterminate_bar);
        mImageView.setColorFilter(mProgressColor);
        mImageView.setVisibility(GONE);
        mImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // One full turn every 2000 ms at constant speed. It repeats until setIndeterminate(false)
        // or a detach cancels it.
        mImageViewRotate = ObjectAnimator.ofFloat(mImageView, ROTATION, 0, 360f);
        mImageViewRotate.setDuration(2000);
        mImageViewRotate.setInterpolator(new LinearInterpolator());
        mImageViewRotate.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the rotation that onDetachedFromWindow cancelled.
        if (mIndeterminate) {
            mImageViewRotate.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The rotation repeats forever, so it is cancelled here or it keeps running after detach.
        mImageViewRotate.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Inset by half the stroke so the ring stays inside the bounds: a 100×100 view with a 6 px
        // stroke gives the rectangle 3,3,97,97. Integer division rounds an odd stroke down, so a 7
        // px stroke also insets by 3.
        mRect.set(mStrokeWidth / 2, mStrokeWidth / 2, getMeasuredWidth() - (mStrokeWidth / 2),
                getMeasuredHeight() - (mStrokeWidth / 2));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The ring is painted after the children, so it sits on top of them; the spinner child is
        // GONE in this mode anyway.
        super.dispatchDraw(canvas);

        if (!mIndeterminate) {
            mPaint.setColor(mBackgroundColor);
            canvas.drawOval(mRect, mPaint);

            mPaint.setColor(mProgressColor);
            // -90 degrees is twelve o'clock, and the sweep runs clockwise: a progress of 25 out of
            // 100 sweeps 90 degrees, ending at three o'clock.
            canvas.drawArc(mRect, -90, mProgress * 360f / mMax, false, mPaint);
        }
    }

    public synchronized void setIndeterminate(boolean indeterminate) {
        // Returning early keeps repeated calls from restarting the rotation or the invalidate.
        if (indeterminate == mIndeterminate) {
            return;
        }

        mIndeterminate = indeterminate;
        if (indeterminate) {
            mImageView.setVisibility(VISIBLE);
            mImageViewRotate.start();
        } else {
            mImageView.setVisibility(GONE);
            mImageViewRotate.cancel();
        }

        // Redraws so that dispatchDraw adds or drops the ring for the new mode.
        invalidate();
    }

    public void setMax(int max) {
        if (mMax == max) {
            return;
        }

        // Values below 1 become 1. The current progress is not clamped again to the new maximum.
        mMax = Math.max(1, max);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        if (mProgress == progress) {
            return;
        }

        // The value is clamped to 0..mMax: with max 100, an input of 150 stores 100 and an input
        // of -5 stores 0.
        mProgress = Math.min(Math.max(0, progress), mMax);
        invalidate();
    }

    /**
     * The new colour reaches both the arc, at the next draw, and the spinner tint; the background
     * colour is not derived again.
     */
    public void setProgressColor(int color) {
        mProgressColor = color;
        mImageView.setColorFilter(mProgressColor);
        invalidate();
    }
}
