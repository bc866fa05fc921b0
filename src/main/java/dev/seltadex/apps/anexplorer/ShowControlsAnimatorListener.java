/*
 * Marks the image viewer's toolbar as shown once the slide-in animation ends, by clearing mIsHide
 * on the activity reached through the given ImageGalleryListener.
 */
package dev.seltadex.apps.anexplorer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class ShowControlsAnimatorListener extends AnimatorListenerAdapter {
    public final ImageGalleryListener listener;

    public ShowControlsAnimatorListener(final ImageGalleryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.activity.mIsHide = false;
    }
}
