/*
 * Draws a switch from an inflated background image and a sliding holder image, both tinted with
 * color filters. turnOn and turnOff move the holder between startX and endX, which are 20dp apart
 * and mirrored for right-to-left layouts, and set the matching colors. Colors come from the
 * ThinkToggleButton styleable, with color resources as defaults. Animated calls are ignored while
 * a slide is running. mIsTurnedOn changes only when the 150 ms slide ends, so isTurnedOn reports
 * the old state during it. Non-animated calls stop any slide and apply the new state at once.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.CommonUtils;

import dv.fileexplorer.filebrowser.filemanager.R;

public class CustomToggleButton extends FrameLayout {

    public ThinkToggleButtonListener mThinkToggleButtonListener;

    /**
     * init does not position the holder, so callers set the starting state with turnOn or
     * turnOff(false).
     */
    public boolean mIsTurnedOn = false;

    public ImageView mBackground;
    public ImageView mHolder;

    public int mHolderOnColor;
    public int mHolderOffColor;
    public int mBackgroundOnColor;
    public int mBackgroundOffColor;

    /**
     * True between the start and end of a slide; it blocks a second animated turnOn or turnOff in
     * that window.
     */
    public boolean mIsTurningWithAnimation = false;

    public interface ThinkToggleButtonListener {}

    public CustomToggleButton(Context context) {
        super(context);
        init(context, null);
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.f6, this);
        mBackground = findViewById(R.id.ta);
        mHolder = findViewById(R.id.td);

        // With the single-argument constructor attrs is null, so every getColor below falls back
        // to its resource default; recycle in finally frees the TypedArray even if a lookup
        // throws.
        final TypedArray styled = context.obtainStyledAttributes(attrs, dev.seltadex.apps.anexplorer.R.styleable.ThinkToggleButton,
                0, 0);
        try {
            mHolderOnColor = styled.getColor(R.styleable.ThinkToggleButton_colorHolderOn,
                    ContextCompat.getColor(getContext(), R.color.l6));
            mHolderOffColor = styled.getColor(R.styleable.ThinkToggleButton_colorHolderOff,
                    ContextCompat.getColor(getContext(), R.color.lz));
            mBackgroundOnColor = styled.getColor(R.styleable.ThinkToggleButton_colorBackgroundOn,
                    ContextCompat.getColor(getContext(), R.color.ly));
            mBackgroundOffColor = styled.getColor(R.styleable.ThinkToggleButton_colorBackgroundOff,
                    ContextCompat.getColor(getContext(), R.color.lx));
        } finally {
            styled.recycle();
        }
    }

    /**
     * The new colors reach the images only on the next turnOn or turnOff, because setColorFilter
     * is called only there.
     */
    public void setHolderOnColor(int holderOnColor) {
        mHolderOnColor = holderOnColor;

        // Background uses the holder color with an alpha of 76
        final int desiredAlpha = 128;
        final int red = holderOnColor & 0x00ff0000;
        final int green = holderOnColor & 0x0000ff00;
        final int blue = holderOnColor & 0x000000ff;
        // The alpha is 128 * 0.6 = 76.8, cut to 76 (0x4C), and the holder's own alpha byte is
        // dropped. For example, 0xFF2196F3 gives 0x4C2196F3.
        mBackgroundOnColor = (Math.min(255, Math.max(0, (int)(desiredAlpha*0.6f))) << 24)
                + red + green + blue;
        invalidate();
    }

    public void setThinkToggleButtonListener(ThinkToggleButtonListener thinkToggleButtonListener) {
    }

    public boolean isTurnedOn() {
        return mIsTurnedOn;
    }

    public void turnOn(boolean needAnimation) {
        if (needAnimation) {
            // A second animated call during a slide is dropped, even one in the opposite
            // direction, so the switch ends where the first call sent it.
            if (mIsTurningWithAnimation) {
                return;
            }

            // Colors change at once, before the holder starts to move.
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
                    }
                }
            }).start();
        } else {
            mHolder.setColorFilter(mHolderOnColor);
            mBackground.setColorFilter(mBackgroundOnColor);
            // Stopping a slide that is still running keeps it from moving the holder after the
            // setX below.
            mHolder.animate().cancel();
            mIsTurningWithAnimation = false;
            mHolder.setX(endX());
            mIsTurnedOn = true;
        }
    }

    public void turnOff(boolean needAnimation) {
        if (needAnimation) {
            if (mIsTurningWithAnimation) {
                return;
            }

            mHolder.setColorFilter(mHolderOffColor);
            mBackground.setColorFilter(mBackgroundOffColor);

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
                    }
                }
            }).start();
        } else {
            mHolder.setColorFilter(mHolderOffColor);
            mBackground.setColorFilter(mBackgroundOffColor);
            mHolder.animate().cancel();
            mIsTurningWithAnimation = false;
            mHolder.setX(startX());
            mIsTurnedOn = false;
        }
    }

    /**
     * The holder's x when off is 0 in left-to-right layouts and 20dp in right-to-left ones; for
     * example, at density 2.0 that is 40 px. endX is the mirror image.
     */
    public final float startX() {
        return AndroidUtils.isRTL(getContext()) ? CommonUtils.dpToPx(getContext(), 20f) : 0;
    }

    public final float endX() {
        return AndroidUtils.isRTL(getContext()) ? 0 : CommonUtils.dpToPx(getContext(), 20f);
    }
}
