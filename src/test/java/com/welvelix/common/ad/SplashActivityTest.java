/*
 * Checks both ways SplashActivity moves on to the activity named in its target_class_name extra.
 * It leaves at once when the presenter given by ad_presenter_str has no splash ad, and leaves
 * after a splash ad has been shown for its time. The second test swaps in a vendor whose splash ad
 * never loads on its own. The test therefore fires the load callback itself and steps the main
 * looper's fake clock.
 */
package com.welvelix.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.presenter.SplashAdPresenter;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.SplashAdProvider;

import dev.seltadex.apps.anexplorer.ads.AdProviderStatusActivity;
import dev.seltadex.apps.anexplorer.ads.AdsTestSetup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        // Finishing right after setup, with the target already started, shows that no ad was
        // waited for.
        assertTrue(activity.isFinishing());
        assertEquals(AdProviderStatusActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goesOnToTheTargetAfterAShownSplashAdAndReleasesIt() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        AdsTestSetup.setUp(context);
        // The presenter's vendor gives a splash ad with a plain view
        AdController.getInstance().mAdProviderFactoriesMap.put("Admob", new BaseAdProviderFactory("Admob") {
            @Override
            public AdProvider createAdProvider(Context ctx, String adPresenterStr, final AdProviderEntity entity) {
                return new SplashAdProvider() {
                    {
                        // The instance initialiser gives the stub its entity, which an anonymous
                        // class cannot receive through a constructor.
                        mAdProviderEntity = entity;
                    }

                    @Override
                    public boolean isAdCloseable() {
                        return false;
                    }

                    @Override
                    public View getAdView() {
                        return new View(context);
                    }

                    @Override
                    public void show() {
                    }

                    // loadAd does nothing, so the ad counts as loaded only when the test calls
                    // onAdLoaded on the presenter's inner callback.
                    @Override
                    public void loadAd(Context ctx) {
                    }

                    @Override
                    public boolean isLoadedDataTimeout() {
                        return false;
                    }

                    @Override
                    public String getAdUnitId() {
                        return "unit";
                    }
                };
            }

            @Override
            public boolean initAdVendor(Context ctx) {
                return true;
            }
        });
        Intent intent = new Intent(context, SplashActivity.class)
                .putExtra("target_class_name", AdProviderStatusActivity.class.getName())
                .putExtra("ad_presenter_str", "I_AppExit");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        SplashActivity activity = controller.get();
        // The presenter is kept here so it can still be checked after the activity is destroyed.
        SplashAdPresenter presenter = activity.mSplashAdPresenter;
        assertFalse(activity.isFinishing());

        // The ad loads after a second and is shown for its time; unclicked, the splash then goes on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Fired after 1000 ms of fake time, standing for an ad that arrives a second after the
        // splash starts.
        presenter.mAdLoadInnerCallback.onAdLoaded();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // 2500 ms after loading the splash is still open; 500 ms later, 3000 ms in all, it has
        // finished, so the ad's shown time falls between the two.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
        assertEquals(AdProviderStatusActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Destroying the activity must destroy the presenter as well.
        controller.destroy();
        assertTrue(presenter.mIsDestroyed);
    }
}
