package com.welvelix.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import dev.seltadex.apps.anexplorer.ads.AdProviderStatusActivity;
import dev.seltadex.apps.anexplorer.ads.AdsTestSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void goesOnToTheTargetWhenNoSplashAdCanBeShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdsTestSetup.setUp(context);
        Intent intent = new Intent(context, SplashActivity.class)
                .putExtra("target_class_name", AdProviderStatusActivity.class.getName())
                .putExtra("ad_presenter_str", "I_AppExit");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(AdProviderStatusActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
