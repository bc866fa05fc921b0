/*
 * Marks the image viewer's toolbar as hidden once the slide-out animation ends, by setting mIsHide
 * on the activity reached through the given ImageGalleryListener.
 */
package dev.seltadex.apps.anexplorer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class HideControlsAnimatorListener extends AnimatorListenerAdapter {
    public final ImageGalleryListener listener;

    public HideControlsAnimatorListener(final ImageGalleryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.activity.mIsHide = true;
    }
}
