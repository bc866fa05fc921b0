/*
 * Checks that MixInterstitialActivity sets the window's status bar colour when the device reports
 * API level 21.
 */
package com.welvelix.common.ad;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MixInterstitialTest {

    @Test
    public void activityColoursTheStatusBarFromApiLevel21() {
        int sdkInt = Build.VERSION.SDK_INT;
        // SDK_INT is a static field shared by every test in this JVM, so it is set by reflection
        // here and restored in the finally block.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        try {
            // Only create() is run, so the colour must be set during onCreate.
            MixInterstitialActivity activity = Robolectric.buildActivity(MixInterstitialActivity.class).create().get();
            assertEquals(0xFF888888, activity.getWindow().getStatusBarColor());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        }
    }
}
