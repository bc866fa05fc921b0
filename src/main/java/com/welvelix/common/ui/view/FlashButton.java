/*
 * A button that paints a translucent white diagonal band sweeping from left to right across its
 * face, then pauses for 2000 ms and sweeps again. onDraw draws one step, moves the band on by
 * mFlashingXStep and calls postInvalidate, so the sweep runs as a loop of draw calls. At the end
 * of a sweep it instead posts mPostDelayRunnable, which ends the pause. Nothing is drawn while the
 * button is disabled or the flash is turned off, and the first draw only starts a pause.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.welvelix.common.util.CommonUtils;

public class FlashButton extends AppCompatButton {

    public Paint mPaint;
    public Path mPath;
    public int mFlashingX = 0;
    /**
     * Pixels moved per frame, equal to 8 dp.
     */
    public int mFlashingXStep;
    public boolean mIsInFlashingGap = false;
    public boolean mIsFirstTime = true;
    public boolean mFlashEnabled = true;

    public FlashButton(Context context) {
        super(context);
        init(context);
    }

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlashButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        // The 100 px stroke turns the thin closed path into a wide band.
        mPaint.setStrokeWidth(100);
        mPath = new Path();
        mFlashingXStep = CommonUtils.dpToPx(context, 8);
    }

    @Override
    public void onDetachedFromWindow() {
        removeCallbacks(mPostDelayRunnable);
        // The removed runnable would have ended the gap, so end it here or onDraw never resumes.
        mIsInFlashingGap = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isEnabled()) {
            return;
        }

        if (!mFlashEnabled) {
            return;
        }

        if (mIsInFlashingGap) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        // The first draw only places the band off the left edge and starts a pause, so the first
        // flash appears after 2000 ms.
        if (mIsFirstTime) {
            mIsFirstTime = false;
            mFlashingX = -height;
            mIsInFlashingGap = true;
            postDelayed(mPostDelayRunnable, 2000);
        } else {
            mPath.reset();
            // The path is a diagonal line from below the bottom-left to above the top-right,
            // across a square as wide as the button is high, reaching 50 px past both edges.
            mPath.moveTo(mFlashingX - 50, height + 50);
            mPath.lineTo(mFlashingX + height + 50, -50);
            mPath.close();

            // Alpha rises from min to max until the flash passes centerAlphaStartX, then falls back
            double maxAlpha = 0.3;
            double minAlpha = 0.1;
            double alpha;
            // Example with width 200 and height 50: centerAlphaStartX = 0.3 × 300 − 50 = 40. At
            // mFlashingX −50 the alpha is 0.1, it rises to 0.3 at 40, and then it falls along the
            // second formula.
            double centerAlphaStartX = 0.3 * (width + 2 * height) - height;
            double centerAlphaEndX = width;
            if (mFlashingX < centerAlphaStartX) {
                alpha = (maxAlpha - minAlpha) * (mFlashingX + height) / (centerAlphaStartX + height) + minAlpha;
            } else {
                alpha = maxAlpha - (maxAlpha - minAlpha) * (mFlashingX - centerAlphaStartX) / (centerAlphaEndX - centerAlphaStartX + height);
            }
            // Converts the 0..1 fraction to a paint alpha value: 0.3 becomes 76.
            mPaint.setAlpha((int) (alpha * 255));

            canvas.drawPath(mPath, mPaint);

            mFlashingX += mFlashingXStep;
            // The band has fully left the right edge, so it resets to the left and pauses instead
            // of scheduling another frame.
            if (mFlashingX >= width + height + 50) {
                mFlashingX = -height;
                mIsInFlashingGap = true;
                postDelayed(mPostDelayRunnable, 2000);
            } else {
                postInvalidate();
            }
        }
    }

    public Runnable mPostDelayRunnable = new Runnable() {
        @Override
        public void run() {
            mIsInFlashingGap = false;
            postInvalidate();
        }
    };

    /**
     * Turning the flash off stops the loop, because onDraw returns before it posts the next frame.
     * Turning it on again resumes from the last mFlashingX.
     */
    public void setFlashEnabled(boolean enabled) {
        mFlashEnabled = enabled;
        invalidate();
    }
}
