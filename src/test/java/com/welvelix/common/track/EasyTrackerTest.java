/*
 * Checks that EasyTracker sends an event and a page view through a FirebaseTrackHandler, which are
 * seen in the logs under the FirebaseAnalytics tag. The test registers the handler on the tracker
 * singleton as the app's start does, then sends an event and starts an activity through a
 * ThinkApplication lifecycle callback.
 */
package com.welvelix.common.track;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.welvelix.common.ThinkApplication;
import com.welvelix.common.track.handler.FirebaseTrackHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EasyTrackerTest {

    private static List<String> loggedEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Each message is cut at its first comma, leaving the "logEvent: name" part that the
            // test compares.
            events.add(item.msg.substring(0, item.msg.indexOf(',')));
        }
        return events;
    }

    @Test
    public void eventsAndPageViewsReachAnalytics() {
        // Registered as the app's start does
        Application application = RuntimeEnvironment.getApplication();
        EasyTracker tracker = EasyTracker.getInstance();
        tracker.mApplication = application;
        FirebaseTrackHandler handler = new FirebaseTrackHandler(application);
        tracker.init(handler);
        tracker.mPVTrackHandlers.add(handler);
        tracker.mEventTrackHandlers.add(handler);
        // Log lines from setup are dropped, so only the two calls below are counted.
        ShadowLog.clear();

        // The hyphen in "update-check" must arrive as "update_check".
        tracker.sendEvent("update-check", Collections.singletonMap("from", "test"));
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The activity-started callback is what sends the page_view.
        new ThinkApplication().mActivityLifecycleCallback.onActivityStarted(activity);

        assertTrue(loggedEvents().containsAll(List.of("logEvent: update_check", "logEvent: page_view")));
    }
}
