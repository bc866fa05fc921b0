/*
 * Checks that a PresentableBaseActivity keeps its presenter across a configuration change and
 * removes it from PresenterStorage once the screen is finished and destroyed. PresentingActivity
 * names PlainPresenter in its RequiresPresenter annotation, and PlainPresenter does nothing in any
 * of its methods, so only the activity and storage logic is tested.
 */
package com.welvelix.common.ui.mvp.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.welvelix.common.ui.mvp.factory.PresenterStorage;
import com.welvelix.common.ui.mvp.factory.RequiresPresenter;
import com.welvelix.common.ui.mvp.presenter.Presenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PresentableBaseActivityTest {

    @Test
    public void aFinishedScreenReleasesItsPresenter() {
        ActivityController<PresentingActivity> controller = Robolectric.buildActivity(PresentingActivity.class).setup();
        Presenter presenter = controller.get().mPresenterDelegate.presenter;
        // A configuration change hands the same presenter to the new instance
        controller.recreate();
        assertSame(presenter, controller.get().mPresenterDelegate.presenter);

        // finish before destroy marks a real exit, after which the presenter must be removed from
        // both storage maps.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertFalse(PresenterStorage.getInstance().presenterToId.containsKey(presenter));
        assertFalse(PresenterStorage.getInstance().idToPresenter.containsValue(presenter));
    }

    @RequiresPresenter(PlainPresenter.class)
    public static class PresentingActivity extends PresentableBaseActivity<PlainPresenter> {
    }

    /**
     * Every method is empty, so any effect the test sees comes from the activity and its delegate.
     */
    public static class PlainPresenter implements Presenter {
        @Override
        public void init(Bundle savedState) {
        }

        @Override
        public void deInit() {
        }

        @Override
        public void save(Bundle outState) {
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void takeView(ViewWithPresenter view) {
        }

        @Override
        public void dropView() {
        }

        @Override
        public void addOnDestroyListener(OnDestroyListener listener) {
        }
    }
}
