/*
 * A switch view made of an inflated background image and a holder image that slides between two
 * ends. turnOn and turnOff tint both images with the on or off colours read from XML, move the
 * holder to endX or startX, set mIsTurnedOn and notify the listener. The animated path tints at
 * once but sets the state and notifies only when the 150 ms slide ends. The immediate path cancels
 * any running slide and does everything in one call. mIsTurningWithAnimation links the two paths:
 * it blocks new animated requests while a slide runs, and an immediate call clears it.
 */
package com.welvelix.common.ui.thinklist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.R;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.CommonUtils;

public class ThinkToggleButton extends FrameLayout {
    public ImageView mBackground;
    public ImageView mHolder;

    /**
     * During an animated turn this still holds the old state, because it changes only in
     * onAnimationEnd.
     */
    public boolean mIsTurnedOn = false;
    /**
     * Set in onAnimationStart and cleared when the slide ends or by an immediate turn; while it is
     * true, animated turnOn and turnOff calls return without doing anything.
     */
    public boolean mIsTurningWithAnimation = false;

    public int mHolderOnColor;
    public int mHolderOffColor;
    public int mBackgroundOnColor;
    public int mBackgroundOffColor;

    public ThinkToggleButton(Context context) {
        super(context);
        init(context, null);
    }

    public ThinkToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ThinkToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * In RTL layouts the off and on ends swap. The holder sits at 0 on one side and at
     * CommonUtils.dpToPx(context, 20) on the other.
     */
    public final float startX() {
        if (AndroidUtils.isRTL(getContext())) {
            return CommonUtils.dpToPx(getContext(), 20);
        } else {
            return 0;
        }
    }

    /**
     * Mirror of startX: in left-to-right layouts turnOn slides the holder to 20 dp, and in RTL
     * layouts to 0.
     */
    public final float endX() {
        if (AndroidUtils.isRTL(getContext())) {
            return 0;
        } else {
            return CommonUtils.dpToPx(getContext(), 20);
        }
    }

    /**
     * The inflated th_toggle_button layout must contain v_bg and v_holder. Each colour attribute
     * that is not set in XML falls back to its colour resource, so the one-argument constructor,
     * which passes null attrs, gets all four defaults.
     */
    public final void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.th_toggle_button, this);
        mBackground = findViewById(R.id.v_bg);
        mHolder = findViewById(R.id.v_holder);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThinkToggleButton, 0, 0);
        try {
            mHolderOnColor = a.getColor(R.styleable.ThinkToggleButton_colorHolderOn, ContextCompat.getColor(getContext(), R.color.th_primary));
            mHolderOffColor = a.getColor(R.styleable.ThinkToggleButton_colorHolderOff, ContextCompat.getColor(getContext(), R.color.th_toggle_button_hold_off));
            mBackgroundOnColor = a.getColor(R.styleable.ThinkToggleButton_colorBackgroundOn, ContextCompat.getColor(getContext(), R.color.th_toggle_button_bg_on));
            mBackgroundOffColor = a.getColor(R.styleable.ThinkToggleButton_colorBackgroundOff, ContextCompat.getColor(getContext(), R.color.th_toggle_button_bg_off));

        } finally {
            // Recycled in finally so the TypedArray goes back even if reading a colour throws.
            a.recycle();
        }
    }

    public boolean isTurnedOn() {
        return mIsTurnedOn;
    }

    public void turnOff(boolean anim) {
        if (anim) {
            // A second animated request is dropped while a slide runs, even if it asks for the
            // opposite state; only an immediate call can interrupt a slide.
            if (mIsTurningWithAnimation) {
                return;
            }

            // The tint changes before the slide starts, so the colours lead the holder's movement.
            mHolder.setColorFilter(mHolderOffColor);
            mBackground.setColorFilter(mBackgroundOffColor);
            // setListener replaces any listener left on the holder's shared ViewPropertyAnimator
            // by an earlier turn, so only this request's callbacks run.
            mHolder.animate().x(startX()).setDuration(150).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mIsTurningWithAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsTurningWithAnimation = false;
                    mIsTurnedOn = false;
                    if (mThinkToggleButtonListener != null) {
                        mThinkToggleButtonListener.onStatusChanged(ThinkToggleButton.this, false);
                    }
                }
            }).start();
        } else {
            mHolder.setColorFilter(mHolderOffColor);
            mBackground.setColorFilter(mBackgroundOffColor);
            // The running slide is cancelled before setX so it cannot keep moving the holder
            // afterwards, and the flag is cleared so later animated calls are accepted.
            mHolder.animate().cancel();
            mIsTurningWithAnimation = false;
            mHolder.setX(startX());
            mIsTurnedOn = false;
            // Neither path compares with the previous state, so the listener fires on every call,
            // even when the switch is already off.
            if (mThinkToggleButtonListener != null) {
                mThinkToggleButtonListener.onStatusChanged(ThinkToggleButton.this, false);
            }
        }
    }

    /**
     * Same steps as turnOff, but with the on colours, endX and the state true.
     */
    public void turnOn(boolean anim) {
        if (anim) {
            if (mIsTurningWithAnimation) {
                return;
            }

            mHolder.setColorFilter(mHolderOnColor);
            mBackground.setColorFilter(mBackgroundOnColor);
            mHolder.animate().x(endX()).setDuration(150).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mIsTurningWithAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsTurningWithAnimation = false;
                    mIsTurnedOn = true;
                    if (mThinkToggleButtonListener != null) {
                        mThinkToggleButtonListener.onStatusChanged(ThinkToggleButton.this, true);
                    }
                }
            }).start();
        } else {
            mHolder.setColorFilter(mHolderOnColor);
            mBackground.setColorFilter(mBackgroundOnColor);
            mHolder.animate().cancel();
            mIsTurningWithAnimation = false;
            mHolder.setX(endX());
            mIsTurnedOn = true;
            if (mThinkToggleButtonListener != null) {
                mThinkToggleButtonListener.onStatusChanged(ThinkToggleButton.this, true);
            }
        }
    }

    /**
     * May be null; every notification checks it first.
     */
    public ThinkToggleButtonListener mThinkToggleButtonListener;

    public interface ThinkToggleButtonListener {
        /**
         * status is the value just stored in mIsTurnedOn.
         */
        void onStatusChanged(ThinkToggleButton toggleButton, boolean status);
    }

    public void setThinkToggleButtonListener(ThinkToggleButtonListener listener) {
        mThinkToggleButtonListener = listener;
    }
}
