/*
 * Checks that a FlashButton's flash moves again after the view is detached and reattached during
 * the wait between flashes. One frame is drawn, the view leaves and rejoins its parent, and the
 * main looper is advanced past the wait. After a new layout, a single draw must move mFlashingX
 * forward from its asserted starting value.
 */
package com.welvelix.common.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlashButtonTest {

    @Test
    public void theFlashResumesAfterTheButtonComesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        FlashButton button = new FlashButton(activity);
        parent.addView(button, new FrameLayout.LayoutParams(300, 50));
        // Sets the bounds directly, so draw has a 300 by 50 size without waiting for a layout
        // pass.
        button.layout(0, 0, 300, 50);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 50, Bitmap.Config.ARGB_8888));

        // The first frame starts the 2000 ms gap; the button leaves the window during it
        button.draw(canvas);
        parent.removeView(button);
        parent.addView(button, new FrameLayout.LayoutParams(300, 50));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        button.layout(0, 0, 300, 50);

        int start = button.mFlashingX;
        assertEquals(-50, start);
        button.draw(canvas);
        assertTrue(button.mFlashingX > start);
    }
}
