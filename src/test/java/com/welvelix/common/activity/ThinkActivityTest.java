/*
 * Checks that the object an activity returns from onRetainCustomObject reaches the instance
 * created after a configuration change. It arrives as the customObject of the TempObject from
 * getLastCustomNonConfigurationInstance.
 */
package com.welvelix.common.activity;

import static org.junit.Assert.assertSame;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ThinkActivityTest {

    @Test
    public void whatASubclassRetainsOutlivesAConfigurationChange() {
        ActivityController<RetainingActivity> controller = Robolectric.buildActivity(RetainingActivity.class).setup();
        Object state = controller.get().mState;
        // Recreation builds a new RetainingActivity whose own mState is a different object, so
        // assertSame passes only if the old one was carried over.
        controller.recreate();
        assertSame(state, controller.get().mRetained);
    }

    public static class RetainingActivity extends ThinkActivity {
        public final Object mState = new Object();
        public Object mRetained;

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            TempObject tempObject = (TempObject) getLastCustomNonConfigurationInstance();
            // On the first creation nothing is retained and the value is null.
            if (tempObject != null) {
                mRetained = tempObject.customObject;
            }
        }

        @Override
        public Object onRetainCustomObject() {
            return mState;
        }
    }
}
