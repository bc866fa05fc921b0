/*
 * Checks that an indeterminate CircularProgressBar's rotation runs only while the bar is attached
 * to a window: it stops when the bar is removed from its parent and starts again when the bar is
 * added back.
 */
package com.welvelix.common.ui.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircularProgressBarTest {

    @Test
    public void theSpinStopsWhileTheBarIsOffTheWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // Puts the parent into the window, so adding the bar attaches it.
        activity.setContentView(parent);
        CircularProgressBar bar = new CircularProgressBar(activity);
        parent.addView(bar);
        bar.setIndeterminate(true);
        assertTrue(bar.mImageViewRotate.isRunning());

        parent.removeView(bar);
        // Removal detaches the bar from the window, which stops the rotation.
        assertFalse(bar.mImageViewRotate.isRunning());
        parent.addView(bar);
        assertTrue(bar.mImageViewRotate.isRunning());
    }
}
